/*
 * Small helpers for device lists: building a per-gateway key string for a device, and reordering
 * devices so online ones come first.
 */
package com.calvito.lskj_base.ui;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {
    /**
     * The key is the current gateway id and the device sn, each followed by a colon, so gateway G
     * and sn 0A give G:0A:.
     */
    public static String getDeviceKey( DeviceInfo device) {
        return SdkApplication.getInstance().currentGateway.getId()+":"+device.getSn()+":";
    }
    public static ArrayList<DeviceInfo> sortOnlineFirst(List<DeviceInfo> deviceInfos) {
        // 不在线的排到最后面
        ArrayList<DeviceInfo> onLine = new ArrayList<>();
        ArrayList<DeviceInfo> offLine = new ArrayList<>();
        // Only getOnLine() equal to 1 counts as online; each group keeps its input order, and a
        // new list is returned.
        for (DeviceInfo mDeviceInfo : deviceInfos) {
            if (mDeviceInfo.getOnLine() == 1) {
                onLine.add(mDeviceInfo);
            } else {
                offLine.add(mDeviceInfo);
            }
        }
        onLine.addAll(offLine);

        return onLine;
    }
}
