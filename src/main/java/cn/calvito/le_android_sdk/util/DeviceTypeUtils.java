package cn.calvito.le_android_sdk.util;

/**
 * Another name of command.DeviceUtils, used by the light list adapters (listToString).
 */
public class DeviceTypeUtils extends cn.calvito.le_android_sdk.command.DeviceUtils {
}
