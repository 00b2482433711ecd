package com.calvito.lskj_base.ui;

import com.calvito.lskj_base.util.NameSplitter;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：开关面板（插座）的通道
 * Channel k of a switch panel is named by the user on the phone only, stored in the preferences
 * under DeviceUtils.getDeviceKey(device) + k; an unnamed channel reads "unKown". The control
 * string holds the channel count in hex at characters 2-4 and the channel bits at 10-12.
 */
public class SocketUtil {

    /**
     * One name per channel, in channel order, "unKown" for an unnamed one. A control string too
     * short to read gives no channels.
     */
    public static List<String> getChannelNames(DeviceInfo deviceInfo) {
        List<String> names = new ArrayList<>();
        int count = channelCount(deviceInfo);
        for (int k = 0; k < count; k++) {
            names.add(PreferenceHelper.getInstance().getString(DeviceUtils.getDeviceKey(deviceInfo) + k));
        }
        return names;
    }

    /**
     * The names the user can say for the device's channels: the split names of every named
     * channel.
     */
    public static List<String> getSocketNames(DeviceInfo deviceInfo) {
        List<String> names = new ArrayList<>();
        for (String name : getChannelNames(deviceInfo)) {
            if (!name.equals("unKown")) {
                names.addAll(NameSplitter.splitNames(name));
            }
        }
        return names;
    }

    /**
     * Command for the panel sn in roomDeviceList that turns channel index on or off and leaves
     * the other channels as they are; "" when the panel is not found or its state can't be read.
     * A panel with status "01" is all off.
     */
    public static String buildSwitchCommand(String sn, int index, boolean on) {
        for (DeviceInfo deviceInfo : SdkApplication.getInstance().roomDeviceList) {
            if (deviceInfo.getSn().equals(sn)) {
                int bits = currentBits(deviceInfo);
                if (bits < 0) {
                    return "";
                }
                int bit = 1 << index;
                return buildCommand(deviceInfo, on ? bits | bit : bits & ~bit);
            }
        }
        return "";
    }

    static int channelCount(DeviceInfo deviceInfo) {
        try {
            return Integer.valueOf(deviceInfo.getControlStr32().substring(2, 4), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The bits of the channels now on, -1 when the control string can't be read.
     */
    static int currentBits(DeviceInfo deviceInfo) {
        try {
            String status32 = deviceInfo.getControlStr32();
            int all = (1 << Integer.valueOf(status32.substring(2, 4), 16)) - 1;
            int bits = Integer.valueOf(status32.substring(10, 12), 16) & all;
            return deviceInfo.getStatus().equals("01") ? 0 : bits;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * "02" (some channel on) or "01" (all off), the channel count, "00XXXX", the new bits as two
     * hex digits and 20 X: the form the switch panel screens send.
     */
    static String buildCommand(DeviceInfo deviceInfo, int bits) {
        String count = deviceInfo.getControlStr32().substring(2, 4);
        String hex = Integer.toHexString(bits);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return (bits == 0 ? "01" : "02") + count + "00XXXX" + hex + "XXXXXXXXXXXXXXXXXXXX";
    }
}
