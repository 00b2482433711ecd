package cn.calvito.lskj.utils;

import android.widget.Toast;

import cn.calvito.lskj.MyApplication;

public class ToastUtils {

    /**
     * One shared toast is reused, so a new message replaces the text on screen instead of queuing
     * another toast.
     */
    private static Toast toast;

    public static void showToast(int stringID) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.instance, stringID, Toast.LENGTH_SHORT);
        } else {
            toast.setText(stringID);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showToast(String token) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.instance, token, Toast.LENGTH_SHORT);
        } else {
            toast.setText(token);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
