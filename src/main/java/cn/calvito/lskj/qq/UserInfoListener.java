/*
 * Turns each result delivered to it into the QQUserInfo taken from QQUserInfo.getInstance() when
 * the listener is built. It sets that object's status and, for a JSON response, its profile
 * fields, then hands it to onUserInfoResult.
 */
package cn.calvito.lskj.qq;

import org.json.JSONObject;

/**
 * QQ用户信息返回结果监听器
 */
public abstract class UserInfoListener implements com.tencent.tauth.b {
    /**
     * 用户信息
     */
    private QQUserInfo userInfo = QQUserInfo.getInstance();

    /**
     * 返回用户信息结果
     */
    protected abstract void onUserInfoResult(QQUserInfo userInfo);

    /**
     * 取消
     */
    @Override
    public void a() {
        userInfo.status = "cancel";
        onUserInfoResult(userInfo);
    }

    /**
     * 出错
     */
    @Override
    public void a(com.tencent.tauth.d uiError) {
        userInfo.status = "error:" + uiError.a;
        onUserInfoResult(userInfo);
    }

    /**
     * 完成
     */
    @Override
    public void a(Object response) {
        if (response == null) {
            userInfo.status = "exception";
        } else {
            try {
                JSONObject obj = (JSONObject) response;
                String nickName = obj.getString("nickname");
                String gender = obj.getString("gender");
                String imageurl = obj.getString("figureurl_qq_1");
                // Province and city are joined with no separator, so "Guangdong" and "Shenzhen"
                // give "GuangdongShenzhen", which is stored through setCity.
                String address = obj.getString("province") + obj.getString("city");

                userInfo.status = "success";
                userInfo.setCity(address);
                userInfo.setFigureurl(imageurl);
                userInfo.setGender(gender);
                userInfo.setNickname(nickName);
                // The token and open ID come from QQLogin.tencent, not from the response, so that
                // static field must be set before this runs.
                userInfo.setAccessToken(QQLogin.tencent.c());
                userInfo.setOpenID(QQLogin.tencent.d());
            } catch (Exception e) {
                userInfo.status = "exception";
            }
        }
        onUserInfoResult(userInfo);
    }
}
