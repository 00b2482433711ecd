// Stand-in for the Baidu speech SDK (offline wake-word detection), which can't be had here.
// This class is the stand-in's microphone for a run or a test: say(word) is the user saying the
// wake word. A listening engine (started with "wp.start") hears it and sends "wp.data" with
// {"errorCode":0,"errorDesc":"wakup success","word":word} to its listeners; said while no engine
// listens, the word waits for the next one to start. Not part of the real SDK.
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WakeUpStandIn {
    private static final LinkedList<String> heard = new LinkedList<>();
    private static final List<Engine> listening = new ArrayList<>();
    private static Handler handler;

    /** The user says the wake word. */
    public static synchronized void say(String word) {
        heard.add(word);
        deliver();
    }

    /** Whether some engine is listening for the wake word now. */
    public static synchronized boolean isListening() {
        return !listening.isEmpty();
    }

    public static synchronized void clear() {
        heard.clear();
        listening.clear();
    }

    private static synchronized void start(Engine engine) {
        if (!listening.contains(engine)) {
            listening.add(engine);
        }
        deliver();
    }

    private static synchronized void stop(Engine engine) {
        listening.remove(engine);
    }

    private static void deliver() {
        while (!listening.isEmpty() && !heard.isEmpty()) {
            final String word = heard.poll();
            final List<Engine> engines = new ArrayList<>(listening);
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Engine engine : engines) {
                        engine.wakeUp(word);
                    }
                }
            });
        }
    }

    static class Engine implements EventManager {
        private final List<EventListener> listeners = new ArrayList<>();

        @Override
        public synchronized void registerListener(EventListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public synchronized void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("wp.start".equals(name)) {
                start(this);
            } else if ("wp.stop".equals(name)) {
                stop(this);
            }
        }

        void wakeUp(String word) {
            String params;
            try {
                JSONObject json = new JSONObject();
                json.put("errorCode", 0);
                json.put("errorDesc", "wakup success");
                json.put("word", word);
                params = json.toString();
            } catch (JSONException e) {
                return;
            }
            List<EventListener> current;
            synchronized (this) {
                current = new ArrayList<>(listeners);
            }
            for (EventListener listener : current) {
                listener.onEvent("wp.data", params, null, 0, 0);
            }
        }
    }
}
