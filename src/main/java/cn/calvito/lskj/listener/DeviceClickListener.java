/*
 * Sends a LAN query for one device on click: a device DeviceUtils reports as on gets a sensor
 * query, any other a status query, and a sound plays after each. Nothing happens while no device
 * is bound or no gateway is set.
 */
package cn.calvito.lskj.listener;

import android.view.View;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.RepeatSendUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.utils.DeviceUtils;

public class DeviceClickListener implements View.OnClickListener {
    private DeviceInfo deviceInfo;

    public DeviceClickListener(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Lets one listener follow a new device when its view is reused.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onClick(View v) {
        if (deviceInfo == null || MyApplication.instance.currentGateway == null) {
            return;
        }
        // For type "FF", RepeatSendUtils.flushPending is scheduled 220 ms later on
        // MyApplication.networkHandler instead of running here.
        if (deviceInfo.getType().equals("FF")) {
            MyApplication.networkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RepeatSendUtils.flushPending();
                }
            }, 220L);
        }
        boolean isOn = DeviceUtils.isDeviceOn(deviceInfo);
        if (isOn) {
            LanCommander.getInstance().querySensor(deviceInfo);
        } else {
            LanCommander.getInstance().queryStatus(deviceInfo);
        }
        MyApplication.soundPlayer.play();
    }
}
