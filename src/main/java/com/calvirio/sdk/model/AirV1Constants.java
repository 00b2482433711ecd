package com.calvirio.sdk.model;

/**
 * Key parts of a version-1 air-conditioner code set: "a" + mode + temperature, e.g. "ar26"; modes
 * auto, dry and fan (MODE[2..4]) have no temperature ("aa"). Index 0 of POWER is off.
 */
public class AirV1Constants {

    public static final String[] POWER = {"off", "on"};
    public static final String[] MODE = {"r", "h", "a", "d", "w"};
    public static final String[] TEMP = {"16", "17", "18", "19", "20", "21", "22", "23", "24", "25",
            "26", "27", "28", "29", "30"};
}
