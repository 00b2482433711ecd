/*
 * Builds the pinyin lookup tables in PinyinMaps and the name lists in VoiceRuleIndex that voice
 * rules are matched against. loadByCode picks one category by code and rebuilds its table. Each
 * item name is split, every part is converted to toneless pinyin, and the item is appended under
 * that key. The category's entry is then written as "ruleName = a,b,c" into nameValues.
 * refreshNames first gathers the entries of all other categories, so each updateRules call
 * receives the full set of current name lists, and warmUp runs after every code.
 */
package cn.calvito.voice.rule.pinyin;

import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.PortConfig;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.LeBaseInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;

import com.calvito.lskj_base.ui.NameComparator;
import com.calvito.lskj_base.ui.SocketCommands;
import com.calvito.lskj_base.util.NameSplitter;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import text.charmap.TextConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VoiceRuleLoader {
    /**
     * Appends the device under the pinyin key of each of its name parts and returns those keys in
     * order. The list under a key is replaced by a new copy each time, so a list object stored
     * earlier is not modified. A name whose parts repeat adds the device and the key twice.
     */
    private static List<String> indexDevice(Map<String, List<DeviceInfo>> map, DeviceInfo deviceInfo, boolean spaceAfterFirst) {
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = NameSplitter.splitSpaced(deviceInfo.getName(), spaceAfterFirst).iterator();
        while (iterator.hasNext()) {
            String key = TextConverter.convert(iterator.next(), "", PinyinFormat.WITHOUT_TONE);
            List<DeviceInfo> devices = new ArrayList<>();
            if (map.get(key) != null) {
                devices.addAll(map.get(key));
            }
            devices.add(deviceInfo);
            map.put(key, devices);
            keys.add(key);
        }
        return keys;
    }

    /**
     * Scene counterpart of indexDevice, with the same keying and duplicate behavior.
     */
    private static List<String> indexScene(Map<String, List<SceneInfo>> map, SceneInfo sceneInfo, boolean spaceAfterFirst) {
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = NameSplitter.splitSpaced(sceneInfo.getName(), spaceAfterFirst).iterator();
        while (iterator.hasNext()) {
            String key = TextConverter.convert(iterator.next(), "", PinyinFormat.WITHOUT_TONE);
            List<SceneInfo> sceneInfos = new ArrayList<>();
            if (map.get(key) != null) {
                sceneInfos.addAll(map.get(key));
            }
            sceneInfos.add(sceneInfo);
            map.put(key, sceneInfos);
            keys.add(key);
        }
        return keys;
    }

    /**
     * Reloads every category by running loadByCode for each code in PortConfig.PORTS, in array
     * order, so warmUp runs once per code.
     */
    public static void loadAll() {
        for (int i : PortConfig.PORTS) {
            loadByCode(i);
        }
    }

    public static void loadByCode(int code) {
        // 996 clears every table; a code with no branch only triggers warmUp.
        if (code == 996) {
            PinyinMaps.clearAll();
        } else if (code == 4001) {
            List<String> deviceRuleNames = new ArrayList<>();
            deviceRuleNames.add("le_name");
            deviceRuleNames.add("le_fan_name");
            // Blanks the le_name and le_fan_name entries and refills the list with every other
            // non-empty entry, so the new entries are appended after them.
            refreshNames(deviceRuleNames);
            PinyinMaps.deviceByPinyin.clear();
            PinyinMaps.deviceByPinyinInitials.clear();
            // With an empty device list, the tables stay cleared, both entries stay empty and
            // updateRules is not called.
            if (SdkApplication.getInstance().deviceList.size() > 0) {
                List<String> lightNames = new ArrayList<>();
                List<String> fanNames = new ArrayList<>();
                for (int j = 0; j < SdkApplication.getInstance().deviceList.size(); j++) {
                    // Names containing "?" are not indexed.
                    if (!SdkApplication.getInstance().deviceList.get(j).getName().contains("?")) {
                        // devices of type "12" are indexed as fans, all others as lights
                        if (!SdkApplication.getInstance().deviceList.get(j).getType().equals("12")) {
                            lightNames.addAll(indexDevice(PinyinMaps.deviceByPinyin, SdkApplication.getInstance().deviceList.get(j), true));
                        } else {
                            fanNames.addAll(indexDevice(PinyinMaps.deviceByPinyinInitials, SdkApplication.getInstance().deviceList.get(j), true));
                        }
                    }
                }
                // "suoyoudeng" is always offered as a light name; the executor treats it as every
                // lamp. If sorting throws, the list stays in insertion order.
                lightNames.add("suoyoudeng");
                try {
                    NameComparator nameComparator = new NameComparator();
                    Collections.sort(lightNames, nameComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StringBuffer lightNamesStr = new StringBuffer();
                Iterator<String> it = lightNames.iterator();
                while (it.hasNext()) {
                    lightNamesStr.append(it.next()).append(",");
                }
                // Joins with commas and drops the trailing one, e.g. [keting, suoyoudeng] gives
                // "le_name = keting,suoyoudeng". The list is never empty here because "suoyoudeng"
                // was added.
                String nameStr = "le_name = " + lightNamesStr.substring(0, lightNamesStr.length() - 1);
                VoiceRuleIndex.getInstance().nameValues.put("le_name", nameStr);
                deviceRuleNames.add(nameStr);
                if (fanNames.size() > 0) {
                    if (fanNames.size() > 1) {
                        try {
                            NameComparator nameComparator = new NameComparator();
                            Collections.sort(fanNames, nameComparator);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // "fengshan" is put first after sorting. The list's "[a, b]" text has its
                    // spaces removed and its brackets cut off, giving "fengshan,a,b"; spaces
                    // inside names are removed as well.
                    fanNames.add(0, "fengshan");
                    String fanString = fanNames.toString().replaceAll(" ", "");
                    String fanNameStr = "le_fan_name = " + fanString.substring(1, fanString.length() - 1);
                    VoiceRuleIndex.getInstance().nameValues.put("le_fan_name", fanNameStr);
                    deviceRuleNames.add(fanNameStr);
                }
                VoiceRuleIndex.getInstance().updateRules(deviceRuleNames);
            }
        } else if (code == 12 || code == 4003) {
            // Codes 12 and 4003 index scene names from sceneBackupList into sceneByPinyinInitials;
            // codes 13 and 4002 index area names from sceneList into sceneByPinyin.
            List<String> sceneRuleNames = new ArrayList<>();
            sceneRuleNames.add("le_scene_name");
            refreshNames(sceneRuleNames);
            buildNameEntry("le_scene_name", PinyinMaps.sceneByPinyinInitials, SdkApplication.getInstance().sceneBackupList, sceneRuleNames);
        } else if (code == 13 || code == 4002) {
            List<String> sceneRuleNames = new ArrayList<>();
            sceneRuleNames.add("le_area_name");
            refreshNames(sceneRuleNames);
            buildNameEntry("le_area_name", PinyinMaps.sceneByPinyin, SdkApplication.getInstance().sceneList, sceneRuleNames);
        } else if (code == 4006) {
            List<String> curtainRuleNames = new ArrayList<>();
            curtainRuleNames.add("le_curtain_name");
            refreshNames(curtainRuleNames);
            // The prefix "chuang lian" loses its space when the list is joined, so the entry
            // begins "le_curtain_name = chuanglian,".
            buildNameEntryWithPrefix("le_curtain_name", PinyinMaps.deviceByAlias, SdkApplication.getInstance().groupDeviceList, curtainRuleNames, "chuang lian");
        } else if (code == 4004 || code == 4005) {
            List<String> switchRuleNames = new ArrayList<>();
            switchRuleNames.add("le_switch_name");
            refreshNames(switchRuleNames);
            // Switches are indexed from roomDeviceList into deviceByKeyword; socket names from the
            // same list are then handled on their own.
            buildNameEntry("le_switch_name", PinyinMaps.deviceByKeyword, SdkApplication.getInstance().roomDeviceList, switchRuleNames);
            List<String> socketRuleNames = new ArrayList<>();
            socketRuleNames.add("le_socket_name");
            refreshNames(socketRuleNames);
            List<String> socketNames = new ArrayList<>();
            // pinyinToText maps each socket name's pinyin back to its text for the executor; when
            // two names share a pinyin, the later one is kept.
            PinyinMaps.pinyinToText.clear();
            for (int j = 0; j < SdkApplication.getInstance().roomDeviceList.size(); j++) {
                socketNames.addAll(SocketCommands.socketNames(SdkApplication.getInstance().roomDeviceList.get(j)));
            }
            // With no socket names, the socket entry stays empty and updateRules is not called for
            // it.
            if (socketNames.size() > 0) {
                List<String> socketNamePinyin = new ArrayList<>();
                Iterator<String> it2 = socketNames.iterator();
                while (it2.hasNext()) {
                    String socketName = it2.next();
                    String pinyin = TextConverter.convert(socketName, "", PinyinFormat.WITHOUT_TONE);
                    PinyinMaps.pinyinToText.put(pinyin, socketName);
                    socketNamePinyin.add(pinyin);
                }
                socketNames.clear();
                socketNames.addAll(socketNamePinyin);
                if (socketNames.size() > 1) {
                    try {
                        NameComparator nameComparator = new NameComparator();
                        Collections.sort(socketNames, nameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String socketString = socketNames.toString().replaceAll(" ", "");
                String nameStr = "le_socket_name = " + socketString.substring(1, socketString.length() - 1);
                VoiceRuleIndex.getInstance().nameValues.put("le_socket_name", nameStr);
                socketRuleNames.add(nameStr);
                LogUtil2.logError(nameStr);
                VoiceRuleIndex.getInstance().updateRules(socketRuleNames);
            }
        }
        PinyinMaps.warmUp();
    }

    /**
     * Same as buildNameEntryWithPrefix with no prefix.
     */
    private static void buildNameEntry(String ruleName, Map map, List<? extends LeBaseInfo> deviceInfos, List<String> ruleNames) {
        buildNameEntryWithPrefix(ruleName, map, deviceInfos, ruleNames, null);
    }

    /**
     * Clears the map even when the item list is empty, but builds the entry and calls updateRules
     * only when items exist. Items that are neither DeviceInfo nor SceneInfo are skipped. For
     * names indexed as keting and woshi, "[keting, woshi]" becomes "le_area_name = keting,woshi".
     */
    private static void buildNameEntryWithPrefix(String ruleName, Map map, List<? extends LeBaseInfo> deviceInfos, List<String> ruleNames, String prefix) {
        map.clear();
        if (deviceInfos.size() > 0) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < deviceInfos.size(); i++) {
                if (!deviceInfos.get(i).getName().contains("?")) {
                    if (deviceInfos.get(i) instanceof DeviceInfo) {
                        names.addAll(indexDevice(map, (DeviceInfo) deviceInfos.get(i), true));
                    } else if (deviceInfos.get(i) instanceof SceneInfo) {
                        names.addAll(indexScene(map, (SceneInfo) deviceInfos.get(i), true));
                    }
                }
            }
            if (names.size() > 1) {
                try {
                    NameComparator nameComparator = new NameComparator();
                    Collections.sort(names, nameComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (prefix != null && prefix.length() > 0) {
                names.add(0, prefix);
            }
            String namesString = names.toString().replaceAll(" ", "");
            String nameStr = ruleName + " = " + namesString.substring(1, namesString.length() - 1);
            VoiceRuleIndex.getInstance().nameValues.put(ruleName, nameStr);
            ruleNames.add(nameStr);
            VoiceRuleIndex.getInstance().updateRules(ruleNames);
        }
    }

    /**
     * Sets each given rule name to "" in nameValues, then replaces the list's contents with every
     * non-empty value, in the map's key order. The caller's list thus ends up holding only the
     * other categories' current entries.
     */
    private static void refreshNames(List<String> ruleNames) {
        for (String name : ruleNames) {
            VoiceRuleIndex.getInstance().nameValues.put(name, "");
        }
        ruleNames.clear();
        ArrayList<String> keys = new ArrayList<>(VoiceRuleIndex.getInstance().nameValues.keySet());
        for (String key : keys) {
            if (VoiceRuleIndex.getInstance().nameValues.get(key) != null && VoiceRuleIndex.getInstance().nameValues.get(key).length() > 0) {
                ruleNames.add(VoiceRuleIndex.getInstance().nameValues.get(key));
            }
        }
    }
}
