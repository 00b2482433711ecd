package cn.calvito.le_android_sdk.LAN.helper;

import android.content.Context;

import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.LAN.callback.Sender;

import java.util.ArrayList;

/**
 * Holds the registered callbacks and hands each result code to all of them. MainService calls it
 * from its Handler on the main thread; a callback may unregister itself while being called.
 */
public class LanHelper implements Sender {
    private static LanHelper instance;
    private final ArrayList<BaseCallback> callbacks = new ArrayList<>();

    public static synchronized LanHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LanHelper();
        }
        return instance;
    }

    public synchronized void addCallback(BaseCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(BaseCallback callback) {
        callbacks.remove(callback);
    }

    public void dispatch(Object obj, int code) {
        ArrayList<BaseCallback> copy;
        synchronized (this) {
            copy = new ArrayList<>(callbacks);
        }
        for (BaseCallback callback : copy) {
            callback.onResult(this, obj, code);
        }
    }
}
