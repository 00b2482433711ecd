package cn.calvito.voice.rule.pinyin;

import cn.calvito.voice.rule.VoiceRuleMatcher;

import text.charmap.b;
import text.charmap.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 语音规则（拼音）：识别文本先转成不带声调的拼音再匹配（所有灯 → suoyoudeng）。
 * <p>
 * The grammar words are converted the same way as the text and the names (c.a). Written
 * without separators, a syllable ending in n followed by g reads as one ending in ng (关 guan,
 * 光 guang), so a word ending in n does not match before a g that ends the syllable (a g before
 * a vowel starts the next one: 风扇高 fengshangao). nameValues holds the name line of
 * each name slot as VoiceRuleLoader last built it; updateRules takes the full set of lines.
 * match gives the matching commands as rules (command and params), null for empty text.
 */
public class VoiceRuleIndex extends VoiceRuleMatcher {
    private static VoiceRuleIndex instance;

    public Map<String, String> nameValues = new HashMap<>();

    public static synchronized VoiceRuleIndex getInstance() {
        if (instance == null) {
            instance = new VoiceRuleIndex();
        }
        return instance;
    }

    @Override
    protected String word(String chinese) {
        return c.a(chinese, "", b.b);
    }

    @Override
    protected String guard(String word) {
        if (word.endsWith("n")) {
            return Pattern.quote(word) + "(?!g(?![aeiou]))";
        }
        return Pattern.quote(word);
    }

    public void updateRules(List<String> rules) {
        load(rules);
    }

    public RuleResult match(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        RuleResult result = new RuleResult();
        for (Found found : find(text)) {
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
