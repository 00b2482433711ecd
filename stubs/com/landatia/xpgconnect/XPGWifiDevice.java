// Stand-in for the old XPG device class of the Gizwits SDK (its compatibility layer, here under
// com.landatia.xpgconnect), which can't be had here: a device wrapped around a GizWifiDevice,
// with the members the wrappers beside it call.
package com.landatia.xpgconnect;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;

public class XPGWifiDevice {

    protected GizWifiDevice gizDevice;
    private GizWifiDeviceNetStatus netStatus;
    private String did;
    private String macAddress;
    private String productUi;
    private boolean online;

    protected XPGWifiDevice(GizWifiDevice gizDevice) {
        this.gizDevice = gizDevice;
        this.netStatus = gizDevice.getNetStatus();
        this.did = gizDevice.getDid();
        this.macAddress = gizDevice.getMacAddress();
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(GizWifiDeviceNetStatus netStatus) {
        this.netStatus = netStatus;
    }

    protected void setOnline(boolean value) {
        online = value;
    }

    protected void setProductUi(String value) {
        productUi = value;
    }

    protected void setMacAddress(String value) {
        macAddress = value;
    }

    protected void setDid(String value) {
        did = value;
    }

    public String getDid() {
        return did;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
