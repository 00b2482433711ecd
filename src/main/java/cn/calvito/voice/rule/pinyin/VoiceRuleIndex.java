package cn.calvito.voice.rule.pinyin;

import cn.calvito.voice.rule.VoiceRuleMatcher;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import text.charmap.TextConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 语音规则（拼音）：识别文本先转成不带声调的拼音再匹配（所有灯 → suoyoudeng）。
 * <p>
 * The grammar words are converted the same way as the text and the names (TextConverter). Written
 * without separators, pinyin can be cut into syllables in more than one way (调到两 tiaodaoliang
 * also holds 调大 tiaoda, 风扇高 fengshangao also holds 上 shang), so a word may only match where
 * syllables meet. The text and every word are cut into syllables the same way, with "'" between
 * them: the cut with the fewest syllables, one starting with a vowel counting half again (风扇高
 * is feng'shan'gao, not feng'shang'ao); digits run together, any other sign stands alone. The
 * params come back without the "'". nameValues holds the name line of each name slot as
 * VoiceRuleLoader last built it; updateRules takes the full set of lines. match gives the
 * matching commands as rules (command and params), null for empty text.
 */
public class VoiceRuleIndex extends VoiceRuleMatcher {
    private static VoiceRuleIndex instance;
    private static Set<String> syllables;

    public Map<String, String> nameValues = new HashMap<>();

    public static synchronized VoiceRuleIndex getInstance() {
        if (instance == null) {
            instance = new VoiceRuleIndex();
        }
        return instance;
    }

    @Override
    protected String word(String chinese) {
        return TextConverter.convert(chinese, "", PinyinFormat.WITHOUT_TONE);
    }

    /** The word cut into syllables, standing between syllables of the text. */
    @Override
    protected String guard(String word) {
        return "'?(?<![^'])" + Pattern.quote(syllables(word)) + "(?![^'])";
    }

    /**
     * In pinyin the letters of the number words are in every other word too (调为 tiao'wei ends in
     * the i of yi), so the check is by syllable: no number right after the syllable of a digit
     * (ling ... jiu), of 百 (bai) or of ten after a digit (wu'shi); 是 shi alone stays allowed.
     */
    @Override
    protected String notAfterNumber(List<String> numbers) {
        StringBuilder digits = new StringBuilder();
        for (String digit : new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"}) {
            digits.append(digits.length() == 0 ? "" : "|").append(Pattern.quote(word(digit)));
        }
        return "(?<!(?:^|')(?:" + digits + "|" + Pattern.quote(word("百")) + "|(?:" + digits + ")'"
                + Pattern.quote(word("十")) + ")'?)";
    }

    /** Every toneless syllable of the Chinese characters (ü as v), from jpinyin. */
    private static synchronized Set<String> syllableSet() {
        if (syllables == null) {
            syllables = new HashSet<>();
            for (char ch = '\u4e00'; ch <= '\u9fa5'; ch++) {
                for (String syllable : PinyinHelper.convertToPinyinArray(ch, PinyinFormat.WITHOUT_TONE)) {
                    if (syllable.matches("[a-z]*[aeiouv][a-z]*")) {
                        syllables.add(syllable);
                    }
                }
            }
        }
        return syllables;
    }

    /** The text cut into syllables, "'" between them (see the class comment). */
    private static String syllables(String text) {
        Set<String> known = syllableSet();
        int n = text.length();
        double[] cost = new double[n + 1];
        int[] next = new int[n + 1];
        for (int i = n - 1; i >= 0; i--) {
            cost[i] = Double.MAX_VALUE;
            char ch = text.charAt(i);
            if (Character.isDigit(ch)) {
                int j = i + 1;
                while (j < n && Character.isDigit(text.charAt(j))) {
                    j++;
                }
                cost[i] = 1 + cost[j];
                next[i] = j;
                continue;
            }
            for (int j = Math.min(n, i + 6); j > i; j--) {
                String piece = text.substring(i, j);
                double own;
                if (known.contains(piece)) {
                    own = "aeo".indexOf(ch) >= 0 ? 1.5 : 1;
                } else if (j == i + 1) {
                    own = ch >= 'a' && ch <= 'z' ? 3 : 1;
                } else {
                    continue;
                }
                if (own + cost[j] < cost[i]) {
                    cost[i] = own + cost[j];
                    next[i] = j;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i = next[i]) {
            sb.append(i == 0 ? "" : "'").append(text, i, next[i]);
        }
        return sb.toString();
    }

    public void updateRules(List<String> rules) {
        load(rules);
    }

    public RuleResult match(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        RuleResult result = new RuleResult();
        for (Found found : find(syllables(text))) {
            for (Map.Entry<String, String> param : found.params.entrySet()) {
                param.setValue(param.getValue().replace("'", ""));
            }
            result.getRules().add(new CommandRule(found.command, found.params));
        }
        return result;
    }

    public static class RuleResult {
        private List<CommandRule> rules = new ArrayList<>();

        public List<CommandRule> getRules() {
            return rules;
        }

        public void setRules(List<CommandRule> rules) {
            this.rules = rules;
        }
    }

    /** One matching command (e.g. "lamp_open") and the text of its slots. */
    public static class CommandRule {
        private String command;
        private Map<String, String> params = new HashMap<>();

        public CommandRule() {
        }

        public CommandRule(String command, Map<String, String> params) {
            this.command = command;
            this.params = params;
        }

        public String getCommand() {
            return command;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }
}
