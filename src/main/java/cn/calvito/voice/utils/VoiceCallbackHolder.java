/*
 * Holds process-wide static references: an SDK listener field, a main callback set through
 * setCallback, and a list of pending voice items. The Callback interface declares no methods.
 */
package cn.calvito.voice.utils;

import cn.calvito.le_android_sdk.old.LegacyMarker;
import cn.calvito.voice.model.VoiceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音回调持有者。
 * <p>
 * 提供全局静态回调实例。
 */
public class VoiceCallbackHolder {
    public static LegacyMarker sdkListener;
    /** 主回调实例 */
    private static Callback callback;
    /** 语音项列表 */
    private static List<VoiceItem> pendingItems = new ArrayList<VoiceItem>();

    /**
     * 设置主回调。
     *
     * @param cb 回调实例
     */
    public static void setCallback(Callback cb) {
        callback = cb;
    }

    /** 主回调接口 */
    public interface Callback {
    }
}
