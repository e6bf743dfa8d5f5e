/*
 * Holds a message meant for the user; makeToast shows exactly that text as a toast.
 */
package com.xr.mobile.exception;

import android.content.Context;

import com.xr.mobile.util.ui.UIHelper;

/**
 * 网络请求异常
 */
public class AppException extends Exception {

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public void makeToast(Context context) {
        UIHelper.ToastMessage(context, getMessage());
    }
}
