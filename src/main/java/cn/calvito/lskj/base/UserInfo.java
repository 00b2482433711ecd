/*
 * Keeps one shared, in-memory copy of the signed-in user's profile: login name, display details,
 * icon URL and bitmap, and the QQ and WeChat ids. Callers reach it through getInstance and read or
 * write fields through plain getters and setters. resetUserInfo drops the shared instance, so the
 * next getInstance starts over with empty fields.
 */
package cn.calvito.lskj.base;

import android.graphics.Bitmap;

public class UserInfo {

    /**
     * Created lazily by getInstance; there is no locking, so the first call is expected to come
     * from one thread.
     */
    private static UserInfo userInfo = null;

    /**
     * Every string field starts as "" rather than null, so getters return a non-null value until a
     * setter stores null.
     */
    private String loginame = "";
    private String name = "";
    private String sex = "";
    private String addess = "";
    private String age = "";
    private String icon_url = "";
    private String qq_openid = "";
    private String wechat_openid = "";
    private String wechat_refresh_token = "";

    /**
     * Unlike the string fields, the bitmap has no default and stays null until setIconBitmap is
     * called.
     */
    private Bitmap iconBitmap;


    private UserInfo() {
    }

    /**
     * Returns the cached object, building a new one on the first call and on the first call after
     * resetUserInfo.
     */
    public static UserInfo getInstance() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    /**
     * Only clears the static reference: the object this is called on keeps its values, and anyone
     * still holding it sees the old data, while getInstance builds a fresh one.
     */
    public void resetUserInfo() {
        userInfo = null;
    }

    public String getAddess() {
        return addess;
    }

    public void setAddess(String addess) {
        this.addess = addess;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getLoginame() {
        return loginame;
    }

    public void setLoginame(String loginame) {
        this.loginame = loginame;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQq_openid() {
        return qq_openid;
    }

    public void setQq_openid(String qq_openid) {
        this.qq_openid = qq_openid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getWechat_openid() {
        return wechat_openid;
    }

    public void setWechat_openid(String wechat_openid) {
        this.wechat_openid = wechat_openid;
    }

    public String getWechat_refresh_token() {
        return wechat_refresh_token;
    }

    public void setWechat_refresh_token(String wechat_refresh_token) {
        this.wechat_refresh_token = wechat_refresh_token;
    }
}
