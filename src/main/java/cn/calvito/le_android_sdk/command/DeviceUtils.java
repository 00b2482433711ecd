/*
 * Helpers for device lists and status strings: counting online devices, trimming display names,
 * building and reading hex fields, and turning strings of two-character SN codes into device lists
 * or comma-separated SN strings. parseDeviceList and joinSns read the device lists held by
 * SdkApplication, so their results depend on that shared state at call time.
 */
package cn.calvito.le_android_sdk.command;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备工具方法
 * 提供设备名称格式化、在线数统计等通用工具函数
 */
public class DeviceUtils {

    /** 统计在线设备数 */
    public static int countOnline(List<? extends DeviceInfo> devices) {
        int count = 0;
        // A null or empty list gives 0, and only devices whose online flag equals exactly 1 are
        // counted.
        if (devices != null && devices.size() != 0) {
            for (DeviceInfo d : devices) {
                if (d.getOnLine() == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    /** 重复字符'X' */
    public static String repeatX(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append("X");
        }
        return sb.toString();
    }

    /** 获取显示用设备名（去掉首位数字前缀） */
    public static String getDisplayName(DeviceInfo dev) {
        // Expects a non-empty name because charAt(0) is read first; only one leading digit is
        // removed, so "12Lamp" becomes "2Lamp".
        return Character.isDigit(dev.getName().charAt(0)) ? dev.getName().substring(1) : dev.getName();
    }

    /** 解析设备字符串，按SN获取DeviceInfo列表 */
    public static ArrayList<DeviceInfo> parseDeviceList(String deviceStr) {
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        if (deviceStr == null || deviceStr.length() == 0) {
            return list;
        }
        ArrayList<String> deviceList = new ArrayList<String>();
        // The string is cut into two-character SN codes, and an odd trailing character is dropped:
        // "0A1B2" gives 0A and 1B.
        int size = deviceStr.length() / 2;
        for (int i = 0; i < size; i++) {
            String s = deviceStr.substring(i * 2, i * 2 + 2);
            deviceList.add(s);
        }
        // Output order follows the application's device list, not the input, and codes with no
        // matching device are skipped.
        for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
            DeviceInfo d = SdkApplication.getInstance().deviceList.get(i);
            if (deviceList.contains(d.getSn())) {
                list.add(d);
            }
        }
        return list;
    }

    /** 按网关ID降序排序 */
    public static ArrayList<GatewayInfo> sortGatewaysById(ArrayList<GatewayInfo> gatewayList) {
        try {
            Map<Long, GatewayInfo> map = new HashMap<Long, GatewayInfo>();
            List<Long> ids = new ArrayList<Long>();
            List<GatewayInfo> gws = new ArrayList<GatewayInfo>();
            for (int i = 0; i < gatewayList.size(); i++) {
                GatewayInfo gw = gatewayList.get(i);
                int len = gw.getId().length();
                // Only the last eight characters of the ID are read, as hex, so an ID ending in
                // 000000FF sorts as 255. An ID shorter than eight characters or not in hex throws,
                // and the input list is returned unsorted.
                long id = Long.parseLong(gw.getId().substring(len - 8, len), 16);
                map.put(id, gw);
                ids.add(id);
                gws.add(gw);
            }
            // Bubble sort in descending order that swaps ids and gws together, keeping each
            // gateway paired with its parsed ID; equal IDs keep their input order.
            for (int i = 0; i < ids.size() - 1; i++) {
                for (int j = 0; j < ids.size() - i - 1; j++) {
                    if (ids.get(j) < ids.get(j + 1)) {
                        long temp = ids.get(j);
                        ids.set(j, ids.get(j + 1));
                        ids.set(j + 1, temp);
                        GatewayInfo tempGw = gws.get(j);
                        gws.set(j, gws.get(j + 1));
                        gws.set(j + 1, tempGw);
                    }
                }
            }
            ArrayList<GatewayInfo> list = new ArrayList<GatewayInfo>();
            for (int i = 0; i < ids.size(); i++) {
                list.add(gws.get(i));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gatewayList;
    }

    /** 解析设备控制位（下标20~21的十六进制字节） */
    public static int parseStatusBits(String status) {
        // Strings shorter than 23 characters yield 0 before any parsing.
        if (status == null || status.length() < 23) return 0;
        String hexStr = status.substring(20, 22);
        int result = 0;
        try {
            // An 'X' in the field gives 0. Otherwise the top three bits are an action, and the low
            // five bits are kept only when that action is 2: "5F" gives action 2 and result 31,
            // while "3F" gives action 1 and result 0.
            if (!hexStr.contains("X")) {
                int value = Integer.valueOf(hexStr, 16);
                result = value & 0x1F;
                int action = (value & 0xE0) >> 5;
                if (action != 2) {
                    result = 0;
                }
            }
        } catch (Exception ignored) {}
        return result;
    }

    /** 数字转十六进制字节（补0） */
    public static String toHexByte(int i) {
        // Pads 0-15 to two lowercase digits, and 255 gives "ff"; values above 255 or below 0 give
        // longer strings.
        return i < 16 ? "0" + Integer.toHexString(i) : Integer.toHexString(i);
    }

    /** 将List转字符串并格式化 */
    public static String listToString(List<? extends Object> li) {
        String s = li.toString();
        s = s.replaceAll(" ", "");
        // After spaces and the brackets are removed, any two characters followed by '#' are
        // dropped, then every 'M' together with the character after it: ["AB#12", "CD#34"] becomes
        // "12,34".
        return s.substring(1, s.length() - 1).replaceAll(".{2}#", "").replaceAll("M.{1}", "");
    }

    /** 格式化设备名（去掉第一个数字字符） */
    public static String stripLeadingDigit(String name) {
        return Character.isDigit(name.charAt(0)) ? name.substring(1) : name;
    }

    /** 从字符串中提取IP地址 */
    public static String extractIp(String in) {
        String out = "";
        // Returns the first dotted group of four 1-3 digit numbers, matched by digit count only,
        // or an empty string when none is found.
        String ipRegex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        Pattern pattern = Pattern.compile(ipRegex);
        Matcher matcher = pattern.matcher(in);
        if (matcher.find()) {
            out = matcher.group();
        }
        return out;
    }

    /** 十六进制字符串转整数 */
    public static int parseHex(String hex) {
        // Throws NumberFormatException for input that is not hex or exceeds the int range.
        return Integer.parseInt(hex, 16);
    }

    /** 十六进制字符串转8位二进制字符串 */
    public static String toBinary8(String sub) {
        String ret = "00000000";
        try {
            // E.g. "A" gives "1010", padded to "00001010"; values over FF give more than eight
            // digits, and unparsable input returns all zeros.
            long number = Long.parseLong(sub, 16);
            String bin = Long.toBinaryString(number);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < (8 - bin.length()); i++) {
                sb.append("0");
            }
            ret = sb.append(bin).toString();
        } catch (Exception ignored) {}
        return ret;
    }

    /** 将SN列表字符串连接成逗号分隔 */
    public static String joinSns(String snList) {
        StringBuffer snBuffer = new StringBuffer();
        ArrayList<String> snArray = new ArrayList<String>();
        // Uses the same two-character split as parseDeviceList, then searches four lists in order:
        // device, offline (skipping type B3), room and group.
        int l = snList.length() / 2;
        for (int i = 0; i < l; i++) {
            String substring = snList.substring(i * 2, i * 2 + 2);
            snArray.add(substring);
        }
        for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
            DeviceInfo info = SdkApplication.getInstance().deviceList.get(i);
            if (snArray.contains(info.getSn())) {
                // Removing the matched code stops later lists from emitting the same SN again for
                // that occurrence.
                snArray.remove(info.getSn());
                if (snBuffer.length() == 0) {
                    snBuffer.append(info.getSn());
                } else {
                    snBuffer.append("," + info.getSn());
                }
            }
        }
        for (DeviceInfo info : SdkApplication.instance.offlineDeviceList) {
            if (snArray.contains(info.getSn()) && !info.getType().equals("B3")) {
                snArray.remove(info.getSn());
                if (snBuffer.length() == 0) {
                    snBuffer.append(info.getSn());
                } else {
                    snBuffer.append("," + info.getSn());
                }
            }
        }
        for (DeviceInfo info : SdkApplication.instance.roomDeviceList) {
            if (snArray.contains(info.getSn())) {
                snArray.remove(info.getSn());
                if (snBuffer.length() == 0) {
                    snBuffer.append(info.getSn());
                } else {
                    snBuffer.append("," + info.getSn());
                }
            }
        }
        for (DeviceInfo info : SdkApplication.instance.groupDeviceList) {
            if (snArray.contains(info.getSn())) {
                snArray.remove(info.getSn());
                if (snBuffer.length() == 0) {
                    snBuffer.append(info.getSn());
                } else {
                    snBuffer.append("," + info.getSn());
                }
            }
        }
        return snBuffer.toString();
    }
}
