package com.calvirio.sdk.wifi.listener;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

/**
 * 设备入网监听
 */
public interface IDeviceConfigListener {

    /**
     * 
     * @param result 错误码
     * @param did 设备的唯一标识
     * @param mac 设备的mac地址
     * @param productKey 设备产品标识码
     */
    void didSetDeviceOnboarding(GizWifiErrorCode result, String did, String mac, String productKey);

}
