package com.calvito.lskj_base.ui;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 描述：dp 与 px 的换算，屏幕尺寸
 */
public class DensityUtils {

    /**
     * dp to pixels, rounded to the nearest pixel: 16 dp at density 2.0 gives 32.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Other names of dp2px, used by some callers. */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Screen width in pixels.
     */
    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Screen width in dp: 1080 px at density 3.0 gives 360.
     */
    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }
}
