package cn.calvito.le_android_sdk.util;

/**
 * Another name of command.DeviceUtils, used by some callers.
 */
public class NameUtils extends cn.calvito.le_android_sdk.command.DeviceUtils {
}
