/*
 * Stand-in for the Umeng push SDK's UmengRegistrar: no device ever registers with the push
 * service here, so there is no registration id.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
