package cn.calvito.lskj.receiver;

import android.content.Context;

/**
 * ScreenStateWatcher for callers that only follow the screen going on and off.
 */
public class ScreenWakeManager extends ScreenStateWatcher {

    public interface ScreenWakeCallback {
        void onScreenOff();

        void onScreenOn();
    }

    public ScreenWakeManager(Context context) {
        super(context);
    }

    public void register(final ScreenWakeCallback callback) {
        register(new ScreenStateListener() {
            @Override
            public void onScreenOn() {
                callback.onScreenOn();
            }

            @Override
            public void onScreenOff() {
                callback.onScreenOff();
            }

            @Override
            public void onUserPresent() {
                // Unlocking follows a screen-on already reported.
            }
        });
    }
}
