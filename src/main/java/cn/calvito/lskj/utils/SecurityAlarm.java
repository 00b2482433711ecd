/*
 * Turns a reported sensor state into a security alarm record. It matches the device's type and
 * status against a table of five sensor kinds, builds a SecurityRecordBean with gateway id, area
 * name and message text, and then acts on the device mode. Mode "02" stores the record and may
 * raise the alarm, while any other mode removes the device's DeviceRegistry entry. That entry,
 * built from gateway address, device sn and type, stops a mode "02" report from being recorded
 * again until some other mode removes it. The sensor table is built on the first handle call.
 */
package cn.calvito.lskj.utils;

import cn.calvito.le_android_sdk.command.DeviceRegistry;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import com.calvito.lskj_base.ui.DeviceNameUtils;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.SecurityRecordBean;
import cn.calvito.voice.utils.VoiceSpeaker;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueData;
import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

//安全警报
public class SecurityAlarm {
    /**
     * Set to true whenever an alarm is posted. This class never sets it back to false.
     */
    public static boolean alarmActive = false;
    private static List<SecurityItem> sensorItems;

    /**
     * Every entry has type "C0" and its own status code, display name, preference key for its own
     * on/off switch, and push text. The strings come from resources, so the table is built only
     * once handle runs.
     */
    private static void initSensorItems() {
        sensorItems = new ArrayList<>();
        sensorItems.add(new SecurityItem("C0", "01", SdkApplication.getInstance().getString(R.string.door_magnetic_sensor)
                , "switch_door", SdkApplication.getInstance().getString(R.string.safe_door_push_1)));
        sensorItems.add(new SecurityItem("C0", "02", SdkApplication.getInstance().getString(R.string.infrared_sensor)
                , "switch_infrared", SdkApplication.getInstance().getString(R.string.safe_infrared_push_1)));
        sensorItems.add(new SecurityItem("C0", "04", SdkApplication.getInstance().getString(R.string.water_immersion_sensor)
                , "switch_water", SdkApplication.getInstance().getString(R.string.safe_water_push_1)));
        sensorItems.add(new SecurityItem("C0", "05", SdkApplication.getInstance().getString(R.string.smoke_sensor)
                , "switch_smoke", SdkApplication.getInstance().getString(R.string.safe_smoke_push)));
        sensorItems.add(new SecurityItem("C0", "06", SdkApplication.getInstance().getString(R.string.gas_sensor)
                , "switch_gas", SdkApplication.getInstance().getString(R.string.safe_gas_push)));
    }


    public static void handle(DeviceInfo deviceInfo) {
        // While MyApplication.ignoreSecurityEvents is set, reports are dropped before anything is
        // built.
        if (MyApplication.ignoreSecurityEvents) {
            return;
        }
        if (sensorItems == null) {
            initSensorItems();
        }
        //安全的总开关是否开启
        boolean switchTotal = PreferenceHelper.getInstance().getBoolean("switch_total");
        // Reports from devices whose online value is 0 produce nothing.
        if (deviceInfo.getOnLine() != 0) {
            String id = MyApplication.getInstance().currentGateway.getId();
            SecurityRecordBean securityRecordBean = new SecurityRecordBean();
            //设置网关id
            securityRecordBean.setGatewayId(id.substring(id.length() - 8));
            securityRecordBean.setSn(deviceInfo.getSn());
            securityRecordBean.setType(deviceInfo.getType());
            securityRecordBean.setSubType(deviceInfo.getStatus());
            securityRecordBean.setAreaName("");
            //查找设备所在的区域名称
            for (SceneInfo sceneInfo : MyApplication.getInstance().sceneList) {
                if (sceneInfo.getLampList() != null && sceneInfo.getLampList().contains(deviceInfo)) {
                    securityRecordBean.setAreaName(sceneInfo.getName());
                }
            }
            securityRecordBean.setAlarmDate(System.currentTimeMillis());
            //获取模式
            String mode = deviceInfo.getMode();
            securityRecordBean.setMessageType(DeviceNameUtils.getDeviceDisplayName(MyApplication.getInstance(), deviceInfo));
            //标记
            boolean repeat = false;
            SecurityItem securityItem = null;
            for (SecurityItem item : sensorItems) {
                // Only the first table row whose type and status both match is used. The message
                // becomes the display name, then "[name] " unless the name is already in it, then
                // the push text.
                if (item.type.equals(deviceInfo.getType()) && item.status.equals(deviceInfo.getStatus())) {
                    securityItem = item;
                    if (!securityRecordBean.getMessageType().contains(item.name)) {
                        securityRecordBean.setMessageType(securityRecordBean.getMessageType() + "[" + item.name + "] ");
                    }
                    securityRecordBean.setMessageType(securityRecordBean.getMessageType() + item.pushMessage);
                    // repeat marks a matched sensor. A device matching no row ends the method with
                    // nothing saved and the registry untouched.
                    repeat = true;
                    break;
                }
            }
            if (repeat) {
                if (!"".equals(securityRecordBean.getAreaName())) {
                    // With a known area the text becomes area + "的 " + message, and with an empty
                    // area it is left as is.
                    securityRecordBean.setMessageType(securityRecordBean.getAreaName() + "的 " + securityRecordBean.getMessageType());
                }
                // The registry address is the gateway id after its first 8 characters, unlike the
                // record's gateway id, which keeps the last 8. For "ABCD12345678" the address is
                // "5678".
                String address = SdkApplication.instance.currentGateway.getId().substring(8);
                DeviceRegistry.Entry entry = new DeviceRegistry.Entry();
                entry.setAddress(address);
                entry.setName(deviceInfo.getSn());
                entry.setToken(deviceInfo.getType());
                // Only mode "02" can save a record. Modes "01", "04", "08", "10" and any other
                // value remove the registry entry. The final else removes it too and then reaches
                // the end of the method.
                if ("01".equals(mode)) {
                    //开启重复报警
                    DeviceRegistry.getInstance().remove(entry);
                    return;
                } else if ("02".equals(mode)) {
                    //关闭重复报警
                    securityRecordBean.setMessageType(securityRecordBean.getMessageType());
                    // An existing entry means this sensor was already recorded since its entry was
                    // last removed, so the report is ignored.
                    if (DeviceRegistry.getInstance().contains(entry)) {
                        return;
                    } else//用于防重 一次请求一次上报
                    {
                        // Statuses "05" and "06", the smoke and gas rows, are never put in the
                        // registry, so each of their mode "02" reports is recorded again. When the
                        // 32-character control string has something other than "01" at characters
                        // 18–19, a LAN command built from the status, repeatX(16), "01" and
                        // repeatX(12) is sent.
                        if (deviceInfo.getStatus().equals("05") || deviceInfo.getStatus().equals("06")) {
                            if (deviceInfo.getControlStr32() != null && deviceInfo.getControlStr32().length() == 32) {
                                if (!deviceInfo.getControlStr32().substring(18, 20).equals("01")) {
                                    LanCommander.getInstance().sendData(deviceInfo, deviceInfo.getStatus() + DeviceUtils.repeatX(16) + "01" + DeviceUtils.repeatX(12));
                                }

                            }
                        } else {
                            DeviceRegistry.getInstance().put(entry);
                        }
                        // The record is stored whether or not any switch is on. insertOrReplace
                        // overwrites a row with the same key.
                        MyApplication.getAppInstance().getDaoSession().getSecurityRecordBeanDao().insertOrReplace(securityRecordBean);
                        // The alarm fires only if both the master "switch_total" switch and this
                        // sensor's own switch are on. securityItem is non-null here because repeat
                        // is set only alongside it.
                        if (switchTotal && securityItem.isSwitchOn()) {
                            alarmActive = true;
                            EventBus.getInstance().post(new KeyValueData("security_door",securityRecordBean));
                            if (PreferenceHelper.getInstance().getBoolean("security_voice")) {
                                // With "security_voice" on, the message text is spoken three
                                // times, separated by spaces.
                                VoiceSpeaker.getInstance().speak(securityRecordBean.getMessageType() + " "
                                        + securityRecordBean.getMessageType() + " " + securityRecordBean.getMessageType());
                            }
                        }
                        return;
                    }

                } else if ("04".equals(mode)) {
                    DeviceRegistry.getInstance().remove(entry);
                    return;
                } else if ("08".equals(mode)) {
                    DeviceRegistry.getInstance().remove(entry);
                    return;
                } else if ("10".equals(mode)) {
                    DeviceRegistry.getInstance().remove(entry);
                    return;
                } else {
                    DeviceRegistry.getInstance().remove(entry);
                }
            }
        }
    }

    /**
     * One row of the sensor table. isSwitchOn reads its preference on each call, so a switch
     * change takes effect on the next report.
     */
    static class SecurityItem {
        String type;
        String status;
        String name;
        String switchKey;
        String pushMessage;

        public SecurityItem(String type, String status, String name, String switchKey, String pushMessage) {
            this.type = type;
            this.status = status;
            this.name = name;
            this.switchKey = switchKey;
            this.pushMessage = pushMessage;
        }

        public boolean isSwitchOn() {
            return PreferenceHelper.getInstance().getBoolean(switchKey);
        }
    }
}
