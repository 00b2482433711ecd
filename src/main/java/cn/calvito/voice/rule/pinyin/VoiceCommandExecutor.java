/*
 * Carries out a recognized voice sentence as a lamp, area, scene, fan, switch, curtain or socket
 * action. executeVoiceCommand strips commas from the text and matches it against VoiceRuleIndex.
 * It then puts the most specific rule first and branches on substrings of that rule's command key.
 * Targets come from the PinyinMaps tables that VoiceRuleLoader fills, keyed by toneless pinyin.
 * Lamp, area and scene actions go through the private send helpers, which get a status from
 * statusMap and a value from valueMap or a color name, call LegacyDeviceController and record a
 * StatusMessages entry when the call succeeds; other kinds are sent directly.
 */
package cn.calvito.voice.rule.pinyin;

import android.os.SystemClock;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.FanController;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.le_android_sdk.old.LE_Status;
import cn.calvito.le_android_sdk.old.LegacyDeviceController;
import cn.calvito.voice.model.SocketInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvito.lskj_base.ui.StatusMessages;
import com.calvito.lskj_base.util.NameSplitter;
import com.calvito.lskj_base.yk.scene.SceneManager;
import com.calvito.lskj_base.yk.scene.YKinfo;
import com.calvito.lskj_base.yk.sender.YkSender;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import text.charmap.TextConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own: every member is static and reads the shared VoiceRuleIndex,
 * PinyinMaps and SdkApplication data, so a result depends on whatever those held at their last
 * reload.
 */
public class VoiceCommandExecutor {
    /**
     * Gets the status from statusMap and the value from getCommandValue, then returns the
     * controller's code unchanged; the light message is recorded only when that code is 0. The
     * device may be a combined clone whose sn lists several serial numbers separated by commas.
     */
    private static int sendDeviceCommand(DeviceInfo deviceInfo, String commandKey, Map<String, String> params) {
        LE_Status status = findStatus(commandKey);
        int value = getCommandValue(commandKey, params);
        int sendStatus = LegacyDeviceController.controlDevice(deviceInfo, status, value);
        if (sendStatus == 0) {
            StatusMessages.setLightMessage(deviceInfo, status, value);
        }
        return sendStatus;
    }

    /**
     * Scene variant with no value; as with the other helpers, StatusMessages is updated only on a
     * 0 return.
     */
    private static int sendSceneCommand(SceneInfo sceneInfo, String commandKey) {
        LE_Status status = findStatus(commandKey);
        int sendStatus = LegacyDeviceController.controlScene(sceneInfo, status);
        if (sendStatus == 0) {
            StatusMessages.setSceneMessage(sceneInfo, status);
        }
        return sendStatus;
    }

    /**
     * Controls the lamps of an area scene with a derived value, recording an area message only on
     * a 0 return.
     */
    private static int sendSceneCommandWithParams(SceneInfo sceneInfo, String commandKey, Map<String, String> params) {
        LE_Status status = findStatus(commandKey);
        int value = getCommandValue(commandKey, params);
        int sendStatus = LegacyDeviceController.controlSceneLamps(sceneInfo, status, value);
        if (sendStatus == 0) {
            StatusMessages.setAreaMessage(sceneInfo, status, value);
        }
        return sendStatus;
    }

    /**
     * Returns 1000 when no rule matches or no target is found, and otherwise the controller's code
     * for lamp and area commands (including area_1_) and scene commands. Fan, switch, curtain and
     * socket commands return 0, as do unrecognized command keys. Full-width and ASCII commas are
     * removed first, so text containing commas matches the same rules as text without them.
     */
    public static int executeVoiceCommand(String voice) {
        int result;
        String sendLast = voice.replace("，", "").replace(",", "");
        VoiceRuleIndex.RuleResult matchResult = VoiceRuleIndex.getInstance().match(sendLast);
        if (matchResult == null) {
            result = 1000;
        } else if (matchResult.getRules() == null || matchResult.getRules().size() == 0) {
            result = 1000;
        } else {
            // With several candidates, the list is copied and turned into fresh objects through a
            // Gson serialize/deserialize round trip, then sorted and written back. If any step
            // throws, the trace is printed and the rules returned by match stay as they were,
            // unsorted.
            if (matchResult.getRules().size() > 1) {
                List<VoiceRuleIndex.CommandRule> rules = new ArrayList<>();
                rules.addAll(matchResult.getRules());
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<VoiceRuleIndex.CommandRule>>() {
                    }.getType();
                    String listToJson = gson.toJson(rules);
                    List<VoiceRuleIndex.CommandRule> fromJson = (List<VoiceRuleIndex.CommandRule>) gson.fromJson(listToJson, type);
                    if (fromJson != null) {
                        rules.clear();
                        rules.addAll(fromJson);
                    }
                    // Orders rules with more parameters first. On a tie, the first key in map
                    // order that contains "name" supplies a value, and the longer value comes
                    // first; a null value sorts ahead, and a rule with no such key counts as an
                    // empty name of length 0. Example: {le_area_name, le_name} beats {le_name},
                    // and between two one-parameter rules named "keting" (length 6) and "ting"
                    // (length 4), "keting" comes first.
                    Collections.sort(rules, new Comparator<VoiceRuleIndex.CommandRule>() {
                        //按照参数的大小进行排序
                        public int compareRules(VoiceRuleIndex.CommandRule o1, VoiceRuleIndex.CommandRule o2) {
                            if (o1 == null && o2 == null) {
                                return 0;
                            }
                            if (o1 == null) {
                                return -1;
                            }
                            if (o2 == null) {
                                return 1;
                            }
                            if (o1.getParams().size() > o2.getParams().size()) {
                                return -1;
                            }
                            if (o1.getParams().size() == o2.getParams().size()) {
                                String name1 = "";
                                String name2 = "";
                                List<String> p1 = new ArrayList<>(o1.getParams().keySet());
                                List<String> p2 = new ArrayList<>(o2.getParams().keySet());
                                Iterator<String> it = p1.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    String key = it.next();
                                    if (key.contains("name")) {
                                        name1 = o1.getParams().get(key);
                                        break;
                                    }
                                }
                                Iterator<String> it2 = p2.iterator();
                                while (true) {
                                    if (it2.hasNext()) {
                                        String key2 = it2.next();
                                        if (key2.contains("name")) {
                                            name2 = o2.getParams().get(key2);
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (name1 == null && name2 == null) {
                                    return 0;
                                }
                                if (name1 == null) {
                                    return -1;
                                }
                                if (name2 == null) {
                                    return 1;
                                }
                                if (name1.length() > name2.length()) {
                                    return -1;
                                }
                                return name1.length() == name2.length() ? 0 : 1;
                            }
                            return 1;
                        }

                        @Override
                        public int compare(VoiceRuleIndex.CommandRule left, VoiceRuleIndex.CommandRule right) {
                            return compareRules(left, right);
                        }
                    });
                    matchResult.setRules(rules);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Only the first rule after sorting is executed; a null entry there gives 1000.
            VoiceRuleIndex.CommandRule rule = matchResult.getRules().get(0);
            if (rule == null) {
                result = 1000;
            } else {
                String commandKey = rule.getCommand();
                // Branches are tested in this order by substring, so a key matching several
                // patterns takes the earliest branch.
                if (commandKey.contains("lamp_")) {
                    String name = rule.getParams().get("le_name");
                    List<DeviceInfo> devices = new ArrayList<>();
                    // A name of "suoyoudeng", or any lamp_all command, targets a new device with
                    // sn "FF" instead of a lookup. Otherwise every device indexed under the spoken
                    // pinyin name is collected.
                    if ((name == null || !name.equals("suoyoudeng")) && !commandKey.contains("lamp_all")) {
                        if (PinyinMaps.deviceByPinyin.get(name) != null) {
                            devices.addAll(PinyinMaps.deviceByPinyin.get(name));
                        }
                    } else {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setSn("FF");
                        devices.add(deviceInfo);
                    }
                    // Several matches are sent as one command: the first device is cloned and its
                    // sn is replaced by all serial numbers joined with commas, e.g. sns "01" and
                    // "02" give "01,02". No match, or a failed clone, gives 1000.
                    if (devices.size() != 1) {
                        if (devices.size() > 1) {
                            try {
                                DeviceInfo combined = (DeviceInfo) devices.get(0).clone();
                                StringBuffer sb = new StringBuffer();
                                Iterator<DeviceInfo> it = devices.iterator();
                                while (it.hasNext()) {
                                    sb.append(",").append(it.next().getSn());
                                }
                                combined.setSn(sb.substring(1));
                                result = sendDeviceCommand(combined, commandKey, rule.getParams());
                            } catch (CloneNotSupportedException e22) {
                                e22.printStackTrace();
                                result = 1000;
                            }
                        } else {
                            result = 1000;
                        }
                    } else {
                        result = sendDeviceCommand(devices.get(0), commandKey, rule.getParams());
                    }
                } else if (commandKey.contains("area_1_")) {
                    // The area_1_ check must stay ahead of the area_ branch, whose substring it
                    // also contains. These commands address lamps inside one area, and only the
                    // first scene indexed under the area name is searched.
                    String areaName = rule.getParams().get("le_area_name");
                    String lightName = rule.getParams().get("le_name");
                    List<DeviceInfo> lamps = new ArrayList<>();
                    if (PinyinMaps.sceneByPinyin.get(areaName) != null && PinyinMaps.sceneByPinyin.get(areaName).size() > 0) {
                        SceneInfo sceneInfo = PinyinMaps.sceneByPinyin.get(areaName).get(0);
                        // A lamp is picked when any piece of its split name, passed through TextConverter,
                        // equals the spoken light name. Each lamp is added at most once, and a
                        // lamp whose check throws is skipped.
                        if (lightName == null || !lightName.equals("suoyoudeng")) {
                            Iterator<DeviceInfo> it4 = sceneInfo.getLampList().iterator();
                            while (true) {
                                if (!it4.hasNext()) {
                                    break;
                                }
                                DeviceInfo lamp = it4.next();
                                try {
                                    Iterator<String> nameParts = NameSplitter.split(lamp.getName()).iterator();
                                    while (true) {
                                        if (nameParts.hasNext()) {
                                            String namePart = nameParts.next();
                                            if (lightName.equals(TextConverter.convert(namePart, "", PinyinFormat.WITHOUT_TONE))) {
                                                lamps.add(lamp);
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                        } else if (sceneInfo.getLampList().size() > 0) {
                            // For "suoyoudeng", one clone of the area's first lamp is added with
                            // type "FF" and an sn built by joinSns over the whole lamp list.
                            // Nothing is added when the area has no lamps.
                            try {
                                DeviceInfo allLamps = (DeviceInfo) sceneInfo.getLampList().get(0).clone();
                                allLamps.setType("FF");
                                allLamps.setSn(LegacyDeviceController.joinSns(sceneInfo.getLampList()));
                                lamps.add(allLamps);
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    }
                    // Same combining rule as the lamp branch: an unknown area, an empty lamp list
                    // or no name match leaves the list empty and gives 1000.
                    if (lamps.size() != 1) {
                        if (lamps.size() > 1) {
                            try {
                                DeviceInfo combined = (DeviceInfo) lamps.get(0).clone();
                                StringBuffer sb = new StringBuffer();
                                Iterator<DeviceInfo> it = lamps.iterator();
                                while (it.hasNext()) {
                                    sb.append(",").append(it.next().getSn());
                                }
                                combined.setSn(sb.substring(1));
                                result = sendDeviceCommand(combined, commandKey, rule.getParams());
                            } catch (CloneNotSupportedException e23) {
                                e23.printStackTrace();
                                result = 1000;
                            }
                        } else {
                            result = 1000;
                        }
                    } else {
                        result = sendDeviceCommand(lamps.get(0), commandKey, rule.getParams());
                    }
                } else if (commandKey.contains("area_")) {
                    // Area commands go to the first scene under the area name, even when several
                    // scenes share that name.
                    String areaName = rule.getParams().get("le_area_name");
                    List<SceneInfo> scenes = new ArrayList<>();
                    if (PinyinMaps.sceneByPinyin.get(areaName) != null) {
                        scenes.addAll(PinyinMaps.sceneByPinyin.get(areaName));
                    }
                    if (scenes.size() == 1) {
                        result = sendSceneCommandWithParams(scenes.get(0), commandKey, rule.getParams());
                    } else if (scenes.size() > 1) {
                        result = sendSceneCommandWithParams(scenes.get(0), commandKey, rule.getParams());
                    } else {
                        result = 1000;
                    }
                } else if (commandKey.contains("scene_")) {
                    // Scene names are looked up in sceneByPinyinInitials, which the loader fills
                    // from sceneBackupList.
                    String sceneName = rule.getParams().get("le_scene_name");
                    List<SceneInfo> scenes = new ArrayList<>();
                    if (PinyinMaps.sceneByPinyinInitials.get(sceneName) != null) {
                        scenes.addAll(PinyinMaps.sceneByPinyinInitials.get(sceneName));
                    }
                    // on opening a scene, also send the remote-control actions saved for it on the current gateway
                    if (scenes.size() > 0 && commandKey.contains("open") && SdkApplication.instance.currentGateway != null) {
                        SceneInfo scene = scenes.get(0);
                        // The query key is the scene number, a dash and the eight characters at
                        // positions 8 to 15 of the current gateway id; for scene 3 the key is "3-"
                        // followed by those characters.
                        List<YKinfo> ykinfos = SceneManager.getInstance().queryYk(scene.getNum() + "-" + SdkApplication.instance.currentGateway.getId().substring(8, 16));
                        if (ykinfos != null && ykinfos.size() > 0) {
                            Iterator<YKinfo> it7 = ykinfos.iterator();
                            while (it7.hasNext()) {
                                YKinfo yKinfo = it7.next();
                                if (yKinfo.getSaveAction() != null && yKinfo.getSaveAction().length() > 0) {
                                    // Each saved entry is sent as its name followed by its saved
                                    // action; entries with a null or empty action are not sent.
                                    YkSender.getInstance().send(yKinfo.getName() + yKinfo.getSaveAction());
                                }
                                // With more than one entry, the thread sleeps 20 ms after each
                                // one, including the last, which spaces the sends apart; a single
                                // entry is sent with no delay.
                                if (ykinfos.size() > 1) {
                                    SystemClock.sleep(20);
                                }
                            }
                        }
                    }
                    // The scene command itself goes out after the remote-control actions, to the
                    // first matched scene only.
                    if (scenes.size() == 1) {
                        result = sendSceneCommand(scenes.get(0), commandKey);
                    } else if (scenes.size() > 1) {
                        result = sendSceneCommand(scenes.get(0), commandKey);
                    } else {
                        result = 1000;
                    }
                } else if (commandKey.contains("fan_")) {
                    // Fans come from deviceByPinyinInitials, which the loader fills with type "12"
                    // devices. Fan commands report 0 without checking any result from
                    // FanController.
                    List<DeviceInfo> fans = new ArrayList<>();
                    String fanName = rule.getParams().get("le_fan_name");
                    if (PinyinMaps.deviceByPinyinInitials.get(fanName) != null) {
                        fans.addAll(PinyinMaps.deviceByPinyinInitials.get(fanName));
                    }
                    if (fans.size() == 1) {
                        new FanController().handleCommand(fans.get(0), commandKey, rule.getParams());
                        StatusMessages.setFanMessage(fans.get(0), commandKey, rule.getParams());
                        result = 0;
                    } else if (fans.size() > 1) {
                        new FanController().handleCommand(fans.get(0), commandKey, rule.getParams());
                        StatusMessages.setFanMessage(fans.get(0), commandKey, rule.getParams());
                        result = 0;
                    } else if (PinyinMaps.deviceByPinyinInitials.size() == 1) {
                        // When the spoken name matches no fan but the table has exactly one key,
                        // that key's first device is used, so any fan command reaches it.
                        List<String> keys = new ArrayList<>(PinyinMaps.deviceByPinyinInitials.keySet());
                        DeviceInfo onlyFan = PinyinMaps.deviceByPinyinInitials.get(keys.get(0)).get(0);
                        new FanController().handleCommand(onlyFan, commandKey, rule.getParams());
                        StatusMessages.setFanMessage(onlyFan, commandKey, rule.getParams());
                        result = 0;
                    } else {
                        result = 1000;
                    }
                } else if (commandKey.contains("switch_")) {
                    // Switches are found by keyword in deviceByKeyword; with several matches only
                    // the first one is acted on.
                    List<DeviceInfo> switches = new ArrayList<>();
                    String switchName = rule.getParams().get("le_switch_name");
                    if (PinyinMaps.deviceByKeyword.get(switchName) != null) {
                        switches.addAll(PinyinMaps.deviceByKeyword.get(switchName));
                    }
                    if (switches.size() == 1) {
                        DeviceInfo target = switches.get(0);
                        // Open sets status "02" and close sets "01" on the object held in the
                        // lookup table, before it is sent. Any other switch command sends the
                        // device with its current status.
                        if (commandKey.equals("switch_open")) {
                            target.setStatus("02");
                        } else if (commandKey.equals("switch_close")) {
                            target.setStatus("01");
                        }
                        LanCommander.getInstance().sendDate(target);
                        StatusMessages.setSwitchMessage(target, commandKey);
                        result = 0;
                    } else if (switches.size() > 1) {
                        DeviceInfo target = switches.get(0);
                        if (commandKey.equals("switch_open")) {
                            target.setStatus("02");
                        } else if (commandKey.equals("switch_close")) {
                            target.setStatus("01");
                        }
                        LanCommander.getInstance().sendDate(target);
                        StatusMessages.setSwitchMessage(target, commandKey);
                        result = 0;
                    } else {
                        result = 1000;
                    }
                } else if (commandKey.contains("curtain_")) {
                    // Curtains come from deviceByAlias; with several matches only the first one is
                    // used.
                    List<DeviceInfo> curtains = new ArrayList<>();
                    String curtainName = rule.getParams().get("le_curtain_name");
                    if (PinyinMaps.deviceByAlias.get(curtainName) != null) {
                        curtains.addAll(PinyinMaps.deviceByAlias.get(curtainName));
                    }
                    if (curtains.size() == 1) {
                        DeviceInfo curtain = curtains.get(0);
                        // Open sets status "02" and brightness 1000, close sets "01" and 100, and
                        // value sets "02" with the brightness from getCommandValue. The message
                        // always receives getCommandValue too; for open or close that reads
                        // valueMap under the command key, giving 0 when absent.
                        if (commandKey.equals("curtain_open")) {
                            curtain.setStatus("02");
                            curtain.setBrightness(1000);
                        } else if (commandKey.equals("curtain_close")) {
                            curtain.setStatus("01");
                            curtain.setBrightness(100);
                        } else if (commandKey.equals("curtain_value")) {
                            curtain.setStatus("02");
                            curtain.setBrightness(getCommandValue(commandKey, rule.getParams()));
                        }
                        StatusMessages.setCurtainMessage(curtain, commandKey, getCommandValue(commandKey, rule.getParams()));
                        LanCommander.getInstance().sendDate(curtain);
                        result = 0;
                    } else if (curtains.size() > 1) {
                        DeviceInfo curtain = curtains.get(0);
                        if (commandKey.equals("curtain_open")) {
                            curtain.setStatus("02");
                            curtain.setBrightness(1000);
                        } else if (commandKey.equals("curtain_close")) {
                            curtain.setStatus("01");
                            curtain.setBrightness(100);
                        } else if (commandKey.equals("curtain_value")) {
                            curtain.setStatus("02");
                            curtain.setBrightness(getCommandValue(commandKey, rule.getParams()));
                        }
                        StatusMessages.setCurtainMessage(curtain, commandKey, getCommandValue(commandKey, rule.getParams()));
                        LanCommander.getInstance().sendDate(curtain);
                        result = 0;
                    } else if (SdkApplication.getInstance().groupDeviceList.size() == 1) {
                        // With no name match, a group device list holding exactly one entry is
                        // used as the curtain.
                        DeviceInfo curtain = SdkApplication.getInstance().groupDeviceList.get(0);
                        if (commandKey.equals("curtain_open")) {
                            curtain.setStatus("02");
                            curtain.setBrightness(1000);
                        } else if (commandKey.equals("curtain_close")) {
                            curtain.setStatus("01");
                            curtain.setBrightness(100);
                        } else if (commandKey.equals("curtain_value")) {
                            curtain.setStatus("02");
                            curtain.setBrightness(getCommandValue(commandKey, rule.getParams()));
                        }
                        StatusMessages.setCurtainMessage(curtain, commandKey, getCommandValue(commandKey, rule.getParams()));
                        LanCommander.getInstance().sendDate(curtain);
                        result = 0;
                    } else {
                        result = 1000;
                    }
                } else if (commandKey.contains("socket_")) {
                    // The spoken pinyin is turned back into the original socket name through
                    // pinyinToText, because findSocketByName compares against unconverted name
                    // parts.
                    String socketName = rule.getParams().get("le_socket_name");
                    SocketInfo socketInfo = findSocketByName(PinyinMaps.pinyinToText.get(socketName));
                    if (socketInfo != null) {
                        if (commandKey.equals("socket_open")) {
                            String command = com.calvito.lskj_base.ui.SocketUtil.buildSwitchCommand(socketInfo.getSn(), socketInfo.getIndex(), true);
                            if (command != null && command.length() > 0) {
                                LanCommander.getInstance().sendData(socketInfo.getDevice(), command);
                                StatusMessages.setSocketMessage(socketInfo.getDevice(), commandKey);
                            }
                        } else if (commandKey.equals("socket_close")) {
                            String command = com.calvito.lskj_base.ui.SocketUtil.buildSwitchCommand(socketInfo.getSn(), socketInfo.getIndex(), false);
                            if (command != null && command.length() > 0) {
                                LanCommander.getInstance().sendData(socketInfo.getDevice(), command);
                                StatusMessages.setSocketMessage(socketInfo.getDevice(), commandKey);
                            }
                        }
                        // The result is 0 once a socket is found, even when the key is neither
                        // open nor close or the built command is empty and nothing is sent.
                        result = 0;
                    } else {
                        result = 1000;
                    }
                } else {
                    // Command keys matching no branch are reported as 0.
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * Checks "rgb" before "value", so a key containing both is treated as a color. Value keys map
     * the spoken number in the "num" parameter through valueMap. Any other key uses valueMap under
     * the key itself, or 0 when absent. Example: lamp_rgb with lamp_rgb set to "hong" returns
     * 16711680.
     */
    private static int getCommandValue(String commandKey, Map<String, String> params) {
        if (commandKey.contains("rgb")) {
            return colorFromName(params.get("lamp_rgb"));
        }
        if (commandKey.contains("value")) {
            return VoiceRuleIndex.getInstance().valueMap.get(params.get("num")).intValue();
        }
        if (VoiceRuleIndex.getInstance().valueMap.get(commandKey) == null) {
            return 0;
        }
        return VoiceRuleIndex.getInstance().valueMap.get(commandKey).intValue();
    }

    /**
     * Wraps every room device in a new SocketInfo holding its sn, the device and a key from
     * SocketCommands.socketKey. The list is rebuilt on each lookup, so it follows the current room
     * device list.
     */
    private static ArrayList<SocketInfo> buildSocketList() {
        ArrayList<SocketInfo> socketInfos = new ArrayList<>();
        for (int i = 0; i < SdkApplication.getInstance().roomDeviceList.size(); i++) {
            DeviceInfo deviceInfo = SdkApplication.getInstance().roomDeviceList.get(i);
            SocketInfo socketInfo = new SocketInfo();
            socketInfo.setSn(deviceInfo.getSn());
            socketInfo.setDevice(deviceInfo);
            socketInfo.setKey(com.calvito.lskj_base.ui.SocketCommands.socketKey(deviceInfo));
            socketInfos.add(socketInfo);
        }
        return socketInfos;
    }

    /**
     * Returns null when the command key has no statusMap entry.
     */
    private static LE_Status findStatus(String commandKey) {
        return VoiceRuleIndex.getInstance().statusMap.get(commandKey);
    }

    /**
     * Returns the first socket whose name, split into parts, has a part equal to the given text,
     * and sets its index to that name's position k in the socket's name list. Names equal to
     * "unKown" are skipped, and null comes back when nothing matches. For names ["unKown", X], a
     * match inside X gives index 1.
     */
    private static SocketInfo findSocketByName(String name) {
        ArrayList<SocketInfo> socketInfos = buildSocketList();
        for (int j = 0; j < socketInfos.size(); j++) {
            SocketInfo socketInfo = socketInfos.get(j);
            for (int k = 0; k < socketInfo.getNames().size(); k++) {
                String item = socketInfo.getNames().get(k);
                if (!item.equals("unKown")) {
                    Iterator<String> it = NameSplitter.split(item).iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (name.equals(it.next())) {
                                socketInfo.setIndex(k);
                                return socketInfo;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tests substrings in a fixed order and returns the value for the first hit, or 0 when none
     * match. A name containing both "huang" and "lan" returns 16776960, because "huang" is tested
     * first.
     */
    private static int colorFromName(String name) {
        if (name.contains("hong")) {
            return 16711680;
        }
        if (name.contains("cheng")) {
            return 16744192;
        }
        if (name.contains("huang")) {
            return 16776960;
        }
        if (name.contains("lv")) {
            return 65280;
        }
        if (name.contains("lan")) {
            return 255;
        }
        if (name.contains("qing")) {
            return 65535;
        }
        return name.contains("zi") ? 9109759 : 0;
    }
}
