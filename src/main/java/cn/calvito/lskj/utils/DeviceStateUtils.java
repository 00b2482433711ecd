package cn.calvito.lskj.utils;

/**
 * Another name of DeviceUtils (isDeviceOn), used by the lamp list.
 */
public class DeviceStateUtils extends DeviceUtils {
}
