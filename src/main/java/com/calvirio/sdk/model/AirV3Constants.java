package com.calvirio.sdk.model;

/**
 * Key parts of a version-3 air-conditioner code set, in step order. A full key reads
 * mode_speed_temp_windUp_windLeft_sleep, e.g. "r_s1_26_u0_l0_sl0"; "*" stands for any value.
 * Index 0 of POWER is off; MODE runs cool, heat, auto, dry, fan; SPEED auto, low, middle, high;
 * index 1 of WINDU/WINDL is swinging.
 */
public class AirV3Constants {

    public static final String[] POWER = {"off", "on"};
    public static final String[] MODE = {"r", "h", "a", "d", "w"};
    public static final String[] SPEED = {"s0", "s1", "s2", "s3"};
    public static final String[] TEMP = {"16", "17", "18", "19", "20", "21", "22", "23", "24", "25",
            "26", "27", "28", "29", "30"};
    public static final String[] WINDU = {"u0", "u1"};
    public static final String[] WINDL = {"l0", "l1"};
    public static final String[] SLEEP = {"sl0", "sl1"};
}
