/*
 * Describes one preset for a recommendation list: display texts and resource ids, a time kind, two
 * feature flags and the DeviceInfo that the preset produces. It is a plain serializable holder
 * with no logic, so every value reads back exactly as it was set.
 */
package cn.calvito.lskj.base;

import cn.calvito.le_android_sdk.entity.DeviceInfo;

import java.io.Serializable;

/**
 * A recommended scene preset: texts, icon and picture, its time kind, whether it uses music and lamps, and the scene device it makes.
 */
public class SceneRecomBean implements Serializable {
    /**
     * Serializing this object also serializes deviceInfo, so that object must itself be
     * Serializable.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    private int iconResId;
    private int recomImgResId;
    /**
     * timeType, hasMusic and hasLight read 0 and false until they are set.
     */
    private int timeType;
    private boolean hasMusic;
    private boolean hasLight;
    private DeviceInfo deviceInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getRecomImgResId() {
        return recomImgResId;
    }

    public void setRecomImgResId(int recomImgResId) {
        this.recomImgResId = recomImgResId;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public boolean isHasMusic() {
        return hasMusic;
    }

    public void setHasMusic(boolean hasMusic) {
        this.hasMusic = hasMusic;
    }

    public boolean isHasLight() {
        return hasLight;
    }

    public void setHasLight(boolean hasLight) {
        this.hasLight = hasLight;
    }

    /**
     * The stored DeviceInfo itself is returned, not a copy, so edits made through it change this
     * preset.
     */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
