package com.dy.ustc.sortlistviewdemo;

/**
 * One row of the brand list: the brand (the IR cloud's Brand), the name shown and the letter it
 * is sorted under ("#" when the name does not start with a Latin letter in pinyin).
 */
public class BrandItem {

    private Object brand;
    private String name;
    private String sortLetters;

    public Object getBrand() {
        return brand;
    }

    public void setBrand(Object brand) {
        this.brand = brand;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
