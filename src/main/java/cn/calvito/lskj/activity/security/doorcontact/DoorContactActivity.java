/*
 * Edits a door-contact, water, smoke or gas sensor passed in the "TARGET_DEVICES" extra: its name,
 * its brightness level and up to three linkage targets in slots A, B and C. initView adjusts the
 * layout for the device's status code. bindDevice then decodes the device's control string into
 * controlA, controlB and controlC, each a four-character code where "FFFF" means unset and a first
 * character of "0" or "8" means on or off. The pickers, delete icons and checkboxes change those
 * codes, and the OK button packs them into one command sent through LanCommander. The status
 * listener is registered only while the screen is resumed; it completes a pending rename and
 * re-binds the screen from the online device list, and a gateway-disconnect event closes the
 * screen.
 */
package cn.calvito.lskj.activity.security.doorcontact;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.util.NameUtils;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.dialog.DeviceSelectDialog;
import com.calvito.lskj_base.listener.ResultCallback;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;

public class DoorContactActivity extends AppCompatActivityPresenter<DoorContactView> implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, Observer {
    private DeviceInfo device;
    private String deviceType;
    private boolean active = false;
    private Dialog progressDialog;
    /**
     * The rename paths write names as "0" followed by the edited text, so they compare that form
     * against this value to decide whether a rename is needed.
     */
    private String originalName = "";
    /**
     * Brightness value sent on submit. bindDevice reads it from the first two RGB characters as
     * hex, and the seek bar or radio buttons change it afterwards. 9 stands for the all-day choice
     * and nightLevel for midnight.
     */
    private int level = 0;
    private int baseLevel = 0;
    private String defaultStatus = "01";
    private String pendingMac = "";
    private String defaultFlag = "0";
    private DeviceSelectDialog linkPicker;
    /**
     * Set once OK starts a submit. Only after that does a status reply trigger the rename in
     * statusListener.
     */
    private boolean submitting;

    /**
     * Slot the open link picker will fill. It is set just before the dialog is shown, so
     * linkCallback writes the chosen target into the slot whose label was tapped.
     */
    private String linkSlot = "A";
    /**
     * Four-character link codes for the three slots. "FFFF" is unset, the first character is "0"
     * when the link is on and "8" when off, and a second character of "2" changes how the target's
     * name is shown.
     */
    private String controlA = "";
    private String controlB = "";
    private String controlC = "";
    /**
     * Set when the status listener has already renamed the device, so the delayed fallback in
     * onClick skips sending the name again.
     */
    private boolean renamed = false;
    /**
     * Per-slot on/off choices from the checkboxes. setLinkTarget uses them to keep or replace the
     * first character of a newly picked code.
     */
    private boolean switchA = false;
    private boolean switchB = false;
    private boolean switchC = false;
    /**
     * Level written by the midnight radio button. It is also the ceiling under which bindDevice
     * ticks that button, so with 1, levels 0 and 1 select midnight.
     */
    private int nightLevel = 1;


    /**
     * Receives the DeviceSelectDialog choice. linkSlot was set before the dialog opened, so the
     * code lands in the right slot.
     */
    private ResultCallback linkCallback = new ResultCallback() {
        @Override
        public void onResult(String controlValue, String linkName) {
            setLinkTarget(linkSlot, controlValue, linkName);
        }
    };
    private BaseCallback statusListener = new BaseCallback() {

        @Override
        public void handleResult(Object obj, int cmd) {
            // Replies with any other command code are ignored.
            if (cmd != 116) {
                return;
            }
            // Finishing here sets renamed, which stops the three-second fallback in onClick from
            // sending the same name again. An unchanged name leaves closing to onClick.
            if (submitting) {
                String newName = "0" + delegate.nameEdit.getText().toString();
                boolean doRename = !newName.equals(originalName);
                if (doRename) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    device.setName(newName);
                    LanCommander.getInstance().sendSetName(device);
                    renamed = true;
                    finish();
                }
            }

            // The refresh touches views, so it runs on the UI thread. It swaps in the online
            // list's copy of this device, matched by serial number, and re-reads every field from
            // it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < MyApplication.getInstance().onlineDeviceList.size(); i++) {
                        if (MyApplication.getInstance().onlineDeviceList.get(i).getSn().equals(device.getSn())) {
                            device = MyApplication.getInstance().onlineDeviceList.get(i);
                            bindDevice(device);
                        }
                    }
                }
            });

        }
    };

    /**
     * Decodes the control string and RGB field into the screen and the slot codes. Slot A sits at
     * characters 2–6, C at 6–10, the battery at 16–18, the door state at 18–20 and B at 20–24.
     */
    private void bindDevice(DeviceInfo info) {
        originalName = info.getName();
        String data = info.getControlStr32();
        String colorOption;
        String name = DeviceUtils2.getDeviceName(this, info);
        delegate.nameEdit.setText(name);
        delegate.nameEdit.setSelection(name.length());
        // The level is the first two RGB characters read as hex. "09" gives 9 and ticks all-day,
        // "01" gives 1 and ticks midnight, and a value in between leaves both radios as they were.
        level = Integer.valueOf(info.getRGB().substring(0, 2), 16);
        delegate.brightSeekBar.setProgress(level);
        boolean isAllday = level == 9;
        if (isAllday) {
            delegate.allDayRadio.setChecked(true);
        } else if (level <= nightLevel) {
            delegate.midNightRadio.setChecked(true);
        }
        controlA = data.substring(2, 6);
        controlB = data.substring(20, 24);
        controlC = data.substring(6, 10);
        // Only door contacts ("01") and water sensors ("04") keep the battery gauge. The next
        // check reads the visibility that initView may already have set.
        if (!deviceType.equals("01") && !deviceType.equals("04")) {
            delegate.batteryView.setVisibility(View.GONE);
        }
        if (delegate.batteryView.getVisibility() != View.GONE) {
            try {
                // The battery value is two hex characters capped at 100: "32" gives 50, "64" gives
                // 100, and "FF" (255) is shown as 100. A malformed string is only logged and
                // leaves the gauge unchanged.
                int power = Integer.parseInt(data.substring(16, 18), 16);
                if (power > 100) {
                    power = 100;
                }
                delegate.batteryView.setPower(power);
                delegate.batteryText.setText("" + power);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceType.equals("01")) {
            try {
                colorOption = data.substring(18, 20);
                // The state byte is parsed as hex, then its bits are tested. Bit 1 means open and
                // bit 3 means touched. For example, "02" is open, "08" is closed, and "0A" (binary
                // 1010) is open. Input that does not parse leaves the previous icon in place.
                int state = Integer.parseInt(colorOption, 16);
                int mask = 1 << 1;
                boolean isOpen = (state & mask) == mask;
                mask = 1 << 3;
                boolean isClick = (state & mask) == mask;
                if (isOpen) {
                    delegate.stateImage.setImageResource(R.drawable.ic_door_contact_open);
                    delegate.stateText.setText("开");
                } else if (isClick) {
                    delegate.stateImage.setImageResource(R.drawable.ic_door_contact_close);
                    delegate.stateText.setText("关");
                } else {
                    delegate.stateImage.setImageResource(R.drawable.ic_door_contact_close);
                    delegate.stateText.setText("关");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (deviceType.equals("04")) {
            delegate.linkTitleText.setText("选择水浸报警联动的灯或者区域情景");
            delegate.aTxt.setText("水浸");
            delegate.bTxt.setText("水退");
            delegate.stateText.setVisibility(View.GONE);
            delegate.stateImage.setImageResource(R.drawable.ic_water_alarm_bg);
        } else if (deviceType.equals("05")) {
            delegate.linkTitleText.setText("选择烟雾报警触发后打开的设备/情景/区域");
            delegate.aTxt.setText("报警");
            delegate.stateText.setVisibility(View.GONE);
            delegate.stateImage.setImageResource(R.drawable.ic_smoke_alarm_bg);
        } else if (deviceType.equals("06")) {
            delegate.linkTitleText.setText("选择燃气报警触发后打开的设备/情景/区域");
            delegate.aTxt.setText("报警");
            delegate.stateText.setVisibility(View.GONE);
            delegate.stateImage.setImageResource(R.drawable.ic_gas_alarm_bg);
        }
        // An unset slot shows the not-set label and hides its delete icon. A set slot has its
        // switch turned on when its code starts with "0", then goes through setLinkTarget with a
        // name looked up from the code.
        if ("FFFF".equals(controlA)) {
            delegate.linkATxt.setText(R.string.not_set_joint_goals);
            delegate.delAImage.setVisibility(View.GONE);
        } else {
            if (controlA.substring(0, 1).equals("0")) {
                switchA = true;
            }
            setLinkTarget("A", controlA, DeviceUtils2.getLinkName(getApplicationContext(), controlA, null));
        }
        if ("FFFF".equals(controlB)) {
            delegate.linkBTxt.setText(R.string.not_set_joint_goals);
            delegate.delBImage.setVisibility(View.GONE);
        } else {
            if (controlB.substring(0, 1).equals("0")) {
                switchB = true;
            }
            setLinkTarget("B", controlB, DeviceUtils2.getLinkName(getApplicationContext(), controlB, null));
        }
        if ("FFFF".equals(controlC)) {
            delegate.linkCTxt.setText(R.string.not_set_joint_goals);
            delegate.delCImage.setVisibility(View.GONE);
        } else {
            if (controlC.substring(0, 1).equals("0")) {
                switchC = true;
            }
            setLinkTarget("C", controlC, DeviceUtils2.getLinkName(getApplicationContext(), controlC, null));
        }
        // This runs after the setLinkTarget calls above, each of which ticks the master link box,
        // so slot A's switch decides the box's final state.
        delegate.linkOpenCheckBox.setChecked(switchA);
        delegate.statusACheckBox.setChecked(switchA);
        delegate.statusBCheckBox.setChecked(switchB);
        delegate.statusCCheckBox.setChecked(switchC);
        updateWaterHint();
        // Listeners are attached only after the checkboxes are set, so the setChecked calls above
        // do not run onCheckedChanged or show its toasts on the first bind.
        delegate.statusACheckBox.setOnCheckedChangeListener(this);
        delegate.statusBCheckBox.setOnCheckedChangeListener(this);
        delegate.statusCCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * For water sensors, compares slots A and B without their on/off character. The same target,
     * such as "0105" and "8105", shows the auto-close hint under B; a different target shows
     * auto-open.
     */
    private void updateWaterHint() {
        if (deviceType.equals("04")) {
            if (controlA.substring(1).equals(controlB.substring(1))) {
                delegate.linkBDescText.setText("当不再检测到水时,自动关闭");
            } else {
                delegate.linkBDescText.setText("当不再检测到水时,自动打开");
            }
        }
    }

    /**
     * Called just before the command is built. It overwrites the first character of every set slot
     * with one flag from the master checkbox, "0" when ticked and "8" when not, replacing the
     * per-slot choices. For example, "8123" becomes "0123" when the box is ticked, while "FFFF" is
     * left as it is.
     */
    private void applySwitchStatus() {
        String flag = "0";
        if (!delegate.linkOpenCheckBox.isChecked()) {
            flag = "8";
        }
        if (!controlA.equals("FFFF")) {
            controlA = flag + controlA.substring(1);
        }
        if (!controlB.equals("FFFF")) {
            controlB = flag + controlB.substring(1);
        }
        if (!controlC.equals("FFFF")) {
            controlC = flag + controlC.substring(1);
        }
    }

    @Override
    protected Class<DoorContactView> getDelegateClass() {
        return DoorContactView.class;
    }

    /**
     * Shows the picked target's name in the slot and stores its code; when the code's type
     * character is "2", the name first goes through NameUtils.stripLeadingDigit. If the slot's
     * switch is off, the first character is forced to "8", so picking "0123" stores "8123".
     * Ticking the master box here means a later submit sends every set slot as on unless the box
     * is cleared.
     */
    public void setLinkTarget(String linkIndex, String controlValue, String linkName) {
        delegate.linkOpenCheckBox.setChecked(true);
        switch (linkIndex) {
            case "A": {
                String targetType = controlValue.substring(1, 2);
                if (!targetType.equals("2")) {
                    delegate.linkATxt.setText(linkName);
                } else {
                    delegate.linkATxt.setText(NameUtils.stripLeadingDigit(linkName));
                }
                if (switchA) {
                    controlA = controlValue;
                } else {
                    controlA = "8" + controlValue.substring(1);
                }
                delegate.aTxt.setTextColor(getResources().getColor(R.color.white));
                delegate.aTxt.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                delegate.delAImage.setVisibility(View.VISIBLE);
                break;
            }
            case "B": {
                String typeCode = controlValue.substring(1, 2);
                if (!typeCode.equals("2")) {
                    delegate.linkBTxt.setText(linkName);
                } else {
                    delegate.linkBTxt.setText(NameUtils.stripLeadingDigit(linkName));
                }
                if (switchB) {
                    controlB = controlValue;
                } else {
                    controlB = "8" + controlValue.substring(1);
                }

                delegate.bTxt.setTextColor(getResources().getColor(R.color.white));
                delegate.bTxt.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                delegate.delBImage.setVisibility(View.VISIBLE);
                break;
            }
            case "C": {
                String typeFlag = controlValue.substring(1, 2);
                if (!typeFlag.equals("2")) {
                    delegate.linkCTxt.setText(linkName);
                } else {
                    delegate.linkCTxt.setText(NameUtils.stripLeadingDigit(linkName));
                }
                if (switchC) {
                    controlC = controlValue;
                } else {
                    controlC = "8" + controlValue.substring(1);
                }
                delegate.cTxt.setTextColor(getResources().getColor(R.color.white));
                delegate.cTxt.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                delegate.delCImage.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Re-run because a new A or B target can change the water sensor's hint under B.
        updateWaterHint();
    }

    /**
     * Needs the device extra; without it the screen shows an error and closes. The per-type hiding
     * must come before bindDevice, which checks the battery gauge's visibility. The loading dialog
     * is created only on this path, after binding.
     */
    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_door_contact);
        device = (DeviceInfo) getIntent().getSerializableExtra("TARGET_DEVICES");
        if (device != null) {
            deviceType = device.getStatus();

            if (deviceType.equals("01")) {
                delegate.setTitleText(getString(R.string.title_door_contact_edit));
                delegate.linkCloseLayout.setVisibility(View.GONE);

                delegate.linkADescText.setText("当门磁被触发时,自动打开");
                delegate.linkBDescText.setVisibility(View.GONE);
                delegate.linkCDescText.setText("当您触摸门磁按键时,自动关闭");
            } else if (deviceType.equals("04")) {
                delegate.setTitleText(getString(R.string.title_door_contact_water_edit));
                delegate.brightLayout.setVisibility(View.GONE);
                delegate.linkButtonLayout.setVisibility(View.GONE);

                delegate.linkADescText.setText("当检测到水时,自动打开");
                delegate.linkBDescText.setText("当不再检测到水时,自动打开");
                delegate.linkCDescText.setVisibility(View.GONE);

            } else if (deviceType.equals("05")) {
                delegate.setTitleText(getString(R.string.title_smoke_alarm));
                delegate.brightLayout.setVisibility(View.GONE);
                delegate.linkButtonLayout.setVisibility(View.GONE);
                delegate.linkCloseLayout.setVisibility(View.GONE);

                delegate.linkADescText.setText("当检测烟雾超标时,自动打开");
                delegate.linkBDescText.setVisibility(View.GONE);
                delegate.linkCDescText.setVisibility(View.GONE);
                delegate.batteryText.setVisibility(View.GONE);
                delegate.batteryView.setVisibility(View.GONE);

            } else if (deviceType.equals("06")) {
                delegate.setTitleText(getString(R.string.title_gas_alarm));

                delegate.linkADescText.setText("当检测燃气超标时,自动打开");
                delegate.linkBDescText.setVisibility(View.GONE);
                delegate.linkCDescText.setVisibility(View.GONE);
                delegate.brightLayout.setVisibility(View.GONE);
                delegate.linkButtonLayout.setVisibility(View.GONE);
                delegate.linkCloseLayout.setVisibility(View.GONE);
                delegate.batteryText.setVisibility(View.GONE);
                delegate.batteryView.setVisibility(View.GONE);
            }
            bindDevice(device);
            progressDialog = DialogUtils.createLoadingDialog(this, getString(R.string.hint_linking));
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            showToast(getString(R.string.hint_unkown_error));
            finish();
        }
    }

    @Override
    protected void initData() {
        delegate.okButton.setOnClickListener(this);
        // The level follows the bar only for user drags. The setProgress call in bindDevice
        // reports fromUser as false and leaves level alone.
        delegate.brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean changedByUser = false;

            @Override
            public void onStartTrackingTouch(SeekBar seeBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seeBar) {
                if (changedByUser) {
                    level = seeBar.getProgress();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seeBar,
                                          int progress, boolean fromUser) {
                changedByUser = fromUser;
                if (changedByUser) {
                    level = seeBar.getProgress();
                }

            }
        });
        // Choosing a radio button replaces the level: midnight writes nightLevel and all-day
        // writes 9.
        delegate.brightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //获取变更后的选中项的ID
                switch (checkedId) {
                    case R.id.rb_mid_night:
                        level = nightLevel;
                        break;
                    case R.id.rb_all_day:
                        level = 9;
                        break;
                }
            }

        });
        delegate.linkATxt.setOnClickListener(this);
        delegate.linkBTxt.setOnClickListener(this);
        delegate.linkCTxt.setOnClickListener(this);
        delegate.delAImage.setOnClickListener(this);
        delegate.delBImage.setOnClickListener(this);
        delegate.delCImage.setOnClickListener(this);
        // Observing EventBus lets update close the screen on a gateway disconnect. finish and
        // onDestroy remove the observer again.
        EventBus.getInstance().addObserver(this);

    }

    /**
     * Drops the event observer and the status listener, then dismisses the loading dialog if it is
     * showing, before the activity closes.
     */
    @Override
    public void finish() {
        EventBus.getInstance().deleteObserver(DoorContactActivity.this);
        MainServiceHelper.getInstance(this.getApplicationContext()).unregisterListener(statusListener);
        if (progressDialog != null && (progressDialog != null && progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
        super.finish();
    }

    /**
     * Writes each slot's checkbox into the first character of its code, "0" for on and "8" for
     * off, and leaves an unset "FFFF" slot untouched. For example, unticking B when it holds
     * "0123" gives "8123". applySwitchStatus later overwrites these characters from the master
     * box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_infrared_status_a:
                switchA = isChecked;
                if (switchA) {
                    controlA = "FFFF".equals(controlA) ? controlA : "0" + controlA.substring(1);
                    ToastUtils.show("该联动已设置为：开启");
                } else {
                    controlA = "FFFF".equals(controlA) ? controlA : "8" + controlA.substring(1);
                    ToastUtils.show("该联动已设置为：关闭");
                }
                break;
            case R.id.cb_infrared_status_b:
                switchB = isChecked;
                if (switchB) {
                    controlB = "FFFF".equals(controlB) ? controlB : "0" + controlB.substring(1);
                    ToastUtils.show("该联动已设置为：开启");
                } else {
                    controlB = "FFFF".equals(controlB) ? controlB : "8" + controlB.substring(1);
                    ToastUtils.show("该联动已设置为：关闭");
                }
                break;
            case R.id.cb_infrared_status_c:
                switchC = isChecked;
                if (switchC) {
                    controlC = "FFFF".equals(controlC) ? controlC : "0" + controlC.substring(1);
                    ToastUtils.show("该联动已设置为：开启");
                } else {
                    controlC = "FFFF".equals(controlC) ? controlC : "8" + controlC.substring(1);
                    ToastUtils.show("该联动已设置为：关闭");
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_door_contact_ok_btn:
                String name = delegate.nameEdit.getText().toString();
                // The limit counts encoded bytes, not characters. With Android's UTF-8 default a
                // CJK character takes three bytes, so five such characters pass and six (18 bytes)
                // are rejected.
                if (name.getBytes().length > 15) {
                    delegate.nameEdit.requestFocus();
                    delegate.nameEdit.setError(getString(R.string.hint_door_name_error));
                    return;
                } else if (!DeviceUtils.isSafeName(name)) {
                    delegate.nameEdit.requestFocus();
                    delegate.nameEdit.setError(getString(R.string.hint_rename_error));
                    return;
                }
                // Without a current gateway, nothing is sent and only a toast is shown.
                if (MyApplication.instance.currentGateway != null) {
                    submitting = true;
                    progressDialog.show();


                    // The level is written as decimal digits padded to two characters: 5 gives
                    // "05" and 9 gives "09".
                    String brightHex = "" + level;
                    if (level < 10) {
                        brightHex = "0" + brightHex;
                    }
                    applySwitchStatus();
                    // The status and slots A and C lead the command, followed by sub, the level,
                    // the last four RGB characters and mode copied from the device, then slot B
                    // and a fixed tail.
                    String cmd = device.getStatus() + controlA + controlC + device.getSub() + brightHex + device.getRGB().substring(2, 6) + device.getMode() + controlB + "XXXXXXXX";
                    LanCommander.getInstance().sendData(device, cmd);
                    // An unchanged name closes the screen at once. Otherwise the rename waits for
                    // statusListener or for the delayed task below.
                    if (("0" + delegate.nameEdit.getText().toString()).equals(originalName)) {
                        finish();
                    } else {
                        // Wait a bit, if we don't get any response, we just rename it here
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The fallback dismisses the dialog and renames but does not
                                // finish, so the screen stays open.
                                if (!renamed) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    device.setName("0" + delegate.nameEdit.getText().toString());
                                    LanCommander.getInstance().sendSetName(device);
                                }
                            }
                        }, 3000);
                    }
                } else {
                    ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                }
                break;
            // Each link label records its slot before opening the picker, which reports back
            // through linkCallback.
            case R.id.activity_door_contact_a_link_txt:
                linkSlot = "A";
                linkPicker = new DeviceSelectDialog(this, linkCallback);
                linkPicker.show();
                break;
            case R.id.activity_door_contact_b_link_txt:
                linkSlot = "B";
                linkPicker = new DeviceSelectDialog(this, linkCallback);
                linkPicker.show();
                break;
            case R.id.activity_door_contact_c_link_txt:
                linkSlot = "C";
                linkPicker = new DeviceSelectDialog(this, linkCallback);
                linkPicker.show();
                break;
            // Deleting clears the slot to "FFFF" and greys its label. The slot's switch flag is
            // kept, so a later pick reuses it.
            case R.id.iv_door_contact_del_a:
                controlA = "FFFF";
                delegate.linkATxt.setText(R.string.not_set_joint_goals);
                delegate.delAImage.setVisibility(View.GONE);
                delegate.aTxt.setTextColor(getResources().getColor(R.color.door_unbind_color));
                delegate.aTxt.setBackgroundResource(R.drawable.shape_btn_type_unbind_switch_bg);
                break;
            case R.id.iv_door_contact_del_b:
                controlB = "FFFF";
                delegate.linkBTxt.setText(R.string.not_set_joint_goals);
                delegate.delBImage.setVisibility(View.GONE);
                delegate.bTxt.setTextColor(getResources().getColor(R.color.door_unbind_color));
                delegate.bTxt.setBackgroundResource(R.drawable.shape_btn_type_unbind_switch_bg);
                break;
            case R.id.iv_door_contact_del_c:
                controlC = "FFFF";
                delegate.linkCTxt.setText(R.string.not_set_joint_goals);
                delegate.delCImage.setVisibility(View.GONE);
                delegate.cTxt.setTextColor(getResources().getColor(R.color.door_unbind_color));
                delegate.cTxt.setBackgroundResource(R.drawable.shape_btn_type_unbind_switch_bg);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Registered on every resume and removed on pause, so status replies reach this screen
        // only while it is in front.
        MainServiceHelper.getInstance(getApplicationContext()).registerListener(statusListener);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MainServiceHelper.getInstance(getApplicationContext()).unregisterListener(statusListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Only a KeyValueBox with the key "gatewayinfo_disconnect" is acted on; it shows the
     * disconnect toast and closes the screen.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof KeyValueBox) {
            if (((KeyValueBox) arg).key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }
}
