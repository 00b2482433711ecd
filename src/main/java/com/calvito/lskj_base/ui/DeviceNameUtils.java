/*
 * Builds display names for devices and for four-character codes. getNameByCode splits a code into
 * a two-character type and a number, then looks the number up in the SDK application's scene lists
 * or device lists. Device hits are formatted by getDeviceDisplayName, which strips a leading digit
 * from the stored name.
 */
package com.calvito.lskj_base.ui;

import android.content.Context;
import android.support.annotation.Nullable;

import com.calvito.lskj_base.R;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;

/**
 * 描述：获取设备的显示名称
 */
public class DeviceNameUtils {

    /**
     * Returns the literal string "null" when the device has no name. A name that is "?" after
     * stripping is replaced. Serial numbers longer than two characters get the all-lamp string;
     * shorter ones get the unknown-name string plus the serial parsed as hex, so sn "1A" adds 26.
     */
    public static String getDeviceDisplayName(Context context,DeviceInfo info) {
        String name = "null";
        if (info.getName() != null) {
            name = stripLeadingDigit(info.getName());

            if (name.equals("?")) {
                //是否是全开全关设备
                if (info.getSn().length() > 2) {
                    name = context.getString(R.string.base_all_lamp);
                } else {
                    name = context.getString(R.string.base_unkownname) + Integer.valueOf(info.getSn(), 16);
                }
            }
        }
        return name;
    }

    /**
     * 将 01XX 类型的数据解析为对应的场景名称，其他 4 位数据解析为对应的设备名称
     */
    public static String getNameByCode(Context context, String code, @Nullable String def) {
        String name = def;
        // Other code lengths give "" rather than def; a four-character code with no match keeps
        // def.
        if (code.length() == 4) {
            String type = code.substring(0, 2);
            String num = code.substring(2, 4);

            // Type "01" codes are scenes. Numbers above 0x20 are searched in sceneList and the
            // rest in sceneBackupList, so "0121" (33) and "0110" (16) use different lists.
            if (type.equals("01")) {
                if (Integer.valueOf(num, 16) > 32) {
                    for (int i = 0; i < SdkApplication.instance.sceneList.size(); i++) {
                        SceneInfo info = SdkApplication.instance.sceneList.get(i);
                        if (info.getNum().equals(num)) {
                            name = info.getName();
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < SdkApplication.instance.sceneBackupList.size(); i++) {
                        SceneInfo info = SdkApplication.instance.sceneBackupList.get(i);
                        if (info.getNum().equals(num)) {
                            name = info.getName();
                            break;
                        }
                    }
                }
            } else {
                // The main deviceList is searched first and returns at once; offlineDeviceList is
                // only reached when it has no match.
                for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                    DeviceInfo info = SdkApplication.getInstance().deviceList.get(i);
                    if (info.getSn().equals(num)) {
                        return getDeviceDisplayName(context,info);
                    }
                }


                for (int i = 0; i < SdkApplication.instance.offlineDeviceList.size(); i++) {
                    DeviceInfo info = SdkApplication.instance.offlineDeviceList.get(i);
                    if (info.getSn().equals(num)) {
                        name = getDeviceDisplayName(context,info);
                        break;
                    }
                }
            }
        } else {
            name = "";
        }
        return name;
    }

    /**
     * Drops the first character only when the string is longer than one character and that
     * character parses as an integer. "3Lamp" becomes "Lamp", while "Lamp" and "7" stay unchanged;
     * the parse failure is caught and ignored.
     */
    public static String stripLeadingDigit(String str) {
        try {
            if(str.length()>1){
                Integer.valueOf(str.substring(0,1));
                str=str.substring(1,str.length());
            }
        }catch (Exception e){}
        return  str;
    }
}
