/*
 * Static wrappers around GizDeviceSchedulerCenter for managing device schedules. Creating and
 * editing first turn the control code into bytes with NativeCrypt. They Base64-encode those bytes
 * and store the text under the "cmd_key" attribute of the scheduler, so the command is carried
 * with the schedule. Deleting, listing and setting the listener pass straight through to the SDK
 * center.
 */
package com.calvirio.sdk.wifi;

import android.text.TextUtils;
import android.util.Base64;

import com.gizwits.gizwifisdk.api.GizDeviceScheduler;
import com.gizwits.gizwifisdk.api.GizDeviceSchedulerCenter;
import com.gizwits.gizwifisdk.api.GizDeviceSchedulerSuper;
import com.gizwits.gizwifisdk.api.GizDeviceSchedulerTask;
import com.gizwits.gizwifisdk.api.GizWifiDevice;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 情景管理中心
 */
public class YKSchedulerCenter {

    /**
     * 设置情景操作监听器
     *
     * @param listener 定时情景操作回调接口实现
     */
    public static void setListener(YKDeviceSchedulerCenterListener listener) {
        // The listener goes to the SDK center itself; this class keeps no listener of its own.
        GizDeviceSchedulerCenter.setListener(listener);
    }

    /**
     * 创建情景
     *
     * @param schName        情景名称
     * @param schDescription 情景描述
     * @param device         设备
     * @param sch            设备定时情景对象
     * @param taskList       情景任务集合
     * @param cmd            情景所对应的控制码
     */
    public static void createScheduler(String schName
            , String schDescription
            , GizWifiDevice device
            , GizDeviceScheduler sch
            , List<GizDeviceSchedulerTask> taskList, String cmd) {
        NativeCrypt crypt = new NativeCrypt();
        byte[] oldCmds = crypt.getCmdBytes(cmd);
        // Base64.DEFAULT wraps long output with line breaks and ends with a newline, so the stored
        // attribute text contains them.
        String cmds = android.util.Base64.encodeToString(oldCmds, Base64.DEFAULT);
        ConcurrentHashMap<String, Object> infoMap = new ConcurrentHashMap<String, Object>();
        infoMap.put("cmd_key", cmds);
        // The attributes are set before createScheduler so the encoded command is part of what the
        // center creates. Unlike editScheduler, cmd is not checked for emptiness here.
        sch.setAttrs(infoMap);
        GizDeviceSchedulerCenter.createScheduler(schName, schDescription, device, sch, taskList);
    }

    /**
     * 删除情景
     *
     * @param schName        情景名称
     * @param schDescription 情景描述
     * @param device         设备
     * @param sch            设备定时情景对象
     */
    public static void deleteScheduler(String schName
            , String schDescription
            , GizWifiDevice device
            , GizDeviceSchedulerSuper sch) {
        GizDeviceSchedulerCenter.deleteScheduler(schName, schDescription, device, sch);
    }

    /**
     * 编辑情景
     *
     * @param schName        情景名称
     * @param schDescription 情景描述
     * @param sch            设备定时情景对象
     * @param cmd            该情景所对应的控制码
     */
    public static void editScheduler(String schName, String schDescription,
                                     GizDeviceScheduler sch, String cmd) {
        // A null or empty code ends the edit early, so the name and description are left unchanged
        // as well.
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        NativeCrypt crypt = new NativeCrypt();
        byte[] oldCmds = crypt.getCmdBytes(cmd);
        String cmds = android.util.Base64.encodeToString(oldCmds, Base64.DEFAULT);
        ConcurrentHashMap<String, Object> infoMap = new ConcurrentHashMap<String, Object>();
        infoMap.put("cmd_key", cmds);
        sch.setAttrs(infoMap);
        // The edit goes through the scheduler object, not the center, after its attributes are
        // replaced with the newly encoded command.
        sch.editSchedulerInfo(schName, schDescription);
    }

    /**
     * @return 情景集合
     */
    public static List<GizDeviceScheduler> getSchedulerList(GizWifiDevice gizWifiDevice) {
        // Reads the cloud-side schedule list for the given device from the SDK center.
        return GizDeviceSchedulerCenter.getSchedulerListCloud(gizWifiDevice);
    }

}
