/*
 * Indices are set one at a time and read by AirEvent.setCurrStatus. Nothing here checks their
 * range, so each must lie within its constant list. The constructor only stores the context and
 * the remote.
 */
package com.calvirio.sdk.model;

import android.content.Context;

/**
 * An air-conditioner state as indices into the code set's constant lists, handed to
 * AirEvent.setCurrStatus. Every index starts at 0.
 */
public class Air {

    private Context context;
    private RemoteControl remoteControl;
    /**
     * Index into POWER: 0 is off, 1 is on.
     */
    private int airSwitch;
    private int currMode;
    /**
     * Index into TEMP, so degrees are 16 plus the index: 10 gives "26" and 14 gives "30".
     */
    private int temp;
    private int speed;
    /**
     * Index into WINDU, as windl is into WINDL; 1 means swinging.
     */
    private int windu;
    private int windl;
    private int sleep;

    public Air(Context context, RemoteControl remoteControl) {
        this.context = context;
        this.remoteControl = remoteControl;
    }

    public int getAirSwitch() {
        return airSwitch;
    }

    public void setAirSwitch(int airSwitch) {
        this.airSwitch = airSwitch;
    }

    public int getCurrMode() {
        return currMode;
    }

    public void setCurrMode(int currMode) {
        this.currMode = currMode;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getWindu() {
        return windu;
    }

    public void setWindu(int windu) {
        this.windu = windu;
    }

    public int getWindl() {
        return windl;
    }

    public void setWindl(int windl) {
        this.windl = windl;
    }

    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }
}
