package cn.calvito.lskj.utils;

/**
 * Another name of DeviceUtils (getTokenQuery), used by the payment calls.
 */
public class TokenUtils extends DeviceUtils {
}
