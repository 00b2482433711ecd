package cn.calvito.ttlock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock module's own preferences: the lock cloud's access token, the user's id on it (the uid
 * the lock SDK calls take) and the id of the lock chosen in the hub.
 */
public class PrefUtils {
    public static final String accessTokenKey = "ttlock_access_token";
    public static final String uidKey = "ttlock_uid";
    public static final String lockIdKey = "ttlock_lock_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ttlock", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
