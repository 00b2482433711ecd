package com.zalsatec.sdk.lskj.bean;

/**
 * An air-conditioner state stored as JSON: a remote's last state (indices, saved by
 * AirControl.saveState) or a preset key (degrees in temp, from the presets and
 * AirConditionerDialog). Temperature, UpState and LeftState are the dialog's names for temp,
 * windUp and windLeft.
 */
public class AcState {

    private int power;
    private int mode;
    private int speed;
    private int windUp;
    private int windLeft;
    private int temp;

    public AcState() {
    }

    public AcState(int power, int mode, int speed, int windUp, int windLeft, int temp) {
        this.power = power;
        this.mode = mode;
        this.speed = speed;
        this.windUp = windUp;
        this.windLeft = windLeft;
        this.temp = temp;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getWindUp() {
        return windUp;
    }

    public void setWindUp(int windUp) {
        this.windUp = windUp;
    }

    public int getWindLeft() {
        return windLeft;
    }

    public void setWindLeft(int windLeft) {
        this.windLeft = windLeft;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getTemperature() {
        return temp;
    }

    public void setTemperature(int temperature) {
        this.temp = temperature;
    }

    public int getUpState() {
        return windUp;
    }

    public void setUpState(int upState) {
        this.windUp = upState;
    }

    public int getLeftState() {
        return windLeft;
    }

    public void setLeftState(int leftState) {
        this.windLeft = leftState;
    }
}
