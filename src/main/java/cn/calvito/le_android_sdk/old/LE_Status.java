package cn.calvito.le_android_sdk.old;

/**
 * What a voice command asks of a device or scene.
 */
public enum LE_Status {
    ON, OFF, BRIGHTNESS, BRIGHTNESS_ADD, BRIGHTNESS_REDUCE, CCT, RGB
}
