package com.calvirio.sdk.ir;

/**
 * Pass-through data from the blaster (frames starting 0x59 0x4B 0x1F), without the 3-byte head.
 */
public interface OnTrunkReceiveListener {

    void onTrunkReceive(byte[] data);
}
