// Stand-in for the Gizwits SDK, which can't be had here: one Wi-Fi device (here the IR blaster).
// It is a device, so it does what the run tells it: the run creates it and hands it to
// GizWifiSDK.standInAddDevice, sets its net state, and gives it the bytes to answer a learn request
// with. Every "cmd_key" byte[] the app writes is recorded in order (standInWrites). Callbacks go to
// the listener on the main thread, as in the SDK.
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiDevice implements Parcelable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long LEARN_ANSWER_DELAY_MS = 300;

    private final String macAddress;
    private final String did;
    private final String productKey;
    private String alias;
    private String remark;
    private boolean lan;
    boolean bind;
    private boolean subscribed;
    private GizWifiDeviceNetStatus netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
    private GizWifiDeviceListener listener;

    private final List<byte[]> writes = new ArrayList<byte[]>();
    private byte[] learnAnswer;

    public GizWifiDevice(String macAddress, String did, String productKey, String alias, boolean lan) {
        this.macAddress = macAddress;
        this.did = did;
        this.productKey = productKey;
        this.alias = alias;
        this.lan = lan;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDid() {
        return did;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getAlias() {
        return alias;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isLAN() {
        return lan;
    }

    public boolean isBind() {
        return bind;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    public void setListener(GizWifiDeviceListener listener) {
        this.listener = listener;
    }

    public void setSubscribe(final boolean subscribed) {
        this.subscribed = subscribed;
        if (subscribed && netStatus == GizWifiDeviceNetStatus.GizDeviceOnline) {
            netStatus = GizWifiDeviceNetStatus.GizDeviceControlled;
        } else if (!subscribed && netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
            netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
        }
        final boolean online = netStatus != GizWifiDeviceNetStatus.GizDeviceOffline
                && netStatus != GizWifiDeviceNetStatus.GizDeviceUnavailable;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didSetSubscribe(online ? GizWifiErrorCode.GIZ_SDK_SUCCESS
                            : GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED, GizWifiDevice.this, subscribed);
                }
            }
        });
    }

    public void setCustomInfo(String remark, String alias) {
        this.remark = remark;
        this.alias = alias;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this);
                }
            }
        });
    }

    public void getHardwareInfo() {
        final ConcurrentHashMap<String, String> info = new ConcurrentHashMap<String, String>();
        info.put("macAddress", macAddress);
        info.put("productKey", productKey);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didGetHardwareInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, info);
                }
            }
        });
    }

    /**
     * Records what goes out under "cmd_key". An empty command is how the app asks the blaster to
     * learn; if the run gave an answer for it, the blaster hands it back as "binary".
     */
    public void write(ConcurrentHashMap<String, Object> data, final int sn) {
        Object value = data.get("cmd_key");
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            synchronized (writes) {
                writes.add(bytes.clone());
            }
            if (bytes.length == 0 && learnAnswer != null) {
                final byte[] answer = learnAnswer;
                learnAnswer = null;
                // The answer comes when the user has pressed the key on the original remote.
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        standInReceive(answer);
                    }
                }, LEARN_ANSWER_DELAY_MS);
            }
        }
    }

    // ---- what the run does with the device ----

    /** The "cmd_key" byte arrays written so far, oldest first. */
    public List<byte[]> standInWrites() {
        synchronized (writes) {
            return new ArrayList<byte[]>(writes);
        }
    }

    /** The bytes the blaster answers the next learn request (an empty command) with, 300 ms later. */
    public void standInLearnAnswer(byte[] binary) {
        this.learnAnswer = binary;
    }

    /** The blaster sends data to the app ("binary"), as after a learned key or a trunk frame. */
    public void standInReceive(byte[] binary) {
        final ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
        map.put("binary", binary);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, map, 0);
                }
            }
        });
    }

    /** The blaster goes on or off line. */
    public void standInSetNetStatus(final GizWifiDeviceNetStatus status) {
        this.netStatus = status;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didUpdateNetStatus(GizWifiDevice.this, status);
                }
            }
        });
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }

    // ---- Parcelable: the same device object comes back out of an intent ----

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macAddress);
        dest.writeString(did);
        dest.writeString(productKey);
        dest.writeString(alias);
        dest.writeInt(lan ? 1 : 0);
    }

    public static final Creator<GizWifiDevice> CREATOR = new Creator<GizWifiDevice>() {
        @Override
        public GizWifiDevice createFromParcel(Parcel source) {
            String mac = source.readString();
            String did = source.readString();
            String productKey = source.readString();
            String alias = source.readString();
            boolean lan = source.readInt() == 1;
            GizWifiDevice known = GizWifiSDK.sharedInstance().findDevice(mac);
            return known != null ? known : new GizWifiDevice(mac, did, productKey, alias, lan);
        }

        @Override
        public GizWifiDevice[] newArray(int size) {
            return new GizWifiDevice[size];
        }
    };
}
