package com.calvirio.sdk.ir;

/**
 * The IR code cloud. Each call names the blaster (its MAC), blocks until the answer is in and
 * tells the listener on the calling thread, so callers make it from a worker thread.
 */
public interface YkanIRInterface {

    /** The device types that have codes; DeviceTypeResult. */
    void getDeviceType(String mac, YKanHttpListener listener);

    /** The brands of type tid; BrandResult. */
    void getBrandsByType(String mac, int tid, YKanHttpListener listener);

    /** The candidate remotes of brand bid and type tid; MatchRemoteControlResult. */
    void getRemoteMatched(String mac, int bid, int tid, YKanHttpListener listener);

    /** The full code set of remote rid; RemoteControl. */
    void getRemoteDetails(String mac, String rid, YKanHttpListener listener);
}
