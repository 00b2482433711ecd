package com.calvito.lskj_base.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 描述：通知渠道
 */
public class NotificationUtils {
    /** The channel NotificationHelper posts on. */
    public static final String CHANNEL_ID = "lskj_notify";

    /**
     * Creates the app's notification channel, which Android 8 and later need before a
     * notification shows. Creating it again changes nothing.
     */
    public static void prepare(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "通知",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
