package cn.calvito.le_android_sdk.LAN.callback;

/**
 * Marks what hands results to a Listener.
 */
public interface Sender {
}
