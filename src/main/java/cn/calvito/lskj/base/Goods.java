/*
 * Carries a package's code, price and description as plain strings, with no checks or conversion
 * in the setters.
 */
package cn.calvito.lskj.base;

import java.io.Serializable;

/**
 * One phone-alarm package as user/findgoodsinfo lists it (read by Gson).
 */
public class Goods implements Serializable {
    private String goodSn;
    /**
     * Price stays as text, exactly as received, so any sum or comparison has to parse it first.
     */
    private String price;
    private String description;

    public String getGoodSn() {
        return goodSn;
    }

    public void setGoodSn(String goodSn) {
        this.goodSn = goodSn;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
