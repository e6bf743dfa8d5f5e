/*
 * Stores strings in the app's private "properties" SharedPreferences file, reached through
 * CustomApplication so no Context is passed in; get returns null for absent keys.
 */
package com.xr.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xr.mobile.application.CustomApplication;

/**
 * 应用保存的属性
 */
public class ToolProperties {

    private static SharedPreferences properties() {
        return CustomApplication.getInstance().getSharedPreferences("properties", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return properties().getString(key, null);
    }

    public static void set(String key, String value) {
        // commit writes synchronously on the calling thread.
        properties().edit().putString(key, value).commit();
    }
}
