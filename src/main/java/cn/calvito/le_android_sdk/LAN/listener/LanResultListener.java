package cn.calvito.le_android_sdk.LAN.listener;

import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;

/**
 * Another name of LAN.callback.BaseCallback, used by some callers.
 */
public abstract class LanResultListener extends BaseCallback {
}
