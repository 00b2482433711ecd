/*
 * Shared static lookup tables that map string keys to lists of devices or scenes, with one more
 * map from string to string. Every map is a public, mutable HashMap that any code can read or fill
 * directly. The warm-up method does nothing.
 */
package cn.calvito.voice.rule.pinyin;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼音数据映射表。
 * <p>
 * 以字符串为键保存设备/场景的查表数据。
 */
public class PinyinMaps {
    public static Map<String, List<DeviceInfo>> deviceByPinyin = new HashMap<>();
    public static Map<String, List<DeviceInfo>> deviceByPinyinInitials = new HashMap<>();
    public static Map<String, List<SceneInfo>> sceneByPinyin = new HashMap<>();
    public static Map<String, List<SceneInfo>> sceneByPinyinInitials = new HashMap<>();
    public static Map<String, List<DeviceInfo>> deviceByAlias = new HashMap<>();
    public static Map<String, List<DeviceInfo>> deviceByKeyword = new HashMap<>();
    public static Map<String, String> pinyinToText = new HashMap<>();

    /** 清空全部映射数据 */
    public static void clearAll() {
        // Each map is cleared in place rather than replaced, so any code holding a reference to
        // one of these maps then sees it empty.
        deviceByPinyin.clear();
        deviceByPinyinInitials.clear();
        sceneByPinyin.clear();
        sceneByPinyinInitials.clear();
        deviceByAlias.clear();
        deviceByKeyword.clear();
        pinyinToText.clear();
    }

    /** 空实现 */
    public static void warmUp() {
    }
}
