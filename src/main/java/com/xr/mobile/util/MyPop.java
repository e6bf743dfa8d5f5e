/*
 * Shows a two-button confirmation over an activity: the positive button finishes that activity,
 * and the negative button only closes the dialog.
 */
package com.xr.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

public class MyPop {

    /**
     * 确认框：stay 关闭对话框，leave 关闭界面
     */
    public static void showpop(final Activity activity, String text, String stay, String leave, int width, int height, int type) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(text)
                .setNegativeButton(stay, null)
                .setPositiveButton(leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
        // The width becomes four fifths of the value passed, so 1080 gives 864, and the height
        // follows the content; the layout is set after show() so the window exists.
        dialog.getWindow().setLayout(width * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
