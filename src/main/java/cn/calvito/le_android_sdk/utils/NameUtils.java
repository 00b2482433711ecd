package cn.calvito.le_android_sdk.utils;

/**
 * Another name of command.DeviceUtils, used for device names shown in lists.
 */
public class NameUtils extends cn.calvito.le_android_sdk.command.DeviceUtils {

    /** A stored name as it is shown: without its one leading digit. */
    public static String formatName(String name) {
        return stripLeadingDigit(name);
    }
}
