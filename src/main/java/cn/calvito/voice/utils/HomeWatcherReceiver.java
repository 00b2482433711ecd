package cn.calvito.voice.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.calvito.voice.FloatBallService;

/**
 * Home 键广播接收器。
 * <p>
 * ACTION_CLOSE_SYSTEM_DIALOGS comes with the reason "homekey" when Home is pressed and
 * "recentapps" for the recent-apps key. Either closes the voice dialogs: FloatBallService is
 * started with the extra exit_dialog.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(REASON);
            if (REASON_HOME_KEY.equals(reason) || REASON_RECENT_APPS.equals(reason)) {
                Intent service = new Intent(context, FloatBallService.class);
                service.putExtra("exit_dialog", true);
                context.startService(service);
            }
        }
    }
}
