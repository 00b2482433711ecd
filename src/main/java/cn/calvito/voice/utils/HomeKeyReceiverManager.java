package cn.calvito.voice.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home 键广播监听管理。
 * <p>
 * 注册 ACTION_CLOSE_SYSTEM_DIALOGS 广播监听，
 * 捕获 Home 键按下事件。
 */
public class HomeKeyReceiverManager {
    /** Home 键广播接收器实例 */
    private static HomeWatcherReceiver receiver;

    /** 注册 Home 键广播监听器 */
    public static void registerHomeReceiver(Context mContext) {
        // Each call overwrites the only reference that unregister uses, so register once per
        // unregister.
        receiver = new HomeWatcherReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(receiver, homeFilter);
    }

    /** 取消注册 Home 键广播监听器 */
    public static void unregisterHomeReceiver(Context mContext) {
        // Does nothing if register was never called.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

}
