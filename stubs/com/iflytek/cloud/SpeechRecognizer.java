// Stand-in for the iFlytek MSC speech SDK (cloud recognition and synthesis), which can't be had here.
// The recognizer: startListening opens a session on the stand-in microphone (SpeechStandIn). What
// the run says there comes back as onBeginOfSpeech, onEndOfSpeech and one last result; with
// nothing said within vad_bos ms (default 5000) the session ends with error 10118, as the SDK's
// does when nobody speaks. stopListening ends the session.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<>();
    private SpeechStandIn.Session session;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        if (listener != null) {
            SpeechStandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            }, 0);
        }
        return recognizer;
    }

    /** A null name or value clears the parameters ("params", null) or one parameter. */
    public boolean setParameter(String name, String value) {
        if (SpeechConstant.PARAMS.equals(name) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
        return true;
    }

    private long silenceTimeout() {
        try {
            return Long.parseLong(params.get("vad_bos"));
        } catch (Exception e) {
            return 5000;
        }
    }

    public synchronized int startListening(final RecognizerListener listener) {
        if (session != null) {
            SpeechStandIn.close(session);
        }
        final SpeechStandIn.Session current = new SpeechStandIn.Session() {
            @Override
            public void hear(String text) {
                endSession(this);
                listener.onBeginOfSpeech();
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(SpeechStandIn.resultJson(text, 1, true)), true);
            }
        };
        session = current;
        SpeechStandIn.open(current);
        SpeechStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (SpeechStandIn.isOpen(current)) {
                    endSession(current);
                    listener.onError(new SpeechError(10118, "您好像没有说话哦"));
                }
            }
        }, silenceTimeout());
        return 0;
    }

    private synchronized void endSession(SpeechStandIn.Session ended) {
        SpeechStandIn.close(ended);
        if (session == ended) {
            session = null;
        }
    }

    public synchronized void stopListening() {
        if (session != null) {
            endSession(session);
        }
    }
}
