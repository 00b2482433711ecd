package com.calvito.lskj_base.utils;

/**
 * Another name of ui.DeviceUtils (sortOnlineFirst), used by some callers.
 */
public class DeviceListUtils extends com.calvito.lskj_base.ui.DeviceUtils {
}
