/*
 * Keeps a static reference to the running Application, set in onCreate, so helpers without a
 * Context, such as ToolProperties, can reach app-wide services. Only the member's mobile number is
 * persisted.
 */
package com.xr.mobile.application;

import android.app.Application;

import com.xr.mobile.entity.Member;
import com.xr.mobile.util.ToolProperties;

public class CustomApplication extends Application {

    private static CustomApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    /**
     * 保存登录会员的信息
     */
    public void saveMemberInfo(Member member) {
        ToolProperties.set("user.mobile", member.getMobile());
    }
}
