package cn.calvito.le_android_sdk.LAN;

/**
 * Another name of LanCommander, used by some callers.
 */
public class LanGatewayController {

    public static LanCommander getInstance() {
        return LanCommander.getInstance();
    }
}
