package cn.calvito.le_android_sdk.utils;

import java.util.List;

/**
 * Another name of command.DeviceUtils, used by the scene group rows (getTypesStr = listToString).
 */
public class DeviceTypeUtils extends cn.calvito.le_android_sdk.command.DeviceUtils {

    public static String getTypesStr(List<? extends Object> devices) {
        return listToString(devices);
    }
}
