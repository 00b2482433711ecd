package com.zalsatec.sdk.lskj.service;

import android.content.Context;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.zalsatec.sdk.lskj.callback.BooleanCallback;
import com.zalsatec.sdk.lskj.callback.DeviceChangeListener;
import com.zalsatec.sdk.lskj.callback.DeviceListListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IR blasters (Gizwits devices) the app knows, by MAC, kept up to date from the Gizwits SDK:
 * start and session (for InitTask), device list, bind and unbind. Listeners are told on the main
 * thread, where the SDK calls back. The first call needs a context; later calls may pass null.
 */
public class DeviceManager {

    /** The product's Gizwits app id and product secret; they are not in the sources. */
    public static String appId = "";
    public static String productSecret = "";

    private static DeviceManager instance;

    private Context context;
    public final Map<String, GizWifiDevice> deviceMap = Collections.synchronizedMap(new LinkedHashMap<String, GizWifiDevice>());
    private final List<DeviceListListener> listListeners = new ArrayList<DeviceListListener>();
    private final List<DeviceChangeListener> changeListeners = new ArrayList<DeviceChangeListener>();
    private final List<BooleanCallback> startCallbacks = new ArrayList<BooleanCallback>();
    private boolean starting;
    private boolean started;
    private String uid;
    private String token;

    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** Starts the SDK and an anonymous session once; every caller is told the outcome. */
    void start(BooleanCallback callback) {
        if (started) {
            callback.onResult(true);
            return;
        }
        startCallbacks.add(callback);
        if (!starting) {
            starting = true;
            GizWifiSDK.sharedInstance().setListener(sdkListener);
            GizWifiSDK.sharedInstance().startWithAppID(context, appId);
        }
    }

    private void finishStart(boolean ok) {
        starting = false;
        started = ok;
        List<BooleanCallback> callbacks = new ArrayList<BooleanCallback>(startCallbacks);
        startCallbacks.clear();
        for (BooleanCallback c : callbacks) {
            c.onResult(ok);
        }
    }

    public boolean isOnline(GizWifiDeviceNetStatus status) {
        return status == GizWifiDeviceNetStatus.GizDeviceOnline || status == GizWifiDeviceNetStatus.GizDeviceControlled;
    }

    public List<GizWifiDevice> getDeviceList() {
        synchronized (deviceMap) {
            return new ArrayList<GizWifiDevice>(deviceMap.values());
        }
    }

    /** Takes a blaster the app was handed (e.g. a new, unbound one) into the list. */
    public void addDevice(GizWifiDevice device) {
        deviceMap.put(device.getMacAddress(), device);
        notifyDevice(device);
        notifyList();
    }

    /** Binds the blaster to this app's session, so it can be reached over the net. */
    public void bindDevice(GizWifiDevice device) {
        GizWifiSDK.sharedInstance().bindRemoteDevice(uid, token, device.getMacAddress(), device.getProductKey(), productSecret);
    }

    /**
     * Unbinds the blaster and drops it from the list; listeners hear of it with the list the SDK
     * sends after the unbind (the caller drops it from its own copy itself).
     */
    public void removeDevice(GizWifiDevice device) {
        GizWifiSDK.sharedInstance().unbindDevice(uid, token, device.getDid());
        deviceMap.remove(device.getMacAddress());
    }

    /** Registers the listener and asks the SDK for the device list. */
    public void startDiscovery(DeviceListListener listener) {
        refreshDevices(listener);
    }

    /** Asks the SDK for the device list again; listeners are told when it comes. */
    public void refreshDevices(DeviceListListener listener) {
        addListener(listener);
        GizWifiSDK.sharedInstance().getBoundDevices(uid, token);
    }

    /** Registers the listener and tells it the current list at once. */
    public void addListener(DeviceListListener listener) {
        synchronized (listListeners) {
            if (!listListeners.contains(listener)) {
                listListeners.add(listener);
            }
        }
        listener.onDeviceListChanged(getDeviceList());
    }

    public void removeListener(DeviceListListener listener) {
        synchronized (listListeners) {
            listListeners.remove(listener);
        }
    }

    public void addListener(DeviceChangeListener listener) {
        synchronized (changeListeners) {
            if (!changeListeners.contains(listener)) {
                changeListeners.add(listener);
            }
        }
    }

    public void removeListener(DeviceChangeListener listener) {
        synchronized (changeListeners) {
            changeListeners.remove(listener);
        }
    }

    private void notifyList() {
        List<DeviceListListener> copy;
        synchronized (listListeners) {
            copy = new ArrayList<DeviceListListener>(listListeners);
        }
        List<GizWifiDevice> list = getDeviceList();
        for (DeviceListListener l : copy) {
            l.onDeviceListChanged(list);
        }
    }

    private void notifyDevice(GizWifiDevice device) {
        List<DeviceChangeListener> copy;
        synchronized (changeListeners) {
            copy = new ArrayList<DeviceChangeListener>(changeListeners);
        }
        for (DeviceChangeListener l : copy) {
            l.onDeviceUpdated(device);
        }
    }

    private final GizWifiSDKListener sdkListener = new GizWifiSDKListener() {

        @Override
        public void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID, String eventMessage) {
            if (eventType == GizEventType.GizEventSDK) {
                if (eventID == GizWifiErrorCode.GIZ_SDK_START_SUCCESS) {
                    GizWifiSDK.sharedInstance().userLoginAnonymous();
                } else if (starting) {
                    finishStart(false);
                }
            }
        }

        @Override
        public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                DeviceManager.this.uid = uid;
                DeviceManager.this.token = token;
                GizWifiSDK.sharedInstance().getBoundDevices(uid, token);
                finishStart(true);
            } else {
                finishStart(false);
            }
        }

        @Override
        public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
            if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                return;
            }
            synchronized (deviceMap) {
                deviceMap.clear();
                for (GizWifiDevice device : deviceList) {
                    deviceMap.put(device.getMacAddress(), device);
                }
            }
            for (GizWifiDevice device : deviceList) {
                notifyDevice(device);
            }
            notifyList();
        }

        @Override
        public void didBindDevice(GizWifiErrorCode result, String did) {
            GizWifiSDK.sharedInstance().getBoundDevices(uid, token);
        }

        @Override
        public void didUnbindDevice(GizWifiErrorCode result, String did) {
            GizWifiSDK.sharedInstance().getBoundDevices(uid, token);
        }
    };
}
