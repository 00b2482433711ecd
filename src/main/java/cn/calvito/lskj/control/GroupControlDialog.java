/*
 * Presents a control dialog for one LAN light or a group of lights, and turns slider,
 * color-picker, radio and check box input into commands sent through LanCommander. A group is
 * folded into one cloned DeviceInfo whose sn joins the members' sns, and every edit and send goes
 * through that single deviceInfo. Its hex sub byte carries sub-channel bits in the low positions
 * and an RGB flag at 0x40; mode and status are hex strings. Slider moves are throttled through the
 * shared handler, and color-picker drags are polled by a background loop that posts back to that
 * handler. While shown, a LAN callback triggers onRelease to reload members and refill the
 * controls; dismissing clears the handler queue and unregisters the callback.
 */
package cn.calvito.lskj.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.utils.HexUtils;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.device_control.dialog.DeviceDialog;
import cn.calvito.lskj.activity.device_control.ui.ColorPickerView;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;

import java.util.ArrayList;

/**
 * Acts as its own listener for the mode and sub check boxes, the preset radio group, both seek
 * bars and the color picker. The four color swatches use ColorClickListener instead.
 */
public class GroupControlDialog extends DeviceDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ColorPickerView.ColorChangeListener {

    private Context context;
    private View dialogView;
    /**
     * Members being controlled. The list constructor keeps the caller's list object, so the
     * replacements onRelease makes also show in that list. The merge path in resolveDevice needs
     * at least one entry.
     */
    private ArrayList<DeviceInfo> devices;
    private TextView nameText;
    private SeekBar brightnessBar;
    private TextView cctText;
    private LinearLayout cctLayout;
    private SeekBar cctBar;
    private LinearLayout rgbLayout;
    private ColorPickerView colorPicker;
    private RadioGroup colorGroup;
    private RadioButton colorRadio1;
    private RadioButton colorRadio2;
    private RadioButton colorRadio3;
    private RadioButton colorRadio4;
    private LinearLayout modeLayout;
    private CheckBox rgbModeCheck;
    private CheckBox breatheModeCheck;
    private CheckBox musicModeCheck;
    private CheckBox hoppingModeCheck;
    private View subView;
    private CheckBox sub1Check;
    private CheckBox sub2Check;
    private LinearLayout lightStatusLayout;
    private RadioGroup lightStatusGroup;
    private RadioButton allLightRadio;
    private RadioButton whiteLightRadio;
    private RadioButton yellowLightRadio;
    private RadioButton nightLightRadio;

    private LinearLayout auxLayout;
    private CheckBox auxAllCheck;

    /**
     * Last picked color. It is volatile because onColorChanged writes it on the UI thread while
     * the send loop reads it on its own thread.
     */
    private volatile int rgbValue;
    /**
     * The single device, or the merged clone for a group, that every control edits and every send
     * carries. onRelease rebuilds it.
     */
    private DeviceInfo deviceInfo;
    private LanCommander deviceController;
    /**
     * Number of sub channels reported by DeviceUtils.getControlKind. It is used as the count of
     * low sub bits to switch on together; 0 means the device has none.
     */
    private int subCount;
    /**
     * Holds the fromUser flag of the latest progress change, so onStopTrackingTouch only sends
     * when the bar was moved by the user.
     */
    private boolean touching;
    /**
     * Time of the last throttled send. Brightness and CCT share it, so a send of one also holds
     * back scheduling of the other for sendDelay.
     */
    private long lastSendTime;

    /**
     * Wraps the device in a fresh one-element list, so resolveDevice returns it directly rather
     * than a clone.
     */
    public GroupControlDialog(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        devices = new ArrayList<>();
        devices.add(deviceInfo);
        initViews();
    }

    public GroupControlDialog(Context context, ArrayList<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
        initViews();
    }

    private void initViews() {
        dialogView = View.inflate(context, R.layout.hyzm_dialog_control_dialog, null);

        nameText = (TextView) dialogView.findViewById(R.id.almn_tv_control_name);
        brightnessBar = (SeekBar) dialogView.findViewById(R.id.light_child_lbar);
        cctText = (TextView) dialogView.findViewById(R.id.tv_cct_text);
        cctLayout = (LinearLayout) dialogView.findViewById(R.id.ll_cct_seekbar);
        cctBar = (SeekBar) dialogView.findViewById(R.id.light_child_cbar);
        rgbLayout = (LinearLayout) dialogView.findViewById(R.id.almn_llayout_control_rgb);
        colorPicker = (ColorPickerView) dialogView.findViewById(R.id.almn_cp_control);
        colorGroup = (RadioGroup) dialogView.findViewById(R.id.rg_color_selcet);
        colorRadio1 = (RadioButton) dialogView.findViewById(R.id.rb_color_1);
        colorRadio2 = (RadioButton) dialogView.findViewById(R.id.rb_color_2);
        colorRadio3 = (RadioButton) dialogView.findViewById(R.id.rb_color_3);
        colorRadio4 = (RadioButton) dialogView.findViewById(R.id.rb_color_4);
        modeLayout = (LinearLayout) dialogView.findViewById(R.id.ll_mode_view);
        rgbModeCheck = (CheckBox) dialogView.findViewById(R.id.cb_rgb_mode);
        breatheModeCheck = (CheckBox) dialogView.findViewById(R.id.cb_breathe_mode);
        musicModeCheck = (CheckBox) dialogView.findViewById(R.id.cb_musiu_mode);
        hoppingModeCheck = (CheckBox) dialogView.findViewById(R.id.cb_hopping_mode);

        subView = dialogView.findViewById(R.id.ll_sub_view);
        sub1Check = (CheckBox) dialogView.findViewById(R.id.cb_contorl_dialog_device_sub1);
        sub2Check = (CheckBox) dialogView.findViewById(R.id.cb_contorl_dialog_device_sub2);

        // 普通白、黄光、全光、夜灯模式，直接设置亮度色温
        lightStatusLayout = (LinearLayout) dialogView.findViewById(R.id.llayout_light_status);
        lightStatusGroup = (RadioGroup) dialogView.findViewById(R.id.rg_light_status);
        allLightRadio = (RadioButton) dialogView.findViewById(R.id.rbtn_all_light);
        whiteLightRadio = (RadioButton) dialogView.findViewById(R.id.rbtn_white_light);
        yellowLightRadio = (RadioButton) dialogView.findViewById(R.id.rbtn_yellow_light);
        nightLightRadio = (RadioButton) dialogView.findViewById(R.id.rbtn_night_light);
        auxLayout = (LinearLayout) dialogView.findViewById(R.id.llayout_aux_view);
        auxAllCheck = (CheckBox) dialogView.findViewById(R.id.cb_aux_all);
        // Brightness runs 5..1000 and is shown as progress = brightness - 5, so 995 is the top.
        // CCT runs 3000..6400 and is shown reversed as 6400 - CCT, so the bar spans 3400.
        brightnessBar.setMax(995);
        cctBar.setMax(3400);

        // The controls are filled before bindListeners runs, so checking a preset radio here does
        // not reach onCheckedChanged and send a command.
        deviceInfo = resolveDevice();
        applyDeviceVisibility(deviceInfo);
        refreshControls();
        bindListeners();

        deviceController = LanCommander.getInstance();
    }

    /**
     * Returns the only member as-is, or builds a merged copy for several members. If the clone or
     * setup throws, the exception is printed and null is returned.
     */
    private DeviceInfo resolveDevice() {
        DeviceInfo result;
        if (devices.size() == 1) {
            result = devices.get(0);
        } else {
            DeviceInfo info = null;
            try {
                // Works on a clone so that setting sn, type and status does not change the first
                // member itself.
                info = (DeviceInfo) devices.get(0).clone();
                info.setSn(DeviceUtils2.joinSn(devices));
                if (!allSameType()) {
                    // Mixed types are marked "FF", which applyDeviceVisibility turns into the
                    // reduced all-lights layout.
                    info.setType("FF");
                }
                // The group reads as on ("02") when at least one member is on per
                // DeviceUtils.isDeviceOn, otherwise as off ("01").
                info.setStatus(anyDeviceOn() ? "02" : "01");
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = info;
        }
        return result;
    }

    /**
     * Compares each member against the first member's type through type.equals, so the first type
     * must be non-null. A list of one returns true.
     */
    private boolean allSameType() {
        String type = devices.get(0).getType();
        for (DeviceInfo info : devices) {
            if (!type.equals(info.getType())) {
                return false;
            }
        }
        return true;
    }

    private boolean anyDeviceOn() {
        for (int i = 0; i < devices.size(); i++) {
            if (DeviceUtils.isDeviceOn(devices.get(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean supportsRgb(DeviceInfo info) {
        return DeviceUtils.isDimmable(info);
    }

    /**
     * These three type codes hide the CCT slider and the white and yellow presets in
     * applyDeviceVisibility.
     */
    private boolean isCctDevice(DeviceInfo info) {
        return info.getType().equals("05") || info.getType().equals("0B") || info.getType().equals("0D");
    }

    /**
     * Hides controls the device cannot use. Views not touched here keep their layout defaults, so
     * calling this twice never re-shows anything.
     */
    private void applyDeviceVisibility(DeviceInfo info) {
        if (info.getType().equals("FF")) {
            nameText.setText(R.string.adatper_all_light);
            cctText.setVisibility(View.INVISIBLE);
            rgbLayout.setVisibility(View.GONE);
            subView.setVisibility(View.GONE);
            auxLayout.setVisibility(View.GONE);
        } else {
            nameText.setText(DeviceUtils2.getDeviceName(context, info));
            if (isCctDevice(info)) {
                cctText.setVisibility(View.INVISIBLE);
                cctLayout.setVisibility(View.GONE);
                whiteLightRadio.setVisibility(View.GONE);
                yellowLightRadio.setVisibility(View.GONE);
            }
            if (supportsRgb(info)) {
                if (!DeviceUtils.isTunable(info)) {
                    // Music mode stays visible only for tunable RGB devices, and hopping mode only
                    // for the devices DeviceUtils.isType08Device accepts.
                    musicModeCheck.setVisibility(View.GONE);
                }
                if (!DeviceUtils.isType08Device(info)) {
                    hoppingModeCheck.setVisibility(View.GONE);
                }
            } else {
                rgbLayout.setVisibility(View.GONE);
            }
            subCount = DeviceUtils.getControlKind(info);
            // With no sub channels the sub and aux rows go away and the night preset is shown. Any
            // positive count takes the other branch. A negative count takes neither branch.
            if (subCount == 0) {
                subView.setVisibility(View.GONE);
                auxLayout.setVisibility(View.GONE);
                nightLightRadio.setVisibility(View.VISIBLE);
            } else if (subCount > 0 || subCount == 1) {
                // Only the first sub switch is offered, the aux-all row appears and the night
                // preset is hidden. The yellow button gets a different background drawable.
                sub2Check.setVisibility(View.GONE);
                auxLayout.setVisibility(View.VISIBLE);
                nightLightRadio.setVisibility(View.GONE);
                yellowLightRadio.setBackgroundResource(R.drawable.selector_security_right);
            }
        }
    }

    /**
     * Copies deviceInfo into the controls. setProgress and setChecked from code do not fire the
     * seek bar's user path or the check boxes' click listeners, so nothing is sent.
     */
    private void refreshControls() {
        int brightness;
        if (DeviceUtils.isDeviceOn(deviceInfo)) {
            nameText.setBackgroundResource(R.drawable.shape_lamp_status_bg);
        } else {
            nameText.setBackgroundColor(Color.argb(0, 255, 255, 255));
        }
        brightness = deviceInfo.getBrightness();
        // For example, brightness 1000 gives progress 995 (the top), and brightness 5 or less pins
        // the bar at 0.
        if (brightness <= 5) {
            brightnessBar.setProgress(0);
        } else {
            brightnessBar.setProgress(brightness - 5);
        }
        // For example, CCT 4700 gives progress 1700, and CCT 3000 gives 3400, the right end.
        cctBar.setProgress(6400 - deviceInfo.getCCT());

        // In the 8-character binary string, character 7 pairs with 0x01 (sub 1), character 6 with
        // 0x02 (sub 2) and character 1 with 0x40 (RGB), as the add and subtract steps in the
        // toggle methods show.
        String status = HexUtils.toBinary8(deviceInfo.getSub());
        if (status.substring(7, 8).equals("1")) {
            sub1Check.setChecked(true);
        } else {
            sub1Check.setChecked(false);
        }
        if (status.substring(6, 7).equals("1")) {
            sub2Check.setChecked(true);
        } else {
            sub2Check.setChecked(false);
        }

        auxAllCheck.setChecked(isAuxAll(status));

        syncModeChecks(status);

        syncPresetRadio();
    }

    /**
     * Breathe ("01"), music ("02") and hopping ("07") modes each also force the RGB box on, even
     * when the 0x40 bit in sub is clear.
     */
    private void syncModeChecks(String bin) {
        if (bin.substring(1, 2).equals("1")) {
            rgbModeCheck.setChecked(true);
        } else {
            rgbModeCheck.setChecked(false);
        }
        if (deviceInfo.getMode().equals("01")) {
            breatheModeCheck.setChecked(true);
            rgbModeCheck.setChecked(true);
        } else {
            breatheModeCheck.setChecked(false);
        }
        if (deviceInfo.getMode().equals("02")) {
            musicModeCheck.setChecked(true);
            rgbModeCheck.setChecked(true);
        } else {
            musicModeCheck.setChecked(false);
        }
        if (deviceInfo.getMode().equals("07")) {
            hoppingModeCheck.setChecked(true);
            rgbModeCheck.setChecked(true);
        } else {
            hoppingModeCheck.setChecked(false);
        }
    }

    /**
     * True when any of characters 2..7 (bits 0x20..0x01) is "1". For example, "01000001" gives
     * true and "01000000" gives false.
     */
    private boolean isAuxAll(String bin) {
        return bin.substring(2, bin.length()).contains("1");
    }

    /**
     * Only runs when the RGB bit is clear. Each preset needs an exact brightness and CCT pair, and
     * any other pair clears the group. A null sub is read as "00".
     */
    private void syncPresetRadio() {
        String sub = deviceInfo.getSub();
        String status = HexUtils.toBinary8(sub == null ? "00" : sub);
        if (!status.substring(1, 2).equals("1")) {
            if (deviceInfo.getBrightness() == 1000 && deviceInfo.getCCT() == 4700) {
                allLightRadio.setChecked(true);
            } else if (deviceInfo.getBrightness() == 1000 && deviceInfo.getCCT() == 6400) {
                whiteLightRadio.setChecked(true);
            } else if (deviceInfo.getBrightness() == 1000 && deviceInfo.getCCT() == 3000) {
                yellowLightRadio.setChecked(true);
            } else if (deviceInfo.getBrightness() == 5 && deviceInfo.getCCT() == 4700) {
                nightLightRadio.setChecked(true);
            } else {
                lightStatusGroup.clearCheck();
            }
        }
    }

    /**
     * Devices without sub channels use DeviceClickListener. Otherwise a name tap turns the device
     * off with sub 00, or on with every sub channel set.
     */
    private void bindNameClick() {
        if (subCount == 0) {
            nameText.setOnClickListener(new DeviceClickListener(deviceInfo));
        } else {
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceUtils.isDeviceOn(deviceInfo)) {
                        deviceInfo.setStatus("01");
                        deviceInfo.setSub("00");
                    } else {
                        // keep the two high bits, switch on every sub channel
                        int value = HexUtils.parseHex(deviceInfo.getSub()) & 0xC0;
                        for (int i = 0; i < subCount; i++) {
                            value += Math.pow(2, i);
                        }
                        String sub = HexUtils.toHexByte(value);
                        deviceInfo.setSub(sub);
                        deviceInfo.setStatus("02");
                    }
                    deviceController.sendDate(deviceInfo);
                    MyApplication.soundPlayer.play();
                }
            });
        }
    }

    private void bindListeners() {
        bindNameClick();
        brightnessBar.setOnSeekBarChangeListener(this);
        cctBar.setOnSeekBarChangeListener(this);
        colorPicker.setColorListener(this);
        rgbModeCheck.setOnClickListener(this);
        breatheModeCheck.setOnClickListener(this);
        musicModeCheck.setOnClickListener(this);
        hoppingModeCheck.setOnClickListener(this);
        sub1Check.setOnClickListener(this);
        sub2Check.setOnClickListener(this);
        colorRadio1.setOnClickListener(new ColorClickListener(R.color.dialog_select_color1));
        colorRadio2.setOnClickListener(new ColorClickListener(R.color.dialog_select_color2));
        colorRadio3.setOnClickListener(new ColorClickListener(R.color.dialog_select_color3));
        colorRadio4.setOnClickListener(new ColorClickListener(R.color.dialog_select_color4));
        lightStatusGroup.setOnCheckedChangeListener(this);
        auxAllCheck.setOnClickListener(this);
    }

    /**
     * Applies a preset: clears the RGB bit and mode, and marks the device on before a full
     * sendDate. Then it moves both bars to match.
     */
    private void setBrightnessAndCct(int brightness, int cct) {
        deviceInfo.setBrightness(brightness);
        deviceInfo.setCCT(cct);
        String sub = deviceInfo.getSub();
        if (sub == null) {
            sub = "00";
        }
        String status = HexUtils.toBinary8(sub);
        if (status.substring(1, 2).equals("1")) {
            // Subtracting 0x40 only when the bit is set clears it without touching the other bits.
            // For example, "43" becomes "03".
            int value = HexUtils.parseHex(sub) - 0x40;
            sub = HexUtils.toHexByte(value);
        }
        deviceInfo.setMode("00");
        deviceInfo.setSub(sub);
        deviceInfo.setStatus("02");
        deviceController.sendDate(deviceInfo);
        // These calls come from code, so onProgressChanged sees fromUser false and queues nothing.
        // Brightness 1000 lands on progress 995.
        brightnessBar.setProgress(deviceInfo.getBrightness() - 5);
        cctBar.setProgress(6400 - deviceInfo.getCCT());
    }

    /**
     * Stores rgbValue and sets the RGB bit (0x40) if it is clear, then sends through sendRgb.
     * Called from the send loop, onTouchUp and the color swatches.
     */
    private void sendRgbValue() {
        deviceInfo.setRGB_Value(rgbValue);
        String sub = deviceInfo.getSub();
        String status = HexUtils.toBinary8(sub);
        if (!status.substring(1, 2).equals("1")) {
            int value = HexUtils.parseHex(sub) + 0x40;
            sub = HexUtils.toHexByte(value);
            deviceInfo.setSub(sub);
        } else {
            deviceInfo.setSub(sub);
        }
        deviceController.sendRgb(deviceInfo);
    }

    /**
     * Flips sub bit 0x01 by adding or subtracting it, after checking character 7. For example,
     * "40" becomes "41" and back. The check box is set to match, and a full sendDate follows.
     */
    private void toggleSub1() {
        String sub = deviceInfo.getSub();
        String status = HexUtils.toBinary8(sub);
        if (!status.substring(7, 8).equals("1")) {
            sub1Check.setChecked(true);
            int value = HexUtils.parseHex(sub) + 0x01;
            sub = HexUtils.toHexByte(value);
            deviceInfo.setSub(sub);
            deviceController.sendDate(deviceInfo);
        } else {
            sub1Check.setChecked(false);
            int value = HexUtils.parseHex(sub) - 0x01;
            sub = HexUtils.toHexByte(value);
            deviceInfo.setSub(sub);
            deviceController.sendDate(deviceInfo);
        }
    }

    /**
     * Same as toggleSub1 for bit 0x02, read from character 6. For example, "41" becomes "43".
     */
    private void toggleSub2() {
        String sub = deviceInfo.getSub();
        String status = HexUtils.toBinary8(sub);
        if (!status.substring(6, 7).equals("1")) {
            sub2Check.setChecked(true);
            int value = HexUtils.parseHex(sub) + 0x02;
            sub = HexUtils.toHexByte(value);
            deviceInfo.setSub(sub);
            deviceController.sendDate(deviceInfo);
        } else {
            sub2Check.setChecked(false);
            int value = HexUtils.parseHex(sub) - 0x02;
            sub = HexUtils.toHexByte(value);
            deviceInfo.setSub(sub);
            deviceController.sendDate(deviceInfo);
        }
    }

    /**
     * If any aux channel is on, every low bit is cleared. Otherwise the low subCount bits are all
     * set. The top two bits survive either way.
     */
    private void toggleAuxAll() {
        String sub = deviceInfo.getSub();
        if (sub == null) {
            sub = "00";
        }
        String status = HexUtils.toBinary8(sub);
        int i;
        // Java adds 0x80 + 0x40 before the &, so this masks the sub byte with 0xC0. For example,
        // with 0x41 it gives 0x40; with subCount 2 and no aux bit on it gives 0x40 + 1 + 2 = 0x43.
        int value = HexUtils.parseHex(sub) & 0x80 + 0x40;
        if (isAuxAll(status)) {
            sub = HexUtils.toHexByte(value);
            deviceInfo.setSub(sub);
        } else {
            for (i = 0; i < subCount; i++) {
                value += Math.pow(2, i);
            }
            sub = HexUtils.toHexByte(value);
            deviceInfo.setSub(sub);
        }
        deviceController.sendDate(deviceInfo);
    }

    /**
     * Turning RGB off clears 0x40, resets mode to "00", sends a full sendDate and unchecks every
     * mode box. Turning it on only sets the bit and sends a mode frame that carries the current
     * mode.
     */
    private void toggleRgbMode() {
        lightStatusGroup.clearCheck();
        String sub = deviceInfo.getSub();
        String status = HexUtils.toBinary8(sub);
        if (status.substring(1, 2).equals("1")) {
            int value = HexUtils.parseHex(sub) - 0x40;
            sub = HexUtils.toHexByte(value);
            deviceInfo.setSub(sub);
            deviceInfo.setMode("00");
            deviceController.sendDate(deviceInfo);
            rgbModeCheck.setChecked(false);
            musicModeCheck.setChecked(false);
            hoppingModeCheck.setChecked(false);
            breatheModeCheck.setChecked(false);
        } else {
            int value = HexUtils.parseHex(sub) + 0x40;
            sub = HexUtils.toHexByte(value);
            deviceInfo.setSub(sub);
            // Sub is stored first so the frame carries the new RGB bit.
            sendModeFrame("01");
            rgbModeCheck.setChecked(true);
        }
    }

    /** The mode frame: the lead byte, eight X, the sub byte, six X, the mode and twelve X. */
    private void sendModeFrame(String lead) {
        deviceController.sendData(deviceInfo, lead + HexUtils.repeatX(8) + deviceInfo.getSub() + HexUtils.repeatX(6) + deviceInfo.getMode() + HexUtils.repeatX(12));
    }

    /**
     * Enters the mode, setting the RGB bit in sub and sending "01" (true), or leaves it when it is
     * on, sending mode 00 with XX in the leading field and the RGB bit kept (false).
     */
    private boolean toggleMode(String mode) {
        // Clearing the presets passes id -1 to onCheckedChanged, which falls to default and sends
        // nothing.
        lightStatusGroup.clearCheck();
        if (deviceInfo.getMode().equals(mode)) {
            deviceInfo.setMode("00");
            sendModeFrame("XX");
            return false;
        }
        deviceInfo.setMode(mode);
        String sub = deviceInfo.getSub();
        // The RGB bit is added only when it is clear, so entering a mode while RGB is already on
        // leaves sub unchanged.
        if (!HexUtils.toBinary8(sub).substring(1, 2).equals("1")) {
            deviceInfo.setSub(HexUtils.toHexByte(HexUtils.parseHex(sub) + 0x40));
        }
        sendModeFrame("01");
        return true;
    }

    /**
     * The clicked box has already flipped itself before onClick runs, so only the other boxes are
     * set here. On leaving, the RGB box stays as it was.
     */
    private void toggleBreatheMode() {
        if (toggleMode("01")) {
            rgbModeCheck.setChecked(true);
            musicModeCheck.setChecked(false);
            hoppingModeCheck.setChecked(false);
        }
    }

    private void toggleMusicMode() {
        if (toggleMode("02")) {
            rgbModeCheck.setChecked(true);
            breatheModeCheck.setChecked(false);
            hoppingModeCheck.setChecked(false);
        }
    }

    private void toggleHoppingMode() {
        if (toggleMode("07")) {
            rgbModeCheck.setChecked(true);
            breatheModeCheck.setChecked(false);
            musicModeCheck.setChecked(false);
        }
    }

    /**
     * Set while a slider or the color picker is being touched. A send loop keeps running only
     * while it stays true.
     */
    protected volatile boolean sending;
    private volatile int pendingBrightness = 0;
    private volatile int pendingCct = 0;
    /**
     * The newest loop thread. Each loop checks that it is still this thread, so starting another
     * loop ends the old one at its next poll.
     */
    private volatile Thread sendLoop;

    // Polls every 500 ms while sending is set and sends the value for the given kind when it changed
    public void startSendLoop(final int mode) {
        // Mode 1 watches pendingBrightness, mode 2 watches pendingCct and mode 3 watches rgbValue.
        // Any other mode just sleeps until the loop ends.
        Thread loop = new Thread() {
            @Override
            public void run() {
                // The last value sent. It starts at 0, so the first poll sends whenever the
                // watched value is not 0.
                int i = 0;
                while (sending && sendLoop == this) {
                    try {
                        switch (mode) {
                            case 1:
                                if (i != pendingBrightness) {
                                    i = pendingBrightness;
                                    // The posted task reads pendingBrightness when it runs, so it
                                    // may send a value newer than the one stored in i.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            applyBrightness(pendingBrightness);
                                        }
                                    });
                                }
                                break;
                            case 2:
                                if (i != pendingCct) {
                                    i = pendingCct;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            deviceInfo.setCCT(pendingCct);
                                            deviceController.sendCct(deviceInfo);
                                        }
                                    });
                                }
                                break;
                            case 3:
                                // rgbValue is written on the UI thread by onColorChanged and read
                                // here on the loop thread. The device edits and the send run on
                                // the handler's thread.
                                if (i != rgbValue) {
                                    i = rgbValue;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendRgbValue();
                                        }
                                    });
                                }
                                break;
                        }
                        // A poll every 500 ms caps the sends to about two per second while
                        // dragging. An interrupt lands in the catch block, and the loop carries on
                        // if sending is still set.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The field is set before start, so the new thread passes its sendLoop == this check on
        // the first pass.
        sendLoop = loop;
        loop.start();
    }

    /**
     * Raises values under 5 to 5 and turns 999 into 1000 before sending. Values from the seek bar
     * paths are already 5, 10..990 or 1000.
     */
    private void applyBrightness(int brightness) {
        if (brightness < 5) {
            brightness = 5;
        } else if (brightness == 999) {
            brightness = 1000;
        }
        deviceInfo.setBrightness(brightness);
        deviceController.sendBrightness(deviceInfo);
    }

    private BaseCallback lanCallback = new BaseCallback() {
        @Override
        public void handleResult(Object o, int cmdFrom) {
            // Results whose cmdFrom passes DeviceUtils.isValidSceneId lead to a refresh. It is
            // posted to the handler so that the views are touched on the handler's thread.
            if (DeviceUtils.isValidSceneId(cmdFrom)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRelease();
                    }
                });
            }
        }
    };

    @Override
    public void show() {
        // showing and dialog belong to DeviceDialog. The builder makes a new AlertDialog around
        // the same dialogView on each show.
        showing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        dialog = builder.create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window is 11/12 of the screen width. For example, 1080 px gives 990.
        params.width = (int) (DensityUtils.getScreenWidth(context) * 11 / 12f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The callback is registered before the dialog appears and removed in the dismiss
        // listener, so refreshes only happen while it is open.
        MainServiceHelper.getInstance(context).registerListener(lanCallback);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showing = false;
                // Clearing the queue drops pending throttled sends and posted loop tasks, so none
                // of them run after dismissal.
                handler.removeCallbacksAndMessages(null);
                MainServiceHelper.getInstance(context).unregisterListener(lanCallback);
            }
        });
    }

    @Override
    public void onColorChanged(int color) {
        this.rgbValue = color;
    }

    @Override
    public void onRelease() {
        // Replaces each member with the application's entry of the same sn. If several entries
        // match, the last one wins, and members with no match stay as they were.
        for (int i = 0; i < devices.size(); i++) {
            for (int j = 0; j < MyApplication.getInstance().deviceList.size(); j++) {
                if (devices.get(i).getSn().equals(MyApplication.getInstance().deviceList.get(j).getSn())) {
                    devices.set(i, MyApplication.getInstance().deviceList.get(j));
                }
            }
        }
        // The merged device is rebuilt, and the name click is bound again because
        // DeviceClickListener was given the old deviceInfo object.
        deviceInfo = resolveDevice();
        refreshControls();
        bindNameClick();
    }

    @Override
    public void onTouchDown() {
        // A picker drag replaces any preset or swatch choice, so both groups are cleared before
        // the loop starts polling rgbValue.
        lightStatusGroup.clearCheck();
        colorGroup.clearCheck();
        sending = true;
        startSendLoop(3);
    }

    @Override
    public void onTouchUp() {
        // Stopping the loop could skip the final color, since it polls only every 500 ms. So the
        // last value is sent directly.
        sending = false;
        sendRgbValue();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbtn_all_light:
                if (allLightRadio.isChecked()) {
                    setBrightnessAndCct(1000, 4700);
                }
                break;

            case R.id.rbtn_white_light:
                if (whiteLightRadio.isChecked()) {
                    setBrightnessAndCct(1000, 6400);
                }
                break;

            case R.id.rbtn_yellow_light:
                if (yellowLightRadio.isChecked()) {
                    setBrightnessAndCct(1000, 3000);
                }
                break;

            case R.id.rbtn_night_light:
                if (nightLightRadio.isChecked()) {
                    // Night light only sets brightness 5 and sends it. CCT, mode and sub stay as
                    // they are.
                    deviceInfo.setBrightness(5);
                    deviceController.sendBrightness(deviceInfo);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_rgb_mode:
                toggleRgbMode();
                return;

            case R.id.cb_breathe_mode:
                toggleBreatheMode();
                return;

            case R.id.cb_musiu_mode:
                toggleMusicMode();
                return;

            case R.id.cb_hopping_mode:
                toggleHoppingMode();
                return;

            case R.id.cb_contorl_dialog_device_sub1:
                toggleSub1();
                return;

            case R.id.cb_contorl_dialog_device_sub2:
                toggleSub2();
                return;

            case R.id.cb_aux_all:
                toggleAuxAll();
                return;

            default:
                return;
        }
    }

    /**
     * Codes 1 and 2 ask for a send. 11 (WHAT_BRIGHTNESS + 10) and 22 are the delayed sends
     * themselves.
     */
    private static final int WHAT_BRIGHTNESS = 0x01;
    private static final int WHAT_CCT = 0x02;
    private static final int WHAT_CCT_SEND = 22;
    /**
     * Minimum gap, in ms, between throttled sends. It also serves as the delay before each send.
     */
    private int sendDelay = 300;
    // Throttles brightness and CCT sends to at most one per sendDelay
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_BRIGHTNESS:
                    // For example, with lastSendTime at 0, changes at 1000 and 1100 queue sends
                    // for 1300 and 1400. At 1300 the first send removes the second and sends the
                    // newest value, and changes before 1600 are then ignored.
                    if (System.currentTimeMillis() - lastSendTime > sendDelay) {
                        sendEmptyMessageDelayed(WHAT_BRIGHTNESS + 10, sendDelay);
                    }
                    break;

                case WHAT_BRIGHTNESS + 10:
                    // Removing the other queued 11s makes one send per burst, and it uses
                    // pendingBrightness as it stands now.
                    removeMessages(WHAT_BRIGHTNESS + 10);
                    applyBrightness(pendingBrightness);
                    lastSendTime = System.currentTimeMillis();
                    break;

                case WHAT_CCT:
                    if (System.currentTimeMillis() - lastSendTime > sendDelay) {
                        sendEmptyMessageDelayed(WHAT_CCT_SEND, sendDelay);
                    }
                    break;

                case WHAT_CCT_SEND:
                    removeMessages(WHAT_CCT_SEND);
                    // Mirrors the brightness path with its own delayed code, so a CCT send never
                    // cancels a queued brightness send.
                    deviceInfo.setCCT(pendingCct);
                    deviceController.sendCct(deviceInfo);
                    lastSendTime = System.currentTimeMillis();
                    break;
            }
        }
    };

    /**
     * Only user drags update the pending values and queue a throttled send. The preset radios are
     * then checked against deviceInfo's stored brightness and CCT.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        touching = fromUser;
        if (touching) {
            switch (seekBar.getId()) {
                case R.id.light_child_lbar:
                    // Progress 0..4 gives 5, progress 5..985 gives 10..990, and 986..995 gives
                    // 1000.
                    pendingBrightness = progress + 5;
                    if (pendingBrightness < 10) {
                        pendingBrightness = 5;
                    } else if (pendingBrightness > 990) {
                        pendingBrightness = 1000;
                    }
                    handler.sendEmptyMessage(WHAT_BRIGHTNESS);
                    break;

                case R.id.light_child_cbar:
                    // For example, progress 0 gives 6400 and progress 3400 gives 3000.
                    pendingCct = 6400 - progress;
                    handler.sendEmptyMessage(WHAT_CCT);
                    break;
            }
            syncPresetRadio();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Primes the pending value from the current position without sending. The sending flag
        // only matters to a running send loop.
        sending = true;
        switch (seekBar.getId()) {
            case R.id.light_child_lbar:
                pendingBrightness = seekBar.getProgress() + 5;
                if (pendingBrightness < 10) {
                    pendingBrightness = 5;
                    break;
                } else if (pendingBrightness > 990) {
                    pendingBrightness = 1000;
                    break;
                }
                break;

            case R.id.light_child_cbar:
                pendingCct = 6400 - seekBar.getProgress();
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        sending = false;
        // Sends only if the drag changed the value. The final value skips the throttle: the queued
        // delayed send is removed and an immediate one is put in its place.
        if (touching) {
            touching = false;
            switch (seekBar.getId()) {
                case R.id.light_child_lbar:
                    // Progress 0..4 snaps to 5 and progress 986..995 snaps to 1000, as during the
                    // drag.
                    pendingBrightness = seekBar.getProgress() + 5;
                    if (pendingBrightness < 10) {
                        pendingBrightness = 5;
                    } else if (pendingBrightness > 990) {
                        pendingBrightness = 1000;
                    }
                    handler.removeMessages(WHAT_BRIGHTNESS + 10);
                    handler.sendEmptyMessage(WHAT_BRIGHTNESS + 10);
                    break;

                case R.id.light_child_cbar:
                    int cct = 6400 - seekBar.getProgress();
                    // This value is overwritten by WHAT_CCT_SEND with pendingCct, which the last
                    // user progress change set from the same position.
                    deviceInfo.setCCT(cct);
                    handler.removeMessages(WHAT_CCT_SEND);
                    handler.sendEmptyMessage(WHAT_CCT_SEND);
                    break;
            }
            syncPresetRadio();
        }
    }

    /**
     * Sends a fixed swatch color at once, without the send loop, and clears the preset radios
     * first.
     */
    class ColorClickListener implements View.OnClickListener {
        int color;

        public ColorClickListener(@ColorRes int color) {
            // The color resource is resolved once, at bind time, into an ARGB int taken from the
            // dialog's context.
            this.color = context.getResources().getColor(color);
        }

        @Override
        public void onClick(View v) {
            lightStatusGroup.clearCheck();
            rgbValue = color;
            sendRgbValue();
        }
    }
}
