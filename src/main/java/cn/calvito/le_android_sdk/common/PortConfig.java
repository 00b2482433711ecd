/*
 * Holds a shared array of five fixed port numbers.
 */
package cn.calvito.le_android_sdk.common;

public class PortConfig {
    public static final int[] PORTS = new int[]{4001, 4002, 4003, 4004, 4006};
}
