// Stand-in for the Gizwits SDK, which can't be had here: what every scheduler has.
package com.gizwits.gizwifisdk.api;

import java.util.concurrent.ConcurrentHashMap;

public class GizDeviceSchedulerSuper {

    String name;
    String remark;
    ConcurrentHashMap<String, Object> attrs = new ConcurrentHashMap<String, Object>();
}
