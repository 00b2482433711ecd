package com.zalsatec.sdk.lskj.bean_dao;

/**
 * A cached text under a key (the device types: tid → DeviceType JSON).
 */
public class StringPair {

    private String first;
    private String second;

    public StringPair() {
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
