// Stand-in for the Gizwits SDK, which can't be had here. It holds the devices the run puts on the
// "network" (standInAddDevice) and answers start, anonymous login, device list, bind and unbind
// through the listener on the main thread, as the SDK does. No network is used.
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GizWifiSDK {

    private static GizWifiSDK instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();
    private GizWifiSDKListener listener;
    private boolean started;
    private String uid;
    private String token;

    public static synchronized GizWifiSDK sharedInstance() {
        if (instance == null) {
            instance = new GizWifiSDK();
        }
        return instance;
    }

    public void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    public void startWithAppID(Context context, String appID) {
        started = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didNotifyEvent(GizEventType.GizEventSDK, null, GizWifiErrorCode.GIZ_SDK_START_SUCCESS, "");
                    listener.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, getDeviceList());
                }
            }
        });
    }

    public void userLoginAnonymous() {
        final boolean ok = started;
        if (ok && uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            token = UUID.randomUUID().toString().replace("-", "");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didUserLogin(ok ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_NOT_INITIALIZED,
                            ok ? uid : null, ok ? token : null);
                }
            }
        });
    }

    public synchronized List<GizWifiDevice> getDeviceList() {
        return new ArrayList<GizWifiDevice>(devices);
    }

    /** Reports the current device list through didDiscovered. */
    public void getBoundDevices(String uid, String token) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, getDeviceList());
                }
            }
        });
    }

    public void bindRemoteDevice(String uid, String token, String mac, String productKey, String productSecret) {
        final GizWifiDevice device = findDevice(mac);
        final boolean ok = device != null && token != null && token.equals(this.token);
        if (ok) {
            device.bind = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didBindDevice(ok ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID,
                            device == null ? null : device.getDid());
                }
            }
        });
    }

    public void unbindDevice(String uid, String token, final String did) {
        GizWifiDevice found = null;
        for (GizWifiDevice d : getDeviceList()) {
            if (d.getDid().equals(did)) {
                found = d;
            }
        }
        final boolean ok = found != null && token != null && token.equals(this.token);
        if (ok) {
            found.bind = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didUnbindDevice(ok ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID, did);
                }
            }
        });
    }

    synchronized GizWifiDevice findDevice(String mac) {
        for (GizWifiDevice d : devices) {
            if (d.getMacAddress().equals(mac)) {
                return d;
            }
        }
        return null;
    }

    private void post(Runnable r) {
        main.post(r);
    }

    // ---- what the run does ----

    /** Puts a device on the network; the app finds it on its next list request. */
    public synchronized void standInAddDevice(GizWifiDevice device) {
        devices.add(device);
    }

    /** Takes every device off the network and forgets the session. */
    public synchronized void standInReset() {
        devices.clear();
        listener = null;
        started = false;
        uid = null;
        token = null;
    }
}
