// Stand-in for the Gizwits SDK, which can't be had here: callbacks of a central (gateway) device.
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiSubDevice;

import java.util.List;

public class GizWifiCentralControlDeviceListener extends GizWifiDeviceListener {

    public void didDiscovered(int result, List<GizWifiSubDevice> deviceList) {
    }
}
