/*
 * Turns a recognized voice phrase into a device or scene action. executeCommand asks
 * VoiceRuleManager for matching rule entries and puts the most specific one first. It then
 * branches on that entry's type substring and looks up targets by spoken name in the
 * SdkApplication lists. The targets go to LegacyDeviceController, FanController, LanCommander or
 * the remote sender. The helpers turn a rule type into a status and a numeric value through
 * VoiceRuleManager's statusMap and valueMap, and find devices or socket channels whose split names
 * equal the spoken name. The result is 1000 when nothing could be matched or targeted, otherwise
 * the controller's return code or 0.
 */
package cn.calvito.voice.rule;

import android.os.SystemClock;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.FanController;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.LeBaseInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.le_android_sdk.old.LE_Status;
import cn.calvito.le_android_sdk.old.LegacyDeviceController;
import cn.calvito.voice.model.SocketInfo;
import cn.calvito.voice.rule.VoiceRuleManager.MatchResult;
import cn.calvito.voice.rule.VoiceRuleManager.RuleEntry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvito.lskj_base.ui.SocketUtil;
import com.calvito.lskj_base.util.NameSplitter;
import com.calvito.lskj_base.yk.control.YkSender;
import com.calvito.lskj_base.yk.scene.SceneManager;
import com.calvito.lskj_base.yk.scene.YKinfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VoiceCommandExecutor {
    /**
     * Text must be non-null. Returns 1000 when no rule matches, the top entry is null, or the
     * chosen branch finds no target.
     */
    public static int executeCommand(String text) {
        int result = 0;
        // Full-width and ASCII commas are both stripped, so "A，B" and "A,B" are matched as "AB".
        MatchResult matchResult  = VoiceRuleManager.getInstance().match(text.replace("，", "").replace(",", ""));
        if (matchResult == null) {
            return 1000;
        }
        List<RuleEntry> rules = matchResult.getEntries();
        if (rules == null || rules.size() == 0) {
            return 1000;
        }
        // With several candidates, the entries are deep-copied through a Gson round trip and the
        // sorted copy replaces the match's entries. If the copy or the sort throws, the exception
        // is printed and the entries keep the order match returned.
        if (rules.size() > 1) {
            List<RuleEntry> sortedRules = new ArrayList();
            sortedRules.addAll(rules);
            try {
                String json = new Gson().toJson(sortedRules);
                List<RuleEntry> parsedRules = (List) new Gson().fromJson(json, new TypeToken<List<RuleEntry>>() {
                }.getType());
                if (parsedRules != null) {
                    sortedRules.clear();
                    sortedRules.addAll(parsedRules);
                }

                // A null entry sorts before a non-null one. Otherwise the entry with more params
                // comes first. With equal counts, the value of the first key containing "name" (in
                // the map's iteration order) decides: longer first, null first. For example
                // {le_name="台灯"} against {le_name="卧室台灯"} puts the second first (4 characters
                // against 2), and an entry with two params beats both. With no such key the value
                // stays "" and counts as length 0.
                Collections.sort(sortedRules, new Comparator<RuleEntry>() {
                    public int compare(RuleEntry o1, RuleEntry o2) {
                        int order = 0;
                        if (o1 != null || o2 != null) {
                            if (o1 == null) {
                                order = -1;
                            } else if (o2 == null) {
                                order = 1;
                            } else if (o1.getParams().size() > o2.getParams().size()) {
                                order = -1;
                            } else if (o1.getParams().size() == o2.getParams().size()) {

                                String name1 = "";
                                String name2 = "";
                                List<String> ks1 = new ArrayList(o1.getParams().keySet());
                                List<String> ks2 = new ArrayList(o2.getParams().keySet());

                                for(String k1 : ks1){
                                    if(k1.contains("name")){
                                        name1 = o1.getParams().get(k1);
                                        break;
                                    }
                                }

                                for(String k2 : ks2){
                                    if(k2.contains("name")){
                                        name2 = o2.getParams().get(k2);
                                        break;
                                    }
                                }

                                if(name1 == null && name2 == null){
                                        order = 0;
                                }else if(name1 == null){
                                    order = -1;
                                }else if(name2 == null){
                                    order = 1;
                                }else if(name1.length() > name2.length()){
                                    order = -1;
                                }else if(name1.length() < name2.length()){
                                    order = 1;
                                }
                            } else {
                                order = 1;
                            }
                        }
                        return order;
                    }
                });

                matchResult.setEntries(sortedRules);
                LogUtil2.logError("new list：" + new Gson().toJson(matchResult.getEntries()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the top-ranked entry is executed; any others are ignored.
        RuleEntry ruleEntry = matchResult.getEntries().get(0);
        if (ruleEntry == null) {
            return 1000;
        }
        String type = ruleEntry.getType();
        // Types are tested with contains, in this order, and the first hit wins. "area_1_" has to
        // stay before "area_", which it also contains.
        if (type.contains("lamp_")) {
            String lamp_name = ruleEntry.getParams().get("le_name");
            List<DeviceInfo> lamps = new ArrayList();
            // "所有灯", or any type containing "lamp_all", targets a new placeholder device whose sn
            // is "FF" instead of looking devices up.
            if ((lamp_name != null && lamp_name.equals("所有灯"))
                    || type.contains("lamp_all")) {
                DeviceInfo allDevice = new DeviceInfo();
                allDevice.setSn("FF");
                lamps.add(allDevice);
            } else {
                // A device is added at most once, when any name NameSplitter derives from its
                // stored name equals the spoken name exactly.
                for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                    List<String> names = NameSplitter.splitNames(SdkApplication.getInstance().deviceList.get(i).getName());
                    Iterator iterator = names.iterator();
                    while (iterator.hasNext()) {
                        if (lamp_name.equals((String) iterator.next())) {
                            lamps.add(SdkApplication.getInstance().deviceList.get(i));
                            break;
                        }
                    }
                }
            }
            // A single device is controlled directly, with status and value derived from the rule
            // type. Because the == 1 case is handled first, the <= 1 test only catches zero
            // matches, which return 1000.
            if (lamps.size() == 1) {
                return LegacyDeviceController.controlDevice(lamps.get(0), getStatus(type), resolveValue(type, ruleEntry.getParams()));
            } else if (lamps.size() <= 1) {
                return 1000;
            } else {
                try {
                    // Several matches go out as one command. A clone of the first device carries
                    // every sn joined by commas: sns "01" and "02" build ",01,02", and
                    // substring(1) leaves "01,02".
                    DeviceInfo deviceInfo = (DeviceInfo) lamps.get(0).clone();
                    StringBuffer sb = new StringBuffer();
                    Iterator iterator = lamps.iterator();
                    while (iterator.hasNext()) {
                        sb.append(",").append(((DeviceInfo) iterator.next()).getSn());
                    }
                    deviceInfo.setSn(sb.substring(1));
                    return LegacyDeviceController.controlDevice(deviceInfo, getStatus(type), resolveValue(type, ruleEntry.getParams()));
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return 1000;
                }
            }
        } else if (type.contains("area_1_")) {
            // The area is found by exact equality with the whole scene name, without splitting,
            // and the break below means only the first such scene is used.
            String area_name = ruleEntry.getParams().get("le_area_name");
            String dd_lamp_name = ruleEntry.getParams().get("le_name");
            List<DeviceInfo> lamps = new ArrayList();
            for (int i = 0; i < SdkApplication.getInstance().sceneList.size(); i++) {
                if (area_name.equals(SdkApplication.getInstance().sceneList.get(i).getName())) {
                    // For a named lamp, that scene's lamps are matched by split name. For "所有灯", a
                    // clone of the scene's first lamp gets type "FF" and, from joinSns, the sns of
                    // all the scene's lamps, so it becomes one combined target. A scene with no
                    // lamps gives no target and so 1000.
                    if (dd_lamp_name == null || !dd_lamp_name.equals("所有灯")) {
                        for (DeviceInfo device : SdkApplication.getInstance().sceneList.get(i).getLampList()) {
                            List<String> names = NameSplitter.splitNames(device.getName());
                            Iterator iterator = names.iterator();
                            while (iterator.hasNext()) {
                                if (dd_lamp_name.equals((String) iterator.next())) {
                                    lamps.add(device);
                                    break;
                                }
                            }
                        }
                    } else {
                        try {
                            if (SdkApplication.getInstance().sceneList.get(i).getLampList().size() > 0) {
                                DeviceInfo deviceInfo = (DeviceInfo) SdkApplication.getInstance().sceneList.get(i).getLampList().get(0).clone();
                                deviceInfo.setType("FF");
                                deviceInfo.setSn(LegacyDeviceController.joinSns(SdkApplication.getInstance().sceneList.get(i).getLampList()));
                                lamps.add(deviceInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
            // Dispatch works as in the lamp branch: one target is sent directly, several are
            // merged into a comma-joined sn on a clone of the first, and none gives 1000.
            if (lamps.size() == 1) {
                return LegacyDeviceController.controlDevice(lamps.get(0), getStatus(type), resolveValue(type, ruleEntry.getParams()));
            }
            if (lamps.size() > 1) {
                try {
                    DeviceInfo deviceInfo = (DeviceInfo) lamps.get(0).clone();
                    StringBuffer sb = new StringBuffer();
                    Iterator iterator = lamps.iterator();
                    while (iterator.hasNext()) {
                        sb.append(",").append(((DeviceInfo) iterator.next()).getSn());
                    }
                    deviceInfo.setSn(sb.substring(1));
                    return LegacyDeviceController.controlDevice(deviceInfo, getStatus(type), resolveValue(type, ruleEntry.getParams()));
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return 1000;
                }
            }
            return 1000;
        } else if (type.contains("area_")) {
            // Areas are matched by split scene name; when several match, only the first is
            // controlled, just as with a single match.
            String lepad_name = ruleEntry.getParams().get("le_area_name");
            List<SceneInfo> areas = new ArrayList();
            for (int i = 0; i < SdkApplication.getInstance().sceneList.size(); i++) {
                List<String> names = NameSplitter.splitNames(SdkApplication.getInstance().sceneList.get(i).getName());
                Iterator iterator = names.iterator();
                while (iterator.hasNext()) {
                    if (lepad_name.equals((String) iterator.next())) {
                        areas.add(SdkApplication.getInstance().sceneList.get(i));
                        break;
                    }
                }
            }
            if (areas.size() == 1) {
                result = LegacyDeviceController.controlScene(areas.get(0), getStatus(type), resolveValue(type, ruleEntry.getParams()));
            } else if (areas.size() > 1) {
                result = LegacyDeviceController.controlScene(areas.get(0), getStatus(type), resolveValue(type, ruleEntry.getParams()));
            } else {
                result = 1000;
            }
            return result;
        } else if (type.contains("scene_")) {
            // Scenes are searched in sceneBackupList, not sceneList, and controlScene is called
            // without a value argument.
            String scene_name = ruleEntry.getParams().get("le_scene_name");
            List<SceneInfo> scenes = new ArrayList();
            for (int i = 0; i < SdkApplication.getInstance().sceneBackupList.size(); i++) {
                List<String> names = NameSplitter.splitNames(SdkApplication.getInstance().sceneBackupList.get(i).getName());
                Iterator iterator = names.iterator();
                while (iterator.hasNext()) {
                    if (scene_name.equals((String) iterator.next())) {
                        scenes.add(SdkApplication.getInstance().sceneBackupList.get(i));
                        break;
                    }
                }
            }
            // Opening a matched scene while a gateway is selected also replays stored remote
            // actions. The key is the scene number, "-", and characters 8 to 15 of the gateway id,
            // so the id needs at least 16 characters: scene 5 with id "0000000012345678" gives
            // "5-12345678".
            if (scenes.size() > 0
                    && type.contains("open")
                    && SdkApplication.instance.currentGateway != null) {
                List<YKinfo> yks = SceneManager.getInstance().getYkInfos(scenes.get(0).getNum() + "-" + SdkApplication.instance.currentGateway.getId().substring(8, 16));
                if (yks != null && yks.size() > 0) {
                    for (YKinfo yk : yks) {
                        // Each entry with a non-empty save action sends its name followed by that
                        // action. When there are several entries, a 20 ms pause follows every one,
                        // sent or not, and SystemClock.sleep blocks the calling thread.
                        if (yk.getSaveAction() != null && yk.getSaveAction().length() > 0) {
                            YkSender.getInstance().send(yk.getName() + yk.getSaveAction());
                        }
                        if (yks.size() > 1) {
                            SystemClock.sleep(20);
                        }
                    }
                }
            }
            // The scene command goes out after the remote actions; with several matches the first
            // scene is used.
            if (scenes.size() == 1) {
                result = LegacyDeviceController.controlScene(scenes.get(0), getStatus(type));
            } else if (scenes.size() > 1) {
                result = LegacyDeviceController.controlScene(scenes.get(0), getStatus(type));
            } else {
                result = 1000;
            }
            return result;
        } else if (type.contains("fan_")) {
            List<DeviceInfo> devices = new ArrayList();
            // allFans collects every type "12" device. With no name match and exactly one fan
            // present, the command goes to that fan.
            List<DeviceInfo> allFans = new ArrayList();
            // Only devices of type "12" are considered, and the first one whose split names equal
            // le_fan_name is chosen.
            String targetName = ruleEntry.getParams().get("le_fan_name");
            for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                if (SdkApplication.getInstance().deviceList.get(i).getType().equals("12")) {
                    allFans.add(SdkApplication.getInstance().deviceList.get(i));
                    List<String> names = NameSplitter.splitNames(SdkApplication.getInstance().deviceList.get(i).getName());
                    Iterator iterator = names.iterator();
                    while (iterator.hasNext()) {
                        if (targetName.equals((String) iterator.next())) {
                            devices.add(SdkApplication.getInstance().deviceList.get(i));
                            break;
                        }
                    }
                }
            }
            // FanController's outcome is not returned: a dispatched fan command leaves result at
            // 0, and only the no-target case returns 1000.
            if (devices.size() == 1) {
                new FanController().handleCommand(devices.get(0), type, ruleEntry.getParams());
            } else if (devices.size() > 1) {
                new FanController().handleCommand(devices.get(0), type, ruleEntry.getParams());
            } else if (allFans.size() == 1) {
                new FanController().handleCommand(allFans.get(0), type, ruleEntry.getParams());
            } else {
                result = 1000;
            }
            return result;
        } else if (type.contains("switch_")) {
            // Switches are looked up in roomDeviceList. The first match gets status "02" for
            // switch_open or "01" for switch_close, set on the list's own DeviceInfo object before
            // it is sent over LAN. Any other switch type sends the device with its status
            // unchanged.
            List<DeviceInfo> switches = new ArrayList();
            filterDevices("le_switch_name", SdkApplication.getInstance().roomDeviceList, switches, ruleEntry);
            if (switches.size() == 1) {
                DeviceInfo deviceInfo = switches.get(0);
                if (type.equals("switch_open")) {
                    deviceInfo.setStatus("02");
                } else if (type.equals("switch_close")) {
                    deviceInfo.setStatus("01");
                }
                LanCommander.getInstance().sendDate(deviceInfo);
            } else if (switches.size() > 1) {
                DeviceInfo deviceInfo = switches.get(0);
                if (type.equals("switch_open")) {
                    deviceInfo.setStatus("02");
                } else if (type.equals("switch_close")) {
                    deviceInfo.setStatus("01");
                }
                LanCommander.getInstance().sendDate(deviceInfo);
            } else {
                result = 1000;
            }
            return result;
        } else if (type.contains("curtain_")) {
            List<DeviceInfo> curtains = new ArrayList();
            // Curtains come from groupDeviceList. Open sends status "02" with brightness 1000,
            // close sends "01" with brightness 100, and curtain_value sends "02" with the
            // brightness from resolveValue. With no name match but exactly one group device, that
            // device is used. Success returns 0.
            filterDevices("le_curtain_name", SdkApplication.getInstance().groupDeviceList, curtains, ruleEntry);
            if (curtains.size() == 1) {
                DeviceInfo deviceInfo = curtains.get(0);
                if (type.equals("curtain_open")) {
                    deviceInfo.setStatus("02");
                    deviceInfo.setBrightness(1000);
                } else if (type.equals("curtain_close")) {
                    deviceInfo.setStatus("01");
                    deviceInfo.setBrightness(100);
                } else if (type.equals("curtain_value")) {
                    deviceInfo.setStatus("02");
                    deviceInfo.setBrightness(resolveValue(type, ruleEntry.getParams()));
                }
                LanCommander.getInstance().sendDate(deviceInfo);
            } else if (curtains.size() > 1) {
                DeviceInfo deviceInfo = curtains.get(0);
                if (type.equals("curtain_open")) {
                    deviceInfo.setStatus("02");
                    deviceInfo.setBrightness(1000);
                } else if (type.equals("curtain_close")) {
                    deviceInfo.setStatus("01");
                    deviceInfo.setBrightness(100);
                } else if (type.equals("curtain_value")) {
                    deviceInfo.setStatus("02");
                    deviceInfo.setBrightness(resolveValue(type, ruleEntry.getParams()));
                }
                LanCommander.getInstance().sendDate(deviceInfo);
            } else if (SdkApplication.getInstance().groupDeviceList.size() == 1) {
                DeviceInfo device = SdkApplication.getInstance().groupDeviceList.get(0);
                if (type.equals("curtain_open")) {
                    device.setStatus("02");
                    device.setBrightness(1000);
                } else if (type.equals("curtain_close")) {
                    device.setStatus("01");
                    device.setBrightness(100);
                } else if (type.equals("curtain_value")) {
                    device.setStatus("02");
                    device.setBrightness(resolveValue(type, ruleEntry.getParams()));
                }
                LanCommander.getInstance().sendDate(device);
            } else {
                result = 1000;
            }
            return result;
        } else if (type.contains("socket_")) {
            // The socket is found by channel name, and the matched channel index goes into the
            // built command. Open passes true and close false. A null or empty command is not
            // sent. Other socket types do nothing and still return 0.
            SocketInfo socketInfo = findSocketByName(ruleEntry.getParams().get("le_socket_name"));
            String send;
            if (socketInfo != null) {
                if (type.equals("socket_open")) {
                    send = SocketUtil.buildSwitchCommand(socketInfo.getSn(), socketInfo.getIndex(), true);
                    if (send != null && send.length() > 0) {
                        LanCommander.getInstance().sendData(socketInfo.getSn(), send);
                    }
                } else if (type.equals("socket_close")) {
                    send = SocketUtil.buildSwitchCommand(socketInfo.getSn(), socketInfo.getIndex(), false);
                    if (send != null && send.length() > 0) {
                        LanCommander.getInstance().sendData(socketInfo.getSn(), send);
                    }
                }
            } else {
                result = 1000;
            }
        }
        // Types matching none of the prefixes also return 0.
        return result;
    }

    /**
     * "rgb" types get a constant from the lamp_rgb param, "value" types look the "num" param up in
     * valueMap, and every other type looks itself up in valueMap, defaulting to 0. "rgb" is
     * checked first, so a type containing both uses the color.
     */
    private static int resolveValue(String ruleName, Map<String, String> params) {
        if (ruleName.contains("rgb")) {
            return colorToRgb(params.get("lamp_rgb"));
        }
        if (ruleName.contains("value")) {
            return VoiceRuleManager.getInstance().valueMap.get(params.get("num"));
        }
        return VoiceRuleManager.getInstance().valueMap.get(ruleName) == null ? 0 : VoiceRuleManager.getInstance().valueMap.get(ruleName);
    }

    /**
     * Characters are tested in a fixed order and the first one found decides the packed 24-bit
     * constant, so text containing two of them gets the earlier one's value; no hit returns 0. For
     * example 16711680 is 0xFF0000 and 255 is 0x0000FF.
     */
    private static int colorToRgb(String result) {
        if (result.contains("红")) {
            return 16711680;
        }
        if (result.contains("橙")) {
            return 16744192;
        }
        if (result.contains("黄")) {
            return 16776960;
        }
        if (result.contains("绿")) {
            return 65280;
        }
        if (result.contains("蓝")) {
            return 255;
        }
        if (result.contains("青")) {
            return 65535;
        }
        if (result.contains("紫")) {
            return 9109759;
        }
        return 0;
    }

    /**
     * Every device in roomDeviceList is wrapped, without filtering, with its sn, the device itself
     * and the channel names from SocketUtil. The list is rebuilt on each call.
     */
    private static ArrayList<SocketInfo> collectSockets() {
        ArrayList<SocketInfo> socket_devices = new ArrayList();
        for (int i = 0; i < SdkApplication.getInstance().roomDeviceList.size(); i++) {
            DeviceInfo deviceInfo = SdkApplication.getInstance().roomDeviceList.get(i);
            SocketInfo socket = new SocketInfo();
            socket.setSn(deviceInfo.getSn());
            socket.setDeviceInfo(deviceInfo);
            socket.setNames(SocketUtil.getChannelNames(deviceInfo));
            socket_devices.add(socket);
        }
        return socket_devices;
    }

    /**
     * Appends each device whose split names include the entry's param for rule_name exactly, in
     * list order and at most once each. tmp_list is not cleared first.
     */
    private static void filterDevices(String rule_name, List<? extends LeBaseInfo> deviceInfos, List tmp_list, RuleEntry ruleEntry) {
        List<String> names;
        Iterator iterator;
        String name = ruleEntry.getParams().get(rule_name);
        int i = 0;
        while (i < deviceInfos.size()) {
            names = NameSplitter.splitNames(deviceInfos.get(i).getName());
            iterator = names.iterator();
            while (iterator.hasNext()) {
                if (name.equals((String) iterator.next())) {
                    tmp_list.add(deviceInfos.get(i));
                    break;
                }
            }
            i++;
        }
    }

    /**
     * Statuses are keyed by the full rule type string, the same string the branches test.
     */
    private static LE_Status getStatus(String ruleName) {
        return VoiceRuleManager.getInstance().statusMap.get(ruleName);
    }

    /**
     * Sockets are scanned in roomDeviceList order, and each one's channel names in position order,
     * skipping "unKown". The first channel with a split name equal to the spoken name wins and its
     * position becomes the socket's index, so a match in the third channel gives index 2. Returns
     * null when nothing matches, which the caller turns into 1000.
     */
    private static SocketInfo findSocketByName(String name) {
        ArrayList<SocketInfo> sockets = collectSockets();
        for (int i = 0; i < sockets.size(); i++) {
            SocketInfo socketInfo = sockets.get(i);
            int k = 0;
            while (k < socketInfo.getNames().size()) {
                String da = socketInfo.getNames().get(k);
                if (!da.equals("unKown")) {
                    List<String> names = NameSplitter.splitNames(da);
                    Iterator iterator = names.iterator();
                    while (iterator.hasNext()) {
                        if (name.equals((String) iterator.next())) {
                            socketInfo.setIndex(k);
                            return socketInfo;
                        }
                    }
                }
                k++;
            }
        }
        return null;
    }
}
