// Stand-in for the camera maker's devices and their cloud (the com.lorreno.opensdk SDK can't be had
// here). Not part of the SDK: this is what a run or a test gives the stand-in SDK. A run adds
// cameras (serial number, device code, what they hold), may name the Wi-Fi access point the cameras
// can join, and the project cloud's stand-in asks here for a camera-cloud account token for a phone
// number. The SDK stand-in (LCOpenSDK_Api, LCOpenSDK_ConfigWifi, LCOpenSDK_PlayWindow) reads and
// changes this state and never calls out of the process.
package com.lorreno.opensdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CameraStandIn {

    /** One camera as the run gives it. Fields are read and changed by the SDK stand-in. */
    public static class Camera {
        public final String sn;
        public final String code;
        public String name;
        /** Ability bits; 0x40 is pan/tilt/zoom. */
        public int ability = 0x40;
        public volatile boolean online;
        /** Phone number of the camera-cloud account it is bound to, or null. */
        public volatile String owner;
        public String wifiSsid;
        /** "on"/"off", or null for a camera without a status light. */
        public String led = "off";
        public String direction = "normal";
        public final List<Map<String, Object>> alarmRules = new ArrayList<>();
        /** Local (SD card) records: each {"beginTime","endTime"}. */
        public final List<Map<String, Object>> records = new ArrayList<>();
        /** Alarm messages: each {"time","name"}. */
        public final List<Map<String, Object>> alarms = new ArrayList<>();
        /** Pan/tilt/zoom commands received, as "operation direction duration". */
        public final List<String> ptz = new ArrayList<>();
        /** What the camera streams and what a snapshot of it gives. */
        public byte[] stream = new byte[0];
        public byte[] frame = new byte[0];

        Camera(String sn, String code) {
            this.sn = sn;
            this.code = code;
            this.name = sn;
        }
    }

    private static final Map<String, Camera> cameras = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new LinkedHashMap<>();
    private static String apSsid;
    private static String apPassword;

    private CameraStandIn() {
    }

    /** A camera that is powered and waiting for Wi-Fi settings (offline, bound to nobody). */
    public static synchronized Camera addCamera(String sn, String code) {
        Camera camera = new Camera(sn, code);
        cameras.put(sn, camera);
        return camera;
    }

    public static synchronized Camera camera(String sn) {
        return cameras.get(sn);
    }

    /** The access point the cameras can join; null lets them join with any name and password. */
    public static synchronized void accessPoint(String ssid, String password) {
        apSsid = ssid;
        apPassword = password;
    }

    public static synchronized boolean canJoin(String ssid, String password) {
        return apSsid == null || (apSsid.equals(ssid) && apPassword.equals(password));
    }

    /** The camera-cloud account token of a phone number (one per phone, made on first ask). */
    public static synchronized String userToken(String phone) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(phone)) {
                return e.getKey();
            }
        }
        String token = "Ut_" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    /** Phone number of a token, or null when the cloud never issued it. */
    public static synchronized String phoneOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public static synchronized List<Camera> camerasOf(String phone) {
        List<Camera> list = new ArrayList<>();
        for (Camera camera : cameras.values()) {
            if (phone.equals(camera.owner)) {
                list.add(camera);
            }
        }
        return list;
    }

    /** Forgets all cameras, tokens and the access point. */
    public static synchronized void reset() {
        cameras.clear();
        tokens.clear();
        apSsid = null;
        apPassword = null;
    }
}
