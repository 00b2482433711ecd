package com.zalsatec.sdk.lskj.callback;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

/**
 * Told each blaster DeviceManager has a new object or state for.
 */
public interface DeviceChangeListener {

    void onDeviceUpdated(GizWifiDevice device);
}
