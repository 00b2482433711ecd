/*
 * Turns a voice command's key name into a stored remote code and sends it through a device
 * controller, for one remote bound at a time. setup must run first: it stores the entry and
 * controller and loads the key-to-code map from the entry's remote data, which onClick then reads.
 * sendKey checks that the controller's device is known and online before dispatching, and it
 * ignores the "study" key.
 */
package com.zalsatec.sdk.lskj.control;

import android.content.Context;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.calvito.lskj_base.ui.StatusMessages;
import com.calvirio.sdk.model.KeyCode;
import com.calvirio.sdk.model.RemoteControl;
import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.DeviceController;
import com.zalsatec.sdk.lskj.AppResources.StringResources;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.voice.CommandParser.ParsedCommand;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.util.HashMap;

public class KeyCodeSender extends ControlBase {
    protected static final String TAG = KeyCodeSender.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused after that, so the bound entry and
     * controller carry over from one command to the next.
     */
    private static KeyCodeSender instance;

    /**
     * Public so a caller can compare its name with a newly resolved entry and skip re-binding when
     * the names match.
     */
    public MyRemoteControlEntry currentEntry;
    private DeviceController controller;
    /**
     * Maps key names such as "ch+" or "vol-" to codes. It stays empty until setup runs, and
     * loadKeyCodes replaces it as a whole.
     */
    private HashMap<String, KeyCode> keyCodes = new HashMap<>();
    private int retryCount = 3;




    public static KeyCodeSender getInstance() {
        if (instance == null) {
            instance = new KeyCodeSender();
        }
        return instance;
    }

    private void loadKeyCodes() {
        RemoteControl remoteControl = YkUtils.getRemoteControl(currentEntry);
        this.keyCodes = remoteControl.getRcCommand();
    }

    public void setup(MyRemoteControlEntry entry, DeviceController deviceController) {
        currentEntry = entry;
        controller = deviceController;
        loadKeyCodes();
    }

    public void sendKey(String key, ParsedCommand pItem) {
        if (controller != null) {
            // The device is looked up by MAC in the manager's map, and a missing or offline device
            // drops the key silently. With no controller the check is skipped, and onClick then
            // sends nothing.
            GizWifiDevice gizWifiDevice = DeviceManager.getInstance((Context) null).deviceMap.get(controller.getDevice().getMacAddress());
            if (gizWifiDevice == null) {
                return;
            }
            if (GizWifiDeviceNetStatus.GizDeviceOffline == gizWifiDevice.getNetStatus()) {
                return;
            }
        }
        if (key.equals("study")) {
            //不处理

        } else {
            onClick(key, pItem);
        }

    }

    @Override
    public void onClick(String key, ParsedCommand pItem) {
        KeyCode code = null;


        // Maps command key names to stored code names, e.g. "ch_add" becomes "ch+". Any other key
        // leaves code null, so nothing is sent.
        if (key.equals("power")) {

            code = keyCodes.get("power");
        } else if (key.equals("ch_add")) {

            code = keyCodes.get("ch+");
        } else if (key.equals("ch_reduce")) {

            code = keyCodes.get("ch-");
        } else if (key.equals("vol_add")) {
            code = keyCodes.get("vol+");
        } else if (key.equals("vol_reduce")) {
            code = keyCodes.get("vol-");
        } else if (key.equals("mute")) {
            code = keyCodes.get("mute");
        }
        if (!Utility.isEmpty(code) && controller != null) {
            String typeString = SdkApplication.getInstance().getString(StringResources.yk_little_apple);
            // The status line is set before sending: the device type label in brackets, followed
            // by the entry name.
            StatusMessages.message = "[" + typeString + "]" + currentEntry.getName();
            controller.sendCMD(code.getSrcCode());
        }
    }
}
