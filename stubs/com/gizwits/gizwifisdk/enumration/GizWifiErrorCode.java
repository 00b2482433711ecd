// Stand-in for the Gizwits SDK, which can't be had here: the result codes its callbacks carry.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
    GIZ_SDK_SUCCESS(0),
    GIZ_SDK_START_SUCCESS(8316),
    GIZ_SDK_DEVICE_DID_INVALID(8024),
    GIZ_SDK_DEVICE_NOT_SUBSCRIBED(8039),
    GIZ_SDK_NOT_INITIALIZED(8300);

    private final int result;

    GizWifiErrorCode(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
