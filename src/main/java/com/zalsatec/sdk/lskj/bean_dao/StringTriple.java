/*
 * Holds three strings, set through its constructors or setters and read through getters; it has no
 * other logic.
 */
package com.zalsatec.sdk.lskj.bean_dao;

/**
 * Two cached texts under a key (the brand table).
 */
public class StringTriple {

    private String first;
    private String second;
    private String third;

    /**
     * Leaves all three fields null until they are set.
     */
    public StringTriple() {
    }

    /**
     * Assigns the three values in the given order: first, second, third.
     */
    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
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

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
