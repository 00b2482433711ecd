// Stand-in for the Gizwits SDK, which can't be had here: one task of a scheduler.
package com.gizwits.gizwifisdk.api;

public class GizDeviceSchedulerTask {
}
