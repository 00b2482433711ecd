package cn.calvito.lskj.utils;

/**
 * Another name of DeviceUtils (getCommonDeviceType), used by the curtain card.
 */
public class DeviceTypeUtils extends DeviceUtils {
}
