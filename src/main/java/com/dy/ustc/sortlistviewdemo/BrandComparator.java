package com.dy.ustc.sortlistviewdemo;

import java.util.Comparator;

/**
 * Orders brand rows by their sort letter, then by the pinyin of the name.
 */
public class BrandComparator implements Comparator<BrandItem> {

    private final CharacterParser parser = CharacterParser.getInstance();

    @Override
    public int compare(BrandItem o1, BrandItem o2) {
        int c = o1.getSortLetters().compareTo(o2.getSortLetters());
        if (c != 0) {
            return c;
        }
        return parser.toPinyin(o1.getName()).compareToIgnoreCase(parser.toPinyin(o2.getName()));
    }
}
