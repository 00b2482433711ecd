package com.calvirio.sdk.model;

/**
 * What the blaster's answer means for the listener: a plain answer, or the end of a learn.
 */
public enum DeviceDataStatus {
    DATA_SEND_OK, DATA_LEARNING_SUCCESS, DATA_LEARNING_FAILED
}
