/*
 * Reads screen measurements in pixels. Width and height come from the default display's metrics.
 * The status bar height is looked up by reflection on an internal resource class, and -1 is
 * returned if any step fails.
 */
package cn.calvito.voice.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕相关工具类。
 * <p>
 * 提供状态栏高度、屏幕宽高等信息的获取方法。
 */
public class ScreenUtils {
    /**
     * 获取状态栏高度。
     *
     * @param context 上下文
     * @return 状态栏高度（px），获取失败返回 -1
     */
    public static int getStatusBarHeight(Context context) {
        // Stays -1 unless every reflective step below succeeds.
        int statusHeight = -1;
        try {
            // Loads the internal dimen class and reads its static field status_bar_height, which
            // holds a resource ID. The ID goes through toString and parseInt before
            // getDimensionPixelSize turns it into pixels. Any exception, such as a missing class
            // or field, is caught and leaves -1.
            Class clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 获取屏幕高度（px）。
     *
     * @param context 上下文
     * @return 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills the metrics object from the default display, and heightPixels is then read from
        // it.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * 获取屏幕宽度（px）。
     *
     * @param context 上下文
     * @return 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
