/*
 * Shows a toast with the given text in the given context, for either a short or a long duration.
 */
package com.xr.mobile.util.ui;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

    public static void ToastMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToastLongMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
