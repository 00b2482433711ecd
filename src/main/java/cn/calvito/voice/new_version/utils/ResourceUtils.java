package cn.calvito.voice.new_version.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名称加载资源。
 */
public class ResourceUtils {

    /**
     * The drawable of the app named name (e.g. "wakeup_on"), null when there is none.
     */
    public static Drawable loadIcon(String name, Context context) {
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        return context.getResources().getDrawable(resId);
    }
}
