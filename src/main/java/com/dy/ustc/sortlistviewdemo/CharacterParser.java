package com.dy.ustc.sortlistviewdemo;

import text.charmap.ConverterOptions;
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
        return TextConverter.convert(text, "", ConverterOptions.defaultOptions);
    }
}
