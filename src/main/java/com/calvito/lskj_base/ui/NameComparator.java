package com.calvito.lskj_base.ui;

import java.util.Comparator;

/**
 * 描述：名称排序
 * Null first, then longer names before shorter ones, so a matcher tries the longest name first.
 * Equal lengths compare as 0, and Collections.sort is stable, so they keep their order.
 */
public class NameComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
        int cmp = 0;
        if (o1 != null || o2 != null) {
            if (o1 == null) {
                cmp = -1;
            } else if (o2 == null) {
                cmp = 1;
            } else if (o1.length() > o2.length()) {
                cmp = -1;
            } else if (o2.length() > o1.length()) {
                cmp = 1;
            }
        }
        return cmp;
    }
}
