package com.dy.ustc.sortlistviewdemo;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the rows sorted under "#" after the lettered ones, keeping each group's order.
 */
public class SortedListUtil {

    public static List<BrandItem> arrange(List<BrandItem> items) {
        List<BrandItem> lettered = new ArrayList<BrandItem>();
        List<BrandItem> others = new ArrayList<BrandItem>();
        for (BrandItem item : items) {
            if ("#".equals(item.getSortLetters())) {
                others.add(item);
            } else {
                lettered.add(item);
            }
        }
        lettered.addAll(others);
        return lettered;
    }
}
