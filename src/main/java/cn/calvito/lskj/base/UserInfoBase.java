package cn.calvito.lskj.base;

/**
 * The account as user/info returns it (read by Gson): login name, phone alarm on ("1") and the alarm calls left.
 */
public class UserInfoBase {
    private String loginname;
    private String voiceNotify;
    private String voiceNotifyCount;

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getVoiceNotify() {
        return voiceNotify;
    }

    public void setVoiceNotify(String voiceNotify) {
        this.voiceNotify = voiceNotify;
    }

    public String getVoiceNotifyCount() {
        return voiceNotifyCount;
    }

    public void setVoiceNotifyCount(String voiceNotifyCount) {
        this.voiceNotifyCount = voiceNotifyCount;
    }
}
