/*
 * A plain bean with no logic of its own; each field stays null until the code set fills it, so a
 * reader must allow for a null setting. Every field is an AirKey or a String, both serializable,
 * so the whole state can be serialized.
 */
package com.calvirio.sdk.model;

import java.io.Serializable;

/**
 * The state of an air conditioner as the code set last built it, with the key of that code.
 */
public class AirStatus implements Serializable {

    /**
     * A fixed id, so a serialized form stays readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private AirKey power;
    private AirKey mode;
    private AirKey speed;
    /**
     * For example AirKey(10, "26"), which pairs the TEMP index with its key text.
     */
    private AirKey temp;
    private AirKey windUp;
    private AirKey windLeft;
    private AirKey sleep;
    /**
     * The key name of the code last built, which is looked up in the remote's rcCommand map.
     */
    private String keyValue;

    public AirKey getPower() {
        return power;
    }

    public void setPower(AirKey power) {
        this.power = power;
    }

    public AirKey getMode() {
        return mode;
    }

    public void setMode(AirKey mode) {
        this.mode = mode;
    }

    public AirKey getSpeed() {
        return speed;
    }

    public void setSpeed(AirKey speed) {
        this.speed = speed;
    }

    public AirKey getTemp() {
        return temp;
    }

    public void setTemp(AirKey temp) {
        this.temp = temp;
    }

    public AirKey getWindUp() {
        return windUp;
    }

    public void setWindUp(AirKey windUp) {
        this.windUp = windUp;
    }

    public AirKey getWindLeft() {
        return windLeft;
    }

    public void setWindLeft(AirKey windLeft) {
        this.windLeft = windLeft;
    }

    public AirKey getSleep() {
        return sleep;
    }

    public void setSleep(AirKey sleep) {
        this.sleep = sleep;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
}
