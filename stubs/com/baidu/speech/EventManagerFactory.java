// Stand-in for the Baidu speech SDK (offline wake-word detection), which can't be had here.
// create(context, "wp") gives a wake-word engine that listens on the stand-in microphone
// (WakeUpStandIn) between "wp.start" and "wp.stop".
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new WakeUpStandIn.Engine();
    }
}
