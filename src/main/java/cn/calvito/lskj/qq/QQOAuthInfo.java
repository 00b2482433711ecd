package cn.calvito.lskj.qq;

/**
 * The QQ authorization: the user's openid and the access token with its lifetime in seconds.
 */
public class QQOAuthInfo extends QQBaseInfo {
    private String OpenID;
    private String AccessToken;
    private String ExpiresIn;

    public String getOpenID() {
        return OpenID;
    }

    public void setOpenID(String openID) {
        OpenID = openID;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getExpiresIn() {
        return ExpiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        ExpiresIn = expiresIn;
    }
}
