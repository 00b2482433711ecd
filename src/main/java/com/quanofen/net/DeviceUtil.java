package com.quanofen.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.calvito.le_android_sdk.common.SdkApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about this phone for the Iote API's common parameters (and the start log).
 */
public class DeviceUtil {

    /** A stable id of this install: Android's ANDROID_ID, or the build serial when there is none. */
    public static String getDeviceIdentifier() {
        String id = getDeviceId();
        return id.length() != 0 ? id : Build.SERIAL;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(SdkApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The first IPv4 address of this phone that is not loopback, or "". */
    public static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The Wi-Fi MAC address as aa:bb:.., or "" when it can't be read. */
    public static String getMacAddress() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(":");
                }
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The IMEI, or "" when the phone does not give it to this app. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) SdkApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The app's first signing certificate as text, or "". */
    public static String getSignature() {
        try {
            PackageInfo info = SdkApplication.getInstance().getPackageManager().getPackageInfo(
                    SdkApplication.getInstance().getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures == null || info.signatures.length == 0 ? "" : info.signatures[0].toCharsString();
        } catch (Exception e) {
            return "";
        }
    }
}
