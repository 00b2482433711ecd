package cn.calvito.voice.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语音规则（中文）：识别文本原样匹配。
 * <p>
 * ruleMap holds the name line of each name slot as VoiceRuleUpdater last built it; applyRules
 * takes the full set of lines. match gives the matching commands as entries (type and params),
 * null for empty text.
 */
public class VoiceRuleManager extends VoiceRuleMatcher {
    private static VoiceRuleManager instance;

    public Map<String, String> ruleMap = new HashMap<>();

    public static synchronized VoiceRuleManager getInstance() {
        if (instance == null) {
            instance = new VoiceRuleManager();
        }
        return instance;
    }

    @Override
    protected String word(String chinese) {
        return chinese;
    }

    public void applyRules(List<String> rules) {
        load(rules);
    }

    public MatchResult match(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        MatchResult result = new MatchResult();
        for (Found found : find(text)) {
            result.getEntries().add(new RuleEntry(found.command, found.params));
        }
        return result;
    }

    public static class MatchResult {
        private List<RuleEntry> entries = new ArrayList<>();

        public List<RuleEntry> getEntries() {
            return entries;
        }

        public void setEntries(List<RuleEntry> entries) {
            this.entries = entries;
        }
    }

    /** One matching command: its type (e.g. "lamp_open") and the text of its slots. */
    public static class RuleEntry {
        private String type;
        private Map<String, String> params = new HashMap<>();

        public RuleEntry() {
        }

        public RuleEntry(String type, Map<String, String> params) {
            this.type = type;
            this.params = params;
        }

        public String getType() {
            return type;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }
}
