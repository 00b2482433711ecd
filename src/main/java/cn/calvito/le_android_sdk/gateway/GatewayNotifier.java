/*
 * Checks discovery replies and keeps SdkApplication's gateway lists current, posting updates to a
 * Handler. onGatewayFound splits a C101 reply into id, version, title and lamp count and reads
 * transport flags from the first raw bytes. It then routes the gateway to the remote, saved or
 * local list by its version, key flag and stored keys. updateTitle posts on every rename, while
 * onGatewayFound posts only while no scan is running.
 */
package cn.calvito.le_android_sdk.gateway;

import android.os.Handler;
import android.os.Message;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.GatewayKey;
import cn.calvito.sdk.MyAES.GatewayKeyDao;
import cn.calvito.sdk.MyAES.HexUtil;

import java.util.ArrayList;

// Handles gateway discovery and notifications
public class GatewayNotifier {
    public static GatewayNotifier instance;
    private Handler handler;

    public static GatewayNotifier getInstance() {
        if (instance == null) {
            instance = new GatewayNotifier();
        }
        return instance;
    }

    private void notifyGateway(int opcode, int flag, GatewayInfo info) {
        // The handler must have been set through setHandler first.
        Message msg = handler.obtainMessage();
        msg.what = opcode;
        msg.arg1 = flag;
        msg.obj = info;
        handler.sendMessage(msg);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void updateTitle(String key, String title) {
        // Keeps the text after the last '-', or all of it when there is none, so "Lamp-Kitchen"
        // becomes "Kitchen".
        String newTitle = title.substring(title.lastIndexOf("-") + 1);

        if (key == null || key.length() != 32) {
            return;
        }

        // The id is the upper-cased last 16 of the 32 characters. It is matched by indexOf on a
        // probe GatewayInfo that holds only this id.
        String gatewayId = key.substring(16).toUpperCase();
        GatewayInfo info = new GatewayInfo();
        info.setId(gatewayId);

        final int index = SdkApplication.getInstance().gatewayList.indexOf(info);
        if (index != -1) {
            if (!SdkApplication.getInstance().gatewayList.get(index).getTitle().equals(newTitle)) {
                SdkApplication.getInstance().gatewayList.get(index).setTitle(newTitle);
                notifyGateway(0, 2, SdkApplication.getInstance().gatewayList.get(index));
            }
        }
    }

    public void onGatewayFound(String message, String ip, boolean isDefaultKey, byte[] rawData) {
        if (message.length() <= 20 || !message.contains("/") || !message.contains("C101")) {
            return;
        }

        // For a reply shaped /C101/id/ver/title/count, split yields an empty first part and then
        // C101, so the id is parts[2].
        String[] parts = message.split("/");
        if (parts == null || parts.length < 4) {
            return;
        }

        // Create gateway object from response
        GatewayInfo info = new GatewayInfo();

        if (rawData != null && rawData.length >= 2) {
            StringBuilder response = new StringBuilder(HexUtil.bytesToHex(rawData));
            // The first two raw bytes, read as hex, decide the transport: anything other than 0000
            // marks TCP, and 0002 also selects the V2 key.
            if (!response.substring(0, 4).equals("0000")) {
                info.setTCP(true);
            }
            if (response.substring(0, 4).equals("0002")) {
                info.setV2Key();
            }
        }

        info.setIp(ip);
        info.setId(parts[2]);
        info.setVer(parts[3]);

        if (parts.length >= 5) {
            if (parts[4].length() != 0) {
                info.setTitle(parts[4]);
            } else {
                info.setTitle("gateway");
            }
        } else {
            info.setTitle("gateway");
        }

        if (parts.length >= 6) {
            if (parts[5].length() >= 2) {
                // The first two characters of parts[5] are read as hex, so "1A" gives 26.
                info.setLampNum(Integer.valueOf(parts[5].substring(0, 2), 16));
            }
        }

        // Logic for remote gateways
        if (info.getVer().contains("M3")) {
            // Versions containing M3 go only to the remote list and skip the key checks below.
            SdkApplication.getInstance().updateRemoteGateway(info);
        } else if (isDefaultKey) {
            info.setMode(1);
            SdkApplication.getInstance().saveGateway(info);
        } else {
            // Check the header bytes of the response data
            if (rawData == null || rawData.length < 4
                    || !((rawData[0] < 5 && rawData[1] < 5) && rawData[2] == 2 && rawData[3] < 5)) {
                // Replies without the expected header are saved as mode 1. The header needs bytes
                // 0, 1 and 3 below 5 and byte 2 equal to 2. Java bytes are signed, so values from
                // 0x80 up count as below 5.
                info.setMode(1);
                SdkApplication.getInstance().saveGateway(info);
            } else {
                boolean matched = false;
                ArrayList<GatewayKey> keyList = GatewayKeyDao.getInstance(
                        SdkApplication.getInstance()
                ).queryAll();

                if (keyList != null) {
                    for (GatewayKey key : keyList) {
                        // A stored key applies when this id contains its gateway id, and the first
                        // match saves the gateway as mode 3 with that key.
                        if (info.getId().contains(key.getGatewayID())) {
                            // Update with the custom key and IV from database
                            info.newKey = key.getKey();
                            info.newIv = key.getIv();
                            info.isBind = true;
                            info.setMode(3);
                            SdkApplication.getInstance().saveGateway(info);
                            matched = true;
                            break;
                        }
                    }

                    if (!matched) {
                        // With no match, the gateway goes to the local list. If queryAll returns
                        // null, neither branch runs.
                        SdkApplication.getInstance().updateLocalGateway(info);
                    }
                }
            }
        }

        // While a scan runs, the manager's timeout reports all lists at once instead. getInstance
        // here creates the manager if none exists.
        if (!GatewayManager.getInstance().running) {
            notifyGateway(0, 2, info);
        }
    }
}
