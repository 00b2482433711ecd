package cn.calvito.lskj.utils;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The area (room) the app is showing, MyApplication.currentRoomId, and the devices an area holds.
 */
public class AreaUtils {

    /**
     * @return the current area's number as two upper-case hex digits, or "" when none is chosen
     */
    public static String getCurrentAreaId() {
        if (MyApplication.currentRoomId <= 0) {
            return "";
        }
        String num = Integer.toHexString(MyApplication.currentRoomId).toUpperCase();
        return num.length() == 1 ? "0" + num : num;
    }

    /**
     * @return the devices of the area with that number (in sceneList), empty when it is not there
     */
    public static List<DeviceInfo> getDevicesByArea(String areaId) {
        synchronized (MyApplication.instance.sceneList) {
            for (SceneInfo area : MyApplication.instance.sceneList) {
                if (areaId.equalsIgnoreCase(area.getNum())) {
                    return DeviceUtils2.collectDevicesFromSns(area.getLampNumS());
                }
            }
        }
        return new ArrayList<>();
    }
}
