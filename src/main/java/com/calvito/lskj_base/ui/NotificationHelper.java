/*
 * Posts notifications under one fixed ID through a single NotificationCompat builder on the
 * channel named by NotificationUtils.CHANNEL_ID. Each show call writes its arguments into that
 * shared builder, builds and posts. showCustomNotification also marks the notification ongoing and
 * sets a RemoteViews layout after building. The ID never changes, so each post replaces this
 * helper's previous notification.
 */
package com.calvito.lskj_base.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * 描述：通知
 */
@SuppressLint("NewApi")
public class NotificationHelper {
    private int notificationId;
    int createdTime = (int)SystemClock.uptimeMillis();
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Context context;
    @SuppressWarnings("deprecation")
    private Notification notification;


    public NotificationHelper(Context context, int notificationId){
        this.notificationId = notificationId;
        this.context = context;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs before the builder is created, and the builder uses the channel ID from the same
        // class.
        NotificationUtils.prepare(this.context);
        builder = new NotificationCompat.Builder(this.context, NotificationUtils.CHANNEL_ID);
    }
    private void postNotification(){
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Sets every content field and the defaults bitmask on the shared builder, with the current
     * wall-clock time as when. Sound and light without vibrate give DEFAULT_SOUND |
     * DEFAULT_LIGHTS; all false gives 0.
     */
    private void applyBuilderSettings(PendingIntent intent,int icon,String tickerText,String title,String message, boolean sound,boolean vibrate, boolean light){
        int defaults = 0;

        builder.setContentIntent(intent);

        builder.setSmallIcon(icon);
        builder.setTicker(tickerText);
        builder.setContentTitle(title);

        builder.setContentText( message);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        if(sound)
            defaults |= Notification.DEFAULT_SOUND;
        if(vibrate)
            defaults |= Notification.DEFAULT_VIBRATE;
        if(light)
            defaults |= Notification.DEFAULT_LIGHTS;

        builder.setDefaults(defaults);
    }
    public void cancelAll() {
        notificationManager.cancelAll();
    }

    /**
     * 通知样式
     * @param intent
     * @param icon
     * @param tickerText
     * @param title
     * @param message
     * @param sound
     * @param vibrate
     * @param light
     */
    public void show(PendingIntent intent, int icon,String tickerText,String title,String message,boolean sound, boolean vibrate, boolean light){
        applyBuilderSettings(intent,icon,tickerText,title,message,sound, vibrate, light);
        postNotification();
    }

    /**
     * 自定义通知样式
     * @param remoteView
     * @param intent
     * @param icon
     * @param tickerText
     * @param sound
     * @param vibrate
     * @param light
     */
    public void showCustomNotification(RemoteViews remoteView,PendingIntent intent, int icon,String tickerText, boolean sound, boolean vibrate, boolean light){
        // Title and text are set to null; the shown content comes from remoteView, which is
        // assigned to the built notification below.
        applyBuilderSettings(intent,icon,tickerText,null,null,sound, vibrate, light);
        builder.setOngoing(true);
        notification = builder.build();
        // visibility and contentView are set on the built Notification, so they must come after
        // build() and before notify().
        notification.visibility = Notification.VISIBILITY_PUBLIC;
        notification.contentView = remoteView;
        notificationManager.notify(notificationId, notification);
    }
}
