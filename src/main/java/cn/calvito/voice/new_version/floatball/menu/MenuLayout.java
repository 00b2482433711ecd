/*
 * Holds a width and height passed to the constructor unchecked; the two getters return them
 * unchanged.
 */
package cn.calvito.voice.new_version.floatball.menu;

/**
 * 悬浮球菜单的尺寸（px）：菜单项在这个宽高内横向排开。
 */
public class MenuLayout {
    int width;
    int height;

    public MenuLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
