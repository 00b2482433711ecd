/*
 * Drives an infrared air-conditioner remote from parsed voice commands. `bind` stores the remote
 * entry and the device controller, then `syncStatus` rebuilds an `AirEvent` from the remote's key
 * codes and the state saved as JSON on the entry. `handleKey` checks that the device is online and
 * powers the unit on if needed. It then either replays a learned key or hands a numeric action to
 * `onClick`. `onClick` builds a new `Air` status, installs it on `airEvent` and asks it for the
 * key code of one category. The code is sent through `deviceController`, then the listener is
 * notified and the state is written back to the database. `bind` must run before either handler,
 * because both read `remoteEntry` and `airEvent`.
 */
package com.zalsatec.sdk.lskj.control;

import android.content.Context;
import android.os.SystemClock;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvito.lskj_base.ui.StatusMessages;
import com.calvirio.sdk.model.Air;
import com.calvirio.sdk.model.AirConCatogery;
import com.calvirio.sdk.model.AirEvent;
import com.calvirio.sdk.model.AirStatus;
import com.calvirio.sdk.model.AirV1Command;
import com.calvirio.sdk.model.AirV3Command;
import com.calvirio.sdk.model.KeyCode;
import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.DeviceController;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.bean.AcState;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.YkUtils;
import com.zalsatec.sdk.lskj.voice.CommandParser.ParsedCommand;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import text.charmap.TextConverter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AirControl extends ControlBase {

    protected static final String TAG = AirControl.class.getSimpleName();
    /**
     * Sends codes to the hardware; while it is null, `handleKey` skips the online check.
     */
    private DeviceController deviceController;
    /**
     * Set by `bind`; supplies the saved air state, learned keys, display name and the database id
     * used by `saveState`.
     */
    public MyRemoteControlEntry remoteEntry;
    private Map<String, Integer> speedMap = new HashMap<>();
    private Map<String, Integer> modeMap = new HashMap<>();
    /**
     * Key codes of the bound remote, filled by `syncStatus` and handed to `createAirEvent`.
     */
    private HashMap<String,KeyCode> keyCodes = new HashMap<>();
    /**
     * Starts at 3 and is overwritten from the remote in `syncStatus`. Version 3 also carries speed
     * and the two wind fields; any other value uses `AirV1Command` and leaves those fields out.
     */
    private int airVersion = 3;
    /**
     * Stays null until `syncStatus` builds it; `onClick` does nothing while it is empty.
     */
    public AirEvent airEvent = null;

    /**
     * Created lazily by `getInstance`; the constructor is public, so separate instances can also
     * exist.
     */
    private static AirControl instance;

    public AirControl() {
        // Parsed "speed" slot values map to the index before the wanted speed (low 1, middle 2,
        // high 3), since the next Speed step is what gets sent. Several spellings share one index.
        speedMap.put("difeng",0);
        speedMap.put("disu",0);
        speedMap.put("zhongfeng",1);
        speedMap.put("zhongsu",1);
        speedMap.put("zongshu",1);
        speedMap.put("gaofeng",2);
        speedMap.put("gaosu",2);

        // Mode slot values map to the index given to `setCurrMode` in `onClick` case 7 just before
        // the Mode code is looked up. A spelling missing from the map yields null from `get`.
        modeMap.put("zhileng",-1);
        modeMap.put("zhire",0);
        modeMap.put("zidong",1);
        modeMap.put("chushi",2);
        modeMap.put("tongfeng",3);

    }

    /**
     * Returns null for an empty key map, so `syncStatus` stops without installing a status.
     * Version 3 builds `AirV3Command`; any other version builds `AirV1Command`.
     */
    private AirEvent createAirEvent(HashMap<String, KeyCode> indexs){
        AirEvent airEvent = null;
        if (!Utility.isEmpty(indexs)){
            if(airVersion == 3){
                airEvent = new AirV3Command(indexs);
            }else {
                airEvent = new AirV1Command(indexs);
            }
        }
        return airEvent;
    }

    /**
     * 生成要存储的空调状态bean
     * @param air
     */
    private AcState toStateBean(AirStatus air){
        // Copies only the index of each field. When the version is not 3, speed and wind stay at
        // whatever default the new `AcState` has.
        AcState acState = new AcState();
        acState.setPower(air.getPower().getIndex());
        acState.setTemp(air.getTemp().getIndex());
        acState.setMode(air.getMode().getIndex());
        if (airVersion == 3){
            acState.setSpeed(air.getSpeed().getIndex());
            acState.setWindUp(air.getWindUp().getIndex());
            acState.setWindLeft(air.getWindLeft().getIndex());
        }
        return acState;
    }


    public static AirControl getInstance() {
        if (instance == null) {
            instance = new AirControl();
        }
        return instance;
    }
    /**
     * Leaves `airEvent` untouched when the remote control is empty, so a status from an earlier
     * binding can survive. When the key map is empty, `airEvent` is set to null.
     */
    private void syncStatus() {
        if (!Utility.isEmpty(YkUtils.getRemoteControl(remoteEntry))){
            airVersion = YkUtils.getRemoteControl(remoteEntry).getVersion();
            keyCodes = YkUtils.getRemoteControl(remoteEntry).getRcCommand();
            airEvent = createAirEvent(keyCodes);
            if (airEvent == null) return;
        }else{
            return;
        }
        Air air = new Air(null,YkUtils.getRemoteControl(remoteEntry));
        // 读取数据库中存放的空调数据
        String airState = remoteEntry.getAirState();
        // Gson returns null for a null JSON string, so an entry with no saved state falls into the
        // default branch below.
        AcState stateBean = new Gson().fromJson(airState,AcState.class);

        if (stateBean != null){
            // 电源
            air.setAirSwitch(stateBean.getPower());
            air.setTemp(stateBean.getTemp());
            air.setCurrMode(stateBean.getMode());
            // 如果是v3
            if (airVersion == 3){
                air.setWindl(stateBean.getWindLeft());
                air.setWindu(stateBean.getWindUp());
                air.setSpeed(stateBean.getSpeed());
            }
        }else {
            // Default temperature index 8. With the offset of 17 used in `onClick` case 3, this
            // corresponds to 25 degrees.
            air.setTemp(8);
            air.setWindl(0);
            air.setWindu(0);
        }
        airEvent.setCurrStatus(air);
    }

    /**
     * Reloads the row by id instead of writing `remoteEntry` itself, and replaces only its
     * air-state JSON. A null bean is ignored.
     */
    public void saveState(AcState stateBean){
        if (stateBean != null){
            MyRemoteControlEntry load = DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().load(remoteEntry.getId());
            load.setAirState(new Gson().toJson(stateBean));
            DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().insertOrReplace(load);
        }
    }


    /**
     * Must run before `handleKey` or `onClick`; it resynchronises `airEvent` right away.
     */
    public void bind(MyRemoteControlEntry remoteEntry, DeviceController deviceController) {
        this.remoteEntry = remoteEntry;
        this.deviceController = deviceController;
        syncStatus();
    }


    /**
     * `action` is either "air_study" or a decimal action number from `onClick`'s list. Any other
     * string reaches `Integer.valueOf` and throws `NumberFormatException`.
     */
    public void handleKey(String action,ParsedCommand command) {
        if (deviceController != null) {
            // Looks up the live device by MAC address; an unknown device makes the whole command
            // return silently.
            GizWifiDevice gizWifiDevice = DeviceManager.getInstance((Context) null)
                    .deviceMap.get(deviceController.getDevice().getMacAddress());
            if (gizWifiDevice == null)return;
            switch (gizWifiDevice.getNetStatus()){
                case GizDeviceOffline:
                    return;
            }
        }


        // 空调关着时，除开关机命令外先自行打开
        if (!Utility.isEmpty(airEvent) && airEvent.isOff() && action.equals("2") == false && action.equals("1") == false){
            KeyCode next = airEvent.getNextValueByCatogery(AirConCatogery.Power);
            if (!Utility.isEmpty(next)){
                deviceController.sendCMD(next.getSrcCode());
                SystemClock.sleep(20);
            }

        }

        // 处理学习过的空调按键
        if (action.equals("air_study")) {
            // The spoken slot arrives as toneless pinyin, so each stored key name is converted the
            // same way before comparing. The first match wins.
            String study1 = command.getSlots().get("air_study");
            String studyKey = remoteEntry.getStudyKey();
            if (studyKey != null && studyKey.length()>0){
                Type type = new TypeToken<LinkedHashMap<String, String>>() {
                }.getType();
                LinkedHashMap<String, String> hashMap = new Gson().fromJson(studyKey, type);
                Set<Map.Entry<String, String>> entries = hashMap.entrySet();
                Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                String key = null,value = null;
                // When nothing matches, `value` stays null while `key` holds the last key visited.
                // The code below then returns without sending anything.
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    key = next.getKey();
                    if (study1.equals(TextConverter.convert(key,"", PinyinFormat.WITHOUT_TONE))){
                        value = next.getValue();
                        break;
                    }
                }
                // A learned value is either an `AcState` JSON or a raw code. Text Gson cannot
                // parse as `AcState` lands in the catch block and is sent as a raw code.
                AcState acStateBean = null;
                try {
                    acStateBean = new Gson().fromJson(value, AcState.class);
                    if (acStateBean == null){
                        if (value != null) {
                            deviceController.sendCMD(value);
                            StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]"+remoteEntry.getName() + key);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (value != null) {
                        deviceController.sendCMD(value);
                        StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]"+remoteEntry.getName() + key);
                    }
                    return;
                }

                // 按学习到的状态重建空调状态并发送
                Air air = new Air(null,remoteEntry.getRemoteControl());
                air.setAirSwitch(acStateBean.getPower());
                // The learned state holds degrees, converted to an index the same way as case 3:
                // 26 becomes 9.
                air.setTemp(acStateBean.getTemp()-17);
                air.setCurrMode(acStateBean.getMode());

                if (airVersion == 3){
                    air.setWindl(acStateBean.getWindLeft());
                    air.setWindu(acStateBean.getWindUp());
                    air.setSpeed(acStateBean.getSpeed());
                }
                airEvent.setCurrStatus(air);

                // The Temp code is looked up from the rebuilt status. Notify and save run only
                // when a code is found.
                KeyCode next = airEvent.getNextValueByCatogery(AirConCatogery.Temp);
                if (!Utility.isEmpty(next)){
                    deviceController.sendCMD(next.getSrcCode());
                    notifyListener(airEvent.getCurrStatus());
                    saveState(toStateBean(airEvent.getCurrStatus()));
                }

            }
        }else {
            // 如果是关闭全部风向,这里单独处理一下
            if (action.equals("2")){
                String closeEnd = command.getSlots().get("close_end");
                if (closeEnd != null && closeEnd.contains("shangxiasaofeng")){
                    action = "9";
                    command.getSlots().put("orientation","shangxiasaofeng");
                }else if(closeEnd != null && closeEnd.contains("zuoyousaofeng")){
                    action = "9";
                    command.getSlots().put("orientation","zuoyousaofeng");
                }
            }

            // 其他的去标准空调处理逻辑处理
            onClick(Integer.valueOf(action),command);
        }

    }

    /**
     * @param action 1开机 2关机 3设置温度 4温度加 5温度减 6风速 7模式 8/9扫风 10切换风速
     * @param command 携带参数的命令
     */
    public void onClick(int action,ParsedCommand command) {
        // Each case installs a new status on `airEvent` and then asks for one category's code. An
        // action outside 1–10, or a case that finds no code, leaves `commend` null, so nothing is
        // sent or saved.
        if (Utility.isEmpty(airEvent))return;

        KeyCode commend = null;

        // Each case starts from a fresh Air, so any field a case does not copy from the current
        // status takes the fresh Air's value.
        Air air = new Air(null,YkUtils.getRemoteControl(remoteEntry));

        switch (action) {
            case 1:
                // Switch index 0 is used for on and 1 for off (case 2).
                air.setAirSwitch(0);
                air.setCurrMode(airEvent.getCurrStatus().getMode().getIndex());
                air.setTemp(airEvent.getCurrStatus().getTemp().getIndex());
                if(airVersion == 3){
                    air.setWindl(airEvent.getCurrStatus().getWindLeft().getIndex());
                    air.setWindu(airEvent.getCurrStatus().getWindUp().getIndex());
                    air.setSpeed(airEvent.getCurrStatus().getSpeed().getIndex());
                }
                airEvent.setCurrStatus(air);
                commend = airEvent.getNextValueByCatogery(AirConCatogery.Power);
                StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]"+remoteEntry.getName()+ "已打开");
                break;
            case 2:
                air.setAirSwitch(1);
                air.setCurrMode(airEvent.getCurrStatus().getMode().getIndex());
                air.setTemp(airEvent.getCurrStatus().getTemp().getIndex());
                if(airVersion == 3){
                    air.setWindl(airEvent.getCurrStatus().getWindLeft().getIndex());
                    air.setWindu(airEvent.getCurrStatus().getWindUp().getIndex());
                    air.setSpeed(airEvent.getCurrStatus().getSpeed().getIndex());
                }
                airEvent.setCurrStatus(air);
                commend = airEvent.getNextValueByCatogery(AirConCatogery.Power);
                StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]" + remoteEntry.getName() + "已关闭");
                break;
            case 3:
                // The "num" slot is in degrees and becomes an index by subtracting 17, so "26"
                // becomes 9. A null or non-numeric slot makes `Integer.valueOf` throw.
                String temp = command.getSlots().get("num");
                air.setTemp(Integer.valueOf(temp) - 17);
                // 设置温度发送指令不变
                air.setAirSwitch(airEvent.getCurrStatus().getPower().getIndex());
                if(airVersion == 3){
                    air.setWindl(airEvent.getCurrStatus().getWindLeft().getIndex());
                    air.setWindu(airEvent.getCurrStatus().getWindUp().getIndex());
                    air.setSpeed(airEvent.getCurrStatus().getSpeed().getIndex());
                }
                airEvent.setCurrStatus(air);
                // The new status is installed even when the current mode has no temperature. In
                // that case no code is sent and nothing is saved.
                if (airEvent.modeHasTemp()){
                    commend = airEvent.getNextValueByCatogery(AirConCatogery.Temp);
                }
                StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]" + remoteEntry.getName() + "已调到" + temp + "度");
                break;
            case 4:
                // 温度加
                if (airEvent.modeHasTemp()) {
                    air.setTemp(airEvent.getCurrStatus().getTemp().getIndex());
                    air.setAirSwitch(airEvent.getCurrStatus().getPower().getIndex());
                    if(airVersion == 3){
                        air.setWindl(airEvent.getCurrStatus().getWindLeft().getIndex());
                        air.setWindu(airEvent.getCurrStatus().getWindUp().getIndex());
                        air.setSpeed(airEvent.getCurrStatus().getSpeed().getIndex());
                    }
                    airEvent.setCurrStatus(air);
                    // Up uses the next Temp value, while case 5 steps the other way with
                    // `getForwardValueByCatogery`.
                    commend = airEvent.getNextValueByCatogery(AirConCatogery.Temp);
                    StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]" + remoteEntry.getName() + "温度已增加");
                }
                break;
            case 5:
                // 温度减
                if (airEvent.modeHasTemp()) {
                    air.setTemp(airEvent.getCurrStatus().getTemp().getIndex());
                    air.setAirSwitch(airEvent.getCurrStatus().getPower().getIndex());
                    if(airVersion == 3){
                        air.setWindl(airEvent.getCurrStatus().getWindLeft().getIndex());
                        air.setWindu(airEvent.getCurrStatus().getWindUp().getIndex());
                        air.setSpeed(airEvent.getCurrStatus().getSpeed().getIndex());
                    }
                    airEvent.setCurrStatus(air);
                    commend = airEvent.getForwardValueByCatogery(AirConCatogery.Temp);
                    StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]"+ remoteEntry.getName() + "温度已降低");
                }
                break;
            case 6:
                // 风速
                if (airVersion == 3) {
                    // Resolves through `speedMap`, whose indexes sit one before the wanted speed.
                    air.setSpeed(speedMap.get(command.getSlots().get("speed")));
                    air.setAirSwitch(airEvent.getCurrStatus().getPower().getIndex());
                    air.setWindl(airEvent.getCurrStatus().getWindLeft().getIndex());
                    air.setWindu(airEvent.getCurrStatus().getWindUp().getIndex());
                    air.setTemp(airEvent.getCurrStatus().getTemp().getIndex());
                    airEvent.setCurrStatus(air);
                    commend = airEvent.getNextValueByCatogery(AirConCatogery.Speed);
                    StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]" + remoteEntry.getName() + "风速已改变");
                } else {
                    return;
                }
                break;
            case 7:
                // 模式
                air.setCurrMode(modeMap.get(command.getSlots().get("mode")));
                air.setAirSwitch(airEvent.getCurrStatus().getPower().getIndex());
                if(airVersion == 3){
                    air.setWindl(airEvent.getCurrStatus().getWindLeft().getIndex());
                    air.setWindu(airEvent.getCurrStatus().getWindUp().getIndex());
                    air.setSpeed(airEvent.getCurrStatus().getSpeed().getIndex());
                }
                airEvent.setCurrStatus(air);
                commend = airEvent.getNextValueByCatogery(AirConCatogery.Mode);
                StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]" + remoteEntry.getName() + "模式已开启");
                break;
            case 8:
            case 9:
                // 扫风
                if (airVersion == 3) {
                    String orientation = command.getSlots().get("orientation");
                    air.setAirSwitch(airEvent.getCurrStatus().getPower().getIndex());
                    air.setTemp(airEvent.getCurrStatus().getTemp().getIndex());
                    air.setSpeed(airEvent.getCurrStatus().getSpeed().getIndex());
                    // "zuoyousaofeng" targets the left-right wind; any other orientation,
                    // including a missing slot, targets the up-down wind. Action 9 writes 1 and
                    // action 8 writes 0 before the code is looked up.
                    if ("zuoyousaofeng".equals(orientation)) {
                        air.setWindu(airEvent.getCurrStatus().getWindUp().getIndex());
                        if (action == 9){
                            air.setWindl(1);
                            airEvent.setCurrStatus(air);
                        }else {
                            air.setWindl(0);
                            airEvent.setCurrStatus(air);
                        }
                        commend = airEvent.getNextValueByCatogery(AirConCatogery.WindLeft);
                    } else {
                        air.setWindl(airEvent.getCurrStatus().getWindLeft().getIndex());
                        if (action == 9){
                            air.setWindu(1);
                            airEvent.setCurrStatus(air);
                        }else {
                            air.setWindu(0);
                            airEvent.setCurrStatus(air);
                        }
                        commend = airEvent.getNextValueByCatogery(AirConCatogery.WindUp);
                        StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]" + remoteEntry.getName());
                    }
                } else {
                    return;
                }
                break;
            case 10:
                // 切换风速
                commend = airEvent.getNextValueByCatogery(AirConCatogery.Speed);
                StatusMessages.message = ("["+ SdkApplication.getInstance().getString(AppResources.StringResources.yk_little_apple)+"]" + remoteEntry.getName());
                break;
        }
        // Send, notify and persist happen together and only when a code was found, so the saved
        // state always follows a sent code.
        if (!Utility.isEmpty(commend)){
            deviceController.sendCMD(commend.getSrcCode());
            notifyListener(airEvent.getCurrStatus());
            saveState(toStateBean(airEvent.getCurrStatus()));
        }
    }
}
