/*
 * Wraps one runtime-registered receiver for screen on, screen off and user-present broadcasts, and
 * forwards each one to the matching callback of a single listener. register stores the listener
 * before registering the receiver, so a callback never runs before a listener is set. unregister
 * removes that same receiver instance from the same context.
 */
package cn.calvito.lskj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/***
 * 监听屏幕开屏、锁屏和解锁
 */
public class ScreenStateWatcher {
    private ScreenStateListener listener;

    public interface ScreenStateListener{
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
    private Context context;
    private ScreenBroadcastReceiver screenReceiver;
    public ScreenStateWatcher(Context context){
        this.context = context;
        this.screenReceiver = new ScreenBroadcastReceiver();
    }
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);   //开屏
        filter.addAction(Intent.ACTION_SCREEN_OFF);  //锁屏
        filter.addAction(Intent.ACTION_USER_PRESENT); //解锁
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // the filter is built in code.
        context.registerReceiver(screenReceiver, filter);
    }

    public void unregister(){
        context.unregisterReceiver(screenReceiver);
    }

    public void register(ScreenStateListener listener){
        this.listener = listener;
        registerScreenReceiver();
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions match none of the branches and are ignored.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {  //开屏
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {  //锁屏
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {  //解锁
                listener.onUserPresent();
            }
        }
    }
}
