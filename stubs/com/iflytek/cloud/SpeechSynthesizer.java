// Stand-in for the iFlytek MSC speech SDK (cloud recognition and synthesis), which can't be had here.
// The synthesizer: startSpeaking puts the text on the stand-in loudspeaker (SpeechStandIn.spoken)
// and plays it for a time that grows with its length and the speed parameter: onSpeakBegin, then
// onCompleted(null). A new text interrupts the one being spoken, whose listener hears no more.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static SpeechSynthesizer synthesizer;
    private final Map<String, String> params = new HashMap<>();
    private int session = 0;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        if (listener != null) {
            SpeechStandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            }, 0);
        }
        return synthesizer;
    }

    public boolean setParameter(String name, String value) {
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
        return true;
    }

    /** About 200 ms a character at speed 50; speed runs 0-100. */
    private long duration(String text) {
        int speed = 50;
        try {
            speed = Integer.parseInt(params.get("speed"));
        } catch (Exception e) {
            // default speed
        }
        return text.length() * 200L * 50 / Math.max(speed, 10);
    }

    public synchronized int startSpeaking(String text, final SynthesizerListener listener) {
        final int current = ++session;
        SpeechStandIn.spoke(text, params.get("voice_name"));
        if (listener != null) {
            SpeechStandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(current)) {
                        listener.onSpeakBegin();
                    }
                }
            }, 0);
            SpeechStandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(current)) {
                        listener.onCompleted(null);
                    }
                }
            }, duration(text));
        }
        return 0;
    }

    private synchronized boolean isCurrent(int id) {
        return session == id;
    }
}
