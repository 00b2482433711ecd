/*
 * Static helpers over the application's shared device and scene lists, most of which work on
 * strings of concatenated two-character serial numbers. They split such strings into pairs, match
 * the pairs against device serials in MyApplication's deviceList, offlineDeviceList,
 * roomDeviceList and groupDeviceList, and then join or filter the results. Scene checks combine
 * this matching with DeviceUtils.isDeviceOn and a preference flag, and the name helpers turn
 * devices or four-character link messages into display text. The block at the end forwards
 * alternate method names to these helpers and to DeviceUtils. Only filterDevicesBySnList and
 * findDevicesBySnString lock a list while they iterate it.
 */
package cn.calvito.lskj.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.le_android_sdk.utils.NameUtils;
import cn.calvito.lskj.MyApplication;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtils2 {

    /**
     * 判断某个设备或几个设备是否处于开启状态
     *
     * @return true 开启 false 关闭
     */
    public static boolean isSceneDeviceOn(SceneInfo scene) {
        // A null scene counts as off. Otherwise the scene's serial pairs are matched against
        // deviceList, and the first device that DeviceUtils.isDeviceOn accepts ends the search.
        if (scene != null) {
            ArrayList<DeviceInfo> deviceInfos = filterDevicesBySnList(scene.getLampNumS(), MyApplication.getInstance().deviceList);
            boolean isOpen = false;
            for (int i = 0; i < deviceInfos.size(); i++) {
                DeviceInfo temp = deviceInfos.get(i);
                // Each match is looked up again by indexOf, and its state is read from the list
                // element at that index. An index of -1 skips the device.
                int index = MyApplication.getInstance().deviceList.indexOf(temp);
                if (index != -1 && DeviceUtils.isDeviceOn(MyApplication.getMyApplication().deviceList.get(index))) {
                    isOpen = true;
                    break;
                }
            }
            // This fallback runs only when the are_setting_icon preference is set and nothing in
            // deviceList was on. It then checks the room, group and offline lists in that order,
            // each only while nothing has been found yet, and a status string equal to "02" counts
            // as on.
            if (PreferenceHelper.getInstance().getBoolean("are_setting_icon") && isOpen == false) {
                deviceInfos = filterDevicesBySnList(scene.getLampNumS(), MyApplication.getInstance().roomDeviceList);
                for (int i = 0; i < deviceInfos.size(); i++) {
                    if (deviceInfos.get(i).getStatus().equals("02")) {
                        isOpen = true;
                        break;
                    }
                }
                if (isOpen == false) {
                    deviceInfos = filterDevicesBySnList(scene.getLampNumS(), MyApplication.getInstance().groupDeviceList);
                    for (int i = 0; i < deviceInfos.size(); i++) {
                        if (deviceInfos.get(i).getStatus().equals("02")) {
                            isOpen = true;
                            break;
                        }
                    }
                }

                if (isOpen == false) {
                    deviceInfos = filterDevicesBySnList(scene.getLampNumS(), MyApplication.getInstance().offlineDeviceList);
                    for (int i = 0; i < deviceInfos.size(); i++) {
                        if (deviceInfos.get(i).getStatus().equals("02")) {
                            isOpen = true;
                            break;
                        }
                    }
                }
            }
            return isOpen;
        } else {
            return false;
        }
    }


    /**
     * 将编号串每两个字符用逗号隔开
     *
     * @param text 需要转换的文本
     * @return 转换后的
     */
    public static String formatSnListWithCommas(String text) {
        String tempDeviceSn = "";
        // Pairs are cut from the start and a trailing odd character is dropped. For example,
        // "0A1B2" gives add = 2 and returns "0A,1B", while an empty or one-character text returns
        // "".
        int add = text.length() / 2;

        for (int i = 0; i < add; i++) {
            if (tempDeviceSn.equals("")) {
                tempDeviceSn = text.substring(i * 2, i * 2 + 2);
            } else {
                tempDeviceSn = tempDeviceSn + "," + text.substring(i * 2, i * 2 + 2);
            }
        }
        return tempDeviceSn;
    }

    public static String joinDeviceSns(List<DeviceInfo> deviceInfos) {
        String lampnums = "";
        for (int i = 0; i < deviceInfos.size(); i++) {
            // Serials of three or more characters are skipped and the rest are joined with commas.
            // For example, "01", "0A3F" and "02" give "01,02".
            if (deviceInfos.get(i).getSn().length() >= 3) {
                continue;
            } else if (lampnums.equals("")) {
                lampnums = lampnums + deviceInfos.get(i).getSn();
            } else {
                lampnums = lampnums + "," + deviceInfos.get(i).getSn();
            }
        }
        return lampnums;
    }

    public static String getDeviceNamesText(Context context, List<DeviceInfo> deviceInfos) {
        String names = "";
        for (int i = 0; i < deviceInfos.size(); i++) {
            DeviceInfo info = deviceInfos.get(i);
            String tempName = info.getName();
            String name = "";
            // A name of exactly "?" becomes the unknown-name string followed directly by the
            // serial. Every other name goes through NameUtils.formatName, and the results are
            // joined with commas in list order.
            if (tempName.equals("?")) {
                name = context.getString(R.string.unkownname) + info.getSn();
            } else {
                name = NameUtils.formatName(tempName);
            }
            if (names.equals("")) {
                names = name;
            } else {
                names = names + "," + name;
            }
        }
        return names;
    }


    public static String getLinkTargetName(Context context, String msg, @Nullable String deviceName) {
        // msg must be exactly four characters: the second character selects a scene ("1") or a
        // device (anything else), and the last two are the serial. Any other length returns an
        // empty string.
        if (msg.length() != 4) {
            return "";
        }
        String type = msg.substring(1, 2);
        String sn = msg.substring(2, 4);
        if (type.equals("1")) {
            //都是场景
            int num = Integer.valueOf(sn, 16);
            if (num > 32) {
                for (int i = 0; i < MyApplication.instance.sceneList.size(); i++) {
                    SceneInfo sceneInfo = MyApplication.instance.sceneList.get(i);
                    if (sceneInfo.getNum().equals(sn)) {
                        return sceneInfo.getName();
                    }
                }
            } else {
                //不大于32
                for (int i = 0; i < MyApplication.instance.sceneBackupList.size(); i++) {
                    SceneInfo sceneInfo = MyApplication.instance.sceneBackupList.get(i);
                    if (sceneInfo.getNum().equals(sn)) {
                        return sceneInfo.getName();
                    }
                }
            }
        } else {
            // 设备
            for (int i = 0; i < MyApplication.instance.deviceList.size(); i++) {
                DeviceInfo deviceInfo = MyApplication.instance.deviceList.get(i);
                if (deviceInfo.getSn().equals(sn)) {
                    return getDeviceDisplayName(context, deviceInfo);
                }
            }
            for (int i = 0; i < MyApplication.instance.offlineDeviceList.size(); i++) {
                DeviceInfo deviceInfo = MyApplication.instance.offlineDeviceList.get(i);
                if (deviceInfo.getSn().equals(sn)) {
                    return getDeviceDisplayName(context, deviceInfo);
                }
            }
            for (int i = 0; i < MyApplication.instance.groupDeviceList.size(); i++) {
                DeviceInfo deviceInfo = MyApplication.instance.groupDeviceList.get(i);
                if (deviceInfo.getSn().equals(sn)) {
                    return getDeviceDisplayName(context, deviceInfo);
                }
            }
            for (int i = 0; i < MyApplication.instance.roomDeviceList.size(); i++) {
                DeviceInfo deviceInfo = MyApplication.instance.roomDeviceList.get(i);
                if (deviceInfo.getSn().equals(sn)) {
                    return getDeviceDisplayName(context, deviceInfo);
                }
            }
        }
        // When nothing matches in the searched lists, the caller's deviceName is returned if one
        // was given, otherwise the cannot-find hint string.
        if (deviceName == null) {
            return context.getString(R.string.hint_cannot_find_link_target);
        } else {
            return deviceName;
        }
    }

    public static String getDeviceDisplayName(Context context, DeviceInfo deviceInfo) {
        // A null name yields the literal text "null" rather than a resource string.
        String displayName = "null";
        String name = deviceInfo.getName();
        if (name != null) {
            // The leading digit is stripped before the "?" test, so "5?" is handled like "?". An
            // unknown name on a serial longer than two characters gets the all-lights string.
            // Otherwise it gets the unknown-name string plus the serial read as hex and shown in
            // decimal, so serial "1F" gives the suffix " 31".
            name = stripLeadingDigit(name);
            if (name.equals("?")) {
                if (deviceInfo.getSn().length() > 2) {
                    name = context.getString(R.string.adatper_all_light);
                } else {
                    name = context.getString(R.string.unkownname) + " " + Integer.valueOf(deviceInfo.getSn(), 16);
                }
            }

            displayName = name;
        }
        return displayName;
    }

    public static String stripLeadingDigit(String deviceName) {
        try {
            if (deviceName.length() > 1) {
                // Integer.valueOf throws for a non-digit first character, and the empty catch then
                // leaves the name unchanged. For example, "3Kitchen" becomes "Kitchen", "A1" stays
                // as it is, and a one-character name is never shortened. A null name throws inside
                // the try and is returned as null.
                Integer.valueOf(deviceName.substring(0, 1));//如果第一个是阿拉伯数字，就去掉第一个字符
                deviceName = deviceName.substring(1, deviceName.length());
            }
        } catch (Exception e) {
        }
        return deviceName;
    }

    public static DeviceInfo findDeviceBySn(String sn) {
        // A probe holding only the serial is passed to indexOf, so a hit depends on
        // DeviceInfo.equals treating the probe as equal to a listed device. No match returns null.
        DeviceInfo temp = new DeviceInfo();
        temp.setSn(sn);
        int index = MyApplication.instance.deviceList.indexOf(temp);
        if (index != -1) {
            return MyApplication.instance.deviceList.get(index);
        } else {
            return null;
        }
    }

    /**
     * 获取全部设备的编号
     *
     * @return 拼接后的编号
     */
    public static String getAllDeviceSns() {
        String lampnums = "";
        // Serials are concatenated with no separator, in deviceList order. For example, "01" and
        // "02" give "0102", and an empty list gives "".
        for (int i = 0; i < MyApplication.instance.deviceList.size(); i++) {
            DeviceInfo device = MyApplication.instance.deviceList.get(i);
            if (lampnums.equals("")) {
                lampnums = lampnums + device.getSn();
            } else {
                lampnums = lampnums + device.getSn();
            }
        }
        return lampnums;
    }

    /**
     * 过滤集合，只保留传入的id
     *
     * @param lampNums 想要的id
     * @param devices  需要过滤的数据
     * @return 过滤后的数据
     */
    public static ArrayList<DeviceInfo> filterDevicesBySnList(String lampNums, List<DeviceInfo> devices) {
        ArrayList<DeviceInfo> deviceInfos = new ArrayList<>();
        // An empty lampNums returns a new empty list straight away, before any splitting or
        // locking.
        if (0 == lampNums.length()) {
            return deviceInfos;
        }

        List<String> sceneDevices = new ArrayList<>();
        //将场景内包含的编号拆分
        int ad = lampNums.length() / 2;
        for (int i = 0; i < ad; i++) {
            sceneDevices.add(lampNums.substring(i * 2, i * 2 + 2));
        }
        // The lock on devices stops this loop from running while other code holding the same lock
        // changes the list. Results keep the order of devices, not of lampNums, and a trailing odd
        // character in lampNums is dropped.
        synchronized (devices) {
            for (DeviceInfo device : devices) {
                if (sceneDevices.contains(device.getSn())) {
                    deviceInfos.add(device);
                }
            }
        }
        return deviceInfos;
    }

    public static String getUnassignedDeviceSns() {
        String scenePeopleInfos = "";
        // All scenes' serial strings are joined before splitting, so the pairing assumes each
        // scene string has even length. A single odd-length string would shift every later pair.
        for (SceneInfo scene : MyApplication.instance.sceneList) {
            scenePeopleInfos = scenePeopleInfos + scene.getLampNumS();
        }
        List<String> sceneDevices = new ArrayList<>();
        //将场景内包含的编号拆分
        int ad = scenePeopleInfos.length() / 2;
        for (int i = 0; i < ad; i++) {
            sceneDevices.add(scenePeopleInfos.substring(i * 2, i * 2 + 2));
        }
        String deviceInfos = "";
        // The result is every deviceList serial that no scene names, concatenated without
        // separators. For example, scenes holding "01" and "02" with deviceList holding 01, 02 and
        // 03 give "03".
        for (int i = 0; i < MyApplication.instance.deviceList.size(); i++) {
            DeviceInfo tempDeviceInfo = MyApplication.instance.deviceList.get(i);
            if (!sceneDevices.contains(tempDeviceInfo.getSn())) {
                deviceInfos = deviceInfos + tempDeviceInfo.getSn();
            }
        }
        return deviceInfos;
    }

    public static List<DeviceInfo> getDevicesOutsideScenes(List<DeviceInfo> devices) {
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        String scenePeopleInfos = "";
        for (SceneInfo scene : MyApplication.instance.sceneList) {
            scenePeopleInfos = scenePeopleInfos + scene.getLampNumS();
        }
        List<String> sceneDevices = new ArrayList<>();
        //将场景内包含的编号拆分
        int ad = scenePeopleInfos.length() / 2;
        for (int i = 0; i < ad; i++) {
            sceneDevices.add(scenePeopleInfos.substring(i * 2, i * 2 + 2));
        }

        // This uses the same scene split as getUnassignedDeviceSns, but it filters the given list
        // and returns the device objects in that list's order.
        for (DeviceInfo deviceInfo : devices) {
            if (!sceneDevices.contains(deviceInfo.getSn())) {
                deviceInfos.add(deviceInfo);
            }
        }
        return deviceInfos;
    }

    /**
     * 获取各设备集合内匹配到的地址，用逗号隔开
     * @param sns 地址
     * @return 匹配到的地址
     */
    public static String joinMatchedDeviceSns(String sns) {
        // Each requested pair is claimed by the first device found with that serial, scanning
        // deviceList, offlineDeviceList, roomDeviceList and groupDeviceList in that order.
        // Removing the pair stops later lists from adding it again. Output follows this scan
        // order, not the order in sns, and unmatched pairs are dropped. For example, "0201" with
        // 01 in deviceList and 02 in roomDeviceList gives "01,02".
        StringBuffer resultSns = new StringBuffer();
        List<String> sceneDevices = new ArrayList<>();
        //将场景内包含的编号拆分
        int ad = sns.length() / 2;
        for (int i = 0; i < ad; i++) {
            sceneDevices.add(sns.substring(i * 2, i * 2 + 2));
        }

        for (int i = 0; i < MyApplication.instance.deviceList.size(); i++) {
            DeviceInfo tempDeviceInfo = MyApplication.instance.deviceList.get(i);
            if (sceneDevices.contains(tempDeviceInfo.getSn())) {
                sceneDevices.remove(tempDeviceInfo.getSn());
                if (resultSns.length() == 0) {
                    resultSns.append(tempDeviceInfo.getSn());
                } else {
                    resultSns.append("," + tempDeviceInfo.getSn());
                }
            }
        }

        for (int i = 0; i < MyApplication.instance.offlineDeviceList.size(); i++) {
            DeviceInfo tempDeviceInfo = MyApplication.instance.offlineDeviceList.get(i);
            // Offline devices of type "B3" are passed over, so their serial can still be claimed
            // from the room or group lists.
            if (sceneDevices.contains(tempDeviceInfo.getSn())&&
                    !tempDeviceInfo.getType().equals("B3")) {

                sceneDevices.remove(tempDeviceInfo.getSn());
                if (resultSns.length() == 0) {
                    resultSns.append(tempDeviceInfo.getSn());
                } else {
                    resultSns.append("," + tempDeviceInfo.getSn());
                }
            }
        }
        for (int i = 0; i < MyApplication.instance.roomDeviceList.size(); i++) {
            DeviceInfo tempDeviceInfo = MyApplication.instance.roomDeviceList.get(i);
            if (sceneDevices.contains(tempDeviceInfo.getSn())) {
                sceneDevices.remove(tempDeviceInfo.getSn());
                if (resultSns.length() == 0) {
                    resultSns.append(tempDeviceInfo.getSn());
                } else {
                    resultSns.append("," + tempDeviceInfo.getSn());
                }
            }
        }
        for (int i = 0; i < MyApplication.instance.groupDeviceList.size(); i++) {
            DeviceInfo tempDeviceInfo = MyApplication.instance.groupDeviceList.get(i);
            if (sceneDevices.contains(tempDeviceInfo.getSn())) {
                sceneDevices.remove(tempDeviceInfo.getSn());
                if (resultSns.length() == 0) {
                    resultSns.append(tempDeviceInfo.getSn());
                } else {
                    resultSns.append("," + tempDeviceInfo.getSn());
                }
            }
        }
        return resultSns.toString();
    }

    /**
     * 获取集合内匹配到的地址
     * @param sns 待过滤的sn
     * @return 集合
     */
    public static ArrayList<DeviceInfo> collectDevicesFromSns(String sns) {
        ArrayList<DeviceInfo> resultDevices = new ArrayList<>();
        // This returns the matched devices themselves, using the same list order, "B3" exclusion
        // and one-match-per-pair removal as joinMatchedDeviceSns.
        if (0 == sns.length()) {
            return resultDevices;
        }
        List<String> sceneDevices = new ArrayList<>();
        //将场景内包含的编号拆分
        int ad = sns.length() / 2;
        for (int i = 0; i < ad; i++) {
            sceneDevices.add(sns.substring(i * 2, i * 2 + 2));
        }

        for (int i = 0; i < MyApplication.instance.deviceList.size(); i++) {
            DeviceInfo tempDeviceInfo = MyApplication.instance.deviceList.get(i);
            if (sceneDevices.contains(tempDeviceInfo.getSn())) {
                sceneDevices.remove(tempDeviceInfo.getSn());
                resultDevices.add(tempDeviceInfo);
            }

        }

        for (int i = 0; i < MyApplication.instance.offlineDeviceList.size(); i++) {
            DeviceInfo tempDeviceInfo = MyApplication.instance.offlineDeviceList.get(i);
            if (sceneDevices.contains(tempDeviceInfo.getSn()) &&
                    !tempDeviceInfo.getType().equals("B3")) {
                sceneDevices.remove(tempDeviceInfo.getSn());
                resultDevices.add(tempDeviceInfo);
            }
        }
        for (int i = 0; i < MyApplication.instance.roomDeviceList.size(); i++) {
            DeviceInfo tempDeviceInfo = MyApplication.instance.roomDeviceList.get(i);
            if (sceneDevices.contains(tempDeviceInfo.getSn())) {
                sceneDevices.remove(tempDeviceInfo.getSn());
                resultDevices.add(tempDeviceInfo);
            }
        }
        for (int i = 0; i < MyApplication.instance.groupDeviceList.size(); i++) {
            DeviceInfo tempDeviceInfo = MyApplication.instance.groupDeviceList.get(i);
            if (sceneDevices.contains(tempDeviceInfo.getSn())) {
                sceneDevices.remove(tempDeviceInfo.getSn());
                resultDevices.add(tempDeviceInfo);
            }
        }
        return resultDevices;
    }

    public static List<DeviceInfo> getDevicesNotInScene(SceneInfo scene, List<DeviceInfo> selectDevices) {
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        List<String> sceneDevices = new ArrayList<>();
        //将场景内包含的编号拆分
        int ad = scene.getLampNumS().length() / 2;
        for (int i = 0; i < ad; i++) {
            sceneDevices.add(scene.getLampNumS().substring(i * 2, i * 2 + 2));
        }
        String scenePeopleInfos = "";
        // Other scenes are told apart with SceneInfo.equals, so the passed scene is left out only
        // when equals matches it.
        for (int i = 0; i < MyApplication.instance.sceneList.size(); i++) {
            SceneInfo sceneT = MyApplication.instance.sceneList.get(i);
            // 排除当前场景
            if (!sceneT.equals(scene)) {
                scenePeopleInfos = scenePeopleInfos + sceneT.getLampNumS();
            }
        }
        List<String> ignoreDevices = new ArrayList<>();
        //将场景内包含的编号拆分
        ad = scenePeopleInfos.length() / 2;
        for (int i = 0; i < ad; i++) {
            ignoreDevices.add(scenePeopleInfos.substring(i * 2, i * 2 + 2));
        }

        // For example, with this scene holding "01", another scene holding "02" and selectDevices
        // holding 01, 02 and 03, the result is 01 and 03. Device 02 is left out because only
        // another scene holds it.
        for (DeviceInfo deviceInfo : selectDevices) {
            // 可选的包含需要修改的
            if (sceneDevices.contains(deviceInfo.getSn())) {
                deviceInfos.add(deviceInfo);
            } else {
                // 所有选项都不包含，将此设备加入可选池内
                if (!ignoreDevices.contains(deviceInfo.getSn())) {
                    deviceInfos.add(deviceInfo);
                }
            }
        }
        return deviceInfos;
    }

    /**
     * 获取全部设备中匹配到的地址
     * @param tagSn 地址
     * @return 匹配到的设备
     */
    public static ArrayList<DeviceInfo> findDevicesBySnString(String tagSn) {
        ArrayList<DeviceInfo> tagDevices = new ArrayList<>();
        if (0 == tagSn.length()) {
            return tagDevices;
        }
        List<String> sceneDevices = new ArrayList<>();
        //将场景内包含的编号拆分
        int ad = tagSn.length() / 2;
        for (int i = 0; i < ad; i++) {
            sceneDevices.add(tagSn.substring(i * 2, i * 2 + 2));
        }
        // Only deviceList is searched, under its own lock, and results keep its order. Duplicates
        // in deviceList are all returned.
        synchronized (MyApplication.instance.deviceList) {
            for (int i = 0; i < MyApplication.instance.deviceList.size(); i++) {
                DeviceInfo tempDeviceInfo = MyApplication.instance.deviceList.get(i);
                if (sceneDevices.contains(tempDeviceInfo.getSn())) {
                    tagDevices.add(tempDeviceInfo);
                }
            }
        }
        return tagDevices;
    }

    // ---- The names callers use for the methods above ----

    public static boolean isSceneOnline(SceneInfo scene) {
        // Returns the on-state check of isSceneDeviceOn, not any other kind of test.
        return isSceneDeviceOn(scene);
    }

    public static String getDeviceName(Context context, DeviceInfo deviceInfo) {
        return getDeviceDisplayName(context, deviceInfo);
    }

    public static String getDisplayName(Context context, DeviceInfo deviceInfo) {
        return getDeviceDisplayName(context, deviceInfo);
    }

    public static String joinSn(List<DeviceInfo> deviceInfos) {
        return joinDeviceSns(deviceInfos);
    }

    public static String getGroupSn(List<DeviceInfo> deviceInfos) {
        return joinDeviceSns(deviceInfos);
    }

    public static String generateSn(List<DeviceInfo> deviceInfos) {
        return joinDeviceSns(deviceInfos);
    }

    public static String buildSnFromLampList(List<DeviceInfo> deviceInfos) {
        return joinDeviceSns(deviceInfos);
    }

    public static String getAllLampNums() {
        return getAllDeviceSns();
    }

    public static List<DeviceInfo> getUndispatchedDevices(List<DeviceInfo> devices) {
        return getDevicesOutsideScenes(devices);
    }

    /** The devices of a list that are in no area yet, for a new area's pick list. */
    public static List<DeviceInfo> toSelectableList(List<DeviceInfo> devices) {
        return getDevicesOutsideScenes(devices);
    }

    public static ArrayList<DeviceInfo> getSceneDevices(String sns) {
        return collectDevicesFromSns(sns);
    }

    public static ArrayList<DeviceInfo> getDevices(String sns) {
        return collectDevicesFromSns(sns);
    }

    /**
     * These two search deviceList only, while getSceneDevices and getDevices above also search the
     * offline, room and group lists.
     */
    public static ArrayList<DeviceInfo> getDevicesBySn(String sns) {
        return findDevicesBySnString(sns);
    }

    public static ArrayList<DeviceInfo> parseLampList(String sns) {
        return findDevicesBySnString(sns);
    }

    public static String buildSnFromLampNums(String sns) {
        return joinMatchedDeviceSns(sns);
    }

    public static String formatLampNums(String text) {
        return formatSnListWithCommas(text);
    }

    public static String getLinkName(Context context, String msg, @Nullable String deviceName) {
        return getLinkTargetName(context, msg, deviceName);
    }

    public static String getDeviceNameWithHint(Context context, String msg, @Nullable String deviceName) {
        return getLinkTargetName(context, msg, deviceName);
    }

    public static String getDeviceNameBySn(Context context, String msg, @Nullable String deviceName) {
        return getLinkTargetName(context, msg, deviceName);
    }

    public static DeviceInfo findDeviceById(String sn) {
        return findDeviceBySn(sn);
    }

    /**
     * Both return getUnassignedDeviceSns's concatenated serials of the devices that no scene
     * holds.
     */
    public static String findFreeAddress() {
        return getUnassignedDeviceSns();
    }

    public static String getEditableLampNums() {
        return getUnassignedDeviceSns();
    }

    /**
     * These two delegate unchanged to DeviceUtils.
     */
    public static boolean isSafeName(String text) {
        return DeviceUtils.isSafeName(text);
    }

    public static String getWeekDaysText(Context context, String weekMask) {
        return DeviceUtils.getWeekDaysText(context, weekMask);
    }
}
