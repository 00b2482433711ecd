// Stand-in for the Gizwits SDK, which can't be had here: the net states of a device.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
    GizDeviceOffline, GizDeviceOnline, GizDeviceControlled, GizDeviceUnavailable
}
