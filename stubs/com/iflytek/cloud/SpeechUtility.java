// Stand-in for the iFlytek MSC speech SDK (cloud recognition and synthesis), which can't be had here.
// The SDK's start: createUtility(context, "appid=...") keeps the parameters; the stand-in
// recognizer and synthesizer need no account, so nothing is checked or sent anywhere.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
