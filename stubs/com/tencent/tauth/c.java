// Stand-in for the Tencent QQ SDK, which can't be had here. The app calls it by its minified
// names: c is the SDK entry (Tencent). c.a(appId, context) makes it; a(openid) and a(token,
// expiresIn) set the session; a() tells whether the session is valid; a(activity, scope,
// listener) signs in; c() the access token, d() the openid, e() the session for the user-info
// call; a(context) signs out; static a(request, result, data, listener) = onActivityResultData.
// Sign-in answers on the main thread with the account the run gives it (see Tencent).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class c extends Tencent {
    /** Seconds a session lasts, as QQ gives it. */
    private static final String EXPIRES_IN = "7776000";

    private c(String appId) {
        super(appId);
    }

    public static c a(String appId, Context context) {
        return new c(appId);
    }

    public void a(String openId) {
        token.setOpenId(openId);
    }

    public void a(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public boolean a() {
        return isSessionValid();
    }

    public String c() {
        return token.getAccessToken();
    }

    public String d() {
        return token.getOpenId();
    }

    public QQToken e() {
        return token;
    }

    /** Signs out. */
    public void a(Context context) {
        token.clear();
    }

    /** Signs in; the answer comes to the listener on the main thread. */
    public int a(Activity activity, String scope, final b listener) {
        final String openId = signInOpenId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null) {
                    listener.a();
                    return;
                }
                JSONObject reply = new JSONObject();
                try {
                    reply.put("ret", 0);
                    reply.put("openid", openId);
                    reply.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                    reply.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    listener.a(new d(-4, e.getMessage(), null));
                    return;
                }
                listener.a(reply);
            }
        });
        return 0;
    }

    public static boolean a(int requestCode, int resultCode, Intent data, b listener) {
        return onActivityResultData(requestCode, resultCode, data, listener);
    }
}
