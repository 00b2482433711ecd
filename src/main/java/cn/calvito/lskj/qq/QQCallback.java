/*
 * Gets either a QQOAuthInfo or a QQUserInfo from QQLogin, so it takes Object.
 */
package cn.calvito.lskj.qq;

public interface QQCallback {
    public void onResult(Object result);
}
