// Stand-in for the iFlytek MSC speech SDK (cloud recognition and synthesis), which can't be had here.
// This class is the stand-in's microphone and loudspeaker, for a run or a test: say(text) is what
// the user says (the next open recognition session hears it, or the first session opened after),
// spoken() is everything the synthesizer said, in order, voices() the voice_name each was said in.
// Not part of the real SDK.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SpeechStandIn {

    /** A recognition session waiting for speech (used by the recognizer and its dialog). */
    public interface Session {
        void hear(String text);
    }

    private static final LinkedList<String> heard = new LinkedList<>();
    private static final List<String> spoken = new ArrayList<>();
    private static final List<String> voices = new ArrayList<>();
    private static Session listening;
    private static Handler handler;

    /** The user says text. */
    public static synchronized void say(String text) {
        heard.add(text);
        deliver();
    }

    /** What the synthesizer has said so far. */
    public static synchronized List<String> spoken() {
        return new ArrayList<>(spoken);
    }

    /** The voice_name each of spoken() was said in. */
    public static synchronized List<String> voices() {
        return new ArrayList<>(voices);
    }

    /** Forgets what was said and not yet heard, and what was spoken. */
    public static synchronized void clear() {
        heard.clear();
        spoken.clear();
        voices.clear();
        listening = null;
    }

    public static synchronized void open(Session session) {
        listening = session;
        deliver();
    }

    public static synchronized void close(Session session) {
        if (listening == session) {
            listening = null;
        }
    }

    public static synchronized boolean isOpen(Session session) {
        return listening == session;
    }

    static synchronized void spoke(String text, String voice) {
        spoken.add(text);
        voices.add(voice);
    }

    private static void deliver() {
        if (listening != null && !heard.isEmpty()) {
            final Session session = listening;
            final String text = heard.poll();
            listening = null;
            post(new Runnable() {
                @Override
                public void run() {
                    session.hear(text);
                }
            }, 0);
        }
    }

    /** Callbacks run on the main thread, as the SDK's do. */
    static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable runnable, long delayMs) {
        handler().postDelayed(runnable, delayMs);
    }

    /** The result JSON of one fragment holding the whole text as one word. */
    public static String resultJson(String text, int sn, boolean last) {
        try {
            JSONObject word = new JSONObject();
            word.put("sc", 0);
            word.put("w", text);
            JSONObject ws = new JSONObject();
            ws.put("bg", 0);
            ws.put("cw", new JSONArray().put(word));
            JSONObject result = new JSONObject();
            result.put("sn", sn);
            result.put("ls", last);
            result.put("bg", 0);
            result.put("ed", 0);
            result.put("ws", new JSONArray().put(ws));
            return result.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
