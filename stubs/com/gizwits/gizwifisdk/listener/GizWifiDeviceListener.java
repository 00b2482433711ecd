// Stand-in for the Gizwits SDK, which can't be had here: the callbacks of one device. The
// stand-in device calls them on the main thread, as the SDK does.
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.concurrent.ConcurrentHashMap;

public class GizWifiDeviceListener {

    public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
    }

    public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        // The older form without a result code is called from here, as the SDK's compatibility layer does.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            didReceiveData(device, dataMap, sn);
        }
    }

    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
    }

    public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, String> hardwareInfo) {
    }

    public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
    }

    public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
    }

    public void didUpdateProduct(GizWifiErrorCode result, GizWifiDevice device, String productKey) {
    }

    public void didExitProductionTesting(GizWifiErrorCode result, GizWifiDevice device) {
    }
}
