/*
 * Mutable bean holding a nickname, right_flag and userid as strings; the no-argument constructor
 * leaves all three null until the setters fill them.
 */
package cn.calvito.lskj.base;

public class PreBase {
    private String nickname;
    private String right_flag;
    private String userid;

    public PreBase() {
    }

    public String getNickname() {
        return nickname;
    }

    public String getRight_flag() {
        return right_flag;
    }

    public String getUserid() {
        return userid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRight_flag(String right_flag) {
        this.right_flag = right_flag;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
