// Stand-in for the Baidu speech SDK (offline wake-word detection), which can't be had here.
// Receives the events of an EventManager ("wp.data" when the wake word was heard), on the main thread.
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
