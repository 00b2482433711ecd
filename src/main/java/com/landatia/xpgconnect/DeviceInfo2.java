/*
 * Plain holder of a device's descriptive fields. The values a device reports (id, online flag,
 * product key, MAC address, product name and UI) have protected setters for filling from inside
 * the package, while password, alias, IP address, remark and gender can be set by any caller. No
 * getters are declared here, so this class only takes values in.
 */
package com.landatia.xpgconnect;

public class DeviceInfo2 {
    private String productUi;
    private String did;
    private String remark;
    private String alias;
    private String productName;
    private XPGWifiSDK.XPGUserGenderType gender;
    private String ipAddress;
    private String macAddress;
    private String productKey;
    private boolean online;
    private String password;

    public void setGender(XPGWifiSDK.XPGUserGenderType value) {
        this.gender = value;
    }

    /**
     * Stores into the did field even though the setter is named for a device id.
     */
    protected void setDeviceId(String value) {
        did = value;
    }

    protected void setOnline(boolean value) {
        online = value;
    }

    protected void setProductKey(String value) {
        productKey = value;
    }

    protected void setMacAddress(String value) {
        macAddress = value;
    }

    protected void setProductName(String value) {
        productName = value;
    }

    protected void setProductUi(String value) {
        productUi = value;
    }

    /**
     * 设置设备密码
     */
    public void setPassword(String value) {
        password = value;
    }

    /**
     * 设置设备别名
     */
    public void setAlias(String value) {
        alias = value;
    }

    /**
     * 设置设备Ip
     */
    public void setIpAddress(String value) {
        ipAddress = value;
    }

    /**
     * 设置设备备注
     */
    public void setRemark(String value) {
        remark = value;
    }
}
