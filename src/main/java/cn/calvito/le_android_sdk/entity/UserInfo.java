package cn.calvito.le_android_sdk.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Login credentials. toString gives them as URL query parameters for /authorize:
 * username (a phone number or an email address), passwd and user_type 20.
 */
public class UserInfo {
    private String user;
    private String pwd;

    public UserInfo(String user, String pwd) {
        this.user = user;
        this.pwd = pwd;
    }

    @Override
    public String toString() {
        try {
            return "username=" + URLEncoder.encode(user, "UTF-8") + "&passwd=" + URLEncoder.encode(pwd, "UTF-8")
                    + "&user_type=20";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
