// Stand-in for the camera SDK's Wi-Fi setup (the com.lorreno.opensdk SDK can't be had here). The real
// one sends the Wi-Fi name and password to a camera in pairing mode and posts message 1000 to the
// caller's Handler when the camera has joined. Here the camera is one a run gave CameraStandIn: if it
// is offline and the access point takes the name and password, it joins JOIN_MS later (goes online
// in the stand-in cloud) and 1000 is posted; configWifiStop before that cancels it.
package com.lorreno.opensdk.configwifi;

import android.os.Handler;

import com.lorreno.opensdk.CameraStandIn;

public class LCOpenSDK_ConfigWifi {
    /** How long a camera takes to join the Wi-Fi. */
    public static final long JOIN_MS = 5000;

    private static Handler handler;
    private static Runnable join;

    public static synchronized void configWifiStart(final String sn, final String ssid, String password,
                                                    String capabilities, final Handler aHandler) {
        configWifiStop();
        final CameraStandIn.Camera camera = CameraStandIn.camera(sn);
        if (camera == null || camera.online || !CameraStandIn.canJoin(ssid, password)) {
            return;
        }
        handler = aHandler;
        join = new Runnable() {
            @Override
            public void run() {
                synchronized (CameraStandIn.class) {
                    camera.wifiSsid = ssid;
                    camera.online = true;
                }
                aHandler.obtainMessage(1000, sn).sendToTarget();
            }
        };
        handler.postDelayed(join, JOIN_MS);
    }

    public static synchronized void configWifiStop() {
        if (handler != null) {
            handler.removeCallbacks(join);
        }
        handler = null;
        join = null;
    }
}
