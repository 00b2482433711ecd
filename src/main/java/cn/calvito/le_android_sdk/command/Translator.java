package cn.calvito.le_android_sdk.command;

import text.charmap.ConverterOptions;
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
            // default options.
            return TextConverter.convert(text, "", ConverterOptions.defaultOptions);
        } else {
            return text;
        }
    }
}
