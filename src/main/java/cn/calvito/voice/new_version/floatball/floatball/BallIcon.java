/*
 * Stores a size and a drawable as given, unchecked, and returns them through two getters.
 */
package cn.calvito.voice.new_version.floatball.floatball;

import android.graphics.drawable.Drawable;

/**
 * 悬浮球的外观：边长（px）和图标。
 */
public class BallIcon {
    /**
     * Package-visible, so same-package code can reassign it directly.
     */
    int size;
    Drawable drawable;

    public BallIcon(int size, Drawable drawable) {
        this.size = size;
        this.drawable = drawable;
    }

    public int getSize() {
        return size;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
