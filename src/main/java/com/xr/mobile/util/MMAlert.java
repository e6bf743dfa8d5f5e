/*
 * Factory methods for dialogs that are already showing when returned, so callers keep the result
 * only to dismiss it later. Item choices and typed text reach the caller through the two
 * single-method interfaces.
 */
package com.xr.mobile.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 常用对话框
 */
public class MMAlert {

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public interface OnEditSubmit {
        void onSubmit(String text);
    }

    /**
     * 加载中对话框（已显示）
     */
    public static Dialog loading(Context context, String message) {
        // The title is null, so only the message is shown; the caller owns dismissal, as
        // HttpDataHelper does when a request ends.
        return ProgressDialog.show(context, null, message);
    }

    /**
     * 列表选择，选中第几项即回调第几项；exit 不为空时作为取消按钮
     */
    public static Dialog showAlert(Context context, String title, String[] items, String exit, final OnAlertSelectId alertDo) {
        // Tapping an item or the negative button closes the dialog; the button has no callback of
        // its own.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based position in items; for example, the first item
                        // gives 0.
                        alertDo.onClick(which);
                    }
                })
                .setNegativeButton(exit, null)
                .show();
    }

    /**
     * 输入框，确定时回调输入的文字
     */
    public static Dialog showETAlert(Context context, String title, String text, final OnEditSubmit submit) {
        final EditText editText = new EditText(context);
        editText.setText(text);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the OK button is tapped, so edits made after the
                        // dialog appeared are included; cancelling gives no callback.
                        submit.onSubmit(editText.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
