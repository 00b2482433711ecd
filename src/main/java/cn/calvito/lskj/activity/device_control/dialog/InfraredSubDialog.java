/*
 * Shows a dialog for one infrared-sensor light device, filling a mode spinner, five labels and
 * five sliders from two-character hex fields of the device's control string. Each slider's label
 * follows the drag, but a command is sent through the LAN client only on release. Each command has
 * the same shape: padding from DeviceUtils.repeatX, then the new value at the offset it was read
 * from, then more padding. The client and device stored by the constructor are shared by every
 * listener, and onDeviceChanged refreshes the shared parts of the dialog when the device changes.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import com.huayilighting.smart.R;

public class InfraredSubDialog extends LightControlDialog {
    private TextView lightTimeTv;
    private TextView sensitiveTv;
    private TextView luxLightTv;
    private TextView highLightTv;
    private TextView lowLightTv;

    /**
     * Stores the LAN client and device in inherited fields. The listeners built in bindViews later
     * send commands through that client for that device.
     */
    public InfraredSubDialog(Context context, LanCommander client, DeviceInfo deviceInfo) {
        super(context);
        this.client = client;
        this.device = deviceInfo;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_infrared_sub;
    }

    @Override
    protected void bindViews(View view) {
        lightTimeTv = (TextView) view.findViewById(R.id.light_time_tv);
        sensitiveTv = (TextView) view.findViewById(R.id.sensitive_tv);
        luxLightTv = (TextView) view.findViewById(R.id.lux_light_tv);
        highLightTv = (TextView) view.findViewById(R.id.high_light_tv);
        lowLightTv = (TextView) view.findViewById(R.id.low_light_tv);
        // Each setting is one hex byte of the device's control string
        lightTimeTv.setText(context3.getString(R.string.light_time) + Integer.valueOf(device.getControlStr32().substring(16, 18), 16) + context3.getString(R.string.light_time_minute));
        sensitiveTv.setText(context3.getString(R.string.nfrared_sensitivity) + Integer.valueOf(device.getControlStr32().substring(18, 20), 16) + context3.getString(R.string.level));
        luxLightTv.setText(context3.getString(R.string.lux) + Integer.valueOf(device.getControlStr32().substring(20, 22), 16) + context3.getString(R.string.level));
        highLightTv.setText(context3.getString(R.string.high_light) + Integer.valueOf(device.getControlStr32().substring(22, 24), 16) + "%");
        lowLightTv.setText(context3.getString(R.string.low_light) + Integer.valueOf(device.getControlStr32().substring(24, 26), 16) + "%");

        AppCompatSpinner appCompatSpinner = (AppCompatSpinner) view.findViewById(R.id.spinner);
        String[] data = context3.getResources().getStringArray(R.array.type_11_mode);
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(context3, android.R.layout.simple_spinner_item, data);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appCompatSpinner.setAdapter(modeAdapter);
        appCompatSpinner.setOnItemSelectedListener(null);
        // Characters 12 to 14 give the spinner position. The listener is cleared first and only
        // attached afterwards, so setting this starting selection sends no command.
        appCompatSpinner.setSelection(Integer.valueOf(device.getControlStr32().substring(12, 14), 16), false);
        appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Two padding runs (12 and 18) plus a two-digit decimal position fill 32
                // characters, so the mode sits at offset 12. For example, position 3 is sent as
                // "03".
                String data = DeviceUtils.repeatX(12) + String.format("%02d", position) + DeviceUtils.repeatX(18);
                client.sendData(device, data);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AppCompatSeekBar appCompatSeekBar = (AppCompatSeekBar) view.findViewById(R.id.light_time_sb);
        // Progress 0 to 19 stands for 1 to 20 minutes; every read subtracts 1 and every write adds
        // 1. A stored byte of 0A gives progress 9.
        appCompatSeekBar.setMax(19);
        appCompatSeekBar.setProgress(Integer.valueOf(device.getControlStr32().substring(16, 18), 16) - 1);
        appCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only the label changes while dragging, so a drag sends a single command instead of
            // one per step.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lightTimeTv.setText(context3.getString(R.string.light_time) + (seekBar.getProgress() + 1) + context3.getString(R.string.light_time_minute));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lightTimeTv.setText(context3.getString(R.string.light_time) + (seekBar.getProgress() + 1) + context3.getString(R.string.light_time_minute));
                // Padding of 16 and 14 puts the minutes byte back at offset 16, where it was read,
                // with 16 + 2 + 14 = 32 characters.
                String data = DeviceUtils.repeatX(16) + DeviceUtils.toHexByte(seekBar.getProgress() + 1) + DeviceUtils.repeatX(14);
                client.sendData(device, data);
            }
        });
        AppCompatSeekBar sensitiveSb = (AppCompatSeekBar) view.findViewById(R.id.sensitive_sb);
        // Sensitivity runs 1 to 10 through progress 0 to 9, in the byte at offset 18.
        sensitiveSb.setMax(9);
        sensitiveSb.setProgress(Integer.valueOf(device.getControlStr32().substring(18, 20), 16) - 1);
        sensitiveSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sensitiveTv.setText(context3.getString(R.string.nfrared_sensitivity) + (seekBar.getProgress() + 1) + context3.getString(R.string.level));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sensitiveTv.setText(context3.getString(R.string.nfrared_sensitivity) + (seekBar.getProgress() + 1) + context3.getString(R.string.level));
                // Offset 18 with trailing padding of 12 keeps the command at 32 characters.
                String data = DeviceUtils.repeatX(18) + DeviceUtils.toHexByte(seekBar.getProgress() + 1) + DeviceUtils.repeatX(12);
                client.sendData(device, data);
            }
        });
        AppCompatSeekBar luxLightSb = (AppCompatSeekBar) view.findViewById(R.id.lux_light_sb);
        // Lux level runs 1 to 30 through progress 0 to 29, in the byte at offset 20.
        luxLightSb.setMax(29);
        luxLightSb.setProgress(Integer.valueOf(device.getControlStr32().substring(20, 22), 16) - 1);
        luxLightSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                luxLightTv.setText(context3.getString(R.string.lux) + (seekBar.getProgress() + 1) + context3.getString(R.string.level));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                luxLightTv.setText(context3.getString(R.string.lux) + (seekBar.getProgress() + 1) + context3.getString(R.string.level));
                // Value at offset 20, followed by padding of 10.
                String data = DeviceUtils.repeatX(20) + DeviceUtils.toHexByte(seekBar.getProgress() + 1) + DeviceUtils.repeatX(10);
                client.sendData(device, data);
            }
        });
        AppCompatSeekBar highLightSb = (AppCompatSeekBar) view.findViewById(R.id.high_light_sb);
        // High light uses an offset of 50, not 1, so progress 0 to 50 means 50% to 100%. A stored
        // byte of 4B (75) gives progress 25.
        highLightSb.setMax(50);
        highLightSb.setProgress(Integer.valueOf(device.getControlStr32().substring(22, 24), 16) - 50);
        highLightSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                highLightTv.setText(context3.getString(R.string.high_light) + (seekBar.getProgress() + 50) + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                highLightTv.setText(context3.getString(R.string.high_light) + (seekBar.getProgress() + 50) + "%");
                // Adds back the same 50 that was subtracted when reading, and places the byte at
                // offset 22 with trailing padding of 8.
                String data = DeviceUtils.repeatX(22) + DeviceUtils.toHexByte(seekBar.getProgress() + 50) + DeviceUtils.repeatX(8);
                client.sendData(device, data);
            }
        });
        AppCompatSeekBar lowLightSb = (AppCompatSeekBar) view.findViewById(R.id.low_light_sb);
        // Low light runs 1% to 50% through progress 0 to 49, in the byte at offset 24.
        lowLightSb.setMax(49);
        lowLightSb.setProgress(Integer.valueOf(device.getControlStr32().substring(24, 26), 16) - 1);
        lowLightSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lowLightTv.setText(context3.getString(R.string.low_light) + (seekBar.getProgress() + 1) + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lowLightTv.setText(context3.getString(R.string.low_light) + (seekBar.getProgress() + 1) + "%");
                // Offset 24 with trailing padding of 6; this is the last field the dialog edits.
                String data = DeviceUtils.repeatX(24) + DeviceUtils.toHexByte(seekBar.getProgress() + 1) + DeviceUtils.repeatX(6);
                client.sendData(device, data);
            }
        });
        // Runs once all views and listeners exist, handing the device to the base class.
        setDevice(device);
    }


    @Override
    protected void onDeviceChanged() {
        // Passes whether the device name starts with a digit, which reads the name's first
        // character.
        updateDeviceName(Character.isDigit(device.getName().charAt(0)));
        updateOnOffState();
        // The inherited tracking flag skips the slider refresh. This keeps incoming device state
        // from moving a slider the user is dragging.
        if (!tracking)
            updateSliders();
        // The device's sub value is converted by DeviceUtils.toBinary8 before being passed to
        // updateSubChecks.
        updateSubChecks(DeviceUtils.toBinary8(device.getSub()));
    }
}
