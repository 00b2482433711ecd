package com.lorreno.demo.old;

/**
 * The Wi-Fi a camera is on, as the camera cloud's currentDeviceWifi body gives it:
 * {"result":{"data":{"ssid":...}}}.
 */
public class CurrentWifi {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private String ssid;

        public String getSsid() {
            return ssid;
        }
    }
}
