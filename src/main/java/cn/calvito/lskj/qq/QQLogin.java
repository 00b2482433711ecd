/*
 * Runs a two-step login through one shared static client. login registers an OAuthListener and
 * passes it to the client with "all". On a success status, the listener passes the open ID, then
 * the token with its expiry, to the client before getUserInfo requests the profile. Any other
 * status goes straight to the caller's callback as the QQOAuthInfo, so QQCallback receives either
 * that object or a QQUserInfo.
 */
package cn.calvito.lskj.qq;

import android.app.Activity;
import android.content.Context;

/**
 * QQ登录
 */
public class QQLogin {
    //腾讯实例
    public static com.tencent.tauth.c tencent;
    //OAuth授权与登录的监听器
    public static OAuthListener oauthListener;

    /**
     * @param context 上下文
     * @return 得到Tencent 一个实例
     */
    public static com.tencent.tauth.c getTencent(Context context) {
        // The client is made once, on the first call, and kept in the static field, so later
        // context arguments are not used here.
        if (tencent == null) {
            tencent = com.tencent.tauth.c.a("QQ_APP_ID_PLACEHOLDER", context);
        }
        return tencent;
    }

    /**
     * QQ 登录
     *
     * @param activity 上下文
     */
    public static void login(final Activity activity, final QQCallback callback) {
        QQLogin.getTencent(activity);
        initTencent(activity);
        // The listener is stored in a static field, so each login call replaces the previous one.
        QQLogin.oauthListener = new OAuthListener() {
            @Override
            protected void onOAuthResult(QQOAuthInfo info) {
                // step2:通过（accessToken）可以请求服务器并获得userInfo
                if (info.status.equals("success")) {
                    //设置openid
                    QQLogin.tencent.a(info.getOpenID());
                    //设置accessToken
                    QQLogin.tencent.a(info.getAccessToken(), info.getExpiresIn());
                    // 获取useInfo
                    QQLogin.getUserInfo(activity, callback);
                } else {
                    callback.onResult(info);
                }
            }
        };
        // all表示获取所有权限
        QQLogin.tencent.a(activity, "all", QQLogin.oauthListener);
    }

    //获取用户信息
    public static void getUserInfo(Activity activity, final QQCallback callback) {
        com.tencent.connect.a_2 info = new com.tencent.connect.a_2(activity, QQLogin.tencent.e());
        info.a(new UserInfoListener() {
            @Override
            protected void onUserInfoResult(QQUserInfo userInfo) {
                callback.onResult(userInfo);
            }
        });
    }

    public static void initTencent(Context context) {
        QQLogin.getTencent(context).a(context);
    }
}
