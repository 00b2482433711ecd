/*
 * Represents one device reached through a central-control gateway. CentralControlDevice fills it
 * through the protected setters and finds entries again by the did and subDid stored here. The
 * online flag, product UI, MAC address and did setters are overrides that write this class's own
 * fields, so getDid and getMacAddress return these copies. Data arriving through dataListener is
 * passed on to deviceListener with this object as the source.
 */
package com.landatia.xpgconnect;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 子设备类
 *
 */
public class SubDevice extends XPGWifiDevice {
    private String subDid;
    private GizWifiSubDevice subDevice;
    private DeviceEventListener deviceListener;
    private String subProductKey;
    private String subProductName;
    private String did;
    private String macAddress;
    private String productUi;
    private boolean online;

    protected SubDevice(GizWifiSubDevice device) {
        super(device);
        subDevice = device;
    }

    public String getSubDid() {
        return subDid;
    }

    //设备监听器
    GizWifiDeviceListener dataListener = new GizWifiDeviceListener() {
        @Override
        public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> data, int sn) {
            onDataReceivedInternal(data, sn);
        }
    };

    /**
     * Forwards the payload and the SDK sequence number unchanged; deviceListener has to be
     * non-null when this runs.
     */
    protected void onDataReceivedInternal(ConcurrentHashMap<String, Object> data, int sn) {
        deviceListener.onDataReceived(this, data, sn);
    }
    @Override
    protected void setOnline(boolean value) {
        online = value;
    }
    @Override
    protected void setProductUi(String value) {
        productUi = value;
    }
    @Override
    protected void setMacAddress(String value) {
        macAddress = value;
    }
    @Override
    protected void setDid(String value) {
        did = value;
    }
    @Override
    public  String getDid() {
        return did;
    }
    @Override
    public String getMacAddress() {
        return macAddress;
    }
    /**
     * Together with did, this is the key CentralControlDevice uses to match discovery reports to
     * existing entries.
     */
    protected void setSubDid(String value) {
        subDid = value;
    }

    protected void setSubProductKey(String value) {
        subProductKey = value;
    }

    protected void setSubProductName(String value) {
        subProductName = value;
    }

}
