/*
 * Static helpers and shared static state for the remote-control features. initDeviceTypes fills a
 * table that getDeviceType reads to map a type number to an icon resource. getRemoteControl parses
 * an entry's stored JSON only when the entry has no cached RemoteControl yet. stripPunctuation
 * removes punctuation and records in hasSpecialChars whether anything was removed, so that flag
 * reflects only the most recent call. The remaining helpers build the preset air-conditioner modes
 * and a minute-second stamp.
 */
package com.zalsatec.sdk.lskj.service;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.calvirio.sdk.api.JsonParser;
import com.calvirio.sdk.model.RemoteControl;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.bean.AcState;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YkUtils {
    
    public static boolean enabled = true;
    public static int lastIndex = -1;
    public static boolean hasSpecialChars = false;
    public static List<Integer> deviceTypes = new ArrayList<>();

    
    /**
     * The argument is used as an index into deviceTypes. A number at or past the end maps to
     * yk_box, so 20 gives yk_box with the 16-entry table, and every number does before
     * initDeviceTypes has run.
     */
    public static int getDeviceType(int giz_productkey) {
        int drawableId = 0;
        if (giz_productkey >= deviceTypes.size()) {
            drawableId = AppResources.DrawableResources.yk_box;
        } else {
            drawableId = deviceTypes.get(giz_productkey);
        }
        return drawableId;

    }

    public static RemoteControl getRemoteControl(MyRemoteControlEntry entry) {
        // A parsed result is stored on the entry and reused. If parsing throws, the error is
        // printed, null is returned and nothing is cached, so the next call tries again.
        RemoteControl remoteControl = entry.getRemoteControl();
        if (remoteControl == null) {
            try {
                remoteControl = (RemoteControl) new JsonParser().parseObjecta(entry.getRemoteDetailsEntry().getJson(), RemoteControl.class);
                entry.setRemoteControl(remoteControl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return remoteControl;
    }

    /**
     * 去掉标点符号, 包括中文
     */
    public static String stripPunctuation(String text) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        // find is called before replaceAll so the flag records whether any punctuation was
        // present. "Hi, TV!" returns "Hi TV" and sets the flag to true.
        hasSpecialChars = m.find();
        return m.replaceAll("").trim();
    }

    /**
     * 按设备类型序号排列的图标
     */
    public static void initDeviceTypes() {
        // Clearing first keeps repeated calls, one per service onCreate, from appending a second
        // copy. The list position is the type number, and positions 0, 4, 9, 10, 11 and 14 fall
        // back to yk_box.
        deviceTypes.clear();
        deviceTypes.add(AppResources.DrawableResources.yk_box);
        deviceTypes.add(AppResources.DrawableResources.yk_stb);         // 1, 机顶盒
        deviceTypes.add(AppResources.DrawableResources.yk_tv);           // 2, 电视
        deviceTypes.add(AppResources.DrawableResources.yk_dvd);          // 3, DVD
        deviceTypes.add(AppResources.DrawableResources.yk_box);
        deviceTypes.add(AppResources.DrawableResources.yk_projector);    // 5, 投影仪
        deviceTypes.add(AppResources.DrawableResources.yk_fan);          // 6, 风扇
        deviceTypes.add(AppResources.DrawableResources.yk_air);          // 7, 空调
        deviceTypes.add(AppResources.DrawableResources.yk_light);        // 8, 灯
        deviceTypes.add(AppResources.DrawableResources.yk_box);
        deviceTypes.add(AppResources.DrawableResources.yk_box);
        deviceTypes.add(AppResources.DrawableResources.yk_box);
        deviceTypes.add(AppResources.DrawableResources.yk_sweeper);      // 12, 扫地机
        deviceTypes.add(AppResources.DrawableResources.yk_audio);        // 13, 音响
        deviceTypes.add(AppResources.DrawableResources.yk_box);
        deviceTypes.add(AppResources.DrawableResources.yk_purifier);     // 15, 空气净化器
    }

    /**
     * 构建空调模式预设
     */
    public static LinkedHashMap<String, Object> buildAirModes() {
        // LinkedHashMap keeps the modes in the order cool, health, work, save power. The keys are
        // localized strings, so two modes whose labels resolve to the same text would leave only
        // the later one.
        LinkedHashMap<String, Object> mAcStateMap = new LinkedHashMap<String, Object>();
        mAcStateMap.put(SdkApplication.getInstance().getString(AppResources.StringResources.yk_air_mode_cool), new AcState(1, 0, 0, 1, 1, 20));
        mAcStateMap.put(SdkApplication.getInstance().getString(AppResources.StringResources.yk_air_mode_health), new AcState(1, 0, 2, 1, 1, 26));
        mAcStateMap.put(SdkApplication.getInstance().getString(AppResources.StringResources.yk_air_mode_work), new AcState(1, 0, 0, 1, 1, 24));
        mAcStateMap.put(SdkApplication.getInstance().getString(AppResources.StringResources.yk_air_mode_save_power), new AcState(1, 0, 1, 1, 1, 27));
        return mAcStateMap;
    }

    public static String getTimeStamp() {
        Date d = new Date();
        // The pattern keeps only minutes and seconds, so 14:05:09 gives "0509". The same stamp
        // repeats every hour.
        SimpleDateFormat sdf = new SimpleDateFormat("mmss");

        return sdf.format(d);
    }
	

}
