package com.dy.ustc.sortlistviewdemo;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import text.charmap.TextConverter;

/**
 * Chinese to toneless pinyin, for sorting and filtering brand names (the app's pinyin converter).
 */
public class CharacterParser {

    private static CharacterParser instance;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String toPinyin(String text) {
        return TextConverter.convert(text, "", PinyinFormat.WITHOUT_TONE);
    }
}
