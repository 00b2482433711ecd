// Stand-in for the Tencent QQ SDK, which can't be had here. The app calls it by its minified
// names: a_2 is the user-info call (UserInfo), a(listener) fetches the signed-in user's profile.
// The profile is the one the run gives (Tencent.signIn* fields); it answers on the main thread,
// with an error when the session is not the run's signed-in user.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.b;
import com.tencent.tauth.d;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    private final QQToken token;

    public a_2(Context context, QQToken token) {
        this.token = token;
    }

    public void a(final b listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid() || !token.getOpenId().equals(Tencent.signInOpenId)) {
                    listener.a(new d(100030, "用户未登录", null));
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    profile.put("ret", 0);
                    profile.put("nickname", Tencent.signInNickname);
                    profile.put("gender", Tencent.signInGender);
                    profile.put("figureurl_qq_1", Tencent.signInFigureUrl);
                    profile.put("province", Tencent.signInProvince);
                    profile.put("city", Tencent.signInCity);
                } catch (JSONException e) {
                    listener.a(new d(-4, e.getMessage(), null));
                    return;
                }
                listener.a(profile);
            }
        });
    }
}
