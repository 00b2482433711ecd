/*
 * Shows long toasts through one shared instance that keeps the last Toast. The old toast is
 * cancelled before a new one is made, so a new message replaces it at once rather than waiting
 * behind it.
 */
package cn.calvito.lskj.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastHelper {

    private Toast toast;
    private static ToastHelper instance;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void showToast(Context mContext,@StringRes int str){
        if (toast==null){
            // The string resource is resolved with the given context, and a new Toast bound to
            // that context is created on every call.
            toast=Toast.makeText(mContext,mContext.getString(str), Toast.LENGTH_LONG);
        }else {
            toast.cancel();
            toast=Toast.makeText(mContext,mContext.getString(str), Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public void showToast(Context mContext,String str){
        if (toast==null){
            toast=Toast.makeText(mContext,str, Toast.LENGTH_LONG);
        }else {
            toast.cancel();
            toast=Toast.makeText(mContext,str, Toast.LENGTH_LONG);
        }
        toast.show();
    }



}
