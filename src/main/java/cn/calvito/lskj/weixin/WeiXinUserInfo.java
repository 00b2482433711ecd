package cn.calvito.lskj.weixin;

import java.io.Serializable;

/**
 * The WeChat user of the last sign-in; one shared instance, filled by WeiXinHelper.
 */
public class WeiXinUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private static WeiXinUserInfo instance;

    private String OpenID = "";
    private String nickname = "";
    private String refresh_token = "";
    private String headimgurl = "";
    /** 1 = male, 2 = female, 0 = not given. */
    public int sex;

    public static WeiXinUserInfo getInstance() {
        if (instance == null) {
            instance = new WeiXinUserInfo();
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
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
