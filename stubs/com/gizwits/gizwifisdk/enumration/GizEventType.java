// Stand-in for the Gizwits SDK, which can't be had here: the kinds of event didNotifyEvent reports.
package com.gizwits.gizwifisdk.enumration;

public enum GizEventType {
    GizEventSDK, GizEventDevice, GizEventM2MService, GizEventToken
}
