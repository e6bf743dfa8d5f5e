/*
 * Provides two helpers. One requests a runtime permission only when it is missing. The other asks
 * the server for its latest version number and compares it with the installed versionCode. The
 * update check goes through HttpDataHelper.get, whose callback runs on the main thread, and
 * reports only newer versions to the caller's Handler.
 */
package com.xr.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.xr.mobile.util.http.HttpCallBack;
import com.xr.mobile.util.http.HttpDataHelper;
import com.xr.mobile.util.http.URLs;

import java.util.HashMap;

import org.json.JSONObject;

public class UmengUtil {

    /**
     * 没有权限时请求权限，返回 true（结果在 onRequestPermissionsResult 中）；已有权限返回 false
     */
    public static boolean insertDummyContactWrapper(String permission, Activity activity, int requestCode) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, requestCode);
            return true;
        }
        return false;
    }

    /**
     * 检查更新：有新版本时向 handler 发送 what=1，obj 为下载地址
     */
    public static void ckUpdate(final Context context, final Handler handler) {
        // No dialog is passed, so nothing is shown while the check runs; server error replies are
        // toasted by HttpDataHelper.
        HttpDataHelper.get(context, null, URLs.NEWVERSION, new HashMap<String, Object>(), 0, new HttpCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {
                try {
                    int versionCode = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    // A missing versionCode reads as 0 and never triggers an update; for example,
                    // server 12 against installed 11 sends the url.
                    if (jsonObject.optInt("versionCode") > versionCode) {
                        handler.sendMessage(handler.obtainMessage(1, jsonObject.optString("url")));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callback(String string) {
            }

            @Override
            public void callback(byte[] bytes) {
            }
        });
    }
}
