package cn.calvito.voice.model;

import cn.calvito.voice.utils.VoiceSpeaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 闲聊规则。
 * <p>
 * The rule matches when the text contains any of its keywords; the reply is one of its replies
 * picked at random, spoken with nextMsg as the message sent after speaking (200 listen again,
 * 300 wake word, 500 stop).
 */
public class ChatRule {
    private static Random random = new Random();
    private int nextMsg;
    private List<String> keywords = new ArrayList<>();
    private List<String> replies = new ArrayList<>();

    public ChatRule(int nextMsg) {
        this.nextMsg = nextMsg;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public List<String> getReplies() {
        return replies;
    }

    public boolean matches(String text) {
        for (String keyword : keywords) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    public void reply() {
        String randomReply = replies.get(random.nextInt(replies.size()));
        VoiceSpeaker.getInstance().speakAndLog(randomReply, nextMsg);
    }
}
