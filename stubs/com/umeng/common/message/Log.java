/*
 * Stand-in for the Umeng push SDK's log helper: writes to Android's log.
 */
package com.umeng.common.message;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
