/*
 * Returns the default display's width in pixels as a float, via the context's window manager.
 */
package cn.calvito.ttlock.util;

import android.content.Context;
import android.view.WindowManager;

public class ScreenUtil {
    public static float getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }
}
