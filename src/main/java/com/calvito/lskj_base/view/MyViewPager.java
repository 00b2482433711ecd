/*
 * A ViewPager whose swiping is off by default. While the flag is false it neither intercepts nor
 * handles touches, so swipes cannot change pages and the touches stay with its children.
 * setScanScroll(true) restores the normal ViewPager touch handling.
 */
package com.calvito.lskj_base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 仅在允许滑动时处理触摸事件
 */

public class MyViewPager extends ViewPager {
    private boolean scanScrollEnabled = false;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !scanScrollEnabled ? false : super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !scanScrollEnabled ? false : super.onTouchEvent(ev);

    }

    public void setScanScroll(boolean scanScrollEnabled) {
        this.scanScrollEnabled = scanScrollEnabled;
    }
}
