/*
 * Callback base class whose four device event methods all have empty bodies, so a subclass
 * overrides only the events it cares about and the rest are ignored.
 */
package com.landatia.xpgconnect;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备回调基类，按需重写
 */
public class DeviceEventListener {
    public void onDeviceStatus(XPGWifiDevice device, int isOnline) {

    };

    public void onDeviceInfo(XPGWifiDevice device, int err, ConcurrentHashMap<String, String> infoConcurrentHashMap) {

    }

    public void onDataReceived(XPGWifiDevice device, ConcurrentHashMap<String, Object> datas, int sequence) {

    }

    public void onBindResult(XPGWifiDevice device, int error) {
    }
}
