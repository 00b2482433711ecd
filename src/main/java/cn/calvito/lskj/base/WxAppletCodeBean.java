/*
 * Carries the terms of one shared access grant as plain values, set and read through accessors
 * with no parsing or checks. toString joins the other fields into one text in a fixed order.
 */
package cn.calvito.lskj.base;

/**
 * What a shared mini-program code grants: gateway, token, start time, minutes, and the devices, areas and scenes.
 */
public class WxAppletCodeBean {
    private String gatewayId;
    private String token;
    /**
     * effectiveTime stays as text, and no format is parsed or checked here.
     */
    private String effectiveTime;
    /**
     * availableTimeMin is a boxed Long and may be null, so unboxing it into a long without a check
     * throws NullPointerException.
     */
    private Long availableTimeMin;
    /**
     * The three Sn fields are single strings, kept as received and never split here.
     */
    private String availableDeviceSn;
    private String availableAreaSn;
    private String availableSceneSn;

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public Long getAvailableTimeMin() {
        return availableTimeMin;
    }

    public void setAvailableTimeMin(Long availableTimeMin) {
        this.availableTimeMin = availableTimeMin;
    }

    public String getAvailableDeviceSn() {
        return availableDeviceSn;
    }

    public void setAvailableDeviceSn(String availableDeviceSn) {
        this.availableDeviceSn = availableDeviceSn;
    }

    public String getAvailableAreaSn() {
        return availableAreaSn;
    }

    public void setAvailableAreaSn(String availableAreaSn) {
        this.availableAreaSn = availableAreaSn;
    }

    public String getAvailableSceneSn() {
        return availableSceneSn;
    }

    public void setAvailableSceneSn(String availableSceneSn) {
        this.availableSceneSn = availableSceneSn;
    }

    /** The account token stays out: the share screen shows this text to the user. */
    @Override
    public String toString() {
        // Null fields appear as the word null, and availableTimeMin prints without quotes, so a
        // 30-minute grant reads availableTimeMin=30.
        return "WxAppletCodeBean{" +
                "gatewayId='" + gatewayId + '\'' +
                ", effectiveTime='" + effectiveTime + '\'' +
                ", availableTimeMin=" + availableTimeMin +
                ", availableDeviceSn='" + availableDeviceSn + '\'' +
                ", availableAreaSn='" + availableAreaSn + '\'' +
                ", availableSceneSn='" + availableSceneSn + '\'' +
                '}';
    }
}
