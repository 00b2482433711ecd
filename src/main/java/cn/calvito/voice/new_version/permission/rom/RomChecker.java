package cn.calvito.voice.new_version.permission.rom;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 识别手机厂商定制的系统（ROM）。
 * <p>
 * Four vendor systems keep the overlay permission in their own settings before Android 6.0;
 * each is told by a system property or the build fields it sets.
 */
public class RomChecker {

    /** A system property, "" when it is not set or can't be read. */
    static String getSystemProperty(String name) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object value = get.invoke(null, name);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean contains(String value, String part) {
        return value != null && value.toLowerCase().contains(part);
    }

    public static boolean isVendorARom() {
        return contains(Build.MANUFACTURER, "huawei");
    }

    public static boolean isVendorBRom() {
        return contains(Build.DISPLAY, "flyme") || contains(getSystemProperty("ro.build.display.id"), "flyme");
    }

    public static boolean isVendorCRom() {
        return getSystemProperty("ro.miui.ui.version.name").length() > 0;
    }

    public static boolean isVendorDRom() {
        return contains(Build.MANUFACTURER, "qiku") || contains(Build.MANUFACTURER, "360");
    }
}
