package cn.calvito.lskj.utils;

/**
 * Another name of lskj.utils.DeviceUtils (isSafeName), used by the switch editors.
 */
public class NameUtils extends DeviceUtils {

    /** A stored name as it is shown: without its one leading digit. */
    public static String getDisplayName(String name) {
        return DeviceUtils2.stripLeadingDigit(name);
    }
}
