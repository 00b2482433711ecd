package cn.calvito.le_android_sdk.utils;

/**
 * Another name of command.DeviceUtils, used by some callers.
 */
public class StringUtils extends cn.calvito.le_android_sdk.command.DeviceUtils {
}
