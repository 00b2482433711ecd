package com.calvirio.sdk.model;

/**
 * The settings an air-conditioner code set steps through.
 */
public enum AirConCatogery {
    Power, Mode, Temp, Speed, WindUp, WindLeft, Sleep
}
