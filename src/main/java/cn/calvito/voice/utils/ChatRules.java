/*
 * Matches recognized speech text against canned small-talk replies. The first call to matchChat
 * builds the rule list. Each rule is then tried in insertion order, and the first rule that
 * matches replies and ends the search. If no rule matches, a chain of hard-coded keyword checks
 * speaks a fixed reply through VoiceSpeaker.speakAndLog. The number passed with each reply comes
 * back to VoiceSpeaker's handler as the message ID when speech completes. The method returns false
 * only when neither a rule nor a fallback check matches.
 */
package cn.calvito.voice.utils;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.voice.model.ChatRule;

import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天规则匹配器。
 * <p>
 * 维护一组闲聊规则（退出、问候等），
 * 语音识别文本命中规则时自动回复预设话术。
 */
public class ChatRules {
    /** 聊天规则列表，延迟初始化 */
    private static List<ChatRule> rules;

    /** 初始化全部聊天规则 */
    private static void initRules() {
        // Insertion order is match order, so the exit rule is tried before all the others.
        rules = new ArrayList<>();

        ChatRule exitRule = new ChatRule(500);
        exitRule.getKeywords().add("退出");
        exitRule.getReplies().add("好的，有事再叫我");
        rules.add(exitRule);

        ChatRule helloRule = new ChatRule(200);
        helloRule.getKeywords().add("你好");
        helloRule.getReplies().add("您好啊,有什么事可以帮到您?");
        helloRule.getReplies().add("有什么事可以帮到您?");
        rules.add(helloRule);

        ChatRule dumb = new ChatRule(200);
        dumb.getKeywords().add("笨");
        dumb.getReplies().add("我并不笨啊");
        dumb.getReplies().add("有时候笨也是一种聪明的表现");
        rules.add(dumb);


        ChatRule stupid = new ChatRule(200);
        stupid.getKeywords().add("蠢");
        stupid.getReplies().add("说得好像你挺聪明呀");
        stupid.getReplies().add("人家才不蠢…");
        rules.add(stupid);


        ChatRule fool = new ChatRule(200);
        fool.getKeywords().add("傻");
        fool.getReplies().add("我很傻，可是我愿意呀");
        fool.getReplies().add("傻瓜才觉得自己傻呢");
        rules.add(fool);


        ChatRule tease = new ChatRule(200);
        tease.getKeywords().add("逗逼");
        tease.getReplies().add("你这样子是没有人喜欢你的啦");
        rules.add(tease);


        ChatRule who = new ChatRule(200);
        who.getKeywords().add("你是谁");
        // The reply depends on the app's package name: a name containing "kld" gets the reply that
        // includes a name, and any other package gets the generic reply.
        if (SdkApplication.getInstance().getPackageName().contains("kld")){
            who.getReplies().add("我是您的语音管家小迪");
        }else {
            who.getReplies().add("我是您的语音管家");
        }

        rules.add(who);

        ChatRule reallya = new ChatRule(200);
        reallya.getKeywords().add("真的吗");
        reallya.getReplies().add("真的！您要相信我");

        reallya.getReplies().add("难道还有假的？");
        rules.add(reallya);
    }


    /**
     * 匹配用户输入文本与聊天规则，命中时自动回复。
     * @param text 用户语音识别后的文本
     * @return true 表示已匹配并处理，false 表示未命中
     */
    public static boolean matchChat(String text) {
        // This preference is read on every call, but only the "睡觉去" and "闭嘴" branches check it.
        boolean isWakeUpMode = PreferenceHelper.getInstance().getBoolean("VOICE_IS_WAKE_UP_MODE");
        // 初始化规则
        if (rules == null) {
            initRules();
        }
        // Rules are tried before the fallback checks, so any text a rule matches never reaches the
        // time or goodbye checks below.
        for (ChatRule rule : rules) {
            if (rule.matches(text)) {
                rule.reply();
                return true;
            }
        }

        // The branches are tested top to bottom and only the first true branch speaks. The goodbye
        // replies pass message ID 300, and the time and capability replies pass 200.
        if (text.contains("没事") || text.contains("拜拜") || text.contains("再见")) {
            VoiceSpeaker.getInstance().speakAndLog("好的，有事再叫我", 300);
            return true;
        } else if (isWakeUpMode && text.contains("睡觉去")) {
            VoiceSpeaker.getInstance().speakAndLog("好的，有事再叫我", 300);
            return true;
        } else if (isWakeUpMode && text.contains("闭嘴")) {
            VoiceSpeaker.getInstance().speakAndLog("好，我不说话了，有事再叫我", 300);
            return true;
        } else if (text.contains("时间") || text.contains("几点")) {
            Date date = new Date();
            // Hours and minutes are not zero-padded, so at 9:05 the reply reads "现在是:9点5分".
            VoiceSpeaker.getInstance().speakAndLog("现在是:" + date.getHours() + "点" + date.getMinutes() + "分", 200);
            return true;

        } else if ((text.contains("你") || text.contains("小乐")) && (text.contains("能干嘛") || text.contains("能干啥") || text.contains("做什么") || text.contains("做啥") || text.contains("会什么") || text.contains("会啥") || text.contains("会干啥") || text.contains("能干什么"))) {
            VoiceSpeaker.getInstance().speakAndLog("我能帮您控制家电，例如灯具，智能开关和窗帘等", 200);
            return true;
        }
        return false;
    }
}
