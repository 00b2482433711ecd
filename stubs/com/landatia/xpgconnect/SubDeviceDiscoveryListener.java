// Stand-in for the old XPG listener of the Gizwits SDK (compatibility layer), which can't be had
// here: told the available sub-devices of a central device.
package com.landatia.xpgconnect;

import java.util.List;

public class SubDeviceDiscoveryListener {

    public void onSubDevicesDiscovered(int result, List<SubDevice> subDevices) {
    }
}
