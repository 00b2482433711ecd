/*
 * Process-wide holder for an application Context and two optional callbacks, reached through a
 * lazily created singleton. check forwards to the installed ValueChecker and returns false when
 * none is set. onResume and onPause forward to the ToggleListener's onShow and onHide and do
 * nothing without one. The forwarding methods read the callbacks from the singleton, so the
 * setters must be called on getInstance().
 */
package com.calvito.lskj_base.common;

import android.content.Context;

/**
 * 项目全局变量，不可避免的使用static变量，都可以通过该类引用
 */
public class SessionManager {
    public static Context appContext;
    public ValueChecker checker;
    public ToggleListener listener;

    private static SessionManager instance;

    public static SessionManager getInstance() {
        if (null == instance) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void setChecker(ValueChecker checker) {
        this.checker = checker;
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    public boolean check(boolean next) {
        if (null != instance.checker) {
            return instance.checker.check(next);
        }
        return false;
    }

    public void onResume() {
        if (null != instance.listener) {
            instance.listener.onShow();
        }
    }

    public void onPause() {
        if (null != instance.listener) {
            instance.listener.onHide();
        }
    }

    public interface ToggleListener {
        void onShow();

        void onHide();
    }

    public interface ValueChecker {
        boolean check(boolean next);
    }

}
