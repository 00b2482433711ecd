/*
 * Turns fan commands into device frames sent over LanCommander. handleCommand stores the target
 * device in a field and dispatches by command name, and sendFanLevel and sendFanCommand read that
 * field, so handleCommand must run before either is called directly. Each frame rewrites bits of
 * the device's current sub byte and places it in a 32-character string that is mostly 'X'. Some
 * commands only trigger sensor or status queries instead of a frame.
 */
package cn.calvito.le_android_sdk.command;

import android.os.SystemClock;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import java.util.Map;

/**
 * 风扇控制器
 * 负责风扇档位控制、正反转等操作
 */
public class FanController {
    /**
     * Set by handleCommand and kept until the next call; it is null before the first call.
     */
    private DeviceInfo device;

    public void sendFanLevel(int num) {
        // Speed lives in the low three bits: 0 clears them, 1 sets 010, 2 sets 011, 3 sets 100,
        // and other values send nothing. E.g. sub "A5" with speed 2 becomes A0, then "a3".
        if (num == 0) {
            byte status = Integer.valueOf(device.getSub(), 16).byteValue();
            status &= 0xF8; // 11111000
            // byteValue makes values of 0x80 and above negative, so masking with 0xFF keeps
            // toHexByte to two digits.
            String statusStr = DeviceUtils.toHexByte(status & 0xFF);
            LanCommander.getInstance().sendData(device,
                "XX" + DeviceUtils.repeatX(8) + statusStr + DeviceUtils.repeatX(20));
        } else if (num == 1) {
            byte status = Integer.valueOf(device.getSub(), 16).byteValue();
            status &= 0xF8; // 11111000
            status |= 0x02; // 010
            String statusStr = DeviceUtils.toHexByte(status & 0xFF);
            LanCommander.getInstance().sendData(device,
                "XX" + DeviceUtils.repeatX(8) + statusStr + DeviceUtils.repeatX(20));
        } else if (num == 2) {
            byte status = Integer.valueOf(device.getSub(), 16).byteValue();
            status &= 0xF8; // 11111000
            status |= 0x03; // 011
            String statusStr = DeviceUtils.toHexByte(status & 0xFF);
            LanCommander.getInstance().sendData(device,
                "XX" + DeviceUtils.repeatX(8) + statusStr + DeviceUtils.repeatX(20));
        } else if (num == 3) {
            byte status = Integer.valueOf(device.getSub(), 16).byteValue();
            status &= 0xF8; // 11111000
            status |= 0x04; // 100
            String statusStr = DeviceUtils.toHexByte(status & 0xFF);
            LanCommander.getInstance().sendData(device,
                "XX" + DeviceUtils.repeatX(8) + statusStr + DeviceUtils.repeatX(20));
        }
    }

    public void handleCommand(DeviceInfo device, String command, Map<String, String> params) {
        this.device = device;
        if (command.equals("fan_open")) {
            // Keywords pass through Translator, so matching follows translationEnabled; params
            // must contain "any" or this throws. Without the light keyword, the fan opens with the
            // same 011 bits as speed 2.
            boolean mentionsLight = params.get("any").contains(Translator.translate("灯"));
            if (!mentionsLight) {
                byte status = Integer.valueOf(device.getSub(), 16).byteValue();
                status &= 0xF8; // 11111000
                status |= 0x03; // 000 00011
                String statusStr = DeviceUtils.toHexByte(status & 0xFF);
                LanCommander.getInstance().sendData(device,
                    "XX" + DeviceUtils.repeatX(8) + statusStr + DeviceUtils.repeatX(20));
            } else {
                // With the light keyword, opening only triggers a status query through
                // sendFanCommand(0x04).
                sendFanCommand(0x04);
            }
        } else if (command.equals("fan_close")) {
            boolean mentionsLight = params.get("any").contains(Translator.translate("灯"));
            if (!mentionsLight) {
                sendFanLevel(0);
            } else {
                sendFanCommand(0x03);
            }
        } else if (command.equals("fan_all_open")) {
            sendFanCommand(0x01);
        } else if (command.equals("fan_all_close")) {
            sendFanCommand(0x00);
        } else if (command.equals("fan_speed")) {
            // A value matching none of the three translated words sends nothing.
            if (params.get("fan_speed").equals(Translator.translate("低"))) {
                sendFanLevel(1);
            } else if (params.get("fan_speed").equals(Translator.translate("中"))) {
                sendFanLevel(2);
            } else if (params.get("fan_speed").equals(Translator.translate("高"))) {
                sendFanLevel(3);
            }
        } else if (command.equals("fan_cct")) {
            sendFanCommand(0x05);
        } else if (command.equals("fan_turnover")) {
            if (params.get("fan_turnover").equals(Translator.translate("反"))) {
                sendFanCommand(0x07);
            } else if (params.get("fan_turnover").equals(Translator.translate("正"))) {
                sendFanCommand(0x06);
            }
        }
    }

    public void sendFanCommand(int command) {
        if (command == 0x00) { // 全关
            // All-off clears the low three bits and all-on sets them to 011, but these frames
            // start with "01" and "02" rather than "XX".
            byte status = (byte) (0x00 | (Integer.valueOf(device.getSub(), 16) & 0xF8));
            LanCommander.getInstance().sendData(device,
                "01" + DeviceUtils.repeatX(8) + DeviceUtils.toHexByte(status & 0xFF) + DeviceUtils.repeatX(20));
        } else if (command == 0x01) { // 全开
            byte status = (byte) (0x00 | (Integer.valueOf(device.getSub(), 16) & 0xF8));
            status |= 0x03;
            LanCommander.getInstance().sendData(device,
                "02" + DeviceUtils.repeatX(8) + DeviceUtils.toHexByte(status & 0xFF) + DeviceUtils.repeatX(20));
        } else if (command == 0x03) { // 灯关
            LanCommander.getInstance().querySensor(device);
        } else if (command == 0x04) { // 灯开
            LanCommander.getInstance().queryStatus(device);
        } else if (command == 0x05) { // 色温
            // Runs only when the device status is "02". A background thread queries the sensor,
            // waits 700 ms, queries status, then sleeps another second before ending.
            if (device.getStatus().equals("02")) { // 调节色温
                new Thread() {
                    @Override
                    public void run() {
                        LanCommander.getInstance().querySensor(device);
                        SystemClock.sleep(700);
                        LanCommander.getInstance().queryStatus(device);
                        SystemClock.sleep(1000);
                    }
                }.start();
            }
        } else if (command == 0x06) { // 正转
            // Direction is bit 3: mask 0xF7 clears it for forward, and 0x08 sets it for reverse.
            // E.g. "A3" gives "a3" forward and "ab" reverse.
            byte status = (byte) (Integer.valueOf(device.getSub(), 16) & 0xF7);
            LanCommander.getInstance().sendData(device,
                "XX" + DeviceUtils.repeatX(8) + DeviceUtils.toHexByte(status & 0xFF) + DeviceUtils.repeatX(20));
        } else if (command == 0x07) { // 反转
            byte status = (byte) (Integer.valueOf(device.getSub(), 16) & 0xF7);
            status |= 0x08;
            LanCommander.getInstance().sendData(device,
                "XX" + DeviceUtils.repeatX(8) + DeviceUtils.toHexByte(status & 0xFF) + DeviceUtils.repeatX(20));
        }
    }
}
