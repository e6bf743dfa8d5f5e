/*
 * Thin static wrappers over android.os.Build for the device model, SDK level and release string.
 */
package com.xr.mobile.util;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceParams {

    public static String getModel() {
        return Build.MODEL;
    }

    public static int buildSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static String osVersion() {
        return Build.VERSION.RELEASE;
    }
}
