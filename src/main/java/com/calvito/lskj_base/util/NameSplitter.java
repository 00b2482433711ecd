package com.calvito.lskj_base.util;

import com.calvito.lskj_base.ui.DeviceNameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：名称拆分（语音匹配用）
 * A name may hold several names the user can say, separated by spaces: "客厅灯 主灯" gives
 * "客厅灯" and "主灯". A device name first loses its leading icon digit ("3客厅灯" is "客厅灯"),
 * the DeviceNameUtils rule. Pieces come in order, empty ones and repeats left out.
 */
public class NameSplitter {

    public static List<String> splitNames(String name) {
        return splitNames(name, true);
    }

    /**
     * iconDigit false takes the name as it is (scene and area names carry no icon digit).
     */
    public static List<String> splitNames(String name, boolean iconDigit) {
        List<String> names = new ArrayList<>();
        if (name == null) {
            return names;
        }
        String text = iconDigit ? DeviceNameUtils.stripLeadingDigit(name) : name;
        for (String piece : text.trim().split("\\s+")) {
            if (piece.length() > 0 && !names.contains(piece)) {
                names.add(piece);
            }
        }
        return names;
    }

    /** Other names of splitNames, used by some callers. */
    public static List<String> splitSpaced(String name, boolean iconDigit) {
        return splitNames(name, iconDigit);
    }

    public static List<String> split(String name) {
        return splitNames(name);
    }
}
