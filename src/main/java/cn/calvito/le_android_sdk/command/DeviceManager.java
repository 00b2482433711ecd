/*
 * Parses gateway packets into device and scene lists and reports changes through an Android
 * Handler. handleRawData splits each packet into a 16-byte header and a body, turns the body into
 * text, and passes the text to dispatchMessage, which routes it by command prefix. Device and
 * scene lists arrive in pages. handleC1Message and updateScenes join these pages in pendingDevices
 * and pendingScenes, asking the gateway for each next page, and then hand the joined text to
 * updateDeviceList or updateSceneList. Single-device updates go through updateDevices instead.
 * Results are written into SdkApplication's shared lists and announced as Messages, mostly with
 * what 0 and a code in arg1, so setHandler must be called before any data arrives.
 */
package cn.calvito.le_android_sdk.command;

import android.os.Handler;
import android.os.Message;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.GatewayKeyDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 设备管理类
 */

public class DeviceManager {
    /**
     * Created by getInstance on its first call and returned unchanged afterwards; the field is
     * public, so it can also be read or replaced directly.
     */
    public static DeviceManager instance;
    // 设备管理器的全局ip地址
    private String ip;
    //全局传递
    private String pendingScenes;
    /**
     * Comma-joined records of the device-list pages received so far; null means no transfer is in
     * progress, and every reset to null drops a partial transfer.
     */
    private String pendingDevices;
    /**
     * Number of the last device page accepted by handleC1Message; it is set to 150 when a first
     * page arrives, so the next page must be 151. updateScenes keeps no such counter and uses a
     * local sn.
     */
    private int sn = 0;
    // handler全局传递
    private Handler handler;
    /**
     * Filled by updateDeviceList according to device type: lampList for otherwise unmatched types
     * with sn below hex 80, backupDevices for C1, onlineDevices for C0, offlineDevices for 0C and
     * B3, sensorDevices for C2, groupDevices for B0, and roomDevices for 0F, B1, B2 and B4.
     */
    private List<DeviceInfo> lampList = new ArrayList<>();
    private List<DeviceInfo> backupDevices = new ArrayList<>();
    private List<DeviceInfo> onlineDevices = new ArrayList<>();
    private List<DeviceInfo> offlineDevices = new ArrayList<>();
    private List<DeviceInfo> sensorDevices = new ArrayList<>();
    private List<DeviceInfo> groupDevices = new ArrayList<>();
    private List<DeviceInfo> roomDevices = new ArrayList<>();
    /**
     * Scenes from the last updateSceneList call, one per number-and-name pair; this same list
     * object is the payload of codes 12, 13 and 3, so receivers see it change on the next update.
     */
    private List<SceneInfo> scenes = new ArrayList<>();
    /**
     * Set just before updateDeviceList when the last device page has kind 6; it is sent with code
     * 1 and cleared at the end of that rebuild, so only that one rebuild reports true.
     */
    private boolean isFromLoginToRefresh = false;

    /**
     * There is no locking around the null check.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Derives CCT from two two-character strings. When h1 is "80", only h2 counts and the value
     * falls from 6400; otherwise only h1 counts and the value rises from 3000, both with integer
     * division. For example, h1 parsing to 64 gives 3000 + 64*1700/128 = 3850, and h1 "80" with h2
     * parsing to 64 gives 6400 - 850 = 5550.
     */
    private int getInt(String h1, String h2) {
        int s2 = DeviceUtils.parseHex(h2);
        int s1 = DeviceUtils.parseHex(h1);
        if (h1.equals("80")) {
            return 6400 - s2 * 1700 / 128;
        }
        return 3000 + s1 * 1700 / 128;
    }

    /**
     * 初始化开关设备信息
     */
    private void initC1Device(DeviceInfo lampInfo, String controlStr) {
        // controlStr() has already padded the string to at least 32 characters, so every slice up
        // to index 26 exists: two characters for the switch count, then six four-character fields
        // for switches A to F.
        lampInfo.getSwitchDeviceInfo().setSwitchNum(controlStr.substring(0, 2));
        lampInfo.getSwitchDeviceInfo().setSwitchA(controlStr.substring(2, 6));
        lampInfo.getSwitchDeviceInfo().setSwitchB(controlStr.substring(6, 10));
        lampInfo.getSwitchDeviceInfo().setSwitchC(controlStr.substring(10, 14));
        lampInfo.getSwitchDeviceInfo().setSwitchD(controlStr.substring(14, 18));
        lampInfo.getSwitchDeviceInfo().setSwitchE(controlStr.substring(18, 22));
        lampInfo.getSwitchDeviceInfo().setSwitchF(controlStr.substring(22, 26));
    }

    /**
     * 传递信息
     */
    private void sendMsg(Object obj, int what, int arg1) {
        // Uses the handler from setHandler with no null check, so setHandler must run before any
        // update method; obtainMessage returns a Message already targeted at that handler.
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        handler.sendMessage(message);
    }


    /**
     * 初始化智能灯设备信息
     */
    private void initDevice(DeviceInfo lampInfo, String controlStr) {

        // Fixed positions in the padded control string: status 0–2, brightness 2–6, CCT from the
        // pairs at 6–8 and 8–10, sub 10–12, RGB 12–18, mode 18–20, and wake and sleep music at
        // 22–24 and 24–26. Characters 20–22 and from 26 onward are not read here.
        lampInfo.setStatus(controlStr.substring(0, 2));
        lampInfo.setBrightness(DeviceUtils.parseHex(controlStr.substring(2, 6)));
        lampInfo.setCCT(getInt(controlStr.substring(6, 8), controlStr.substring(8, 10)));
        lampInfo.setSub(controlStr.substring(10, 12));
        lampInfo.setRGB(controlStr.substring(12, 18));
        lampInfo.setMode(controlStr.substring(18, 20));
        lampInfo.setGetUpMusic(controlStr.substring(22, 24));
        lampInfo.setSleepUpMusic(controlStr.substring(24, 26));
    }

    /**
     * 分页接收场景数据，接收完毕后更新场景列表
     */
    private void updateScenes(String message) {
        // Scene pages look like "/C151/8,<records>". The three characters after "/C" give the page
        // number, and the number after the last slash gives the kind: 8 means more pages follow
        // and 7 marks the last page. Page numbers are used only to build the reply.
        GatewayInfo currentGateway = SdkApplication.instance.currentGateway;
        try {
            // A bare 7-character message such as "/C152/7" closes an open transfer with what has
            // been collected so far.
            if (message.length() == 7 && this.pendingScenes != null) {
                updateSceneList(this.pendingScenes);
                this.pendingScenes = null;
            } else if (message.length() != 7 || this.pendingScenes != null) {
                // The text after the last slash holds the kind, a comma, then the records; for
                // "/C151/8,A-B", content is "8,A-B", totalNum is 8 and result is "A-B".
                String content = message.substring(message.lastIndexOf("/") + 1);
                String result = content.substring(content.indexOf(",") + 1).replaceAll("\r|\n", "");
                int totalNum = Integer.valueOf(content.substring(0, content.indexOf(",")));
                if (totalNum == 8) {
                    // Reads the three digits after "/C", e.g. 151 from "/C151/8,...".
                    int sn = Integer.parseInt(message.substring(2, 5));
                    // A kind-8 message shorter than 9 characters during a transfer carries no
                    // records, so the same page is requested again and nothing is appended.
                    if (this.pendingScenes != null && message.length() < 9) {
                        ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(currentGateway, "/C" + (sn) + "/7"), ip);
                    } else {
                        if (this.pendingScenes == null) {
                            this.pendingScenes = result;
                        } else {
                            this.pendingScenes = this.pendingScenes + "," + result;
                        }
                        // Requests the following page; after page 151 it sends "/C152/7" to ip.
                        ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(currentGateway, "/C" + (sn + 1) + "/7"), ip);
                    }
                } else if (totalNum == 7) {
                    int sn = Integer.parseInt(message.substring(2, 5));
                    if (this.pendingScenes == null) {
                        // A last page with nothing pending is a one-page list and is used only
                        // when it is numbered 150; otherwise it is dropped.
                        if (sn == 150) {
                            updateSceneList(result);
                        }
                    } else {
                        this.pendingScenes = this.pendingScenes + "," + result;
                        updateSceneList(this.pendingScenes);
                        this.pendingScenes = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure abandons the transfer, so the next first page starts a new one.
            this.pendingScenes = null;
        }
    }

    /**
     * 更新设备信息
     */
    private void updateDevices(String message, boolean isUnRegister) {
        // Merges single device records into SdkApplication's lists without clearing them. Each
        // comma-separated record is split on "-" into sn, mac, type, online flag, control string,
        // on time, off time, name and an optional week flag. A record with fewer than eight
        // fields, or with an online flag that is not a decimal integer, throws.
        String[] list = message.split(",");
        boolean hasRefreshLowAddrDevice = false;
        boolean hasRefrashCdevice0C = false;
        boolean hasRefrashControllerDevice = false;
        boolean hasRefrash0Fdevice = false;
        boolean hasRefrashC2deviceB = false;
        boolean hasRefrashRoomDevice = false;
        boolean hasRefrashGroupDevice = false;
        boolean isHararrayDevice = false;
        // Holds the sn of the last C1 record; it is sent with code 9 after the loop.
        String sn3device = "";
        for (int i = 0; i < list.length; i++) {
            String[] light = list[i].split("-");
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setSn(light[0]);
            deviceInfo.setMac(light[1]);
            deviceInfo.setType(light[2]);
            deviceInfo.setOnLine(Integer.valueOf(light[3]));
            String controlStr = controlStr(light[4]);
            deviceInfo.setControlStr32(controlStr);
            if (light[2].equals("C1")) {
                isHararrayDevice = true;
                sn3device = light[0];
                initC1Device(deviceInfo, controlStr);
            } else {
                initDevice(deviceInfo, controlStr);
            }
            deviceInfo.setTimeON(light[5]);
            deviceInfo.setTimeOFF(light[6]);
            if (light[7].equals("?")) {
                deviceInfo.setName("?");
            } else {
                deviceInfo.setName(light[7].replaceAll("\r|\n", ""));
            }
            if (light.length >= 9) {
                deviceInfo.setWeekFlag(light[8]);
            }
            // In unregister mode, every record except type C0 is reported with code 14 and not
            // stored; C0 records are always merged.
            boolean isEntryUnRegister = isUnRegister;
            if ((deviceInfo.getType().equals("C0"))) {
                isEntryUnRegister = false;
            }
            if (!isEntryUnRegister) {
                if (deviceInfo.getType().equals("C1")) {
                    // indexOf relies on DeviceInfo's equals. A match is replaced in place, so list
                    // positions stay the same; otherwise the record is appended.
                    int indexOf = SdkApplication.instance.backupDeviceList.indexOf(deviceInfo);
                    if (indexOf != -1) {
                        SdkApplication.instance.backupDeviceList.set(indexOf, deviceInfo);
                    } else {
                        SdkApplication.instance.backupDeviceList.add(deviceInfo);
                    }
                } else if (deviceInfo.getType().equals("C0")) {
                    int indexOf = SdkApplication.instance.onlineDeviceList.indexOf(deviceInfo);
                    if (indexOf != -1) {
                        SdkApplication.instance.onlineDeviceList.set(indexOf, deviceInfo);
                        // A known C0 device sends 116 and then itself with 8000; a new one sends
                        // only 114.
                        sendMsg(null, 0, 116);
                        sendMsg(deviceInfo, 0, 8000);
                    } else {
                        SdkApplication.instance.onlineDeviceList.add(deviceInfo);
                        sendMsg(null, 0, 114);
                    }
                } else if (deviceInfo.getType().equals("0C")) {
                    hasRefrashCdevice0C = true;
                    // A 0C device whose status bits parse to 1 is also sent on its own with code
                    // 110 before it is stored.
                    if (DeviceUtils.parseStatusBits(deviceInfo.getControlStr32()) == 1) {
                        sendMsg(deviceInfo, 0, 110);
                    }
                    int indexOf = SdkApplication.instance.offlineDeviceList.indexOf(deviceInfo);
                    if (indexOf != -1) {
                        SdkApplication.instance.offlineDeviceList.set(indexOf, deviceInfo);
                    } else {
                        SdkApplication.instance.offlineDeviceList.add(deviceInfo);
                    }
                } else if (deviceInfo.getType().equals("B3")) {
                    hasRefrashControllerDevice = true;
                    int indexOf = SdkApplication.instance.offlineDeviceList.indexOf(deviceInfo);
                    if (indexOf != -1) {
                        SdkApplication.instance.offlineDeviceList.set(indexOf, deviceInfo);
                    } else {
                        SdkApplication.instance.offlineDeviceList.add(deviceInfo);
                    }
                } else if (deviceInfo.getType().equals("0F")) {
                    hasRefrash0Fdevice = true;
                    int indexOf = SdkApplication.instance.roomDeviceList.indexOf(deviceInfo);
                    if (indexOf != -1) {
                        SdkApplication.instance.roomDeviceList.set(indexOf, deviceInfo);
                    } else {
                        SdkApplication.instance.roomDeviceList.add(deviceInfo);
                        sendMsg(null, 0, 4004);
                    }
                } else if (deviceInfo.getType().equals("B0")) {
                    hasRefrashGroupDevice = true;
                    int indexOf = SdkApplication.instance.groupDeviceList.indexOf(deviceInfo);
                    if (indexOf != -1) {
                        SdkApplication.instance.groupDeviceList.set(indexOf, deviceInfo);
                    } else {
                        SdkApplication.instance.groupDeviceList.add(deviceInfo);
                        sendMsg(null, 0, 4006);
                    }
                } else if (deviceInfo.getType().equals("B1") || deviceInfo.getType().equals("B2") || deviceInfo.getType().equals("B4")) {
                    hasRefrashRoomDevice = true;
                    int indexOf = SdkApplication.instance.roomDeviceList.indexOf(deviceInfo);
                    if (indexOf != -1) {
                        SdkApplication.instance.roomDeviceList.set(indexOf, deviceInfo);
                    } else {
                        SdkApplication.instance.roomDeviceList.add(deviceInfo);
                        sendMsg(null, 0, 4004);
                    }
                } else if (deviceInfo.getType().equals("C2")) {
                    hasRefrashC2deviceB = true;
                    int indexOf = SdkApplication.instance.sensorDeviceList.indexOf(deviceInfo);
                    if (indexOf != -1) {
                        SdkApplication.instance.sensorDeviceList.set(indexOf, deviceInfo);
                    } else {
                        SdkApplication.instance.sensorDeviceList.add(deviceInfo);
                    }
                } else if (Integer.valueOf(deviceInfo.getSn(), 16) < 128) {
                    hasRefreshLowAddrDevice = true;
                    int indexOf = SdkApplication.instance.deviceList.indexOf(deviceInfo);
                    if (indexOf != -1) {
                        SdkApplication.instance.deviceList.set(indexOf, deviceInfo);
                    } else {
                        SdkApplication.instance.deviceList.add(deviceInfo);
                        sendMsg(null, 0, 4001);
                    }
                }
            } else {
                sendMsg(deviceInfo, 0, 14);
            }
        }
        // Summary codes go out once per call, after all records are stored, so receivers see the
        // final lists.
        if (isHararrayDevice) {
            sendMsg(sn3device, 0, 9);
        }
        if (hasRefreshLowAddrDevice) {
            sendMsg(null, 0, 1);
        }
        if (hasRefrashControllerDevice || hasRefrashCdevice0C) {
            sendMsg(null, 0, 116);
        }
        if (hasRefrash0Fdevice || hasRefrashRoomDevice) {
            sendMsg(null, 0, 200);
        }
        if (hasRefrashGroupDevice) {
            sendMsg(null, 0, 117);
        }
        if (hasRefrashC2deviceB) {
            sendMsg(null, 0, 118);
        }

    }


    /**
     * 更新场景列表
     */
    private void updateSceneList(String message) {
        // Rebuilds the local scenes list from scratch but merges into SdkApplication's sceneList
        // and sceneBackupList, so scenes absent from this message stay in the global lists. Each
        // record holds number, lamp list, open time, close time, an optional name (default
        // "scene") and an optional week flag.
        scenes.clear();
        boolean hasRefreshLowAddr = false;
        boolean hasRefreshHighAddr = false;
        String[] sceneString = message.split(",");
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < sceneString.length; i++) {
            String[] result = sceneString[i].split("-");
            SceneInfo sceneInfo = new SceneInfo();
            sceneInfo.setNum(result[0]);
            sceneInfo.setLampNumS(result[1]);
            sceneInfo.setOpenTime(result[2]);
            sceneInfo.setCloseTime(result[3]);
            if (result.length >= 5) {
                sceneInfo.setName(result[4]);
                if (result.length >= 6) {
                    sceneInfo.setWeekFlag(result[5]);
                }
            } else {
                sceneInfo.setName("scene");
            }
            sceneInfo.setLampList(DeviceUtils.parseDeviceList(sceneInfo.getLampNumS()));
            // The scene number is hex: "21" (33) goes to sceneList and raises code 13, while "20"
            // (32) or below goes to sceneBackupList and raises code 12.
            if (Integer.parseInt(result[0], 16) > 32) {
                hasRefreshHighAddr = true;
                int indexOf = SdkApplication.instance.sceneList.indexOf(sceneInfo);
                if (indexOf != -1) {
                    SdkApplication.instance.sceneList.set(indexOf, sceneInfo);
                } else {
                    SdkApplication.instance.sceneList.add(sceneInfo);
                }
            } else {
                hasRefreshLowAddr = true;
                int indexOf = SdkApplication.instance.sceneBackupList.indexOf(sceneInfo);
                if (indexOf != -1) {
                    SdkApplication.instance.sceneBackupList.set(indexOf, sceneInfo);
                } else {
                    SdkApplication.instance.sceneBackupList.add(sceneInfo);
                }
            }
            int channel = Integer.parseInt(result[0], 16);
            // Marks the scene's channel as used, skipping numbers outside the channelStates array.
            if (channel >= 0 && channel < SdkApplication.instance.channelStates.length) {
                SdkApplication.instance.channelStates[channel] = 1;
            }
            // Keeps one local entry per number-and-name text; the test is a substring search in
            // the joined buffer.
            if (!stringBuffer.toString().contains(result[0] + sceneInfo.getName())) {
                stringBuffer.append("," + result[0] + sceneInfo.getName());
                scenes.add(sceneInfo);
            }
        }
        //刷新全局场景列表
        if (hasRefreshLowAddr) {
            sendMsg(scenes, 0, 12);
        }
        if (hasRefreshHighAddr) {
            sendMsg(scenes, 0, 13);
        }
        // Code 3 is sent on every call, after 12 and/or 13.
        sendMsg(scenes, 0, 3);
    }

    /**
     * 更新设备列表
     */
    private void updateDeviceList(String message) {
        // Full rebuild: empties both SdkApplication's lists and the local ones, sorts each record
        // into a local list by type, then installs the local lists globally and sends summary
        // codes. Record fields are the same as in updateDevices, and every stored device gets this
        // manager's ip.
        SdkApplication.instance.deviceList.clear();
        SdkApplication.instance.backupDeviceList.clear();
        SdkApplication.instance.onlineDeviceList.clear();
        SdkApplication.instance.offlineDeviceList.clear();
        SdkApplication.instance.roomDeviceList.clear();
        SdkApplication.instance.groupDeviceList.clear();
        SdkApplication.instance.sensorDeviceList.clear();
        lampList.clear();
        backupDevices.clear();
        onlineDevices.clear();
        offlineDevices.clear();
        sensorDevices.clear();
        groupDevices.clear();
        roomDevices.clear();
        boolean hasRefreshLowAddrDevice = false;
        boolean hasRefrashC0device = false;
        boolean hasRefrashControllerDevice = false;
        boolean hasRefrash0Fdevice = false;
        boolean hasRefrashRoomDevice = false;
        boolean hasRefrashGroupDevice = false;
        boolean hasRefrashC2deviceB = false;
        boolean isHararrayDevice = false;
        String[] list = message.split(",");
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.length; i++) {
            String[] light = list[i].split("-");
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setSn(light[0]);
            deviceInfo.setMac(light[1]);
            deviceInfo.setType(light[2]);
            deviceInfo.setOnLine(Integer.valueOf(light[3]));
            String controlStr = controlStr(light[4]);
            deviceInfo.setControlStr32(controlStr);
            if (light[2].equals("C1")) {
                //如果检测是智能开关
                initC1Device(deviceInfo, controlStr);
            } else {
                initDevice(deviceInfo, controlStr);
            }
            if (light[2].equals("0E") && light.length >= 9) {
                deviceInfo.setWeekFlag(light[8]);
                deviceInfo.setGetUpMusic(controlStr.substring(22, 24));
                deviceInfo.setSleepUpMusic(controlStr.substring(24, 26));
            }
            deviceInfo.setTimeON(light[5]);
            deviceInfo.setTimeOFF(light[6]);
            if (light[7].equals("?")) {
                deviceInfo.setName("?");
            } else {
                deviceInfo.setName(light[7].replaceAll("\r|\n", ""));
            }
            if (light.length >= 9) {
                deviceInfo.setWeekFlag(light[8]);
            }
            // A record is skipped when its sn text already occurs in the buffer of earlier sns, so
            // repeats across joined pages are stored once.
            if (!stringBuffer.toString().contains(light[0])) {
                stringBuffer.append("," + light[0]);
                if (deviceInfo.getType().equals("C1")) {
                    deviceInfo.setIp(ip);
                    backupDevices.add(deviceInfo);
                    isHararrayDevice = true;
                } else if (deviceInfo.getType().equals("C0")) {
                    deviceInfo.setIp(ip);
                    // A C0 device whose status is neither 05 nor 06 and whose mode is 02 is
                    // registered under the gateway id minus its first eight characters.
                    if (!deviceInfo.getStatus().equals("05") && !deviceInfo.getStatus().equals("06") && "02".equals(deviceInfo.getMode())) {
                        //我们发现了一个C0设备之后，我们就要去注册对应的信息
                        String saveId = SdkApplication.getInstance().currentGateway.getId().substring(8);
                        DeviceRegistry.getInstance().add(saveId, deviceInfo.getSn(), deviceInfo.getType());
                    }
                    onlineDevices.add(deviceInfo);
                    hasRefrashC0device = true;
                } else if (deviceInfo.getType().equals("0C")) {
                    if (DeviceUtils.parseStatusBits(deviceInfo.getControlStr32()) == 1) {
                        sendMsg(deviceInfo, 0, 110);
                    }
                    deviceInfo.setIp(ip);
                    offlineDevices.add(deviceInfo);
                    hasRefrashControllerDevice = true;
                } else if (deviceInfo.getType().equals("C2")) {
                    hasRefrashC2deviceB = true;
                    deviceInfo.setIp(ip);
                    sensorDevices.add(deviceInfo);
                } else if (deviceInfo.getType().equals("B3")) {
                    deviceInfo.setIp(ip);
                    offlineDevices.add(deviceInfo);
                    hasRefrashControllerDevice = true;
                } else if (deviceInfo.getType().equals("0F")) {
                    hasRefrash0Fdevice = true;
                    deviceInfo.setIp(ip);
                    roomDevices.add(deviceInfo);
                    // Here a 0F device also raises codes 1 and 4001, along with 200 and 4004.
                    hasRefreshLowAddrDevice = true;
                } else if (deviceInfo.getType().equals("B1") || deviceInfo.getType().equals("B2") || deviceInfo.getType().equals("B4")) {
                    hasRefrashRoomDevice = true;
                    deviceInfo.setIp(ip);
                    roomDevices.add(deviceInfo);
                } else if (deviceInfo.getType().equals("B0")) {
                    hasRefrashGroupDevice = true;
                    deviceInfo.setIp(ip);
                    groupDevices.add(deviceInfo);
                } else if (Integer.valueOf(deviceInfo.getSn(), 16) < 128) {
                    //获取对应的低位地址对象
                    deviceInfo.setIp(ip);
                    lampList.add(deviceInfo);
                    hasRefreshLowAddrDevice = true;
                }
            }
        }
        // From here on, the SdkApplication lists are the same objects as this manager's fields, so
        // clearAll and the "/C150/0" branch empty them too. The casts hold because every field
        // starts as an ArrayList. The local roomDevices becomes roomDeviceList, and
        // sensorDevices becomes sensorDeviceList.
        SdkApplication.instance.deviceList = (ArrayList<DeviceInfo>) lampList;
        SdkApplication.instance.backupDeviceList = (ArrayList<DeviceInfo>) backupDevices;
        SdkApplication.instance.onlineDeviceList = (ArrayList<DeviceInfo>) onlineDevices;
        SdkApplication.instance.offlineDeviceList = (ArrayList<DeviceInfo>) offlineDevices;
        SdkApplication.instance.roomDeviceList = (ArrayList<DeviceInfo>) roomDevices;
        SdkApplication.instance.groupDeviceList = (ArrayList<DeviceInfo>) groupDevices;
        SdkApplication.instance.sensorDeviceList = (ArrayList<DeviceInfo>) sensorDevices;
        /***刷新******************************************************************************************/
        if (isHararrayDevice) {
            sendMsg(null, 0, 9);
        }
        if (hasRefreshLowAddrDevice) {
            sendMsg(isFromLoginToRefresh, 0, 1);
            sendMsg(null, 0, 4001);
        }
        if (hasRefrashControllerDevice || hasRefrashC0device) {
            sendMsg(null, 0, 116);
        }
        if (hasRefrash0Fdevice || hasRefrashRoomDevice) {
            sendMsg(null, 0, 200);
            sendMsg(null, 0, 4004);
        }
        if (hasRefrashGroupDevice) {
            sendMsg(null, 0, 117);
            sendMsg(null, 0, 4006);
        }
        if (hasRefrashC2deviceB) {
            sendMsg(null, 0, 118);
        }
        isFromLoginToRefresh = false;
    }

    /**
     * 不足32位时在末尾补0
     */
    private String controlStr(String controlStr) {
        // Appends "0" until the string is 32 characters long and leaves longer strings unchanged;
        // for example, a 20-character input gets 12 zeros. This ensures the fixed slices in
        // initDevice and initC1Device exist.
        StringBuffer sb = new StringBuffer(controlStr);
        if (controlStr.length() < 32) {
            int count = 32 - controlStr.length();
            for (int i = 0; i < count; i++) {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        // CommandDispatcher gets the same handler, so messages from both classes arrive in one
        // place.
        CommandDispatcher.getInstance().setHandler(handler);
    }

    /**
     * 分页接收设备列表数据
     */
    public void handleC1Message(String message) {
        // Device-list pages look like "/C150/1,<records>". The three characters after "/C" are the
        // page number, and the number after the last slash is the kind: 1 means more pages follow,
        // and 0 or 6 marks the last page. Each accepted page is answered with a request for the
        // next number, and a break in the sequence sends "/C150/1" to restart and drops what was
        // collected. Example: pages 150 (kind 1), 151 (kind 1) and 152 (kind 0) are joined and
        // passed to updateDeviceList.
        GatewayInfo currentGateway = SdkApplication.instance.currentGateway;
        // Messages routed here by dispatchMessage start with "/C15" or "/C16", so they always pass
        // this test.
        if (message.contains("/C1")) {
            try {
                // A bare 7-character message closes an open transfer with the pages collected so
                // far. With nothing pending it has no comma, so the parse below throws and the
                // catch leaves pendingDevices null.
                if (message.length() == 7 && this.pendingDevices != null) {
                    updateDeviceList(this.pendingDevices);
                    this.pendingDevices = null;
                } else {
                    //把数据提取出来进行应答！！
                    String content = message.substring(message.lastIndexOf("/") + 1);
                    String result = content.substring(content.indexOf(",") + 1).replaceAll("\r|\n", "");
                    int totalNum = Integer.valueOf(content.substring(0, content.indexOf(",")));
                    if (totalNum == 1) {
                        int sn = Integer.parseInt(message.substring(2, 5));
                        // A short kind-1 message during a transfer carries no records, so the same
                        // page number is requested again.
                        if (this.pendingDevices != null && message.length() < 9) {
                            ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(currentGateway, "/C" + (sn) + "/1"), ip);
                        } else {
                            if (this.pendingDevices == null) {
                                //设置为最大的那个值，为后面做防丢包作准备
                                this.sn = 150;
                                // The first page is taken whatever its own number, but later pages
                                // are checked against 150.
                                this.pendingDevices = result;
                            } else {
                                //1 如果上一个帧的序号不符合规则，那么就回复第一帧，且丢弃之前的数据
                                if (sn - this.sn != 1) {
                                    ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(currentGateway, "/C" + (150) + "/1"), ip);
                                    //丢弃数据，已经损坏
                                    this.pendingDevices = null;
                                    return;
                                }
                                //2 符合帧序时候，进行赋值操作
                                this.sn = sn;
                                this.pendingDevices = this.pendingDevices + "," + result;
                            }
                            //3 回复对应的后面的数据
                            ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(currentGateway, "/C" + (sn + 1) + "/1"), ip);
                        }
                    } else if (totalNum == 0 || totalNum == 6) {
                        int sn = Integer.parseInt(message.substring(2, 5));
                        if (this.pendingDevices == null) {
                            // With nothing pending, a last page is a one-page list and is used
                            // only when it is numbered 150.
                            if (sn == 150) {
                                // Kind 6 also starts a status query on the gateway and marks the
                                // coming rebuild as login-triggered; kind 0 does neither.
                                if (totalNum == 6) {
                                    isFromLoginToRefresh = true;
                                    DeviceController2.getInstance().queryStatus(currentGateway);
                                }
                                updateDeviceList(result);
                            }
                        } else {
                            //1 如果帧序是连续的
                            if (sn - this.sn == 1) {
                                if (totalNum == 6) {
                                    isFromLoginToRefresh = true;
                                    DeviceController2.getInstance().queryStatus(currentGateway);
                                }
                                // * 在开始和最后面都要把数据进行拼接的操作
                                this.pendingDevices = this.pendingDevices + "," + result;
                                updateDeviceList(this.pendingDevices);
                                this.pendingDevices = null;
                            } else if (sn - this.sn == 0) {
                                //你发过来一个我同样帧序的数据，直接当没有这个丢弃了
                            } else {
                                //如果的确是不连续，直接把开始重置，且丢掉前面的已有的数据
                                ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(currentGateway, "/C" + (150) + "/1"), ip);
                                this.pendingDevices = null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a missing comma or a non-numeric page number, drops the
                // collected pages.
                this.pendingDevices = null;
            }
        }
    }

    public void handleDeviceData(String msg, boolean isUnRegister) {
        // Drops the first eight characters, e.g. a "/C150/2," prefix, and merges the rest through
        // updateDevices.
        updateDevices(msg.substring(8), isUnRegister);
    }

    /**
     * 获取原始 byte 数据，分析
     */
    public void handleRawData(byte[] received) {
        // Packets under 16 bytes are ignored. Header byte 3 chooses how the body becomes text: 1
        // means control or plain text depending on byte 2, 2 means decryption with the gateway's
        // static key, and 3 means decryption with its newKey and newIv. Any other value, and
        // byte-2 values 3 and 4, leave the text empty, which dispatchMessage passes on to
        // CommandDispatcher.
        GatewayInfo currentGateway = SdkApplication.instance.currentGateway;
        try {
            if (received.length >= 16) {
                byte[] header = new byte[16];
                byte[] data = new byte[received.length - 16];
                System.arraycopy(received, 0, header, 0, 16);
                System.arraycopy(received, 16, data, 0, received.length - 16);
                String dataStr = "";
                switch (header[3]) {
                    case 1:
                        if (header[2] == 3) {
                            // For byte 2 value 3, the stored key for this gateway is deleted;
                            // unless deleteById2 returns 1000, the gateway is marked unbound and
                            // falls back to its old key and iv.
                            int result = GatewayKeyDao.getInstance(SdkApplication.instance.getApplicationContext()).deleteById2(currentGateway.getId().substring(8));
                            if (result != 1000) {
                                currentGateway.setBind(false);
                                currentGateway.setNewIv(currentGateway.getOldIv());
                                currentGateway.setNewKey(currentGateway.getOldKey());
                            }
                        } else if (header[2] == 4) {
                            // For byte 2 value 4, a key fetched with the account key binds the
                            // gateway. When no key is found, the gateway is unbound, reverted to
                            // its old key and iv, removed from gatewayList, saved locally and
                            // reported with what 999.
                            GatewayInfo gatewayInfo = AesPacketHelper.fetchGatewayKey(SdkApplication.instance.getApplicationContext(), currentGateway, SdkApplication.instance.getAccountKey());
                            if (gatewayInfo != null) {
                                currentGateway.setBind(true);
                                currentGateway.setNewIv(gatewayInfo.getNewIv());
                                currentGateway.setNewKey(gatewayInfo.getNewKey());
                            } else {
                                currentGateway.setBind(false);
                                currentGateway.setNewIv(currentGateway.getOldIv());
                                currentGateway.setNewKey(currentGateway.getOldKey());
                                //更新当前列表中对应的数据
                                int i = SdkApplication.instance.gatewayList.indexOf(currentGateway);
                                if (i != -1) {
                                    SdkApplication.instance.gatewayList.remove(i);
                                }
                                SdkApplication.instance.updateLocalGateway(currentGateway);
                                sendMsg(null, 999, 0);
                            }
                        } else if (header[2] == 1 || header[2] == 2) {
                            //明文数据
                            dataStr = new String(data);
                        }
                        break;
                    case 2://静态密钥密文
                        dataStr = AesPacketHelper.decryptPacket(data, currentGateway);
                        break;
                    case 3://动态密钥密文
                        // Reads the newKey and newIv that the byte-2 cases 3 and 4 set or revert.
                        dataStr = AesPacketHelper.decryptWithKey(data, currentGateway.newKey, currentGateway.newIv);
                        break;
                    default:
                        break;
                }
                dispatchMessage(received, dataStr);
            }
        } catch (Exception e) {
            // Decryption and dispatch failures are printed and dropped; the packet is not retried.
            e.printStackTrace();
        }
    }

    /**
     * 分发消息
     */
    public void dispatchMessage(byte[] received, String message) {
        // Routes first by exact text, then by position checks on "/Cnnn/k" messages whose number
        // starts with 15 or 16, then by command substrings; anything unmatched, including an empty
        // string, goes to CommandDispatcher. The exact matches must stay first, because "/C150/0"
        // and "/C150/6" would otherwise pass the page test below and reach handleC1Message.
        if (message.equals("/C150/0")) {
            SdkApplication.instance.deviceList.clear();
            SdkApplication.instance.backupDeviceList.clear();
            SdkApplication.instance.onlineDeviceList.clear();
            SdkApplication.instance.offlineDeviceList.clear();
            SdkApplication.instance.roomDeviceList.clear();
            SdkApplication.instance.groupDeviceList.clear();
            SdkApplication.instance.sensorDeviceList.clear();
            lampList.clear();
            backupDevices.clear();
            onlineDevices.clear();
            offlineDevices.clear();
            sensorDevices.clear();
            groupDevices.clear();
            roomDevices.clear();
            // Passes the now empty lampList object itself, not a copy.
            sendMsg(lampList, 0, 1);
        } else if (message.equals("/C150/6")) {
            // 清空掉底层的
            SdkApplication.instance.sceneList.clear();
            SdkApplication.instance.sceneBackupList.clear();
            scenes.clear();
            sendMsg(scenes, 0, 3);
        } else if (message.length() >= 7 && !message.substring(5, 7).contains("/7") && !message.substring(5, 7).contains("/8") && !message.substring(5, 7).contains("/2") && (message.substring(0, 4).equals("/C15") || message.substring(0, 4).equals("/C16"))) {
            handleC1Message(message);
        } else if (message.length() > 7 && !message.substring(5, 7).contains("/7") && !message.substring(5, 7).contains("/8") && message.substring(5, 7).contains("/2") && (message.substring(0, 4).equals("/C15") || message.substring(0, 4).equals("/C16"))) {
            handleDeviceData(message, false);
        } else if (message.equals("/C150/7")) {
            //清空掉智能场景
            scenes.clear();
            sendMsg(scenes, 0, 3);
        } else if (message.length() >= 7 && (message.substring(5, 7).contains("/7") || message.substring(5, 7).contains("/8")) && (message.substring(0, 4).equals("/C15") || message.substring(0, 4).equals("/C16"))) {
            updateScenes(message);
        } else if (message.contains("/C112")) {
            // Everything after the first "-" is a comma-separated list of ids; the HashSet drops
            // repeats and is sent with code 4.
            int index_title_sendnum = message.indexOf("-");
            String ids = message.substring(index_title_sendnum + 1);
            String[] split = ids.split(",");
            HashSet<String> idStrs = new HashSet<>();
            for (int i = 0; i < split.length; i++) {
                idStrs.add(split[i]);
            }
            sendMsg(idStrs, 0, 4);
        } else if (message.contains("/C110")) {

            // The last path segment before "-" chooses the code: for "/C110/1-ABC", pathParts ends
            // in "1", so "ABC" goes out with 5, and any other segment gives 6. The payload stops
            // at the next "-".
            String[] split = message.split("-");
            String[] pathParts = split[0].split("/");
            if (pathParts[pathParts.length - 1].equals("1")) {
                sendMsg(split[1], 0, 5);

            } else {
                sendMsg(split[1], 0, 6);
            }
        } else if (message.contains("/C111")) {

            // Same layout as /C110, with codes 7 and 8.
            String[] split = message.split("-");
            String[] pathParts = split[0].split("/");
            if (pathParts[pathParts.length - 1].equals("1")) {
                sendMsg(split[1], 0, 7);
            } else {
                sendMsg(split[1], 0, 8);
            }
        } else if (message.contains("/C103")) {
            // Reports records with code 14 instead of storing them, except C0 records, which are
            // merged.
            handleDeviceData(message, true);
        } else if (message.contains("/C104/")) {
            sendMsg(message, 0, 10);
        } else if (message.contains("/C200") && received.length == 25) {
            // Only 25-byte packets, 16 header bytes plus 9 body bytes, are forwarded raw with code
            // 11; other /C200 packets fall through to CommandDispatcher.
            sendMsg(received, 0, 11);
        } else {
            CommandDispatcher.getInstance().handleCommand(message);
        }
    }

    /**
     * 清除所有的数据，主要是操作时候
     */
    public void clearAll() {
        // Empties the local device lists and scenes. pendingDevices, pendingScenes and the
        // SdkApplication scene lists are left as they are, and no message is sent.
        lampList.clear();
        backupDevices.clear();
        onlineDevices.clear();
        offlineDevices.clear();
        sensorDevices.clear();
        groupDevices.clear();
        roomDevices.clear();
        scenes.clear();
    }
}
