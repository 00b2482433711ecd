/*
 * Parses reply strings from the device link, applies them to the shared device, scene and gateway
 * lists held by SdkApplication, and notifies listeners through an Android Handler. handleCommand
 * picks a branch from the command code in the first five characters. It splits the payload on
 * hyphens and routes by target (one serial, comma-separated serials, FF for all, or a scene
 * number) and by type code. Device-state replies end in updateDeviceState, which pads the control
 * string to 32 characters with X and copies only the non-X fields into the stored DeviceInfo.
 * Objects in the shared lists are changed in place, and setHandler must be called first because
 * the branches post their notifications through the handler.
 */
package cn.calvito.le_android_sdk.command;

import android.os.Handler;
import android.os.Message;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import java.util.List;

/**
 * 命令分发器，用于处理和分发来自设备的命令。
 * 该类通过Handler发送消息，支持设备状态更新、场景变更等消息处理。
 */
public class CommandDispatcher {

    /**
     * Receives the notifications this class posts. It stays null until setHandler is called, and
     * sendMessage and the sendEmptyMessage calls use it without a null check.
     */
    public Handler handler;

    /**
     * These constants hold message codes, but handleCommand posts 898, 897, 896 and 891 as
     * literals and refers only to configSyncMsg by name. Changing a value here therefore changes
     * only the configuration-sync notification.
     */
    private final int sceneSaveMsg = 898; // 场景保存消息类型
    private final int allDevicesRefreshMsg = 897; // 刷新所有设备消息类型
    private final int deviceUpdateMsg = 896; // 设备状态更新消息类型
    private final int configSyncMsg = 895; // 配置同步请求消息类型
    private final int closeTimerMsg = 891; // 关闭定时器消息类型

    /**
     * 单例实例，确保整个应用中只有一个CommandDispatcher实例
     */
    public static CommandDispatcher instance;

    /**
     * 获取单例实例的静态方法
     * @return 单例实例
     */
    public static CommandDispatcher getInstance() {
        // The instance is created on the first call with a plain null check and no locking. Later
        // calls return the same object, so every caller shares its handler field.
        if (instance == null) {
            instance = new CommandDispatcher();
        }
        return instance;
    }

    /**
     * 更新设备的状态和配置信息
     * @param device 设备信息对象
     * @param controlStr 控制字符串，包含设备的各种状态信息
     */
    private void updateDeviceState(DeviceInfo device, String controlStr) {
        // Padding lets the fixed-position substrings below run on short replies. A reply of "01"
        // becomes "01" followed by 30 X characters, so brightness, CCT and every later field read
        // as X and are left unchanged. A reply of 32 characters or more is used as is.
        controlStr = padControlStr(controlStr);
        // The type code picks one of four strategies: a merge for type 11, a window replace for C2
        // with status 01, a brightness-preserving rewrite for B1 to B4, and a full overwrite with
        // field copies for every other type. A C2 device whose status is not 01 falls through to
        // the last branch.
        if ("11".equals(device.getType())) {
            // 对于“11”类型的设备，解析控制字符串并更新设备的状态、亮度、色温等信息
            if (!controlStr.substring(0, 2).equals("XX")) {
                device.setStatus(controlStr.substring(0, 2));
            }

            // Brightness is four hex digits, and any X among them skips the update. For example,
            // "0064" parses to 100.
            if (!controlStr.substring(2, 6).contains("X")) {
                device.setBrightness(Integer.valueOf(controlStr.substring(2, 6), 16));
            }

            // CCT is stored as the colour temperature that hexToColorTemp computes from these four
            // hex digits, not as the raw hex.
            if (!controlStr.substring(6, 10).contains("X")) {
                device.setCCT(hexToColorTemp(controlStr.substring(6, 10)));
            }

            if (!controlStr.substring(10, 12).equals("XX")) {
                device.setSub(controlStr.substring(10, 12));
            }

            // Unlike the last branch, type 11 never replaces controlStr32 outright.
            // mergeControlStr overwrites only the positions the reply actually carries.
            mergeControlStr(controlStr, device);

        } else if ("C2".equals(device.getType())
                && device.getStatus().equals("01")) {
            // 只替换控制字符串第14位之后的部分
            String controlStr32 = device.getControlStr32();
            // Characters 14 to 28 of the reply are used only when none of them is X. The stored
            // 14-character prefix and anything past 28 are kept, and no status, brightness or
            // other field setter runs in this branch.
            String controlStr32_12_26 = controlStr.substring(14, 28);

            if (!controlStr32_12_26.contains("X")) {
                device.setControlStr32(controlStr32.substring(0, 14)
                        + controlStr32_12_26
                        + (controlStr32.length() > 28 ? controlStr32.substring(28) : ""));
            }
        } else if ("B1".equals(device.getType()) || "B2".equals(device.getType())
                || "B3".equals(device.getType())
                || "B4".equals(device.getType())) {
            // The stored brightness pair (characters 2-4 of controlStr32) is read before the
            // rewrite so the reply cannot change it. For example, stored "01A0..." and reply
            // "00FF..." give "00A0..." followed by the reply from character 4 on. The stored
            // string must hold at least four characters.
            String bright = device.getControlStr32().substring(2, 4);
            // Status ignores both XX and 00 here. A reply of 00 leaves the status field as it was,
            // even though controlStr32 still receives the 00.
            if (!controlStr.substring(0, 2).equals("XX")
                    && !controlStr.substring(0, 2).equals("00")) {
                device.setStatus(controlStr.substring(0, 2));
            }
            if (!controlStr.substring(10, 12).equals("XX")) {
                device.setSub(controlStr.substring(10, 12));
            }
            // Unlike the other branches, X characters from the padded reply are written into
            // controlStr32 here, because everything except the brightness pair is taken from the
            // reply.
            String deviceInfo = controlStr.substring(0, 2) + bright
                    + controlStr.substring(4, controlStr.length());
            device.setControlStr32(deviceInfo);
        } else {
            // The stored string is replaced by the padded reply for every type except 0C. A 0C
            // device is replaced only when characters 20-22 carry data instead of XX.
            if (!device.getType().equals("0C")
                    || !controlStr.substring(20, 22).equals("XX")) {
                device.setControlStr32(controlStr);
            }
            // The field positions and X rules are the same as for type 11, but the whole string
            // was already replaced above, so no merge follows.
            if (!controlStr.substring(0, 2).equals("XX")) {
                device.setStatus(controlStr.substring(0, 2));
            }
            if (!controlStr.substring(2, 6).contains("X")) {
                device.setBrightness(Integer.valueOf(controlStr.substring(2, 6), 16));
            }
            if (!controlStr.substring(6, 10).contains("X")) {
                device.setCCT(hexToColorTemp(controlStr.substring(6, 10)));
            }
            if (!controlStr.substring(10, 12).equals("XX")) {
                device.setSub(controlStr.substring(10, 12));
            }
            // Type 12 accepts RGB only when its first four hex digits are at most 480 (0x01E0).
            // "0168" is 360 and passes, while "01F4" is 500 and is rejected. The six characters
            // stored still include the two after those four.
            if (device.getType().equals("12")) {
                String str = controlStr.substring(12, 16);
                if (!str.contains("X") && Integer.parseInt(str, 16) <= 480
                        && Integer.parseInt(str, 16) >= 0) {
                    device.setRGB(controlStr.substring(12, 18));
                }
            } else {
                // Other types take the six RGB characters unless all six are X. A partly filled
                // value such as "FFXXXX" is stored as is.
                if (!controlStr.substring(12, 18).equals("XXXXXX")) {
                    device.setRGB(controlStr.substring(12, 18));
                }
            }
            // Mode sits at 18-20. Characters 20-22 are read only for the 0C test above, and 22-26
            // only for type 0E below.
            if (!controlStr.substring(18, 20).equals("XX")) {
                device.setMode(controlStr.substring(18, 20));
            }

            // Type 0E also carries two music fields, at 22-24 and 24-26, and each is skipped when
            // it reads XX.
            if (device.getType().equals("0E")) {
                if (!controlStr.substring(22, 24).equals("XX")) {
                    device.setGetUpMusic(controlStr.substring(22, 24));
                }

                if (!controlStr.substring(24, 26).equals("XX")) {
                    device.setSleepUpMusic(controlStr.substring(24, 26));
                }
            }
        }
    }

    /**
     * 通过Handler发送消息
     * @param data 消息数据
     * @param msgType 消息类型
     * @param arg1 附加参数
     */
    private void sendMessage(Object data, int msgType, int arg1) {
        // Takes a Message from the handler's pool and queues it for the handler's thread. what
        // carries the code, obj the payload, and arg1 a sub-code the listener can switch on.
        Message msg = handler.obtainMessage();
        msg.what = msgType;
        msg.obj = data;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    /**
     * 合并新的控制字符串到设备对象
     * @param controlStr 控制字符串
     * @param deviceInfo 设备信息对象
     */
    private void mergeControlStr(String controlStr, DeviceInfo deviceInfo) {
        // Positions line up: character i of the reply overwrites character i of the stored string
        // unless it is X. For example, stored "00ABCD..." and reply "01XXEF..." give "01ABEF...".
        // The stored string must be at least as long as the reply, because setCharAt is indexed by
        // reply position.
        char[] data = controlStr.toCharArray();
        boolean isNeedUpdate = false;
        StringBuffer sb = new StringBuffer(deviceInfo.getControlStr32());
        for (int i = 0; i < data.length; i++) {
            if ('X' == data[i]) {
                continue;
            }

            sb.setCharAt(i, data[i]);
            isNeedUpdate = true;
        }
        // A reply made only of X characters sets nothing, so controlStr32 is left untouched.
        if (isNeedUpdate) {
            deviceInfo.setControlStr32(sb.toString());
        }
    }

    /**
     * 根据序列号更新对应设备的状态
     * @param sn 设备序列号
     * @param controlStr 控制字符串
     */
    private void updateDeviceBySn(String sn, String controlStr) {
        // The probe carries only the serial, so the indexOf lookups below match according to
        // DeviceInfo.equals.
        DeviceInfo dev = new DeviceInfo();
        dev.setSn(sn);

        // All four indexes are computed first and then checked in a fixed order: offline, room,
        // sensor, group. Only the first list that holds the serial is updated, and each list posts
        // its own code (116, 200, 118 or 117).
        int offlineIndex = SdkApplication.instance.offlineDeviceList
                .indexOf(dev);
        int roomIndex = SdkApplication.instance.roomDeviceList
                .indexOf(dev);
        int sensorIndex = SdkApplication.instance.sensorDeviceList
                .indexOf(dev);
        int groupIndex = SdkApplication.instance.groupDeviceList
                .indexOf(dev);
        if (offlineIndex != -1) {// 更新离线设备
            DeviceInfo info = SdkApplication.instance.offlineDeviceList
                    .get(offlineIndex);
            updateDeviceState(info, controlStr);
            handler.sendEmptyMessage(116);
        } else if (roomIndex != -1) {// 更新设备
            DeviceInfo info = SdkApplication.instance.roomDeviceList.get(roomIndex);
            updateDeviceState(info, controlStr);
            handler.sendEmptyMessage(200);
        } else if (sensorIndex != -1) {// 更新传感器
            DeviceInfo info = SdkApplication.instance.sensorDeviceList
                    .get(sensorIndex);
            updateDeviceState(info, controlStr);
            handler.sendEmptyMessage(118);
        } else if (groupIndex != -1) {
            DeviceInfo info = SdkApplication.instance.groupDeviceList
                    .get(groupIndex);
            updateDeviceState(info, controlStr);
            handler.sendEmptyMessage(117);
        } else {
            // deviceList is searched only when none of the other four lists matched, comparing
            // serials with String.equals. The loop stops at the first match, and nothing is posted
            // when no entry matches.
            for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                DeviceInfo info = SdkApplication.getInstance().deviceList.get(i);
                if (info.getSn().equals(sn)) {
                    updateDeviceState(info, controlStr);
                    handler.sendEmptyMessage(896);
                    break;
                }
            }
        }
    }

    /**
     * 根据设备类型更新一组设备的状态
     * @param sns 设备序列号数组
     * @param controlStr 控制字符串
     * @param type 设备类型
     */
    private void updateDevicesByType(String[] sns, String controlStr, String type) {
        // The type from the reply, not each device's own type, picks which single list is
        // searched: 0C uses the offline list, 0F, B1, B2 and B4 the room list, and B0 the group
        // list. Each branch posts its code once after all serials are processed, even when none
        // matched.
        if (type.equals("0C")) {
            for (String sn : sns) {
                List<DeviceInfo> devices = SdkApplication.instance.offlineDeviceList;
                for (DeviceInfo device : devices) {
                    if (device.getSn().equals(sn)) {
                        updateDeviceState(device, controlStr);
                        break;
                    }
                }
            }
            handler.sendEmptyMessage(116);
        } else if (type.equals("0F") || type.equals("B1") || type.equals("B2")
                || type.equals("B4")) {
            for (String sn : sns) {
                List<DeviceInfo> devices = SdkApplication.instance.roomDeviceList;
                for (DeviceInfo device : devices) {
                    if (device.getSn().equals(sn)) {
                        updateDeviceState(device, controlStr);
                        break;
                    }
                }
            }
            handler.sendEmptyMessage(200);
        } else if (type.equals("B0")) {
            for (String sn : sns) {
                List<DeviceInfo> devices = SdkApplication.instance.groupDeviceList;
                for (DeviceInfo device : devices) {
                    if (device.getSn().equals(sn)) {
                        updateDeviceState(device, controlStr);
                        break;
                    }
                }
            }
            handler.sendEmptyMessage(117);
        } else {
            // For any other type, including the FF used for scene lamps, each serial is looked up
            // in deviceList, then the offline, group and room lists, then deviceList again. Each
            // pass updates the first matching entry in that list.
            for (String sn : sns) {
                for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                    DeviceInfo deviceInfo = SdkApplication.getInstance().deviceList.get(i);
                    if (deviceInfo.getSn().equals(sn)) {
                        updateDeviceState(deviceInfo, controlStr);
                        break;
                    }
                }
                List<DeviceInfo> offlineDevices = SdkApplication.instance.offlineDeviceList;
                for (DeviceInfo device : offlineDevices) {
                    if (device.getSn().equals(sn)) {
                        updateDeviceState(device, controlStr);
                        break;
                    }
                }
                List<DeviceInfo> groupDevices = SdkApplication.instance.groupDeviceList;
                for (DeviceInfo device : groupDevices) {
                    if (device.getSn().equals(sn)) {
                        updateDeviceState(device, controlStr);
                        break;
                    }
                }
                List<DeviceInfo> roomDevices = SdkApplication.instance.roomDeviceList;
                for (DeviceInfo device : roomDevices) {
                    if (device.getSn().equals(sn)) {
                        updateDeviceState(device, controlStr);
                        break;
                    }
                }
                for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                    DeviceInfo deviceInfo = SdkApplication.getInstance().deviceList.get(i);
                    if (deviceInfo.getSn().equals(sn)) {
                        updateDeviceState(deviceInfo, controlStr);
                        break;
                    }
                }

            }
            // A single 896 follows the whole batch rather than one per serial.
            handler.sendEmptyMessage(896);
        }
    }

    /**
     * 更新所有设备的状态
     * @param controlStr 控制字符串
     */
    private void updateAllDevices(String controlStr) {
        // Every device in deviceList gets the same control string, and the other lists are not
        // touched.
        for (int i = 0; i < SdkApplication.instance.deviceList.size(); i++) {
            DeviceInfo info = SdkApplication.instance.deviceList.get(i);
            updateDeviceState(info, controlStr);
        }
        handler.sendEmptyMessage(896);
    }

    /**
     * 用X填充短于32位的控制字符串
     * @param controlStr 原始控制字符串
     * @return 填充后的控制字符串
     */
    private String padControlStr(String controlStr) {
        // Strings of 32 or more characters come back unchanged, including longer ones. Only
        // shorter strings are extended.
        StringBuffer sb = new StringBuffer(controlStr);
        if (controlStr.length() < 32) {
            int paddingLength = 32 - controlStr.length();// 需要填充的长度
            for (int i = 0; i < paddingLength; i++) {
                sb.append("X");// 统一用X填充
            }
        }
        return sb.toString();
    }

    /**
     * 将十六进制字符串转换为色温值
     * @param hex 十六进制字符串
     * @return 对应的色温值
     */
    private int hexToColorTemp(String hex) {
        // Only one of the two bytes feeds the result. When the high byte is "80", the low byte
        // counts down from 6400. Otherwise the high byte counts up from 3000 and the low byte is
        // ignored.
        String highByteStr = hex.substring(0, 2);
        int colorTempHex = Integer.parseInt(highByteStr, 16);
        int dec = Integer.parseInt(hex.substring(2, 4), 16);
        int tem;
        if (highByteStr.equals("80")) {
            // This branch uses float arithmetic. "8040" gives dec 64, and 1700 * 64 / 128 = 850,
            // so the result is 6400 - 850 = 5550. A dec of 128 would give 4700.
            tem = Math.round(6400 - (1700.0f * dec / 128));
        } else {
            // This branch uses integer arithmetic, so the division truncates before Math.round.
            // "4000" gives 3000 + 108800 / 128 = 3850, and "0100" gives 3000 + 13 = 3013 rather
            // than 3013.28.
            tem = Math.round(3000 + 1700 * colorTempHex / 128);
        }
        return tem;
    }

    /**
     * 设置Handler实例
     * @param handler Handler实例
     */
    public void setHandler(Handler handler) {
        // Sets the target for all later notifications. Messages already obtained and queued stay
        // bound to the handler they came from.
        this.handler = handler;
    }

    /**
     * 处理传入的命令
     * @param cmd 命令字符串
     */
    public void handleCommand(String cmd) {
        // Every branch below reads the first five characters, so shorter strings are dropped here.
        if (cmd.length() < 5) {
            // 命令长度小于5时不处理
            return;
        }
        // The code may appear anywhere in the first five characters, and the payload is everything
        // after the last "/C002/". For example, "/C002/1A2B-0F-01XX" splits into target "1A2B",
        // type "0F" and control string "01XX".
        if (cmd.substring(0, 5).contains("C002")) {  // 控制设备回复
            String controlCmd = cmd.substring(cmd.lastIndexOf("/C002/") + 6, cmd.length());
            String[] parts = controlCmd.split("-");
            // The scene and config checks run only when the payload has at least three
            // hyphen-separated parts.
            if (parts.length >= 3) {
                // A control string containing 01 is tested before 02, so "0201" counts as 01 and
                // posts 888. 887 is posted only when 01 is absent. Both messages carry the scene
                // number as obj.
                if (parts[1].equals("0")
                        && (parts[2].contains("01") || parts[2].contains("02"))) {
                    if (parts[2].contains("01")) {
                        Message msg2 = handler.obtainMessage();
                        msg2.what = 888;
                        msg2.obj = parts[0];
                        handler.sendMessage(msg2);
                    } else if (parts[2].contains("02")) {
                        Message msg2 = handler.obtainMessage();
                        msg2.what = 887;
                        msg2.obj = parts[0];
                        handler.sendMessage(msg2);
                    }
                    List<SceneInfo> scenes = null;
                    // Scene numbers above 32 are looked up in sceneList, and numbers up to 32 in
                    // sceneBackupList. The timer, delete and create replies below apply the same
                    // split with Integer.parseInt.
                    if (DeviceUtils.parseHex(parts[0]) > 32) {
                        scenes = SdkApplication.getInstance().sceneList;
                    } else {
                        scenes = SdkApplication.getInstance().sceneBackupList;
                    }
                    // 将控制同步到场景里面的灯
                    for (int i = 0; i < scenes.size(); i++) {
                        SceneInfo scene = scenes.get(i);
                        // Scene numbers are compared without regard to case, so "1a" matches a
                        // stored "1A".
                        if (scene.getNum().toUpperCase().equals(parts[0].toUpperCase())) {
                            if (scene.getLampNumS() != null) {
                                // Each matching scene replays the control string to its lamps as a
                                // new C002 command with type FF. That type no longer matches the
                                // type-0 scene branch, so the recursion goes one level deep and
                                // the lamps are routed by serial below.
                                String lampCmd = "/C002/" + DeviceUtils.joinSns(scene.getLampNumS()) + "-FF-" + parts[2];
                                handleCommand(lampCmd);
                            }
                        }
                    }
                    // Scene replies stop here and never reach the serial routing below.
                    return;
                } else if (parts[1].equals("0") && parts[2].length() > 1) {
                    // Any other type-0 reply whose control string has at least two characters
                    // sends a /C150/1 packet built by AesPacketHelper to the current gateway and
                    // posts configSyncMsg. It then still falls through to the routing below with
                    // the same target.
                    ConnectionManager.getInstance().sendData(
                            AesPacketHelper.buildPacket(
                                    SdkApplication.instance
                                            .currentGateway, "/C150/1"), null);
                    handler.sendEmptyMessage(configSyncMsg);// 发送配置同步请求消息
                }
            }
            // 是否是多个
            if (parts[0].contains(",")) {
                String[] sns = parts[0].split(",");
                // Note the argument order: the control string is parts[2] and the type is
                // parts[1].
                updateDevicesByType(sns, parts[2], parts[1]);
            } else if (parts[0].equals("FF")) {
                // An FF target applies the control string to every device in deviceList.
                updateAllDevices(parts[2]);
            } else {
                // Any other target is treated as one serial.
                updateDeviceBySn(parts[0], parts[2]);
            }
        } else if (cmd.substring(0, 5).contains("C003")) {// 开启定时任务回复
            // In a timer-on reply, parts[2] holds a time in characters 0-4 and a week byte in 6-8,
            // while characters 4-6 are not read. For example, "07300001" gives open time "0730"
            // and week byte "01".
            String timerCmd = cmd.substring(cmd.lastIndexOf("/C003/") + 6, cmd.length());
            String[] parts = timerCmd.split("-");
            // Type 0 means the target is a scene number. Any other type means a device target.
            if (parts[1].equals("0")) {
                SceneInfo scene = new SceneInfo();
                scene.setNum(parts[0]);
                if (Integer.parseInt(parts[0], 16) > 32) {
                    int index = SdkApplication.instance.sceneList.indexOf(scene);
                    if (index != -1) {
                        SdkApplication.instance.sceneList
                                .get(index).setOpenTime(parts[2].substring(0, 4));
                        if (SdkApplication.instance.sceneList
                                .get(index).getWeekFlag() != null) {
                            // weekFlag is four characters: the first pair is written by on-timer
                            // replies and the second by off-timer replies. This reply replaces the
                            // first pair and keeps the second, so stored "1F7F" with week byte
                            // "01" becomes "017F". With no stored flag, the second pair starts as
                            // 00.
                            String weekFlag = SdkApplication.instance.sceneList.get(index).getWeekFlag();
                            SdkApplication.instance.sceneList.get(index)
                                    .setWeekFlag(parts[2].substring(6, 8) + weekFlag.substring(2, 4));
                        } else {
                            SdkApplication.instance.sceneList
                                    .get(index).setWeekFlag(parts[2].substring(6, 8) + "00");
                        }
                    }
                    // 885 is posted whether or not the scene was found. The backup-list branch
                    // posts 884 instead.
                    handler.sendEmptyMessage(885);
                } else {
                    int index = SdkApplication.instance.sceneBackupList.indexOf(scene);
                    if (index != -1) {
                        SdkApplication.instance.sceneBackupList
                                .get(index).setOpenTime(parts[2].substring(0, 4));
                        if (SdkApplication.instance.sceneBackupList
                                .get(index).getWeekFlag() != null) {
                            String weekFlag = SdkApplication.instance.sceneBackupList.get(index).getWeekFlag();
                            SdkApplication.instance.sceneBackupList
                                    .get(index).setWeekFlag(parts[2].substring(6, 8) + weekFlag.substring(2, 4));
                        } else {
                            SdkApplication.instance.sceneBackupList
                                    .get(index).setWeekFlag(parts[2].substring(6, 8) + "00");
                        }
                    }
                    handler.sendEmptyMessage(884);
                }
            } else {
                // Device targets follow the same shapes as C002. A comma list or FF updates
                // matching entries in deviceList and posts 896 once, while a single serial looks
                // in roomDeviceList first.
                if (parts[0].contains(",")) {
                    String[] sns = parts[0].split(",");
                    for (String sn : sns) {
                        for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                            DeviceInfo deviceInfo = SdkApplication.getInstance().deviceList.get(i);
                            if (deviceInfo.getSn().equals(sn)) {
                                deviceInfo.setTimeON(parts[2].substring(0, 4));
                                if (deviceInfo.getWeekFlag() != null) {
                                    String weekFlag = deviceInfo.getWeekFlag();
                                    deviceInfo.setWeekFlag(parts[2].substring(6, 8)
                                            + weekFlag.substring(2, 4));

                                } else {
                                    deviceInfo.setWeekFlag(parts[2].substring(6, 8) + "00");
                                }
                                break;
                            }
                        }
                    }
                    handler.sendEmptyMessage(896);

                } else if (parts[0].equals("FF")) {
                    for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                        DeviceInfo info = SdkApplication.getInstance().deviceList.get(i);
                        info.setTimeON(parts[2].substring(0, 4));

                        if (info.getWeekFlag() != null) {
                            String weekFlag = info.getWeekFlag();
                            info.setWeekFlag(parts[2].substring(6, 8)
                                    + weekFlag.substring(2, 4));
                        } else {
                            info.setWeekFlag(parts[2].substring(6, 8) + "00");
                        }
                    }
                    handler.sendEmptyMessage(896);
                } else {
                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    // A single serial found in roomDeviceList is updated there and posts 200.
                    // deviceList is scanned only when the serial is absent there, and 896 is
                    // posted only if that scan finds a match.
                    int index = SdkApplication.instance.roomDeviceList.indexOf(dev);
                    if (index == -1) {
                        for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                            DeviceInfo deviceInfo = SdkApplication.getInstance().deviceList.get(i);
                            if (deviceInfo.getSn().equals(parts[0])) {
                                deviceInfo.setTimeON(parts[2].substring(0, 4));

                                if (deviceInfo.getWeekFlag() != null) {
                                    String weekFlag = deviceInfo.getWeekFlag();
                                    deviceInfo.setWeekFlag(parts[2].substring(6, 8)
                                            + weekFlag.substring(2, 4));
                                } else {
                                    deviceInfo.setWeekFlag(parts[2].substring(6, 8) + "00");
                                }
                                handler.sendEmptyMessage(896);
                                break;
                            }
                        }
                    } else {
                        DeviceInfo dev_new = SdkApplication.instance.roomDeviceList.get(index);
                        dev_new.setTimeON(parts[2].substring(0, 4));


                        if (dev_new.getWeekFlag() != null) {
                            String weekFlag = dev_new.getWeekFlag();
                            dev_new.setWeekFlag(parts[2].substring(6, 8)
                                    + weekFlag.substring(2, 4));
                        } else {
                            dev_new.setWeekFlag(parts[2].substring(6, 8) + "00");
                        }

                        handler.sendEmptyMessage(200);
                    }
                }
            }
        } else if (cmd.substring(0, 5).contains("C004")) {// 关闭定时任务回复
            String timerCmd = cmd.substring(cmd.lastIndexOf("/C004/") + 6, cmd.length());
            String[] parts = timerCmd.split("-");


            // The timer-off reply mirrors the timer-on branch but writes the close time and
            // replaces the second pair of weekFlag, keeping the first. Stored "1F7F" with week
            // byte "01" becomes "1F01".
            if (parts[1].equals("0")) {
                SceneInfo scene = new SceneInfo();
                scene.setNum(parts[0]);
                if (Integer.parseInt(parts[0], 16) > 32) {
                    int index = SdkApplication.instance.sceneList.indexOf(scene);
                    if (index != -1) {
                        SdkApplication.instance.sceneList
                                .get(index).setCloseTime(parts[2].substring(0, 4));
                        if (SdkApplication.instance.sceneList
                                .get(index).getWeekFlag() != null) {
                            String weekFlag = SdkApplication.instance.sceneList.get(index).getWeekFlag();
                            SdkApplication.instance.sceneList
                                    .get(index).setWeekFlag(weekFlag.substring(0, 2)
                                            + parts[2].substring(6, 8));
                        } else {
                            SdkApplication.instance.sceneList
                                    .get(index).setWeekFlag("00" + parts[2].substring(6, 8));
                        }
                    }
                    handler.sendEmptyMessage(885);
                } else {
                    int index = SdkApplication.instance.sceneBackupList
                            .indexOf(scene);
                    if (index != -1) {
                        SdkApplication.instance.sceneBackupList
                                .get(index).setCloseTime(parts[2].substring(0, 4));
                        if (SdkApplication.instance.sceneBackupList
                                .get(index).getWeekFlag() != null) {
                            String weekFlag = SdkApplication.instance.sceneBackupList.get(index).getWeekFlag();
                            SdkApplication.instance.sceneBackupList
                                    .get(index).setWeekFlag(weekFlag.substring(0, 2)
                                            + parts[2].substring(6, 8));
                        } else {
                            SdkApplication.instance.sceneBackupList
                                    .get(index).setWeekFlag("00" + parts[2].substring(6, 8));
                        }
                    }
                    handler.sendEmptyMessage(884);
                }
            } else {
                if (parts[0].contains(",")) {
                    String[] sns = parts[0].split(",");
                    for (String sn2 : sns) {
                        for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                            DeviceInfo deviceInfo = SdkApplication.getInstance().deviceList.get(i);
                            if (deviceInfo.getSn().equals(sn2)) {
                                deviceInfo.setTimeOFF(parts[2].substring(0, 4));
                                if (deviceInfo.getWeekFlag() != null) {
                                    String weekFlag = deviceInfo.getWeekFlag();
                                    deviceInfo.setWeekFlag(weekFlag.substring(0, 2)
                                            + parts[2].substring(6, 8));

                                } else {
                                    deviceInfo.setWeekFlag("00" + parts[2].substring(6, 8));
                                }
                                break;
                            }
                        }
                    }
                    handler.sendEmptyMessage(896);
                } else if (parts[0].equals("FF")) {
                    for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                        DeviceInfo info = SdkApplication.getInstance().deviceList.get(i);
                        info.setTimeOFF(parts[2].substring(0, 4));

                        if (info.getWeekFlag() != null) {
                            String weekFlag = info.getWeekFlag();
                            info.setWeekFlag(weekFlag.substring(0, 2)
                                    + parts[2].substring(6, 8));

                        } else {
                            info.setWeekFlag("00" + parts[2].substring(6, 8));
                        }
                    }

                    handler.sendEmptyMessage(896);
                } else {
                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    int index = SdkApplication.instance.roomDeviceList.indexOf(dev);
                    if (index == -1) {
                        for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                            DeviceInfo deviceInfo = SdkApplication.getInstance().deviceList.get(i);
                            if (deviceInfo.getSn().equals(parts[0])) {
                                deviceInfo.setTimeOFF(parts[2].substring(0, 4));
                                if (deviceInfo.getWeekFlag() != null) {
                                    String weekFlag = deviceInfo.getWeekFlag();
                                    deviceInfo.setWeekFlag(weekFlag.substring(0, 2)
                                            + parts[2].substring(6, 8));
                                } else {
                                    deviceInfo.setWeekFlag("00" + parts[2].substring(6, 8));
                                }
                                // This single-device path posts 891, the value of closeTimerMsg,
                                // where the on-timer path posts 896.
                                handler.sendEmptyMessage(891);
                                break;
                            }
                        }
                    } else {

                        DeviceInfo dev_new = SdkApplication.instance.roomDeviceList.get(index);
                        dev_new.setTimeOFF(parts[2]
                                .substring(0, 4));
                        if (dev_new.getWeekFlag() != null) {
                            String weekFlag = dev_new.getWeekFlag();
                            dev_new.setWeekFlag(weekFlag.substring(0, 2)
                                    + parts[2].substring(6, 8));
                        } else {
                            dev_new.setWeekFlag("00" + parts[2].substring(6, 8));
                        }

                        handler.sendEmptyMessage(200);
                    }
                }
            }
        } else if (cmd.substring(0, 5).contains("C005")) {// 修改名字回复
            // In a rename reply, parts[0] is the target, parts[1] the kind and parts[2] the new
            // name. A gateway rename also carries its id in parts[3].
            String renameCmd = cmd.substring(cmd.lastIndexOf("/C005/") + 6, cmd.length());
            String[] parts = renameCmd.split("-");
            // A gateway rename needs both of the first two parts to be 0 and at least four parts
            // in total. It posts what 0 with arg1 2 only when the id is found.
            if (parts[0].equals("0") && parts[1].equals("0")) {// 网关
                GatewayInfo gateway = new GatewayInfo();
                gateway.setId(parts[3]);
                int index = SdkApplication.instance.gatewayList.indexOf(gateway);
                if (index != -1) {
                    SdkApplication.instance.gatewayList.get(index).setTitle(parts[2]);
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                }
            } else if (parts[1].equals("0")) {// 场景
                // Scene renames do not use the number split used elsewhere. sceneBackupList is
                // tried first and sceneList only when the backup list has no match, and each posts
                // its own pair of notifications.
                SceneInfo scene = new SceneInfo();
                scene.setNum(parts[0]);
                int index = SdkApplication.instance.sceneBackupList.indexOf(scene);
                if (index != -1) {
                    SdkApplication.instance.sceneBackupList.get(index).setName(parts[2]);
                    handler.sendEmptyMessage(886);
                    handler.sendEmptyMessage(4003);
                } else {
                    index = SdkApplication.instance.sceneList.indexOf(scene);
                    if (index != -1) {
                        SdkApplication.instance.sceneList.get(index).setName(parts[2]);
                        // sendMessage here posts what 0 with arg1 13 and no payload.
                        sendMessage(null, 0, 13);
                        handler.sendEmptyMessage(4002);
                    }
                }

            } else {
                // C1 targets only backupDeviceList and returns either way, so none of the type
                // branches below run for it.
                if (parts[1].equals("C1")) {
                    for (int i = 0; i < SdkApplication.instance.backupDeviceList.size(); i++) {
                        if (SdkApplication.instance.backupDeviceList.get(i).getSn().equals(parts[0])) {
                            SdkApplication.instance.backupDeviceList.get(i).setName(parts[2]);
                            handler.sendEmptyMessage(889);
                            return;
                        }
                    }
                    return;
                }
                if (parts[1].equals("C0")) {
                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    int index = SdkApplication.instance.onlineDeviceList.indexOf(dev);
                    if (index != -1) {
                        SdkApplication.instance.onlineDeviceList.get(index).setName(parts[2]);
                        handler.sendEmptyMessage(116);
                    }
                } else if (parts[1].equals("0C") || parts[1].equals("B3")) {
                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    int index = SdkApplication.instance.offlineDeviceList.indexOf(dev);
                    if (index != -1) {
                        SdkApplication.instance.offlineDeviceList.get(index).setName(parts[2]);
                        handler.sendEmptyMessage(116);
                        // After a 0C or B3 rename, the device object itself is also sent with what
                        // 0 and arg1 110 when DeviceUtils.parseStatusBits returns 1 for its stored
                        // control string.
                        int type = DeviceUtils.parseStatusBits(SdkApplication.instance.offlineDeviceList.get(index).getControlStr32());
                        if (type == 1) {
                            sendMessage(SdkApplication.instance.offlineDeviceList.get(index), 0, 110);
                        }
                    }
                } else if (parts[1].equals("0F") || parts[1].equals("B1")
                        || parts[1].equals("B2") || parts[1].equals("B4")) {

                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    int index = SdkApplication.instance.roomDeviceList.indexOf(dev);
                    if (index != -1) {
                        SdkApplication.instance.roomDeviceList.get(index).setName(parts[2]);
                        handler.sendEmptyMessage(200);
                        handler.sendEmptyMessage(4004);
                    }
                } else if (parts[1].equals("B0")) {
                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    int index = SdkApplication.instance.groupDeviceList.indexOf(dev);
                    if (index != -1) {
                        SdkApplication.instance.groupDeviceList
                                .get(index).setName(parts[2]);
                        handler.sendEmptyMessage(117);
                        handler.sendEmptyMessage(4006);
                    }
                } else {
                    // Types not listed above fall back to deviceList, matched by String.equals on
                    // the serial. 896 and 4001 are posted only on a match.
                    for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                        DeviceInfo info = SdkApplication.getInstance().deviceList.get(i);
                        if (info.getSn().equals(parts[0])) {
                            info.setName(parts[2]);
                            handler.sendEmptyMessage(896);
                            handler.sendEmptyMessage(4001);
                            break;
                        }
                    }
                }
            }
        } else if (cmd.substring(0, 5).contains("C006")) {// 删除回复
            // A scene delete needs three parts with type 0 and result 1. Anything else is handled
            // as a device delete by target and type.
            String deleteCmd = cmd.substring(cmd.lastIndexOf("/C006/") + 6, cmd.length());
            String[] parts = deleteCmd.split("-");
            if (parts.length >= 3 && parts[1].equals("0") && parts[2].equals("1")) {
                // parseInt throws on a non-hex number, so a malformed scene number stops the
                // method before any list is touched.
                Integer num = Integer.parseInt(parts[0], 16);
                SceneInfo scene = new SceneInfo();
                scene.setNum(parts[0]);
                if (num > 32) {
                    int index = SdkApplication.instance.sceneList.indexOf(scene);
                    if (index != -1) {
                        SdkApplication.instance.sceneList.remove(index);
                        handler.sendEmptyMessage(885);
                        handler.sendEmptyMessage(4002);
                    }
                } else {
                    int index = SdkApplication.instance.sceneBackupList.indexOf(scene);
                    if (index != -1) {
                        SdkApplication.instance.sceneBackupList.remove(index);
                        handler.sendEmptyMessage(884);
                        handler.sendEmptyMessage(4003);
                    }
                }
                // The channel slot for the scene number is cleared when the number falls within
                // channelStates, and numbers outside the array are skipped. The C009 branch sets
                // the same slot to 1.
                if (num >= 0 && num < SdkApplication.instance.channelStates.length) {
                    SdkApplication.instance.channelStates[num] = 0;
                }
            } else if (parts[0].contains(",")) {
                // Comma-separated serials are removed from deviceList only, at most one entry per
                // serial because of the break. 896 and 4001 are posted once even if nothing
                // matched.
                String[] sns = parts[0].split(",");
                for (int i = 0; i < sns.length; i++) {
                    for (int j = 0; j < SdkApplication.instance.deviceList.size(); j++) {
                        if (SdkApplication.instance.deviceList
                                .get(j).getSn().equals(sns[i])) {
                            SdkApplication.instance.deviceList.remove(j);
                            break;
                        }
                    }
                }
                handler.sendEmptyMessage(896);
                handler.sendEmptyMessage(4001);
            } else {
                // As with rename, C1 touches only backupDeviceList and returns without reaching
                // the other types.
                if (parts[1].equals("C1")) {
                    for (int i = 0; i < SdkApplication.instance.backupDeviceList.size(); i++) {
                        if (SdkApplication.instance.backupDeviceList.get(i).getSn().equals(parts[0])) {
                            SdkApplication.instance.backupDeviceList.remove(i);
                            handler.sendEmptyMessage(889);
                            return;
                        }
                    }
                    return;
                }
                if (parts[1].equals("C0")) {
                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    int index = SdkApplication.instance.onlineDeviceList.indexOf(dev);
                    if (index != -1) {
                        SdkApplication.instance.onlineDeviceList.remove(index);
                        handler.sendEmptyMessage(115);
                    }
                } else if (parts[1].equals("0C") || parts[1].equals("B3")) {
                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    int index = SdkApplication.instance.offlineDeviceList.indexOf(dev);
                    if (index != -1) {
                        SdkApplication.instance.offlineDeviceList.remove(index);
                        handler.sendEmptyMessage(115);
                        // A 0C or B3 device is also dropped from deviceList, but only after it was
                        // found in the offline list.
                        int deviceIndex = SdkApplication.instance.deviceList.indexOf(dev);
                        if (deviceIndex != -1) {
                            SdkApplication.instance.deviceList.remove(deviceIndex);
                            handler.sendEmptyMessage(896);
                        }
                    }
                } else if (parts[1].equals("0F") || parts[1].equals("B1")
                        || parts[1].equals("B2") || parts[1].equals("B4")) {
                    // 设备删除
                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    int index = SdkApplication.instance.roomDeviceList.indexOf(dev);
                    if (index != -1) {
                        SdkApplication.instance.roomDeviceList.remove(index);
                        handler.sendEmptyMessage(200);
                        handler.sendEmptyMessage(4004);
                    }
                } else if (parts[1].equals("B0")) {
                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    int index = SdkApplication.instance.groupDeviceList.indexOf(dev);
                    if (index != -1) {
                        SdkApplication.instance.groupDeviceList.remove(index);
                        handler.sendEmptyMessage(117);
                        handler.sendEmptyMessage(4006);
                    }

                } else if (parts[1].equals("C2")) {
                    DeviceInfo dev = new DeviceInfo();
                    dev.setSn(parts[0]);
                    int index = SdkApplication.instance.sensorDeviceList.indexOf(dev);
                    if (index != -1) {
                        SdkApplication.instance.sensorDeviceList.remove(index);
                        handler.sendEmptyMessage(118);
                    }
                } else {
                    // Other types remove the first deviceList entry with this serial. Breaking
                    // right after the remove keeps the loop from reading shifted indexes.
                    for (int i = 0; i < SdkApplication.instance.deviceList.size(); i++) {
                        if (SdkApplication.instance.deviceList.get(i).getSn().equals(parts[0])) {
                            SdkApplication.instance.deviceList.remove(i);
                            handler.sendEmptyMessage(896);
                            handler.sendEmptyMessage(4001);
                            break;
                        }
                    }
                }
            }


        } else if (cmd.substring(0, 5).contains("C007")) {// 设备刷新
            // No payload is read here, and 897 is posted as a bare refresh signal.
            handler.sendEmptyMessage(897);
        } else if (cmd.substring(0, 5).contains("C008")) {// 创建场景回复
            // The payload starts at a fixed offset of six, so this branch expects the command to
            // begin exactly with "/C008/". The branches above search for the marker with
            // lastIndexOf instead.
            String manualSceneCmd = cmd.substring(6);
            String[] parts = manualSceneCmd.split("-");
            SceneInfo scene = new SceneInfo();
            scene.setNum(parts[0]);
            // Commas are stripped from the lamp list, so "0A,0B" is stored as "0A0B". In the full
            // example "/C008/21-0A,0B-Hall", the number 21 parsed as hex is 33, so the scene goes
            // to sceneList.
            scene.setLampNumS(parts[1].replaceAll(",", ""));
            scene.setName(parts[2]);

            // An existing scene keeps its object and gets the new name and lamps, and a new scene
            // is appended. The match depends on SceneInfo.equals, with a probe that holds number,
            // lamps and name.
            if (Integer.parseInt(scene.getNum(), 16) > 32) {
                int index = SdkApplication.instance.sceneList.indexOf(scene);
                if (index != -1) {
                    SdkApplication.instance.sceneList
                            .get(index).setName(scene.getName());
                    SdkApplication.instance.sceneList
                            .get(index).setLampNumS(scene.getLampNumS());
                } else {
                    SdkApplication.instance.sceneList.add(scene);
                }
                handler.sendEmptyMessage(883);
            } else {
                int index = SdkApplication.instance.sceneBackupList
                        .indexOf(scene);
                if (index != -1) {
                    SdkApplication.instance.sceneBackupList
                            .get(index).setName(scene.getName());
                    SdkApplication.instance.sceneBackupList
                            .get(index).setLampNumS(scene.getLampNumS());
                } else {
                    SdkApplication.instance.sceneBackupList.add(scene);
                }
                // 898 is the value of sceneSaveMsg. Scenes saved to sceneList post 883 instead.
                handler.sendEmptyMessage(898);
            }

        } else if (cmd.substring(0, 5).contains("C009")) {// 带定时的场景创建回复
            // In a timer scene reply, parts[3] and parts[4] carry the open and close timers in the
            // same layout as the C003 and C004 payloads, so both times and both weekFlag pairs are
            // set at once.
            String audioSceneCmd = cmd.substring(6);
            String[] parts = audioSceneCmd.split("-");
            SceneInfo scene = new SceneInfo();
            scene.setNum(parts[0]);
            scene.setLampNumS(parts[1].replaceAll(",", ""));
            scene.setName(parts[2]);
            scene.setOpenTime(parts[3].substring(0, 4));
            scene.setCloseTime(parts[4].substring(0, 4));
            // For example, open "07300001" and close "22000002" give open time "0730", close time
            // "2200" and weekFlag "0102".
            scene.setWeekFlag(parts[3].substring(6, 8)
                    + parts[4].substring(6, 8));
            // An existing scene is updated field by field so the stored object is kept. Otherwise
            // the new scene is appended.
            if (Integer.parseInt(scene.getNum(), 16) > 32) {
                int index = SdkApplication.instance.sceneList.indexOf(scene);
                if (index != -1) {
                    SdkApplication.instance.sceneList
                            .get(index).setName(scene.getName());
                    SdkApplication.instance.sceneList
                            .get(index).setLampNumS(scene.getLampNumS());
                    SdkApplication.instance.sceneList
                            .get(index).setOpenTime(scene.getOpenTime());
                    SdkApplication.instance.sceneList
                            .get(index).setCloseTime(scene.getCloseTime());
                    SdkApplication.instance.sceneList
                            .get(index).setWeekFlag(scene.getWeekFlag());
                } else {
                    SdkApplication.instance.sceneList.add(scene);
                }
            } else {
                int index = SdkApplication.instance.sceneBackupList.indexOf(scene);
                if (index != -1) {
                    SdkApplication.instance.sceneBackupList
                            .get(index).setName(scene.getName());
                    SdkApplication.instance.sceneBackupList
                            .get(index).setLampNumS(scene.getLampNumS());
                    SdkApplication.instance.sceneBackupList
                            .get(index).setOpenTime(scene.getOpenTime());
                    SdkApplication.instance.sceneBackupList
                            .get(index).setCloseTime(scene.getCloseTime());
                    SdkApplication.instance.sceneBackupList
                            .get(index).setWeekFlag(scene.getWeekFlag());
                } else {
                    SdkApplication.instance.sceneBackupList.add(scene);
                }
            }
            // The scene number is parsed again for the channel slot, which is set to 1 when in
            // range.
            int channel = Integer.parseInt(parts[0], 16);
            if (channel >= 0 && channel < SdkApplication.instance.channelStates.length) {
                SdkApplication.instance.channelStates[channel] = 1;
            }
            // 886 is posted once, whichever list took the scene.
            handler.sendEmptyMessage(886);
        }
    }
}
