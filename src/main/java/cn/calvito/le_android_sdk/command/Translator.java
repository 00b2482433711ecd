package cn.calvito.le_android_sdk.command;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import text.charmap.TextConverter;

/**
 * 翻译工具
 * 根据translationEnabled决定是否对文本进行翻译
 */
public class Translator {
    /**
     * Mutable global. Changing it alters which words FanController matches.
     */
    public static boolean translationEnabled = false;

    /**
     * 根据translationEnabled决定是否翻译文本
     * @param text 原始文本
     * @return 翻译后的文本（或原文本）
     */
    public static String translate(String text) {
        if (translationEnabled) {
            // The text is passed through TextConverter with an empty second argument and the
            // toneless format.
            return TextConverter.convert(text, "", PinyinFormat.WITHOUT_TONE);
        } else {
            return text;
        }
    }
}
