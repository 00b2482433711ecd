package com.calvito.lskj_base.ui;

/**
 * Another name of DeviceUtils (sortOnlineFirst), used by some callers.
 */
public class DeviceSortUtils extends DeviceUtils {
}
