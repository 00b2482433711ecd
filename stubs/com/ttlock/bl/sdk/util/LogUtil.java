// Stand-in for the TTLock Bluetooth SDK v2, which can't be had here: its log helper.
package com.ttlock.bl.sdk.util;

import android.util.Log;

public class LogUtil {

    public static void e(String msg, boolean show) {
        if (show) {
            Log.e("TTLock", String.valueOf(msg));
        }
    }
}
