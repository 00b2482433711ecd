package cn.calvito.le_android_sdk.LAN.callback;

/**
 * Gets the SDK's result codes with their objects.
 */
public interface Listener {
    void onResult(Sender sender, Object obj, int what);
}
