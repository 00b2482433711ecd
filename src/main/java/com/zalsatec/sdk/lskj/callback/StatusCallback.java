package com.zalsatec.sdk.lskj.callback;

/**
 * Told a control's new state (AirControl: an AirStatus).
 */
public interface StatusCallback {

    void onStatusChanged(Object status);
}
