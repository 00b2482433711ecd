package com.calvirio.sdk.wifi;

import com.gizwits.gizwifisdk.listener.GizDeviceSchedulerCenterListener;

/**
 * Listener of YKSchedulerCenter: the Gizwits scheduler-centre callbacks.
 */
public class YKDeviceSchedulerCenterListener extends GizDeviceSchedulerCenterListener {
}
