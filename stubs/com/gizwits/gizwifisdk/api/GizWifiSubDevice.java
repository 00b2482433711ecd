// Stand-in for the Gizwits SDK, which can't be had here: a sub-device behind a central device.
package com.gizwits.gizwifisdk.api;

public class GizWifiSubDevice extends GizWifiDevice {

    private final String subDid;
    private final String subProductKey;
    private final String subProductName;
    private final String productUI;

    public GizWifiSubDevice(String macAddress, String did, String subDid, String subProductKey,
                            String subProductName, String productUI) {
        super(macAddress, did, subProductKey, subProductName, true);
        this.subDid = subDid;
        this.subProductKey = subProductKey;
        this.subProductName = subProductName;
        this.productUI = productUI;
    }

    public String getSubDid() {
        return subDid;
    }

    public String getSubProductKey() {
        return subProductKey;
    }

    public String getSubProductName() {
        return subProductName;
    }

    public String getProductUI() {
        return productUI;
    }

    public boolean isOnline() {
        return getNetStatus() == com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus.GizDeviceOnline
                || getNetStatus() == com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus.GizDeviceControlled;
    }
}
