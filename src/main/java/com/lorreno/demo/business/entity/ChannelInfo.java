/*
 * Holds one camera channel as fetchChannels fills it from the deviceList answer: device code,
 * channel index, name, ability bits, online state and picture URL, plus the uuid key that screens
 * use to find the channel again.
 */
package com.lorreno.demo.business.entity;

/**
 * One camera channel of the account, as ChannelRepository.fetchChannels lists it. uuid is
 * deviceCode + "$" + index.
 */
public class ChannelInfo {

    /**
     * Set from the channelOnline boolean: true gives Online, false Offline.
     */
    public enum ChannelState {
        Online,
        Offline
    }

    /**
     * Not derived from deviceCode and index; whoever fills the object must set it to match.
     */
    private String uuid;
    private String deviceCode;
    private String encryptKey;
    /**
     * Kept as an int; ChannelRepository turns it into a string channelId when calling.
     */
    private int index;
    private String name;
    private int ability;
    private ChannelState state;
    /**
     * Address of the channel's picture, from channelPicUrl.
     */
    private String backgroudImgURL;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Ability bits; 0x40 is pan/tilt/zoom.
     */
    public int getAbility() {
        return ability;
    }

    public void setAbility(int ability) {
        this.ability = ability;
    }

    public ChannelState getState() {
        return state;
    }

    public void setState(ChannelState state) {
        this.state = state;
    }

    public String getBackgroudImgURL() {
        return backgroudImgURL;
    }

    public void setBackgroudImgURL(String backgroudImgURL) {
        this.backgroudImgURL = backgroudImgURL;
    }
}
