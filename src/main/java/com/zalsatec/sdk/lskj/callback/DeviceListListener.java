package com.zalsatec.sdk.lskj.callback;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

import java.util.List;

/**
 * Told the blasters DeviceManager knows, each time the list is loaded or changes.
 */
public interface DeviceListListener {

    void onDeviceListChanged(List<GizWifiDevice> deviceList);
}
