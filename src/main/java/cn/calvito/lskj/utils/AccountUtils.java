package cn.calvito.lskj.utils;

/**
 * Another name of UserApi (authorizeByOpenId, reportPhoneLog), used by Splash and Login.
 */
public class AccountUtils extends UserApi {
}
