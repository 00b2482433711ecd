/*
 * Rebuilds the vocabulary that VoiceRuleManager matches against from the current device, scene and
 * socket lists. Each rule is one string of the form "key = name1,name2", stored in ruleMap under
 * its key. For each code, the keys it owns are blanked, the remaining non-blank rules are
 * gathered, fresh rules are appended, and the whole list is passed to applyRules. updateAll does
 * this for every code in PortConfig.PORTS, and each code picks which list is read.
 */
package cn.calvito.voice.rule;

import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.PortConfig;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.LeBaseInfo;

import com.calvito.lskj_base.ui.NameComparator;
import com.calvito.lskj_base.ui.SocketUtil;
import com.calvito.lskj_base.util.NameSplitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceRuleUpdater {
    public static void updateAll() {
        for (int type : PortConfig.PORTS) {
            updateByType(type);
        }
    }

    /**
     * Code 4001 covers lamps and fans, 12 or 4003 scenes, 13 or 4002 areas, 4006 curtains, and
     * 4004 or 4005 switches and sockets. Any other code changes nothing.
     */
    public static void updateByType(int i) {
        List<String> rules;
        if (i == 4001) {
            rules = new ArrayList();
            rules.add("le_name");
            rules.add("le_fan_name");
            collectRules(rules);
            // With an empty deviceList, le_name and le_fan_name are left blank in ruleMap and
            // applyRules is not called.
            if (SdkApplication.getInstance().deviceList.size() > 0) {
                List dd_lamp_names = new ArrayList();
                List fan_lamp_names = new ArrayList();
                for (int j = 0; j < SdkApplication.getInstance().deviceList.size(); j++) {
                    // Names containing "?" are left out. Type "12" devices feed the fan list and
                    // all others the lamp list.
                    if (!SdkApplication.getInstance().deviceList.get(j).getName().contains("?")) {
                        if (SdkApplication.getInstance().deviceList.get(j).getType().equals("12")) {
                            fan_lamp_names.addAll(NameSplitter.splitNames(SdkApplication.getInstance().deviceList.get(j).getName()));
                        } else {
                            dd_lamp_names.addAll(NameSplitter.splitNames(SdkApplication.getInstance().deviceList.get(j).getName()));
                        }
                    }
                }
                // "所有灯" is added before sorting, so it is ordered together with the device names.
                dd_lamp_names.add("所有灯");
                try {
                    Collections.sort(dd_lamp_names, new NameComparator());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // List toString gives "[a, b]". Removing spaces gives "[a,b]" and the substring
                // drops the brackets, so the rule reads "le_name = a,b". Spaces inside names are
                // removed as well.
                String lampName = dd_lamp_names.toString().replaceAll(" ", "");
                lampName = "le_name" + " = " + lampName.substring(1, lampName.length() - 1);
                VoiceRuleManager.getInstance().ruleMap.put("le_name", lampName);
                rules.add(lampName);
                if (fan_lamp_names.size() > 0) {
                    if (fan_lamp_names.size() > 1) {
                        try {
                            Collections.sort(fan_lamp_names, new NameComparator());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // "风扇" is inserted at the front after sorting. With no fans, le_fan_name stays
                    // blank.
                    fan_lamp_names.add(0, "风扇");
                    String fan_name = fan_lamp_names.toString().replaceAll(" ", "");
                    fan_name = "le_fan_name" + " = " + fan_name.substring(1, fan_name.length() - 1);
                    VoiceRuleManager.getInstance().ruleMap.put("le_fan_name", fan_name);
                    rules.add(fan_name);
                    LogUtil2.logError(fan_name);
                }
                VoiceRuleManager.getInstance().applyRules(rules);
                return;
            }
            return;
        } else if (i == 12 || i == 4003) {
            rules = new ArrayList();
            rules.add("le_scene_name");
            collectRules(rules);
            buildRuleFlagged("le_scene_name", SdkApplication.getInstance().sceneBackupList, false, rules);
            return;
        } else if (i == 13 || i == 4002) {
            rules = new ArrayList();
            rules.add("le_area_name");
            collectRules(rules);
            buildRuleFlagged("le_area_name", SdkApplication.getInstance().sceneList, false, rules);
            return;
        } else if (i == 4006) {
            rules = new ArrayList();
            rules.add("le_curtain_name");
            collectRules(rules);
            buildRuleWithPrefix("le_curtain_name", SdkApplication.getInstance().groupDeviceList, true, rules, "窗帘");
            return;
        } else if (i == 4004 || i == 4005) {
            rules = new ArrayList();
            rules.add("le_switch_name");
            collectRules(rules);
            // The switch rule is stored and applied first, so the socket pass below collects it
            // again among the other rules.
            buildRule("le_switch_name", SdkApplication.getInstance().roomDeviceList, rules);
            rules = new ArrayList();
            rules.add("le_socket_name");
            collectRules(rules);
            List list_names = new ArrayList();
            for (int s = 0; s < SdkApplication.getInstance().roomDeviceList.size(); s++) {
                list_names.addAll(SocketUtil.getSocketNames(SdkApplication.getInstance().roomDeviceList.get(s)));
            }
            // Socket names come from every room device. With none, le_socket_name stays blank and
            // no applyRules call is made for it.
            if (list_names.size() > 0) {
                if (list_names.size() > 1) {
                    try {
                        Collections.sort(list_names, new NameComparator());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String name = list_names.toString().replaceAll(" ", "");
                name = "le_socket_name" + " = " + name.substring(1, name.length() - 1);
                VoiceRuleManager.getInstance().ruleMap.put("le_socket_name", name);
                rules.add(name);
                LogUtil2.logError(name);
                VoiceRuleManager.getInstance().applyRules(rules);
            }
        }
    }

    /**
     * Split flag true and no prefix; used for switches.
     */
    private static void buildRule(String name,
                                  List<? extends LeBaseInfo> deviceList, List<String> rules) {
        buildRuleWithPrefix(name, deviceList, true, rules, null);
    }

    /**
     * No prefix; scenes and areas pass false as the split flag.
     */
    private static void buildRuleFlagged(String name,
                                         List<? extends LeBaseInfo> deviceList, boolean contains, List<String> rules) {
        buildRuleWithPrefix(name, deviceList, contains, rules, null);
    }

    /**
     * Names without "?" are split with the given flag and sorted when there are more than one. An
     * optional prefix word goes to position 0, then the names are joined as "key = a,b", stored
     * and applied. An empty list leaves the key blank and applies nothing. Unlike the other sorts,
     * an exception from this sort is not caught.
     */
    private static void buildRuleWithPrefix(String name,
                                            List<? extends LeBaseInfo> deviceList, boolean contains, List<String> rules, String prefix) {
        if (deviceList.size() > 0) {
            List<String> tmp_list = new ArrayList();
            for (int j = 0; j < deviceList.size(); j++) {
                if (!deviceList.get(j).getName().contains("?")) {
                    tmp_list.addAll(NameSplitter.splitNames(deviceList.get(j).getName(), contains));
                }
            }
            // Longest names first
            if (tmp_list.size() > 1) {
                Collections.sort(tmp_list, new NameComparator());
            }
            if (prefix != null && prefix.length() > 0) {
                tmp_list.add(0, prefix);
            }
            String value = tmp_list.toString().replaceAll(" ", "");
            value = name + " = " + value.substring(1, value.length() - 1);
            VoiceRuleManager.getInstance().ruleMap.put(name, value);
            rules.add(value);
            LogUtil2.logError(value);
            VoiceRuleManager.getInstance().applyRules(rules);
        }
    }

    /**
     * The given keys are blanked in ruleMap, then the list is refilled with every non-empty rule
     * in ruleMap, so callers start from all other current rules. It must run before the caller
     * adds its fresh rule, because the list is cleared.
     */
    private static void collectRules(List<String> rules) {
        for (String ks : rules) {
            VoiceRuleManager.getInstance().ruleMap.put(ks, "");
        }
        rules.clear();
        for (String k : new ArrayList<String>(VoiceRuleManager.getInstance().ruleMap.keySet())) {
            if (VoiceRuleManager.getInstance().ruleMap.get(k) != null
                    && VoiceRuleManager.getInstance().ruleMap.get(k).length() > 0) {
                rules.add(VoiceRuleManager.getInstance().ruleMap.get(k));
            }
        }
    }
}
