// Stand-in for the TTLock Bluetooth SDK v2, which can't be had here: the lock's answer codes,
// SUCCESS or a refusal with its text.
package com.ttlock.bl.sdk.entity;

public enum Error {
    SUCCESS("成功"),
    LOCK_IS_IN_NO_SETTING_MODE("锁不在设置模式"),
    LOCK_ADMIN_CHECK_ERROR("管理员校验失败"),
    LOCK_NO_PERMISSION("无权限操作此锁"),
    LOCK_KEY_FLAG_INVALID("钥匙已失效"),
    LOCK_USER_TIME_INEFFECTIVE("钥匙尚未生效"),
    LOCK_USER_TIME_EXPIRED("钥匙已过期"),
    LOCK_FINGERPRINT_NOT_EXIST("指纹不存在"),
    LOCK_IC_CARD_NOT_EXIST("IC卡不存在");

    private final String errorMsg;

    Error(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
