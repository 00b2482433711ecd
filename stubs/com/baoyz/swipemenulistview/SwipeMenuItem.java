// Stand-in for the SwipeMenuListView library, which is not served on Maven Central: one button
// of a row's swipe menu. Callers use both the plain setters and the minified names
// (a(Drawable), c(int), a(String), a(int), b(int)); each minified name calls its setter.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private final Context context;
    Drawable background;
    int width;
    String title;
    int titleSize;
    int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void a(Drawable background) {
        setBackground(background);
    }

    public void c(int width) {
        setWidth(width);
    }

    public void a(String title) {
        setTitle(title);
    }

    public void a(int titleSize) {
        setTitleSize(titleSize);
    }

    public void b(int titleColor) {
        setTitleColor(titleColor);
    }
}
