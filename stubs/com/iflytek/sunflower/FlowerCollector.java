// Stand-in for the iFlytek FlowerCollector analytics SDK, which can't be had here: it only sends
// usage events to an outside service, so the stand-in writes them to the log in debug mode.
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {
    private static final String TAG = "FlowerCollector";
    private static boolean debugMode;

    public enum Gender {
        Male, Female
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    public static void onResume(Context context) {
        log("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("pause " + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        log("kill process");
    }

    public static void setGender(Context context, Gender gender) {
        log("gender " + gender);
    }

    public static void setUserID(Context context, String userId) {
        log("user " + userId);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
