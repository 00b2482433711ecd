package com.calvirio.sdk.wifi.listener;

import com.calvirio.sdk.model.DeviceDataStatus;

/**
 * The blaster's answers while learning: the learned code ("02" + encrypted hex), or a failure.
 */
public interface LearnCodeListener {

    void didReceiveData(DeviceDataStatus status, String data);
}
