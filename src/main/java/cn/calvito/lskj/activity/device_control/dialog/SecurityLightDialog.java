/*
 * Shows a security-light dialog with two mode buttons and packs a 3-bit mode and a 5-bit level
 * into one byte of the device control string. onDeviceChanged reads that byte from characters
 * 20–21 of getControlStr32, splits it into mode and level, and checks the matching button. A
 * button click changes the mode and sends the byte back at the same position with the level last
 * read, filling every other position with X. CCT controls are hidden for this dialog.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import com.huayilighting.smart.R;

public class SecurityLightDialog extends LightControlDialog {

    private RadioButton modeButton1, modeButton2;
    /**
     * Both values come from the device readback. level is never changed here, only sent back
     * unchanged with a new mode.
     */
    private int mode, level;

    public SecurityLightDialog(Context context, LanCommander client, DeviceInfo deviceInfo) {
        super(context);
        // Hides CCT controls regardless of the device.
        this.cctVisible = false;
        this.client = client;
        this.device = deviceInfo;
    }


    /**
     * mode * 32 + level shifts the mode into the upper three bits. Example: mode 2 with level 10
     * gives 74 = 0x4a, sent as "4a". Twenty X characters put the value at characters 20–21, the
     * same slice onDeviceChanged reads.
     */
    private void sendSecurityMode() {
        String tempValue = Integer.toHexString(mode * 32 + level);
        if (tempValue.length() == 1) {
            tempValue += "0";
        } else if (tempValue.length() == 0) {
            tempValue = "00";
        }
        String mDate = "XXXXXXXXXXXXXXXXXXXX" + tempValue + "XXXXXXXXXX";
        client.sendData(device, mDate);
    }

    @Override
    protected void bindViews(View root) {
        modeButton1 = root.findViewById(R.id.dialog_security_mode_1);
        modeButton2 = root.findViewById(R.id.dialog_security_mode_2);
        modeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // modeButton1 stands for mode 2 and modeButton2 for mode 1. Clicking the already
                // active mode sends nothing.
                if (mode != 2) {
                    mode = 2;
                    sendSecurityMode();
                }
            }
        });
        modeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 1) {
                    mode = 1;
                    sendSecurityMode();
                }
            }
        });

        //更新一次页面
        setDevice(device);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_security_light;
    }

    @Override
    public void onDeviceChanged() {
        // An empty device name throws StringIndexOutOfBoundsException at charAt(0).
        updateDeviceName(Character.isDigit((device.getName().charAt(0))));
        updateOnOffState();
        if (!tracking)
            updateSliders();

        if (device != null) {
            // A slice containing any X is skipped, so mode, level and the buttons keep their
            // previous values.
            String securityLight = device.getControlStr32().substring(20, 22);
            if (!securityLight.contains("X")) {
                // upper 3 bits: mode, lower 5 bits: level
                int value = Integer.valueOf(securityLight, 16);
                // Example: "4a" parses to 74. 74 & 0x1F = 10 gives the level, and (74 & 0xE0) >> 5
                // = 64 >> 5 = 2 gives the mode. Any mode other than 2, including 0, checks
                // modeButton2.
                level = (byte) (value & 0x1F);
                mode = (byte) ((value & 0xE0) >> 5);
                if (mode == 2) {
                    modeButton1.setChecked(true);
                    modeButton2.setChecked(false);
                } else {
                    modeButton1.setChecked(false);
                    modeButton2.setChecked(true);
                }


            }
        }

    }
}
