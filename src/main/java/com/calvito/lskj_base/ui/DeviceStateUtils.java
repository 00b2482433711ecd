/*
 * Derives on/off and dimmable flags for a device from its type, status and sub fields.
 */
package com.calvito.lskj_base.ui;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.utils.DeviceUtils;

/**
 * 描述：设备状态
 */
public class DeviceStateUtils {
    /**
     * 判断设备是否是关闭的还是开启的
     * @param deviceInfo
     * @return
     */
    public static boolean isOn(DeviceInfo deviceInfo) {
        // A null device gives false. Types "12" and "0C" are off only when status is "01". Other
        // types are on when any character after the first in the toBinary8 string of sub is not
        // '0'. If all are '0', status "01" means off, so "10000000" with status "01" is off.
        if (deviceInfo != null) {
            if (deviceInfo.getType().equals("12") || deviceInfo.getType().equals("0C")) {
                // 风扇灯 判断 status 返回值 才能设置 on 和 off 状态
                return !deviceInfo.getStatus().equals("01");
            } else {
                // 判断 sub 字段
                String bins = DeviceUtils.toBinary8(deviceInfo.getSub());
                if (bins.substring(1, bins.length()).equals("0000000")) {//判断子码除了最高位是0外，其他是否全是0，是0认为是关闭
                    if (deviceInfo.getStatus().equals("01")) {
                        return false;//关闭,
                    } else {
                        return true;
                    }
                } else {
                    return true;//开启
                }
            }
        }
        return false;
    }

    /**
     * 类型是否为 04、07、08、09、0A
     * @param deviceInfo
     * @return
     */
    public static boolean isDimmable(DeviceInfo deviceInfo) {
        // getType must not be null, because a switch on a null String throws NullPointerException.
        Boolean res = false;
        switch (deviceInfo.getType()) {
            case "04":
            case "07":
            case "08":
            case "09":
            case "0A":
                res = true;
                break;
            default:
                break;
        }
        return res;
    }
}
