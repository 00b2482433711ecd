/*
 * Builds GET URLs for account operations against the API root and submits them through
 * RequestManager with the caller's HttpCallback2. The operations are login, registration,
 * verification messages and password changes. String arguments, apart from those in
 * loginWithUserInfo, pass through encode, so they are UTF-8 percent-encoded before going into the
 * query string. Integer type codes are appended as plain numbers.
 */
package cn.calvito.le_android_sdk.NET;

import cn.calvito.le_android_sdk.NET.http.RequestManager;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.Request;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserApi {

    /**
     * The API root is copied once in the constructor, so an existing instance does not see a later
     * change to ServerConfig.apiUrl.
     */
    private String baseUrl;

    public UserApi() {
        baseUrl = ServerConfig.apiUrl;
    }

    /**
     * A null argument comes back as null, and string concatenation then writes the text "null"
     * into the URL.
     */
    private static String encode(String value) {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset the Java platform must support, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    private void sendGetRequest(String url, HttpCallback<?> callback) {
        Request request = new Request(url,
                Request.RequestMethod.GET);
        request.setCallback(callback);
        RequestManager.getInstance().submit(request);
    }

    public void sendValidMessage(String email, int type, int evenType, HttpCallback2 callback) {
        String url = baseUrl + "/user/message_valid?mobile=" + encode(email) + "&user_type=" + type + "&message_type=" + evenType;
        this.sendGetRequest(url, callback);
    }

    /**
     * 登陆的请求
     */
    public void login(String email, String passwd, int userType, HttpCallback2 callback) {
        // The client_id, response_type and an already percent-encoded redirect_uri are fixed. Only
        // email and password are encoded here.
        String url = baseUrl +
                "/authorize?client_id=10000&response_type=token&redirect_uri=%2FIOTServer%2FAppTest%2Ftest1.jsp&&"
                + "email=" + encode(email) + "&passwd=" + encode(passwd) + "&user_type=" + userType;
        this.sendGetRequest(url, callback);   // 发送请求
    }

    public void loginWithUserInfo(String email, String passwd, HttpCallback2 callback) {
        String url = baseUrl +
                "/authorize?client_id=10000&response_type=token&redirect_uri=%2FIOTServer%2FAppTest%2Ftest1.jsp&"
                + new UserInfo(email, passwd).toString() + "&email=&phonecode=";
        this.sendGetRequest(url, callback);   // 发送请求
    }

    /**
     * 用手机注册
     */
    public void registerByPhone(String email, String verify, String password, int type, HttpCallback2 callback) {
        // The first argument goes out as the phonecode parameter, so a phone number is expected
        // despite its name.
        String url = baseUrl + "/user/register?phonecode="
                + encode(email) + "&password=" + encode(password)
                + "&verify=" + encode(verify) + "&user_type=" + type;

        this.sendGetRequest(url, callback);
    }

    /**
     * 用手机重置密码
     */
    public void resetPasswordByPhone(String email, String verify, String password, HttpCallback2 callback) {
        // Phone resets send the code as verifycode and the new password as newpassword.
        String url = baseUrl + "/user/changepassword_m?phonecode="
                + encode(email) + "&verifycode=" + encode(verify) + "&newpassword=" + encode(password);
        this.sendGetRequest(url, callback);
    }


    public void sendVerifyByEmail(String email, int type, int verifyType, HttpCallback2 callback) {
        String url = baseUrl + "/user/sendverifybyemail?email="
                + encode(email) + "&user_type=" + type
                + "&message_type=" + verifyType;
        this.sendGetRequest(url, callback);

    }


    public void registerByEmail(String email, String verify, String password, int type, HttpCallback2 callback) {
        String url = baseUrl + "/user/register?email="
                + encode(email) + "&password=" + encode(password)
                + "&verify=" + encode(verify)+ "&user_type=" + type;
        this.sendGetRequest(url, callback);
    }

    public void resetPasswordByEmail(String email, String verify, String password, HttpCallback2 callback) {
        String url = baseUrl + "/user/changepasswordbyemail?email="
                + encode(email) + "&verifycode=" + encode(verify)
                + "&newpassword=" + encode(password);
        this.sendGetRequest(url, callback);
    }


    public void changePassword(String access_token, String password, String passwordOld, HttpCallback2 callback) {
        // This is the one token-signed call here. The millisecond timestamp makes each URL unique,
        // and both the new and old passwords are encoded.
        String url = baseUrl + "/user/changepassword?token=" + encode(access_token) + "&format=json&timestamp="
                + System.currentTimeMillis() + "&password=" + encode(password) + "&oldpassword=" + encode(passwordOld);
        this.sendGetRequest(url, callback);

    }

}
