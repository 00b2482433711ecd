package cn.calvito.le_android_sdk.command;

/**
 * Another name of command.DeviceUtils, used by some callers.
 */
public class ConvertUtils extends cn.calvito.le_android_sdk.command.DeviceUtils {
}
