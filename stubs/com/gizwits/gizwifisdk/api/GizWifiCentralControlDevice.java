// Stand-in for the Gizwits SDK, which can't be had here: a central (gateway) device. Its listener
// (GizWifiCentralControlDeviceListener) is set through setListener like any device's.
package com.gizwits.gizwifisdk.api;

public class GizWifiCentralControlDevice extends GizWifiDevice {

    public GizWifiCentralControlDevice(String macAddress, String did, String productKey, String alias, boolean lan) {
        super(macAddress, did, productKey, alias, lan);
    }
}
