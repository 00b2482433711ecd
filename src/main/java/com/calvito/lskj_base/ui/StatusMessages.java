/*
 * Turns device, scene and area state changes into short Chinese status texts and stores the latest
 * one in the shared static message field, which every setter overwrites. Each setter builds a
 * bracketed type label plus a name, with device names passed through NameUtils.stripLeadingDigit,
 * then appends an action phrase. Lights, scenes and areas share getStatus for that phrase, while
 * switches, curtains, fans and sockets pick it from a type string.
 */
package com.calvito.lskj_base.ui;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.le_android_sdk.old.LE_Status;
import cn.calvito.le_android_sdk.util.NameUtils;
import cn.calvito.le_android_sdk.command.Translator;

import java.util.Map;

public class StatusMessages {
    public static String message="";
    /**
     * Returns the phrase for the status; statuses not handled here return the message argument
     * unchanged, which every caller shown passes as empty.
     */
    private static String getStatus(int brightness, LE_Status status,int value, String message){
        switch (status){
            case BRIGHTNESS:
                String s="";
                // value is in tenths of a percent: above 1000 gives 100, 5 or less gives 0.5, and
                // anything else uses integer division, so 475 gives 47 and 1000 gives 100.
                if(value>1000) {
                    s = "100";
                }else if(value<=5){
                    s = "0.5";
                }else{
                    s = (value/10)+"";
                }
                message = "的亮度已设置为 "+s+"%";
                break;
            case ON:
                message = "已打开";
                break;
            case OFF:
                message = "已关闭";
                break;
            case BRIGHTNESS_ADD:
                message = "亮度已增加";
                break;
            case BRIGHTNESS_REDUCE:
                message = "亮度已降低";
                break;
            case RGB:
                message = "的颜色已调整";
                break;
            case CCT:
                // 4700 is the neutral point: exactly 4700 means neutral light, lower means warm
                // and higher means cold.
                String message1 = value == 4700 ? "中性光" : (value < 4700 ? "暖光" : "冷光");
                message = "的色温已改为"+message1;
                break;
        }
        return message;
    }
    public static void setLightMessage(DeviceInfo device, LE_Status status, int value){
        String typeName="";
        // Serial FF in any letter case means all lamps, and a serial containing a comma means
        // several lamps of the named kind.
        if(device.getSn().toUpperCase().equals("FF")){
            typeName = "[设备]所有灯";
        }else if(device.getSn().contains(",")){
            typeName = "[设备]多盏"+ NameUtils.stripLeadingDigit(device.getName());
        }else {
            typeName = "[设备]" +NameUtils.stripLeadingDigit(device.getName());
        }
        message =typeName+ getStatus(device.getBrightness(), status, value, "");
    }

    public static void setSwitchMessage(DeviceInfo device,String type){
        String typeName = "";
        typeName = "[开关]"+NameUtils.stripLeadingDigit(device.getName());
        // Any other type string leaves only the label, with no action phrase.
        if(type.equals("switch_close")){
            typeName = typeName+"已关闭";
        }else if(type.equals("switch_open")){
            typeName = typeName+"已打开";
        }
        message = typeName;
    }
    public static void setCurtainMessage(DeviceInfo device,String type,int progress){
        String typeName = "";
        typeName = "[窗帘]"+ NameUtils.stripLeadingDigit(device.getName());
        if(type.equals("curtain_open")){
            typeName = typeName+"已打开";
        }else if(type.equals("curtain_close")){
            typeName = typeName+"已关闭";
        }else if(type.equals("curtain_value")){
            // progress is divided by ten with integer division, so 555 shows as 55%.
            typeName = typeName+"已设置"+progress/10+"%";
        }
        message = typeName;
    }

    /**
     * 设置风扇状态信息
     */
    public static void setFanMessage(DeviceInfo device,String type,Map<String,String> map){
        String typeName = "";
        typeName = "[风扇]"+ NameUtils.stripLeadingDigit(device.getName());
        if(type.equals("fan_open")){
            // For open and close the any entry must be present; if it contains the translated word
            // for lamp, the light is meant, otherwise the fan.
            if(map.get("any").contains(Translator.translate("灯"))){
                typeName = typeName+"已打开灯光";
            }else{
                typeName = typeName+"已打开风扇";
            }

        }else if(type.equals("fan_close")){
            if(map.get("any").contains(Translator.translate("灯"))){
                typeName = typeName+"已关闭灯光";
            }else{
                typeName = typeName+"已关闭风扇";
            }
        } else if(type.equals("fan_all_open")){//打开全部
            typeName = typeName+"已打开灯光和风扇";
        }else if(type.equals("fan_all_close")){
            typeName = typeName+"已关闭灯光和风扇";
        }else if(type.equals("fan_speed")){
            // A fan_speed value that matches none of the three translated levels leaves only the
            // label.
            if(map.get("fan_speed").equals(Translator.translate("低"))){
                typeName = typeName+"的风速已调节为低速";
            }else if(map.get("fan_speed").equals(Translator.translate("中"))){
                typeName = typeName+"的风速已调节为中速";
            }else if(map.get("fan_speed").equals(Translator.translate("高"))){
                typeName = typeName+"的风速已调节为高速";
            }
        }else if(type.equals("fan_cct")){
            typeName = typeName+"已切换色温";
        }else if(type.equals("fan_turnover")){
            if(map.get("fan_turnover").equals(Translator.translate("反"))){
                typeName = typeName+"已切换为反转";
            }else if(map.get("fan_turnover").equals(Translator.translate("正"))){
                typeName = typeName+"已切换为正转";
            }
        }
        message = typeName;
    }
    public static void setSceneMessage(SceneInfo scene,LE_Status status){
        // Calls getStatus with value zero, so a brightness status reads 0.5%.
        message = "[情景]"+scene.getName()+getStatus(0,status,0,"");
    }
    public static void setAreaMessage(SceneInfo scene,LE_Status status, int value){
        String typeName = "[区域]"+scene.getName();
        DeviceInfo deviceInfo = new DeviceInfo();
        // The area is looked up by the first two characters of its lamp number string, matched
        // against the device list through DeviceInfo equality; that string needs at least two
        // characters.
        deviceInfo.setSn(scene.getLampNumS().substring(0, 2));
        int deviceIndex = SdkApplication.getInstance().deviceList.indexOf(deviceInfo);
        // If no device matches, message keeps its previous text.
        if (deviceIndex != -1)
            message = typeName + getStatus(SdkApplication.getInstance().deviceList.get(deviceIndex).getBrightness(), status, value, "");
    }
    public static void setSocketMessage(DeviceInfo device,String type){
        String typeName = "[面板]"+NameUtils.stripLeadingDigit(device.getName());
        if(type.equals("socket_open")){
            typeName = typeName+"已打开";
        }else if(type.equals("socket_close")){
            typeName = typeName+"已关闭";
        }
        message = typeName;
    }
}
