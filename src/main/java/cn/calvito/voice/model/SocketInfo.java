package cn.calvito.voice.model;

import cn.calvito.le_android_sdk.entity.DeviceInfo;

import com.calvito.lskj_base.ui.SocketUtil;

import java.util.List;

/**
 * 开关面板（插座）及其通道。
 * <p>
 * sn and device are the panel's, names holds one name per channel ("unKown" for an unnamed
 * one) and index the channel a spoken name picked. The channel names are stored in the
 * preferences under key + channel number (SocketUtil).
 */
public class SocketInfo {
    private String sn;
    private int index;
    private List<String> names;
    private DeviceInfo deviceInfo;
    private String key;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /** Another name of getDeviceInfo. */
    public DeviceInfo getDevice() {
        return deviceInfo;
    }

    /** Another name of setDeviceInfo. */
    public void setDevice(DeviceInfo device) {
        this.deviceInfo = device;
    }

    public String getKey() {
        return key;
    }

    /**
     * Sets the preference key of the channel names (SocketCommands.socketKey, the key SocketUtil
     * reads under) and reads the panel's channel names stored there; setDevice must come first.
     */
    public void setKey(String key) {
        this.key = key;
        this.names = SocketUtil.getChannelNames(deviceInfo);
    }
}
