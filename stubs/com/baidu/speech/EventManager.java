// Stand-in for the Baidu speech SDK (offline wake-word detection), which can't be had here.
// An engine the app drives with named commands; the wake-word engine ("wp") takes "wp.start"
// (JSON params with the keyword file "kws-file") and "wp.stop".
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
