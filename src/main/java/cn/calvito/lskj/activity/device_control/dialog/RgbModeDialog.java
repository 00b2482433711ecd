/*
 * Follows the same dialog pattern as the breathe/music dialog and adds a fourth mode box, hopping,
 * which is mode "07". Frames also differ: on branches start with "01" followed by a repeatX(8)
 * run, and off branches start with "XX". The music and hopping boxes are shown or hidden according
 * to constructor flags. Because the mode field holds one value, entering a mode unchecks other
 * mode boxes by hand, and onDeviceChanged later redraws all four boxes from the device.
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

public class RgbModeDialog extends LightControlDialog implements ColorPickerView.ColorChangeListener {
    private CheckBox rgbModeBox, breatheModeBox, musicModeBox, hoppingModeBox;
    private RadioGroup colorGroup;
    private RadioButton colorButton1, colorButton2, colorButton3, colorButton4;
    private ColorPickerView colorPicker;

    /**
     * Both flags default to false. The three-argument constructor leaves them that way, so the
     * music and hopping boxes are GONE.
     */
    private boolean musicEnabled;
    private boolean hoppingEnabled;

    /**
     * subViewVisible and cctVisible keep whatever values the base class starts with.
     */
    public RgbModeDialog(Context context, LanCommander client, DeviceInfo deviceInfo) {
        super(context);
        this.client = client;
        this.device = deviceInfo;
    }

    public RgbModeDialog(Context context, LanCommander client, DeviceInfo deviceInfo, boolean value, boolean musicEnabled) {
        super(context);
        this.client = client;
        this.device = deviceInfo;
        subViewVisible = value;
        this.musicEnabled = musicEnabled;
    }

    /**
     * The only constructor that can make the hopping box visible.
     */
    public RgbModeDialog(Context context, LanCommander client, DeviceInfo deviceInfo, boolean value, boolean musicEnabled, boolean hoppingEnabled) {
        super(context);
        this.client = client;
        this.device = deviceInfo;
        subViewVisible = value;
        this.musicEnabled = musicEnabled;
        this.hoppingEnabled = hoppingEnabled;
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

        // Presets send at once; the picker only sends on touch up.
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
        hoppingModeBox = root.findViewById(R.id.cb_hopping_mode);
        // GONE rather than INVISIBLE, so hidden boxes also free their layout space.
        if (musicEnabled) {
            musicModeBox.setVisibility(View.VISIBLE);
        } else {
            musicModeBox.setVisibility(View.GONE);
        }
        if (hoppingEnabled) {
            hoppingModeBox.setVisibility(View.VISIBLE);
        } else {
            hoppingModeBox.setVisibility(View.GONE);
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
        hoppingModeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHoppingMode();
            }
        });
        //更新一次页面
        setDevice(device);
    }

    /**
     * Only records the color. onTouchUp sends it through sendColor.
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
        // An empty device name throws StringIndexOutOfBoundsException at charAt(0).
        updateDeviceName(Character.isDigit((device.getName().charAt(0))));
        updateOnOffState();
        // Slider refresh is skipped while the picker is held.
        if (!tracking)
            updateSliders();
        String str_sub = DeviceUtils.toBinary8(this.device.getSub());
        updateSubChecks(str_sub);
        updateModeChecks(str_sub);
    }

    /**
     * All four boxes are set independently from the device. Example: mode "01" with sub "45"
     * (binary 01000101) checks RGB and breathe and unchecks music and hopping.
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

        //跳变
        if (device.getMode().equals("07")) {
            hoppingModeBox.setChecked(true);
        } else {
            hoppingModeBox.setChecked(false);
        }
    }

    /**
     * Ensures the RGB flag is set before sending the color. Example: sub "C0" reads as 11000000,
     * whose second character is already "1", so it is stored unchanged; sub "05" would become
     * 0x45.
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
     * Flips the RGB flag. The off branch subtracts 0x40, sets mode "00" and sends through
     * sendDate, leaving status untouched. The on branch adds 0x40 and sends the current mode
     * unchanged.
     */
    private void toggleRgbMode() {
        String status = device.getSub();
        if (DeviceUtils.toBinary8(status).substring(1, 2).equals("1")) {
            String new_status = DeviceUtils.toHexByte(DeviceUtils.parseHex(status) - 0x40);
            device.setSub(new_status);
            device.setMode("00");
            client.sendDate(device);
            rgbModeBox.setChecked(false);
        } else {
            String new_status = DeviceUtils.toHexByte(DeviceUtils.parseHex(status) + 0x40);
            device.setSub(new_status);
            // Frame layout: "01", a repeatX(8) run, the sub hex, a repeatX(6) run, the mode, and a
            // repeatX(12) run.
            String modeSendDate = "01" +
                    DeviceUtils.repeatX(8) +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
            rgbModeBox.setChecked(true);
        }
    }

    /**
     * Toggles mode "01". Leaving it sets mode "00" and sends the "XX"-headed frame without
     * touching sub or any box.
     */
    private void toggleBreatheMode() {
        String status = device.getSub();
        // Entering a mode also sets bit 0x40 (the RGB box shows it) and unchecks the other mode boxes, since all share
        // one mode field.
        if (!device.getMode().equals("01")) {
            device.setMode("01");
            if (!DeviceUtils.toBinary8(status).substring(1, 2).equals("1")) {
                String new_status = DeviceUtils.toHexByte(DeviceUtils.parseHex(status) + 0x40);
                device.setSub(new_status);
            } else {
                device.setSub(status);
            }
            String modeSendDate = "01" +
                    DeviceUtils.repeatX(8) +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
            rgbModeBox.setChecked(true);
            musicModeBox.setChecked(false);
            hoppingModeBox.setChecked(false);
        } else {
            device.setMode("00");
            String modeSendDate = "XX" +
                    DeviceUtils.repeatX(8) +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
        }
    }

    /**
     * Entering mode "02" forces the RGB flag on and unchecks only the breathe box. The hopping box
     * keeps its state until onDeviceChanged redraws it from the mode. Leaving sends mode "00" with
     * an "XX" head.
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
            String modeSendDate = "01" +
                    DeviceUtils.repeatX(8) +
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
                    DeviceUtils.repeatX(8) +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
        }
    }

    /**
     * Toggles mode "07". Entering forces the RGB flag on and unchecks both breathe and music;
     * leaving sends mode "00" with an "XX" head and leaves sub alone.
     */
    private void toggleHoppingMode() {
        String status = device.getSub();
        if (!device.getMode().equals("07")) {
            device.setMode("07");
            if (!DeviceUtils.toBinary8(status).substring(1, 2).equals("1")) {
                String new_status = DeviceUtils.toHexByte(DeviceUtils.parseHex(status) + 0x40);
                device.setSub(new_status);
            } else {
                device.setSub(status);
            }
            String modeSendDate = "01" +
                    DeviceUtils.repeatX(8) +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
            rgbModeBox.setChecked(true);
            breatheModeBox.setChecked(false);
            musicModeBox.setChecked(false);
        } else {
            device.setMode("00");
            String modeSendDate = "XX" +
                    DeviceUtils.repeatX(8) +
                    device.getSub() +
                    DeviceUtils.repeatX(6) +
                    device.getMode() +
                    DeviceUtils.repeatX(12);
            client.sendData(device, modeSendDate);
        }
    }

    /**
     * Clears the preset selection, pauses slider refreshes through tracking, and starts the base
     * send loop with argument 3.
     */
    @Override
    public void onTouchDown() {
        colorGroup.clearCheck();
        tracking = true;
        startSendLoop(3);
    }

    /**
     * Resumes slider refreshes, then sends the last picked color with the RGB flag set.
     */
    @Override
    public void onTouchUp() {
        tracking = false;
        sendColor();
    }
}
