/*
 * Wraps a gateway-type device from the Gizwits SDK and keeps a local list of its sub-devices in
 * step with each discovery report. The SDK's discovery callback goes through centralListener to
 * handleDiscovered. That method first marks every known entry unavailable, then updates entries
 * matched by sub-device id and device id or appends new ones. It finally hands the callback only
 * the entries whose net status is not unavailable. The subDevices list lives across reports, so
 * existing wrapper objects are reused rather than recreated.
 */
package com.landatia.xpgconnect;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.listener.GizWifiCentralControlDeviceListener;

import java.util.ArrayList;
import java.util.List;

public class CentralControlDevice extends XPGWifiDevice {
    /**
     * The same SDK object the base class receives, cast so the central-control listener can be
     * attached to it.
     */
    private GizWifiCentralControlDevice centralDevice;
    /**
     * Receiver of discovery results; while it is null, reports from the SDK are dropped without
     * touching subDevices.
     */
    private SubDeviceDiscoveryListener callback;
    /**
     * Grows across discovery rounds; nothing here removes entries, they are only marked
     * unavailable.
     */
    private List<SubDevice> subDevices = new ArrayList<SubDevice>();

    protected CentralControlDevice(GizWifiDevice gizDevice) {
        super(gizDevice);
        centralDevice = (GizWifiCentralControlDevice) gizDevice;
        // Field initializers run before this constructor body, so centralListener is already
        // assigned when it is registered here.
        centralDevice.setListener(centralListener);

    }

    GizWifiCentralControlDeviceListener centralListener = new GizWifiCentralControlDeviceListener() {
        @Override
        public void didDiscovered(int result, List<GizWifiSubDevice> deviceList) {
            // This check also keeps handleDiscovered from calling onSubDevicesDiscovered on a
            // missing callback.
            if (callback != null)
                handleDiscovered(result, deviceList);
        }
    };

    /**
     * Returns a new list and leaves subDevices itself unchanged.
     */
    private List<SubDevice> filterAvailable(List<SubDevice> devs) {
        List<SubDevice> availableDevs = new ArrayList<SubDevice>();
        for (SubDevice dev : devs) {
            if (dev.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceUnavailable)
                availableDevs.add(dev);
        }
        return availableDevs;
    }

    private void addSubDevice(GizWifiSubDevice gizDevice) {
        SubDevice dev = new SubDevice(gizDevice);
        dev.setOnline(gizDevice.isOnline());
        dev.setDid(gizDevice.getDid());
        dev.setSubDid(gizDevice.getSubDid());
        dev.setSubProductKey(gizDevice.getSubProductKey());
        dev.setSubProductName(gizDevice.getSubProductName());
        dev.setProductUi(gizDevice.getProductUI());
        dev.setMacAddress(gizDevice.getMacAddress());
        subDevices.add(dev);
    }

    private void updateSubDevice(GizWifiSubDevice gizDevice, SubDevice dev) {
        dev.setDid(gizDevice.getDid());
        dev.setSubDid(gizDevice.getSubDid());
        dev.setSubProductKey(gizDevice.getSubProductKey());
        dev.setSubProductName(gizDevice.getSubProductName());
        dev.setProductUi(gizDevice.getProductUI());
        dev.setMacAddress(gizDevice.getMacAddress());
        dev.setOnline(gizDevice.isOnline());
    }

    /**
     * 刷新子设备状态时，将原有的状态标为不可用
     */
    protected void markAllUnavailable() {
        for (SubDevice dev : subDevices) {
            dev.setNetStatus(GizWifiDeviceNetStatus.GizDeviceUnavailable);
        }
    }

    /**
     * An entry matches only when both sub id and device id are equal, so the same sub id under two
     * gateways gives two entries. Example: known (A,1) and (A,2), report (A,1),(A,3): (A,1) is
     * updated, (A,3) appended, (A,2) keeps the unavailable mark.
     */
    protected void handleDiscovered(int result, List<GizWifiSubDevice> devices) {
        // Marking comes before the merge so entries absent from this report stay flagged
        // unavailable.
        markAllUnavailable();
        for (GizWifiSubDevice gizDevice : devices) {
            boolean isNewDev = true;
            for (SubDevice dev : subDevices) {
                if (gizDevice.getSubDid().equals(dev.getSubDid())
                        && gizDevice.getDid().equals(dev.getDid())) {
                    isNewDev = false;
                    updateSubDevice(gizDevice, dev);
                    break;
                }
            }
            if (isNewDev)
                addSubDevice(gizDevice);
        }
        // The SDK's result code is passed through unchanged.
        callback.onSubDevicesDiscovered(result, filterAvailable(subDevices));
    }

}
