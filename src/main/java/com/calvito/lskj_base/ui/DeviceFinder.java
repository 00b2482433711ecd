/*
 * Looks up devices in the SDK application's shared onlineDeviceList. One method returns the first
 * entry whose name equals the last six characters of a given string; the other copies out the
 * entries whose status is exactly "03".
 */
package com.calvito.lskj_base.ui;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import java.util.ArrayList;

/**
 * 描述：设备查找
 */
public class DeviceFinder {
    /**
     * Scans in list order and returns the first match, so "Hall-A1B2C3" is compared with "A1B2C3".
     * The name needs at least six characters. A null name, or no match, returns null.
     */
    public static DeviceInfo findDeviceByName(String name) {
        if (name != null) {
            ArrayList<DeviceInfo> list = SdkApplication.getInstance().onlineDeviceList;
            for (int i = 0; i < list.size(); i++) {
                DeviceInfo info = list.get(i);
                if (info.getName().equals(name.substring(name.length() - 6,name.length()))) {
                    return info;
                }
            }
        }
        return null;
    }

    public static ArrayList<DeviceInfo> getOnlineDevices() {
        ArrayList<DeviceInfo> onlineList = SdkApplication.getInstance().onlineDeviceList;
        // A new list is built, so callers can change it without touching the shared one.
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        for (int i = 0; i < onlineList.size(); i++) {
            DeviceInfo info = onlineList.get(i);
            if (info.getStatus().equals("03")) {
                list.add(info);
            }
        }
        return list;
    }
}
