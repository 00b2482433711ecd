package com.calvirio.sdk.wifi.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What DeviceController passes on from the blaster: net state, alias set, hardware info.
 */
public interface IDeviceControllerListener {

    void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus);

    void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device);

    void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, String> hardwareInfo);
}
