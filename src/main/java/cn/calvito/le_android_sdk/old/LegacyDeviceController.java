/*
 * Sends LAN control commands to single devices, to all devices and to the lamps of a scene, and
 * returns an int code: 0 on success, or 2, 4, 5, 6, 7, 8 or 9 for the failures marked inline.
 * Every public entry first requires SdkApplication's currentGateway to be set. Device commands go
 * through LanCommander with a DeviceInfo whose Sn is one serial or a comma-joined list, built
 * either by joinSns or by the all-devices scan. Scene on/off can instead go through
 * DeviceController2 by scene number. Relative brightness changes read a base brightness from a
 * stored device, step it by the given amount or by 200, clamp it to 5..1000 and send it.
 */
package cn.calvito.le_android_sdk.old;

import android.content.Context;
import android.os.SystemClock;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.ColorTempCodec;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;

import java.util.List;

/**
 * 局域网下控制设备和场景
 */
public class LegacyDeviceController {

    /**
     * Merged target for room devices of type 0F whose name starts with the digit 3. It is a clone
     * of the first match, with its Sn extended to a comma list such as "0A,0B,0C". Only the Sn
     * "FF" scan in controlDevice sets it.
     */
    private static DeviceInfo primaryGroupDevice = null;

    /**
     * Same merged target as the one above, built from room devices of type B1 whose name starts
     * with 3.
     */
    private static DeviceInfo secondaryGroupDevice = null;


    /**
     * 控制设备的开关、亮度、色温和RGB；Sn为FF时控制全部设备，
     * 同时控制名称以3开头、类型为0F或B1的设备
     *
     * @param deviceInfo 设备信息bean
     * @param status 控制指令
     * @param value 亮度、色温或RGB值
     * @return 操作结果
     */
    public static int controlDevice(DeviceInfo deviceInfo, LE_Status status, int value) {
        // 5 (no gateway) is only the starting value; every path that reaches the switch overwrites
        // it.
        int result = 5;

        if (SdkApplication.getInstance().currentGateway == null) {
            return result;   //本地未选择网关。
        }
        // Both groups are cleared first, so a call for a single device never also sends to groups
        // left over from an earlier all-devices call.
        primaryGroupDevice = null;
        secondaryGroupDevice = null;

        // Sn "FF" selects all devices. The loop scans roomDeviceList, not deviceList, for the two
        // group types; deviceInfo is then replaced by an "FF" copy of the first entry of
        // deviceList. Any exception in this block returns 2, for example charAt(0) on an empty
        // name or a failing clone.
        if (deviceInfo.getSn().equals("FF")) {
            try {
                for (DeviceInfo singleDeviceInfo : SdkApplication.getInstance().roomDeviceList) {
                    if ("B1".equals(singleDeviceInfo.getType()))
                    {
                        // Only the first character of the name is checked, so "3 Hall" and "35"
                        // both pass while "Hall 3" does not.
                        if (Character.isDigit(singleDeviceInfo.getName().charAt(0))) {
                            if (Integer.valueOf(singleDeviceInfo.getName().substring(0, 1)) == 3) {
                                if (secondaryGroupDevice == null) {
                                    // The comma list is written into this clone, not into the room
                                    // device it was copied from.
                                    secondaryGroupDevice = (DeviceInfo) singleDeviceInfo.clone();
                                } else {
                                    String tempSn = secondaryGroupDevice.getSn();
                                    tempSn += ("," + singleDeviceInfo.getSn());
                                    secondaryGroupDevice.setSn(tempSn);
                                }
                            }
                        }
                    } else if ("0F".equals(singleDeviceInfo.getType()))
                    {
                        if (Character.isDigit(singleDeviceInfo.getName().charAt(0))) {
                            if (Integer.valueOf(singleDeviceInfo.getName().substring(0, 1)) == 3) {
                                if (primaryGroupDevice == null) {
                                    primaryGroupDevice = (DeviceInfo) singleDeviceInfo.clone();
                                } else {
                                    String tempSn = primaryGroupDevice.getSn();
                                    tempSn += ("," + singleDeviceInfo.getSn());
                                    primaryGroupDevice.setSn(tempSn);
                                }
                            }
                        }
                    }
                }
                // With an empty deviceList, the original deviceInfo (Sn "FF") is kept and sent as
                // it is. 6 is returned only when neither group was found either.
                if (SdkApplication.getInstance().deviceList.size() == 0) {
                    if (primaryGroupDevice == null && secondaryGroupDevice == null) {
                        return 6;//注意如果主灯组和次灯组都没有灯的情况
                    }
                } else {
                    // The clone of the first device becomes the all-devices target. It keeps that
                    // device's other fields, such as the brightness that adjustDeviceBrightness
                    // uses as its base, with Sn and Type set to "FF".
                    DeviceInfo firstDevice = (DeviceInfo) SdkApplication.getInstance().deviceList.get(0).clone();
                    firstDevice.setSn("FF");
                    firstDevice.setType("FF");
                    deviceInfo = firstDevice;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        }


        // Only OFF and ON also reach the two groups; BRIGHTNESS, CCT, RGB and the relative steps
        // act on deviceInfo alone.
        switch (status) {
            case OFF:
                // OFF sends through querySensor. A null type skips deviceInfo, but the groups are
                // still sent. A 100 ms pause comes before primaryGroupDevice only when deviceInfo
                // was sent, and before secondaryGroupDevice only when primaryGroupDevice was sent.
                if (deviceInfo.getType() != null) {
                    LanCommander.getInstance().querySensor(deviceInfo);
                }
                if (primaryGroupDevice != null) {
                    if (deviceInfo.getType() != null) {
                        SystemClock.sleep(100L);
                    }
                    LanCommander.getInstance().querySensor(primaryGroupDevice);
                }
                if (secondaryGroupDevice != null) {
                    if (primaryGroupDevice != null) {
                        SystemClock.sleep(100L);
                    }
                    LanCommander.getInstance().querySensor(secondaryGroupDevice);
                }
                result = 0;
                break;

            // Same targets and pauses as OFF, sent through queryStatus instead.
            case ON:
                if (deviceInfo.getType() != null) {
                    LanCommander.getInstance().queryStatus(deviceInfo);
                }
                if (primaryGroupDevice != null) {
                    if (deviceInfo.getType() != null) {
                        SystemClock.sleep(100L);
                    }
                    LanCommander.getInstance().queryStatus(primaryGroupDevice);
                }
                if (secondaryGroupDevice != null) {
                    if (primaryGroupDevice != null) {
                        SystemClock.sleep(100L);
                    }
                    LanCommander.getInstance().queryStatus(secondaryGroupDevice);
                }
                result = 0;
                break;

            case BRIGHTNESS:
                int deviceBrightness = value;
                // Clamped to 5..1000: 1200 becomes 1000, and 0 or a negative value becomes 5.
                if (deviceBrightness > 1000) {
                    deviceBrightness = 1000;
                } else if (deviceBrightness < 5) {
                    deviceBrightness = 5;
                }  //values between 0-5 we set to 5 by default
                deviceInfo.setBrightness(deviceBrightness);
                LanCommander.getInstance().sendBrightness(deviceInfo); //lan
                result = 0;
                break;

            case CCT:
                int cct = value;
                // Clamped to 3000..6400: 2700 becomes 3000 and 7000 becomes 6400.
                if (cct < 3000) {
                    cct = 3000;
                }
                if (cct > 6400) {
                    cct = 6400;
                }
                deviceInfo.setCCT(cct);
                LanCommander.getInstance().sendCct(deviceInfo);   //lan
                result = 0;
                break;

            case RGB:
                // The check is a substring search in the list text. A null type returns 7, and so
                // does "FF", so an all-devices request with a non-empty deviceList returns 7 here.
                if (deviceInfo.getType() == null || !"03,04,07,08,09,0A,0D".contains(deviceInfo.getType())) {
                    return 7;
                }

                // The RGB int is stored on the bean unchanged, and Sub is set to "40" before
                // sending.
                deviceInfo.setRGB_Value(value);
                deviceInfo.setSub("40");
                LanCommander.getInstance().sendRgb(deviceInfo);
                result = 0;
                break;
            case BRIGHTNESS_REDUCE:
            case BRIGHTNESS_ADD:
                // Relative steps use deviceInfo's own stored brightness as the base.
                result = adjustDeviceBrightness(deviceInfo, status, value);
                break;
            default:
                result = 4;
                break;
        }
        return result;
    }

    /**
     * Steps the brightness of one target. The base is deviceInfo.getBrightness(), the step is
     * value (or 200 when value is 0), and the result is clamped to 5..1000, written back into
     * deviceInfo and sent. Example: base 900 with ADD and value 0 gives 1100, clamped to 1000.
     * Base 150 with REDUCE and value 0 gives -50, clamped to 5.
     */
    private static int adjustDeviceBrightness(DeviceInfo deviceInfo, LE_Status status, int value) {
        int brightness = deviceInfo.getBrightness();
        switch (status) {
            case BRIGHTNESS_ADD:
                // 8 is returned only when the base is at least 1000 and the status is "02". With
                // any other status the step is still sent and comes out as 1000.
                if (brightness >= 1000 && deviceInfo.getStatus().equals("02")) {
                    return 8;  //当前已经是最亮
                }
                if (value == 0) {
                    brightness += 200;
                } else {
                    brightness += value;
                }
                if (brightness > 1000) {
                    brightness = 1000;
                }
                // A negative value turns ADD into a decrease, so the lower bound is still applied.
                if (brightness < 5) brightness = 5;
                break;
            case BRIGHTNESS_REDUCE:
                if (brightness <= 5 && deviceInfo.getStatus().equals("02")) {
                    return 9;   //当前已经是最暗
                }
                if (value == 0) {
                    brightness -= 200;
                } else {
                    brightness -= value;
                }
                if (brightness < 5) brightness = 5;
                // Likewise, a negative value on REDUCE can push the result above 1000.
                if (brightness > 1000) brightness = 1000;
                break;

            default:
                return 4; //Error
        }
        deviceInfo.setBrightness(brightness);
        LanCommander.getInstance().sendBrightness(deviceInfo); //lan
        return 0;
    }

    /**
     * Turns a scene on or off by its number, through DeviceController2 and the current gateway.
     * Returns 0 once the request is handed over, 4 for any other status, and 5 when no gateway is
     * selected.
     */
    public static int controlScene(SceneInfo sceneInfo, LE_Status status) {
        int ret = 0;//0ok else error.
        if (SdkApplication.getInstance().currentGateway == null) {
            return 5;  //本地未选择网关。
        }
        switch (status) {
            case OFF:
                DeviceController2.getInstance().sendAuthOff(SdkApplication.getInstance().currentGateway, sceneInfo.getNum());
                break;

            case ON:
                DeviceController2.getInstance().sendAuthOn(SdkApplication.getInstance().currentGateway, sceneInfo.getNum());
                break;
            default:
                ret = 4;
                break;

        }
        return ret;
    }


    /**
     * Another name of controlSceneLamps (the lamps of an area with a value), used by some callers.
     */
    public static int controlScene(SceneInfo sceneInfo, LE_Status status, int value) {
        return controlSceneLamps(sceneInfo, status, value);
    }

    /**
     * Acts on the lamps of a scene. The lamp target is a DeviceInfo of type "FF" whose Sn comes
     * from joinSns over the passed scene's lamp list, so lamps with serials of three or more
     * characters are left out.
     */
    public static int controlSceneLamps(SceneInfo sceneInfo, LE_Status status, int value) {

        int result = 5;
        // This preference is read before the gateway check. When it is true, ON and OFF go through
        // DeviceController2 by scene number instead of sending to the lamp list.
        boolean reality = SdkApplication.getInstance().getSharedPreferences("get_share", Context.MODE_PRIVATE).getBoolean("are_setting_icon", false);
        if (SdkApplication.getInstance().currentGateway == null) {
            return 5;
        }
        DeviceInfo controlDeviceInfo;
        switch (status) {
            case OFF:
                if (reality) {
                    DeviceController2.getInstance().sendAuthPlaceholderOff(SdkApplication.getInstance().currentGateway, sceneInfo.getNum());
                } else {
                    controlDeviceInfo = new DeviceInfo();
                    controlDeviceInfo.setSn(LegacyDeviceController.joinSns(sceneInfo.getLampList()));
                    controlDeviceInfo.setType("FF");
                    LanCommander.getInstance().querySensor(controlDeviceInfo);
                }
                result = 0;
                break;

            case ON:
                if (reality) {
                    DeviceController2.getInstance().sendAuthPlaceholderOn(SdkApplication.getInstance().currentGateway, sceneInfo.getNum());
                } else {
                    controlDeviceInfo = new DeviceInfo();
                    controlDeviceInfo.setSn(LegacyDeviceController.joinSns(sceneInfo.getLampList()));
                    controlDeviceInfo.setType("FF");
                    LanCommander.getInstance().queryStatus(controlDeviceInfo);
                }
                result = 0;
                break;

            case BRIGHTNESS_ADD:
            case BRIGHTNESS_REDUCE:
                result = adjustSceneBrightness(sceneInfo, status, value);
                break;

            case BRIGHTNESS:
                int deviceBrightness = value;
                if (deviceBrightness > 1000) {
                    deviceBrightness = 1000;
                } else if (deviceBrightness < 5) {
                    deviceBrightness = 5;
                }
                DeviceInfo brightnessDeviceInfo = new DeviceInfo();

                brightnessDeviceInfo.setSn(LegacyDeviceController.joinSns(sceneInfo.getLampList()));
                brightnessDeviceInfo.setType("FF");
                // The payload is "02", then ColorTempCodec.toHex16 of the clamped brightness, then
                // DeviceUtils.repeatX(26). It is sent raw through sendData rather than
                // sendBrightness.
                String brightnessPara = "02" + ColorTempCodec.toHex16(deviceBrightness) + DeviceUtils.repeatX(26);
                LanCommander.getInstance().sendData(brightnessDeviceInfo, brightnessPara);
                result = 0;
                break;

            case CCT:
                int sceneCct = value;
                if (sceneCct < 3000) {
                    sceneCct = 3000;
                }
                if (sceneCct > 6400) {
                    sceneCct = 6400;
                }
                DeviceInfo cctDeviceInfo = new DeviceInfo();
                cctDeviceInfo.setSn(LegacyDeviceController.joinSns(sceneInfo.getLampList()));
                cctDeviceInfo.setType("FF");
                // Unlike brightness, CCT goes through sendCct, with the clamped value set on the
                // bean.
                cctDeviceInfo.setCCT(sceneCct);
                LanCommander.getInstance().sendCct(cctDeviceInfo);
                result = 0;
                break;

            case RGB:
                // 只有场景中第一个灯支持RGB时才通过局域网下发
                SceneInfo searchSceneInfo = new SceneInfo();
                searchSceneInfo.setNum(sceneInfo.getNum());
                // indexOf relies on SceneInfo.equals. The probe has only num set, so it finds a
                // stored scene only when equals compares that number.
                int index = SdkApplication.getInstance().sceneList.indexOf(searchSceneInfo);
                searchSceneInfo = index != -1 ? SdkApplication.getInstance().sceneList.get(index) : null;
                if (searchSceneInfo == null) {
                    return 2;  //not find.
                }
                // The first two characters of the stored scene's LampNumS are taken as the first
                // lamp's serial; a null or shorter value returns 6.
                if (searchSceneInfo.getLampNumS() == null || searchSceneInfo.getLampNumS().length() < 2) {
                    return 6;  //掩码错误。
                } else {
                    String firstSN = searchSceneInfo.getLampNumS().substring(0, 2);
                    DeviceInfo connectTypeDeviceInfo = new DeviceInfo();
                    connectTypeDeviceInfo.setSn(firstSN);
                    // Same kind of probe lookup, in deviceList by Sn. A missing lamp sets 6 and
                    // falls through to the break below instead of returning.
                    int deviceinfo_index = SdkApplication.getInstance().deviceList.indexOf(connectTypeDeviceInfo);
                    if (deviceinfo_index == -1) {
                        result = 6;
                    } else {
                        connectTypeDeviceInfo = SdkApplication.getInstance().deviceList.get(deviceinfo_index);
                        // This list is narrower than controlDevice's RGB list: types 03 and 0D are
                        // rejected here with 7.
                        if (!"04,07,08,09,0A".contains(connectTypeDeviceInfo.getType())) {
                            return 7;
                        } else {

                            // The type check used the stored scene, but the target lamps come from
                            // the passed sceneInfo's lamp list.
                            DeviceInfo rgbSceneDeviceInfo = new DeviceInfo();
                            rgbSceneDeviceInfo.setSn(LegacyDeviceController.joinSns(sceneInfo.getLampList()));
                            rgbSceneDeviceInfo.setType("FF");
                            // The payload is "01", repeatX(8), "40", the six hex digits of value
                            // from toPaddedHex, then repeatX(14). For example, value 0xFF8800
                            // contributes "ff8800".
                            String rgbPara = "01" + DeviceUtils.repeatX(8) + "40" + toPaddedHex(value) + DeviceUtils.repeatX(14);
                            LanCommander.getInstance().sendData(rgbSceneDeviceInfo, rgbPara);
                            result = 0;
                            // This break leaves the switch directly; the break below serves the
                            // path that ends in 6.
                            break;
                        }
                    }
                }
                break;
          default:
                result = 4;
                break;
        }
        return result;
    }

    // 以场景第一个灯的当前亮度为基准调节整个场景的亮度
    private static int adjustSceneBrightness(SceneInfo sceneInfo, LE_Status status, int value) {
        // 6 is returned when LampNumS is null or shorter than two characters, or when its first
        // two characters match no entry in deviceList.
        int result = 6;
        if (sceneInfo.getLampNumS() != null && sceneInfo.getLampNumS().length() >= 2) {
            DeviceInfo firstLampInfo = new DeviceInfo();
            firstLampInfo.setSn(sceneInfo.getLampNumS().substring(0, 2));
            int index = SdkApplication.getInstance().deviceList.indexOf(firstLampInfo);
            if (index != -1) {
                DeviceInfo lampInfo = SdkApplication.getInstance().deviceList.get(index);
                // The base is the first lamp's stored brightness, and status "02" is checked on
                // that lamp alone; the step and clamping are the same as in
                // adjustDeviceBrightness. Example: base 950 with value 100 gives 1050, which is
                // sent as 1000.
                int brightness = lampInfo.getBrightness();
                int newBrightness;
                switch (status) {
                    case BRIGHTNESS_ADD:
                        if (brightness >= 1000 && lampInfo.getStatus().equals("02")) {
                            return 8;  //当前已经是最亮
                        }
                        if (value == 0) {
                            newBrightness = brightness + 200;
                        } else {
                            newBrightness = brightness + value;
                        }
                        if (newBrightness > 1000) {
                            newBrightness = 1000;
                        }
                        if (newBrightness < 5) {
                            newBrightness = 5;
                        }
                        break;
                    case BRIGHTNESS_REDUCE:
                        if (brightness <= 5 && lampInfo.getStatus().equals("02")) {
                            return 9;   //当前已经是最暗
                        }
                        if (value == 0) {
                            newBrightness = brightness - 200;
                        } else {
                            newBrightness = brightness - value;
                        }
                        if (newBrightness < 5) {
                            newBrightness = 5;
                        }
                        if (newBrightness > 1000) {
                            newBrightness = 1000;
                        }
                        break;
                    default:
                        return 4; //Error
                }
                // The new value is only sent; nothing is written back into lampInfo.
                DeviceInfo sceneDeviceInfo = new DeviceInfo();
                sceneDeviceInfo.setSn(LegacyDeviceController.joinSns(sceneInfo.getLampList()));
                sceneDeviceInfo.setType("FF");
                String brightnessPara = "02" + ColorTempCodec.toHex16(newBrightness) + DeviceUtils.repeatX(26);
                LanCommander.getInstance().sendData(sceneDeviceInfo, brightnessPara);
                result = 0;
            }
        }
        return result;
    }

    /**
     * Returns the low 24 bits of value as six lowercase hex digits. The hex string is left-padded
     * with zeros to eight characters and its first two are dropped. Examples: 0x00FF00 gives
     * "ff00", padded to "0000ff00", then "00ff00"; -1 gives "ffffffff" and then "ffffff".
     */
    private static String toPaddedHex(int value) {
        String hex;
        hex = Integer.toHexString(value);
        if (hex.length() < 8) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < (8 - hex.length()); i++) {
                sb.append("0");
            }
            sb.append(hex);
            hex = sb.toString();
        }
        return hex.substring(2,8);
    }


    /**
     * Joins lamp serials with commas in list order, skipping any serial of three or more
     * characters, with no separator before the first kept one. Example: "0A", "1B2", "0C" give
     * "0A,0C". An empty list, or one with only long serials, gives an empty string.
     */
    public static String joinSns(List<DeviceInfo> sceneLampList) {
        String lampId = "";
        for (int i = 0; i < sceneLampList.size(); i++) {
            if (sceneLampList.get(i).getSn().length() >= 3) continue;
            lampId = lampId.equals("") ? lampId + sceneLampList.get(i).getSn() : lampId + "," + sceneLampList.get(i).getSn();
        }
        return lampId;
    }
}
