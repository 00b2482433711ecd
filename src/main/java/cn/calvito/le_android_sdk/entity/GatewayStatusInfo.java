package cn.calvito.le_android_sdk.entity;

/**
 * Reply of /devices/status: {"timestamp":"yyyy-MM-dd HH:mm:ss"} when the gateway is there, or
 * {"errorCode":"20000"} when it is not.
 */
public class GatewayStatusInfo {
    private String errorCode;
    private String timestamp;

    public String getErrorCode() {
        return errorCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "GatewayStatusInfo{errorCode=" + errorCode + ", timestamp=" + timestamp + "}";
    }
}
