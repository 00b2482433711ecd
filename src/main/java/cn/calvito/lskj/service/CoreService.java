/*
 * A started service that registers a screen-wake callback on each start: screen off finishes the
 * activities tracked by ActivityFinisher, and screen on calls its clear.
 */
package cn.calvito.lskj.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.calvito.lskj.receiver.ScreenWakeManager;
import cn.calvito.lskj.utils.ActivityFinisher;

/**
 * 管理自动关闭Activity
 * 监听锁屏开屏
 */
public class CoreService extends Service{
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { //系统自动调用
        final ActivityFinisher activityFinisher = ActivityFinisher.getInstance(this);
        // Every call to onStartCommand creates and registers another ScreenWakeManager.
        new ScreenWakeManager(this).register(new ScreenWakeManager.ScreenWakeCallback() {
            @Override
            public void onScreenOff() {
                activityFinisher.finishActivity();
            }

            @Override
            public void onScreenOn() {
                activityFinisher.clear();
            }
        });
        // START_REDELIVER_INTENT asks the system to restart the service with its last intent if
        // the process is killed, which registers the callback again.
        return Service.START_REDELIVER_INTENT;
    }
}
