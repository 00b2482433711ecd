/*
 * Holds the signed-in QQ user's profile fields in one lazily created, process-wide instance
 * reached through getInstance. Callers set the fields on that instance and read them back later.
 */
package cn.calvito.lskj.qq;

import java.io.Serializable;

/**
 * The signed-in QQ user's profile; one shared instance, filled by UserInfoListener.
 */
public class QQUserInfo extends QQBaseInfo implements Serializable {
    /**
     * A fixed id keeps earlier serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This instance is static, so it lasts only as long as the process does.
     */
    private static QQUserInfo instance;

    private String OpenID;
    private String Nickname;
    private String Gender;
    private String Figureurl;
    private String City;
    private String AccessToken;

    /**
     * The first call creates the instance. Every later call returns that same object, with
     * whatever fields were set before.
     */
    public static QQUserInfo getInstance() {
        if (instance == null) {
            instance = new QQUserInfo();
        }
        return instance;
    }

    public String getOpenID() {
        return OpenID;
    }

    public void setOpenID(String openID) {
        OpenID = openID;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getFigureurl() {
        return Figureurl;
    }

    public void setFigureurl(String figureurl) {
        Figureurl = figureurl;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }
}
