package cn.calvito.le_android_sdk.LAN;

import android.content.Context;

/**
 * Another name of MainServiceHelper, used by some callers.
 */
public class LanListenerManager {

    public static MainServiceHelper getInstance(Context context) {
        return MainServiceHelper.getInstance(context);
    }
}
