// Stand-in for the camera SDK's bind-check bean (the com.lorreno.opensdk SDK can't be had here): the
// "data" of the checkDeviceBindOrNot answer.
package com.lorreno.opensdk.api.bean;

public class CheckDeviceBindOrNot {
    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public boolean isBind;
        public boolean isMine;
    }
}
