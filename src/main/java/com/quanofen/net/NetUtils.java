package com.quanofen.net;

/**
 * The name SplashActivity uses for DeviceUtil.
 */
public class NetUtils extends DeviceUtil {
}
