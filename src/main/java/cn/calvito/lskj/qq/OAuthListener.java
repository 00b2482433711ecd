/*
 * Turns each result delivered to it into the one QQOAuthInfo it owns and hands that object to
 * onOAuthResult. The no-argument callback marks it cancel, and the error callback marks it with
 * the error object's a field. The object callback copies the open ID, access token and expiry from
 * a JSON response.
 */
package cn.calvito.lskj.qq;

import org.json.JSONObject;

/**
 * QQ授权登录返回结果监听器
 */
public abstract class OAuthListener implements com.tencent.tauth.b {
    /**
     * 授权信息
     */
    private QQOAuthInfo info = new QQOAuthInfo();

    /**
     * 返回授权结果
     */
    protected abstract void onOAuthResult(QQOAuthInfo info);

    /**
     * 取消授权
     */
    @Override
    public void a() {
        info.status = "cancel";
        onOAuthResult(info);
    }

    /**
     * 授权出错
     */
    @Override
    public void a(com.tencent.tauth.d uiError) {
        info.status = "error:" + uiError.a;
        onOAuthResult(info);
    }

    /**
     * 授权完成
     */
    @Override
    public void a(Object response) {
        if (response == null) {
            info.status = "exception";
        } else {
            // A response that is not a JSONObject fails the cast, and a missing key makes
            // getString throw. Both land in the catch, so status becomes success only when all
            // three values were read.
            try {
                JSONObject obj = (JSONObject) response;
                String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");

                info.status = "success";
                info.setAccessToken(accessToken);
                info.setOpenID(openID);
                info.setExpiresIn(expires);
            } catch (Exception e) {
                info.status = "exception";
            }
        }
        onOAuthResult(info);
    }
}
