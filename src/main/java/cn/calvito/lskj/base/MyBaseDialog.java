package cn.calvito.lskj.base;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's plain dialog with a theme; clear() closes it once its choice has been taken.
 */
public class MyBaseDialog extends Dialog {

    public MyBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void clear() {
        if (isShowing()) {
            dismiss();
        }
    }
}
