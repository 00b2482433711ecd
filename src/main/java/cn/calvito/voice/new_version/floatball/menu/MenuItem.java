package cn.calvito.voice.new_version.floatball.menu;

import android.graphics.drawable.Drawable;

/**
 * 悬浮球菜单项：图标和点击动作。icon may be changed at any time; FloatBall.refreshMenu shows
 * the new one.
 */
public abstract class MenuItem {
    public Drawable icon;

    public MenuItem(Drawable icon) {
        this.icon = icon;
    }

    public abstract void onClick();
}
