/*
 * Shows a color-light dialog for a LAN-controlled device, with a color picker, four preset colors
 * and check boxes for RGB, breathe and music modes. User actions write into the shared DeviceInfo
 * (RGB value, the sub value as a hex string, and a two-character mode) and then go out through
 * LanCommander. Device updates come back through onDeviceChanged, which redraws the boxes from
 * those same fields. The RGB box mirrors the second character of the sub value's binary form,
 * which the code sets or clears by adding or subtracting 0x40; entering breathe or music forces
 * that flag on. bindViews must run before any refresh, because onDeviceChanged and the toggles
 * touch the boxes it finds.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.lskj.activity.device_control.ui.ColorPickerView;

import com.huayilighting.smart.R;

/**
 * RGB调光+呼吸+音乐
 */
public class RgbBreatheMusicDialog extends LightControlDialog implements ColorPickerView.ColorChangeListener {
    private CheckBox rgbModeBox, breatheModeBox, musicModeBox;
    private RadioGroup colorGroup;
    private RadioButton colorButton1, colorButton2, colorButton3, colorButton4;
    private ColorPickerView colorPicker;

    /**
     * Set only by the constructor and read once in bindViews. When false, the music box is GONE,
     * so it also takes no layout space.
     */
    private boolean musicEnabled;

    /**
     * value becomes subViewVisible. The device object is held, not copied, and every toggle below
     * mutates it in place before sending it.
     */
    public RgbBreatheMusicDialog(Context context, LanCommander client, DeviceInfo deviceInfo, boolean value, boolean musicEnabled, boolean cctVisible) {
        super(context);
        this.client = client;
        this.device = deviceInfo;
        subViewVisible = value;
        this.musicEnabled = musicEnabled;
        this.cctVisible = cctVisible;
    }

    @Override
    public void bindViews(View root) {
        colorPicker = root.findViewById(R.id.mColorPickerView);
        colorPicker.setColorListener(this);
        colorGroup = root.findViewById(R.id.rg_color_selcet);
        colorButton1 = root.findViewById(R.id.rb_color_1);
        colorButton2 = root.findViewById(R.id.rb_color_2);
        colorButton3 = root.findViewById(R.id.rb_color_3);
        colorButton4 = root.findViewById(R.id.rb_color_4);

        // Each preset loads its color from resources into rgbValue and sends at once through
        // sendColor, unlike the picker, which only sends on touch up.
        colorButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rgbValue = context.getResources().getColor(R.color.dialog_select_color1);
                sendColor();
            }
        });
        colorButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rgbValue = context.getResources().getColor(R.color.dialog_select_color2);
                sendColor();
            }
        });
        colorButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rgbValue = context.getResources().getColor(R.color.dialog_select_color3);
                sendColor();
            }
        });
        colorButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rgbValue = context.getResources().getColor(R.color.dialog_select_color4);
                sendColor();
            }
        });

        rgbModeBox = root.findViewById(R.id.cb_rgb_mode);
        breatheModeBox = root.findViewById(R.id.cb_breathe_mode);
        musicModeBox = root.findViewById(R.id.cb_musiu_mode);
        if (musicEnabled) {
            musicModeBox.setVisibility(View.VISIBLE);
        } else {
            musicModeBox.setVisibility(View.GONE);
        }
        rgbModeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRgbMode();
            }
        });
        breatheModeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBreatheMode();
            }
        });
        musicModeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMusicMode();
            }
        });
        //更新一次页面
        setDevice(device);
    }

    /**
     * Only records the color; nothing is sent here. The color goes out when onTouchUp calls
     * sendColor, so picker movement is not sent from this method.
     */
    @Override
    public void onColorChanged(int color) {
        this.rgbValue = color;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_rgb_sub;
    }

    @Override
    protected void onDeviceChanged() {
        // The flag passed on is whether the name starts with a digit. An empty name throws
        // StringIndexOutOfBoundsException here.
        updateDeviceName(Character.isDigit((device.getName().charAt(0))));
        updateOnOffState();
        // While the picker is held, the slider refresh is skipped so incoming device state does
        // not move controls under the user's finger.
        if (!tracking)
            updateSliders();
        // The sub value is converted to binary once and shared by both check-box updates.
        String str_sub = DeviceUtils.toBinary8(this.device.getSub());
        updateSubChecks(str_sub);
        updateModeChecks(str_sub);
    }

    /**
     * Each box is set independently. RGB follows the second binary character, breathe is checked
     * when the mode is "01" and music when it is "02". Any other mode, for example "00", leaves
     * both mode boxes unchecked.
     */
    private void updateModeChecks(String str_sub) {
        //判断彩光
        if (str_sub.substring(1, 2).equals("1")) {
            rgbModeBox.setChecked(true);
        } else {
            rgbModeBox.setChecked(false);
        }
        //判断呼吸
        if (device.getMode().equals("01")) {
            breatheModeBox.setChecked(true);
        } else {
            breatheModeBox.setChecked(false);
        }
        //判断音乐
        if (device.getMode().equals("02")) {
            musicModeBox.setChecked(true);
        } else {
            musicModeBox.setChecked(false);
        }
    }

    /**
     * Stores the color, makes sure the RGB flag is set in sub, then sends. Example: sub "05" reads
     * as 00000101, whose second character is "0", so 0x05 + 0x40 = 0x45 is stored. A sub that
     * already shows "1" there is kept unchanged, so the addition never applies twice.
     */
    private void sendColor() {
        device.setRGB_Value(rgbValue);
        String status = device.getSub();
        if (!DeviceUtils.toBinary8(status).substring(1, 2).equals("1")) {
            String new_status = DeviceUtils.toHexByte(DeviceUtils.parseHex(status) + 0x40);
            device.setSub(new_status);
        } else {
            device.setSub(status);
        }
        client.sendRgb(device);
    }

    /**
     * Flips the RGB flag. Turning it off subtracts 0x40, sets status "01" and mode "00", and sends
     * through sendDate. Turning it on adds 0x40 and sends a hand-built frame that carries the
     * current mode unchanged. In both branches the box is set by hand rather than waiting for the
     * device to report back.
     */
    private void toggleRgbMode() {
        String status = device.getSub();
        if (DeviceUtils.toBinary8(status).substring(1, 2).equals("1")) {
            String new_status = DeviceUtils.toHexByte(DeviceUtils.parseHex(status) - 0x40);
            device.setSub(new_status);
            device.setStatus("01");
            device.setMode("00");
            client.sendDate(device);
            rgbModeBox.setChecked(false);
        } else {
            String new_status = DeviceUtils.toHexByte(DeviceUtils.parseHex(status) + 0x40);
            device.setSub(new_status);
            // Frame layout: "02", a repeatX run, literal "0000", the sub hex, another run, the
            // mode, and a final run. The mode toggles' on branches reuse this same layout.
            String modeSendDate = "02" +
                    DeviceUtils.repeatX(4) +
                    "0000" +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
            rgbModeBox.setChecked(true);
        }
    }

    /**
     * Entering breathe (mode "01") also forces the RGB flag on and unchecks music, because both
     * modes share the single mode field. Leaving sets mode "00" and sends the same layout headed
     * by "XX" instead of "02"; sub and the other boxes stay as they were.
     */
    private void toggleBreatheMode() {
        String status = device.getSub();
        if (!device.getMode().equals("01")) {
            device.setMode("01");
            if (!DeviceUtils.toBinary8(status).substring(1, 2).equals("1")) {
                String new_status = DeviceUtils.toHexByte(DeviceUtils.parseHex(status) + 0x40);
                device.setSub(new_status);
            } else {
                device.setSub(status);
            }
            String modeSendDate = "02" +
                    DeviceUtils.repeatX(4) +
                    "0000" +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
            rgbModeBox.setChecked(true);
            musicModeBox.setChecked(false);
        } else {
            device.setMode("00");
            String modeSendDate = "XX" +
                    DeviceUtils.repeatX(4) +
                    "0000" +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
        }
    }

    /**
     * Mirrors the breathe toggle for mode "02": entering forces the RGB flag on and unchecks
     * breathe, and leaving sends mode "00" with an "XX" head.
     */
    private void toggleMusicMode() {
        String status = device.getSub();
        if (!device.getMode().equals("02")) {
            device.setMode("02");
            if (!DeviceUtils.toBinary8(status).substring(1, 2).equals("1")) {
                String new_status = DeviceUtils.toHexByte(DeviceUtils.parseHex(status) + 0x40);
                device.setSub(new_status);
            } else {
                device.setSub(status);
            }
            String modeSendDate = "02" +
                    DeviceUtils.repeatX(4) +
                    "0000" +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
            rgbModeBox.setChecked(true);
            breatheModeBox.setChecked(false);
        } else {
            device.setMode("00");
            String modeSendDate = "XX" +
                    DeviceUtils.repeatX(4) +
                    "0000" +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
        }
    }

    /**
     * Clears the preset selection because the picked color is no longer a preset. It also sets
     * tracking to pause slider refreshes and starts the base class send loop with argument 3.
     */
    @Override
    public void onTouchDown() {
        colorGroup.clearCheck();
        tracking = true;
        startSendLoop(3);
    }

    /**
     * Clearing tracking first lets the next device update refresh the sliders again. The final
     * sendColor sends the last picked color with the RGB flag set.
     */
    @Override
    public void onTouchUp() {
        tracking = false;
        sendColor();
    }
}
