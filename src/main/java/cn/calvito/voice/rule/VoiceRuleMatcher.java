package cn.calvito.voice.rule;

import cn.calvito.le_android_sdk.old.LE_Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 语音规则匹配：把识别出的一句话对应到设备指令。
 * <p>
 * The grammar is a set of rules "command = &lt;slot&gt;&lt;slot&gt;...": each slot stands for one of
 * its words (verbs such as open = 打开,开启,开 and the device, area and scene names), and a rule
 * matches when the whole text is such a sequence. The names come as lines "le_name = a,b,c" from
 * the rule builders (VoiceRuleUpdater, VoiceRuleLoader); a rule whose slot has no words yet is
 * left out, so the device rules appear once the lists have been read.
 * <p>
 * match gives every command with a matching rule, in grammar order, each with its slots and the
 * text they took (params). The "any" slot takes any text; its pieces are joined, so params "any"
 * is the text around the named parts ("打开风扇灯" gives "灯"). The glue slots pre and tail (polite
 * words, particles, punctuation) are not reported.
 * <p>
 * The words are written in Chinese; a subclass turns them into the language the text comes in
 * (word) and gives the regex a converted word is matched by (guard). statusMap gives
 * the LE_Status of each device command, valueMap the value of the commands that carry one and of
 * every number word the num slot takes (tenths of a percent: 50% and 五十 give 500). The num
 * slot takes 0-100 and only glue may follow it, so a value out of that range (两百, 200) matches
 * no value rule rather than being read as a shorter number (八, 20).
 */
public abstract class VoiceRuleMatcher {
    private static final String ANY = "any";
    private static final Pattern SLOT = Pattern.compile("<(\\w+)>");

    public Map<String, LE_Status> statusMap = new HashMap<>();
    public Map<String, Integer> valueMap = new HashMap<>();

    /** Slot name to its regex alternatives, longest word first. */
    private Map<String, List<String>> slots = new HashMap<>();
    /** Command to its rules, in grammar order. */
    private Map<String, List<Rule>> rules = new LinkedHashMap<>();
    private Set<String> glueSlots = new HashSet<>();
    /** The rule lines: command first, then its rules. */
    private List<String[]> grammar;
    private boolean built = false;

    /** One grammar rule as a regex, with the slot of each group. */
    private static class Rule {
        Pattern pattern;
        List<String> groups = new ArrayList<>();
    }

    /** A command that matched, with its slots and their text. */
    protected static class Found {
        public String command;
        public Map<String, String> params;

        Found(String command, Map<String, String> params) {
            this.command = command;
            this.params = params;
        }
    }

    /** A Chinese grammar word in the language of the text. */
    protected abstract String word(String chinese);

    /** The regex of one converted word (by default the word itself). */
    protected String guard(String word) {
        return Pattern.quote(word);
    }

    /**
     * A lookbehind put before every number word, so that a number cannot start right after a
     * character of a number (the any slot cannot take the start of 一百八十 or 200). The
     * characters of every number form.
     */
    protected String notAfterNumber(List<String> numbers) {
        StringBuilder numberChars = new StringBuilder();
        for (String form : numbers) {
            for (char c : form.toCharArray()) {
                if (!Character.isWhitespace(c) && numberChars.indexOf(String.valueOf(c)) < 0) {
                    numberChars.append(Character.isLetterOrDigit(c) ? "" : "\\").append(c);
                }
            }
        }
        return "(?<![" + numberChars + "])";
    }

    // ---- the grammar ----

    private static final String[][] WORDS = {
            {"open", "打开", "开启", "开一下", "开开", "开"},
            {"close", "关闭", "关掉", "关上", "关了", "关一下", "关"},
            {"scene_verb", "执行", "启动", "启用", "切换到", "切换成", "进入", "打开", "开启", "开"},
            {"scene_stop", "退出", "停止", "关闭", "关掉", "关"},
            {"pull_open", "拉开", "打开", "开启", "开"},
            {"pull_close", "拉上", "合上", "关闭", "关上", "关掉", "关"},
            {"set", "调到", "调成", "调为", "调至", "调整到", "调整为", "调节到", "设为", "设置为", "设置成", "设置到",
                    "设成", "设到", "变成", "变为", "改成", "改为", "开到", "打开到", "拉到", "调"},
            {"brightness", "亮度"},
            {"add", "调亮一点", "调亮一些", "调亮点", "调亮", "亮一点", "亮一些", "亮点", "再亮一点", "更亮", "变亮", "提高亮度",
                    "增加亮度", "调高亮度", "加大亮度", "亮度调高", "亮度提高", "亮度增加", "亮度加大", "亮度调大"},
            {"reduce", "调暗一点", "调暗一些", "调暗点", "调暗", "暗一点", "暗一些", "暗点", "再暗一点", "更暗", "变暗", "降低亮度",
                    "减少亮度", "调低亮度", "减小亮度", "亮度调低", "亮度降低", "亮度减少", "亮度减小", "亮度调小"},
            {"max", "调到最亮", "最亮", "亮度最大", "最大亮度", "亮度调到最大"},
            {"min", "调到最暗", "最暗", "亮度最小", "最小亮度", "亮度调到最小"},
            {"cct_warm", "暖光", "暖色光", "暖色", "暖白光", "暖白", "暖色温"},
            {"cct_cold", "冷光", "冷色光", "冷色", "冷白光", "冷白", "白光", "冷色温"},
            {"cct_neutral", "中性光", "中性色", "自然光", "正白光", "中性"},
            {"colour", "颜色", "彩色", "变色"},
            {"lamp_rgb", "红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "红光", "橙光", "绿光", "青光", "蓝光", "紫光"},
            {"lamp_word", "灯光", "灯", "电灯", "照明"},
            {"all_lamp", "所有的灯", "所有灯", "全部的灯", "全部灯", "所有灯光", "全部灯光", "所有的灯光", "全部的灯光"},
            {"all", "全部", "所有", "全都", "都", "全"},
            {"and", "和", "跟", "与", "以及", "还有"},
            {"fan_speed", "低", "中", "高"},
            {"speed_unit", "速", "档", "挡", "风", "档位", "速度"},
            {"fan_turnover", "反", "正"},
            {"turn", "转", "向"},
            {"cct", "色温", "换色", "切换颜色", "颜色"},
    };

    /** Polite words before a command, and particles and punctuation after it. */
    private static final String[] PRE_WORDS = {"请", "帮我", "帮忙", "给我", "麻烦", "你"};
    private static final String[] PRE_OBJECT_WORDS = {"把", "将"};
    private static final String[] TAIL_WORDS = {"吧", "了", "一下", "啊", "呀", "哦", "哈"};

    /** Actions of lamps and areas: rules around the target T, and the status and value each gives. */
    private static final String[][] LIGHT_ACTIONS = {
            {"open", "<any><open><any>T<any>", "<any>T<any><open><any>"},
            {"close", "<any><close><any>T<any>", "<any>T<any><close><any>"},
            {"add", "<any>T<any><add><any>", "<any><add><any>T<any>"},
            {"reduce", "<any>T<any><reduce><any>", "<any><reduce><any>T<any>"},
            {"max", "<any>T<any><max><any>", "<any><max><any>T<any>"},
            {"min", "<any>T<any><min><any>", "<any><min><any>T<any>"},
            {"value", "<any>T<any><set><num><tail>", "<any>T<any><brightness><any><num><tail>"},
            {"rgb", "<any>T<any><set><lamp_rgb><any>", "<any>T<any><colour><any><lamp_rgb><any>"},
            {"cct_warm", "<any>T<any><cct_warm><any>"},
            {"cct_cold", "<any>T<any><cct_cold><any>"},
            {"cct_neutral", "<any>T<any><cct_neutral><any>"},
    };

    private static final String[][] OTHER_RULES = {
            {"scene_open", "<any><scene_verb><any><le_scene_name><any>", "<any><le_scene_name><any><scene_verb><any>"},
            {"scene_close", "<any><scene_stop><any><le_scene_name><any>", "<any><le_scene_name><any><scene_stop><any>"},
            {"fan_all_open", "<any><open><any><le_fan_name><and><lamp_word><any>",
                    "<any><le_fan_name><and><lamp_word><any><open><any>", "<any><le_fan_name><any><all><open><any>"},
            {"fan_all_close", "<any><close><any><le_fan_name><and><lamp_word><any>",
                    "<any><le_fan_name><and><lamp_word><any><close><any>", "<any><le_fan_name><any><all><close><any>"},
            {"fan_speed", "<any><le_fan_name><any><fan_speed><speed_unit><any>"},
            {"fan_turnover", "<any><le_fan_name><any><fan_turnover><turn><any>"},
            {"fan_cct", "<any><le_fan_name><any><cct><any>"},
            {"fan_open", "<any><open><any><le_fan_name><any>", "<any><le_fan_name><any><open><any>"},
            {"fan_close", "<any><close><any><le_fan_name><any>", "<any><le_fan_name><any><close><any>"},
            {"switch_open", "<any><open><any><le_switch_name><any>", "<any><le_switch_name><any><open><any>"},
            {"switch_close", "<any><close><any><le_switch_name><any>", "<any><le_switch_name><any><close><any>"},
            {"curtain_value", "<any><le_curtain_name><any><set><num><tail>"},
            {"curtain_open", "<any><pull_open><any><le_curtain_name><any>", "<any><le_curtain_name><any><pull_open><any>"},
            {"curtain_close", "<any><pull_close><any><le_curtain_name><any>", "<any><le_curtain_name><any><pull_close><any>"},
            {"socket_open", "<any><open><any><le_socket_name><any>", "<any><le_socket_name><any><open><any>"},
            {"socket_close", "<any><close><any><le_socket_name><any>", "<any><le_socket_name><any><close><any>"},
    };

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** 1-100 in Chinese numerals: 五, 十五, 二十五, 一百. */
    private static String chineseNumber(int n) {
        if (n == 100) {
            return "一百";
        }
        if (n < 10) {
            return DIGITS[n];
        }
        String tens = n / 10 == 1 ? "" : DIGITS[n / 10];
        return tens + "十" + (n % 10 == 0 ? "" : DIGITS[n % 10]);
    }

    private void putStatus(String prefix, String action) {
        LE_Status status;
        if (action.equals("open")) {
            status = LE_Status.ON;
        } else if (action.equals("close")) {
            status = LE_Status.OFF;
        } else if (action.equals("add")) {
            status = LE_Status.BRIGHTNESS_ADD;
        } else if (action.equals("reduce")) {
            status = LE_Status.BRIGHTNESS_REDUCE;
        } else if (action.equals("rgb")) {
            status = LE_Status.RGB;
        } else if (action.startsWith("cct_")) {
            status = LE_Status.CCT;
        } else {
            status = LE_Status.BRIGHTNESS;
        }
        statusMap.put(prefix + action, status);
    }

    /**
     * The fixed part: slot words, rule lines, statusMap and valueMap. The names come in load.
     */
    private void build() {
        for (String[] line : WORDS) {
            List<String> words = new ArrayList<>();
            for (int i = 1; i < line.length; i++) {
                words.add(word(line[i]));
            }
            slots.put(line[0], alternatives(words));
        }
        slots.put(ANY, Collections.singletonList(".*?"));
        slots.put("pre", Collections.singletonList(optionalWords(PRE_WORDS, "*") + optionalWords(PRE_OBJECT_WORDS, "?")));
        slots.put("tail", Collections.singletonList(optionalWords(TAIL_WORDS, "*") + "[\\p{Punct}。，！？、\\s]*"));
        glueSlots.add("pre");
        glueSlots.add("tail");

        // Numbers: 0-100 said as digits, with a percent sign or in Chinese, with or without 百分之.
        List<String> numbers = new ArrayList<>();
        for (int n = 0; n <= 100; n++) {
            List<String> forms = new ArrayList<>();
            forms.add(String.valueOf(n));
            forms.add(n + "%");
            forms.add(n + "％");
            forms.add(word("百分之") + n);
            forms.add(word(n == 0 ? "零" : chineseNumber(n)));
            forms.add(word("百分之" + (n == 0 ? "零" : chineseNumber(n))));
            for (String form : forms) {
                valueMap.put(form, n * 10);
                numbers.add(form);
            }
        }
        valueMap.put(word("一半"), 500);
        numbers.add(word("一半"));
        valueMap.put(word("百分之百"), 1000);
        numbers.add(word("百分之百"));
        String notAfterNumber = notAfterNumber(numbers);
        List<String> numberAlternatives = new ArrayList<>();
        for (String alternative : alternatives(numbers)) {
            numberAlternatives.add(notAfterNumber + alternative);
        }
        slots.put("num", numberAlternatives);

        String[][] targets = {{"lamp_", "<le_name>"}, {"area_1_", "<le_area_name><any><le_name>"}, {"area_", "<le_area_name>"}};
        List<String[]> lines = new ArrayList<>();
        for (String[] target : targets) {
            for (String[] action : LIGHT_ACTIONS) {
                String[] line = new String[action.length];
                line[0] = target[0] + action[0];
                for (int i = 1; i < action.length; i++) {
                    line[i] = action[i].replace("T", target[1]);
                }
                lines.add(line);
                putStatus(target[0], action[0]);
            }
            valueMap.put(target[0] + "max", 1000);
            valueMap.put(target[0] + "min", 5);
            valueMap.put(target[0] + "cct_warm", 3000);
            valueMap.put(target[0] + "cct_cold", 6400);
            valueMap.put(target[0] + "cct_neutral", 4700);
        }
        lines.add(new String[]{"lamp_all_open", "<pre><open><lamp_word><tail>", "<pre><lamp_word><open><tail>",
                "<pre><all><open><tail>", "<any><open><any><all_lamp><any>", "<any><all_lamp><any><open><any>"});
        lines.add(new String[]{"lamp_all_close", "<pre><close><lamp_word><tail>", "<pre><lamp_word><close><tail>",
                "<pre><all><close><tail>", "<any><close><any><all_lamp><any>", "<any><all_lamp><any><close><any>"});
        statusMap.put("lamp_all_open", LE_Status.ON);
        statusMap.put("lamp_all_close", LE_Status.OFF);
        statusMap.put("scene_open", LE_Status.ON);
        statusMap.put("scene_close", LE_Status.OFF);
        for (String[] line : OTHER_RULES) {
            lines.add(line);
        }
        grammar = lines;
    }

    private String optionalWords(String[] words, String times) {
        List<String> converted = new ArrayList<>();
        for (String w : words) {
            converted.add(word(w));
        }
        StringBuilder sb = new StringBuilder("(?:");
        List<String> alternatives = alternatives(converted);
        for (int i = 0; i < alternatives.size(); i++) {
            sb.append(i == 0 ? "" : "|").append(alternatives.get(i));
        }
        return sb.append(")").append(times).toString();
    }

    /** The words as regex alternatives, longest first, empty words and repeats left out. */
    private List<String> alternatives(List<String> words) {
        List<String> sorted = new ArrayList<>();
        for (String w : words) {
            if (w != null && w.length() > 0 && !sorted.contains(w)) {
                sorted.add(w);
            }
        }
        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.length() - o1.length();
            }
        });
        List<String> regexes = new ArrayList<>();
        for (String w : sorted) {
            regexes.add(guard(w));
        }
        return regexes;
    }

    /**
     * Replaces the names with those of the lines ("le_name = a,b,c"; a line without words, as
     * "le_scene_name = ", gives none) and rebuilds the rules.
     */
    protected synchronized void load(List<String> nameLines) {
        if (!built) {
            build();
            built = true;
        }
        Map<String, List<String>> names = new HashMap<>();
        if (nameLines != null) {
            for (String line : nameLines) {
                int eq = line == null ? -1 : line.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                List<String> words = new ArrayList<>();
                if (names.get(key) != null) {
                    words.addAll(names.get(key));
                }
                for (String w : line.substring(eq + 1).split(",")) {
                    words.add(w.trim());
                }
                names.put(key, words);
            }
        }
        Map<String, List<String>> all = new HashMap<>(slots);
        for (Map.Entry<String, List<String>> entry : names.entrySet()) {
            List<String> alternatives = alternatives(entry.getValue());
            if (alternatives.size() > 0) {
                all.put(entry.getKey(), alternatives);
            }
        }
        rules.clear();
        for (String[] line : grammar) {
            for (int i = 1; i < line.length; i++) {
                Rule rule = compile(line[i], all);
                if (rule != null) {
                    if (rules.get(line[0]) == null) {
                        rules.put(line[0], new ArrayList<Rule>());
                    }
                    rules.get(line[0]).add(rule);
                }
            }
        }
    }

    /** The rule as an anchored regex, null when one of its slots has no words. */
    private static Rule compile(String sentence, Map<String, List<String>> words) {
        Rule rule = new Rule();
        StringBuilder regex = new StringBuilder("^");
        Matcher m = SLOT.matcher(sentence);
        while (m.find()) {
            String slot = m.group(1);
            List<String> alternatives = words.get(slot);
            if (alternatives == null || alternatives.isEmpty()) {
                return null;
            }
            regex.append("(");
            for (int i = 0; i < alternatives.size(); i++) {
                regex.append(i == 0 ? "" : "|").append(alternatives.get(i));
            }
            regex.append(")");
            rule.groups.add(slot);
        }
        rule.pattern = Pattern.compile(regex.append("$").toString());
        return rule;
    }

    /** Every command with a rule the whole text fits, in grammar order. */
    protected synchronized List<Found> find(String text) {
        if (!built) {
            load(null);
        }
        List<Found> found = new ArrayList<>();
        for (Map.Entry<String, List<Rule>> entry : rules.entrySet()) {
            for (Rule rule : entry.getValue()) {
                Matcher m = rule.pattern.matcher(text);
                if (m.matches()) {
                    Map<String, String> params = new HashMap<>();
                    for (int i = 0; i < rule.groups.size(); i++) {
                        String slot = rule.groups.get(i);
                        if (glueSlots.contains(slot)) {
                            continue;
                        }
                        String value = m.group(i + 1);
                        if (slot.equals(ANY) && params.get(ANY) != null) {
                            value = params.get(ANY) + value;
                        }
                        params.put(slot, value);
                    }
                    found.add(new Found(entry.getKey(), params));
                    break;
                }
            }
        }
        return found;
    }
}
