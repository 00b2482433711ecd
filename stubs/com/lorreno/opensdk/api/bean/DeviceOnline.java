// Stand-in for the camera SDK's device-online bean (the com.lorreno.opensdk SDK can't be had here):
// the "data" of the deviceOnline answer.
package com.lorreno.opensdk.api.bean;

public class DeviceOnline {
    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public String deviceId;
        /** "1" online, "0" offline. */
        public String onLine;
    }
}
