package com.zalsatec.sdk.lskj.service;

import android.content.Context;

import com.zalsatec.sdk.lskj.callback.BooleanCallback;

/**
 * Starts the Gizwits SDK and its session once per process (through DeviceManager) and tells the
 * callback whether the blasters can be used. The work starts in the constructor.
 */
public class InitTask {

    public static boolean initialized = false;

    public InitTask(Context context, final BooleanCallback callback) {
        DeviceManager.getInstance(context).start(new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    initialized = true;
                }
                callback.onResult(result);
            }
        });
    }
}
