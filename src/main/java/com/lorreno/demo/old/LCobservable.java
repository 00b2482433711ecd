package com.lorreno.demo.old;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

/**
 * Carries camera-session notifications to the screens. Observers touch views and create Handlers,
 * so a notification posted from a worker thread is delivered on the main thread.
 */
public class LCobservable extends Observable {
    private static LCobservable instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized LCobservable getInstance() {
        if (instance == null) {
            instance = new LCobservable();
        }
        return instance;
    }

    public void postStatus(final Object status) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    postStatus(status);
                }
            });
            return;
        }
        setChanged();
        notifyObservers(status);
    }
}
