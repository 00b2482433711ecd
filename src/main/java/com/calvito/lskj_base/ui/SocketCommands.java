package com.calvito.lskj_base.ui;

import cn.calvito.le_android_sdk.entity.DeviceInfo;

import java.util.List;

/**
 * SocketUtil under the names the pinyin voice path calls.
 */
public class SocketCommands extends SocketUtil {

    /** Another name of getSocketNames. */
    public static List<String> socketNames(DeviceInfo deviceInfo) {
        return getSocketNames(deviceInfo);
    }

    /** The preference key prefix of the device's channel names (DeviceUtils.getDeviceKey). */
    public static String socketKey(DeviceInfo deviceInfo) {
        return DeviceUtils.getDeviceKey(deviceInfo);
    }

    /**
     * Command that turns every channel of the panel on or off; "" when its state can't be read.
     * sn is the panel's own.
     */
    public static String buildCommand(DeviceInfo device, String sn, boolean on) {
        if (SocketUtil.currentBits(device) < 0) {
            return "";
        }
        int all = (1 << SocketUtil.channelCount(device)) - 1;
        return SocketUtil.buildCommand(device, on ? all : 0);
    }
}
