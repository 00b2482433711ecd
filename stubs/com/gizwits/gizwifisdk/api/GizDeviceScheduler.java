// Stand-in for the Gizwits SDK, which can't be had here: a device scheduler and its attributes.
package com.gizwits.gizwifisdk.api;

import java.util.concurrent.ConcurrentHashMap;

public class GizDeviceScheduler extends GizDeviceSchedulerSuper {

    public void setAttrs(ConcurrentHashMap<String, Object> attrs) {
        this.attrs = attrs;
    }

    public void editSchedulerInfo(String name, String remark) {
        this.name = name;
        this.remark = remark;
    }
}
