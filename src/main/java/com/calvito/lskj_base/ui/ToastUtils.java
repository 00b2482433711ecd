/*
 * Shows short toasts with the application instance as context, through one static Toast that is
 * reused. Later calls set new text and duration and show it again, so a new message replaces the
 * one on screen rather than waiting behind it.
 */
package com.calvito.lskj_base.ui;

import android.widget.Toast;

import cn.calvito.le_android_sdk.common.SdkApplication;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(int stringID) {
        if (toast == null) {
            // The first call of either overload creates the Toast, and every later call reuses it.
            toast = Toast.makeText(SdkApplication.instance, stringID, Toast.LENGTH_SHORT);
        } else {
            toast.setText(stringID);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showToast(String token) {
        if (toast == null) {
            toast = Toast.makeText(SdkApplication.instance, token, Toast.LENGTH_SHORT);
        } else {
            toast.setText(token);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /** Other names of showToast, used by most callers. */
    public static void show(int stringID) {
        showToast(stringID);
    }

    public static void show(String token) {
        showToast(token);
    }

    public static void showShort(String token) {
        showToast(token);
    }
}
