package com.calvirio.sdk.model;

/**
 * An air-conditioner code set (AirV1Command or AirV3Command): it steps a setting and gives the
 * code for the state that results.
 */
public interface AirEvent {

    KeyCode getNextValueByCatogery(AirConCatogery catogery);

    KeyCode getForwardValueByCatogery(AirConCatogery catogery);

    AirStatus getCurrStatus();

    String getCurrValue(AirConCatogery catogery);

    int getCatogerySize(AirConCatogery catogery);

    boolean isOff();

    boolean modeHasTemp();

    void setCurrStatus(Air o);
}
