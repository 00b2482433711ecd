/*
 * Callback base class for account, configuration, binding and device-list results. Every method
 * body is empty, so a subclass overrides just the results it handles and the rest are ignored.
 * Each method takes the operation's error code as its first argument.
 */
package com.landatia.xpgconnect;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 回调基类，按需重写
 */
public class WifiEventListener {
    public void onDeviceResult(int error, XPGWifiDevice device) {

    };

    public void onLoginResult(int error, String strUid, String strToken) {

    }

    public void onPasswordResult(int error, String s1, String s2) {

    }

    public void onAuthResult(int error, String s1, String s2, String s3) {

    }

    public void onTokenResult(int error, String accessToken) {

    }

    public void onAccountResult(int error, String strUid, String strToken, String s3) {

    }

    public void onSmsResult(int error, String s1,String s2, String s3, String s4) {

    }

    public void onDevicesResult(int error, List<XPGWifiDevice> devices) {

    }

    public void onConfigResult(int error, String strClientID, ConcurrentHashMap<String, String> deviceInfo) {

    }

    /**
     * The third parameter carries a DeviceInfo2 object despite its name.
     */
    public void onSetupResult(int error, String did, DeviceInfo2 product_key) {
    }

    public void onDeviceListResult(int error, List<DeviceListItem> l) {
    }

    public void onUnbindResult(int error, String did) {
    }

    public void onCancelResult(int error, String strDid) {
    }

    /**
     * Delivers sub-device lists as SubDeviceListItem entries, separate from the SubDevice objects
     * that CentralControlDevice hands to its own discovery callback.
     */
    public void onSubDevicesResult(int error, List<SubDeviceListItem> s) {
    }

    public void onSendResult(int error, String strDid) {
    }

    public void onRenameResult(int error, String strDid) {
    }

    public void onModifyResult(int error, String strDid) {
    }

    public void onDeleteResult(int error, String strDid) {
    }
}
