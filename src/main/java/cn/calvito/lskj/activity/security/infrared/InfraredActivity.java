/*
 * Shows and edits one infrared sensor passed in the launch intent: its name, battery, brightness
 * level and three link slots A, B and C. loadDevice cuts the device's status string and RGB field
 * into four-character link codes, a battery value and a zero-based brightness level, and the
 * click, check and dialog listeners then change those fields. The OK button rebuilds a single
 * command string from the fields, sends it over the LAN and closes the screen after a short delay,
 * while each valid name edit is sent on its own. onCreate runs initViews, initData and
 * initListeners in that order, so loading fills the widgets before the name, seek bar and radio
 * listeners exist.
 */
package cn.calvito.lskj.activity.security.infrared;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.util.NameUtils;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.BaseWatchActivity;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.dialog.DeviceSelectDialog;
import com.calvito.lskj_base.listener.ResultCallback;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvito.lskj_base.view.BatteryView;

public class InfraredActivity extends BaseWatchActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView titleText;
    private EditText nameEdit;
    private String deviceName = "";
    private ImageView deleteImage;
    private BatteryView batteryView;
    private TextView batteryValueText;
    private TextView brightText;
    private RadioGroup brightRadioGroup;
    private RadioButton allDayRadio;
    private RadioButton nightFallRadio;
    private RadioButton midNightRadio;
    private SeekBar brightSeekBar;
    private TextView linkATxt;
    private TextView linkBTxt;
    private TextView linkCTxt;
    private TextView aLinkText;
    private TextView bLinkText;
    private TextView cLinkText;
    private TextView cLinkDescText;
    private CheckBox linkOpenCheckBox;
    private Button okButton;
    private DeviceSelectDialog linker;
    private LinearLayout buttonLayout;
    private TextView buttonTitleText;
    private Dialog loadingDialog;
    //联动码首位：0为开启，8为关闭
    private boolean linkAOn = false;
    private boolean linkBOn = false;
    private boolean linkCOn = false;
    private CheckBox statusACheckBox;

    private CheckBox statusCCheckBox;
    private ImageView delAImage;
    private ImageView delBImage;
    private ImageView delCImage;
    private DeviceInfo deviceInfo;
    private String switchCode = "01";
    private String subCode = "";
    private String groupCode = "0";
    /**
     * Slot that the shared linkListener writes into; it is set just before each selection dialog
     * opens.
     */
    private String linkSlot = "A";
    /**
     * Each link code is four hex characters taken from the status string, or FFFF for a slot with
     * no target.
     */
    private String linkACode = "";
    private String linkBCode = "";
    private String linkCCode = "";
    /**
     * Zero-based level held while editing: 0, 2 or 8 from the radio group, or the seek bar
     * progress. It becomes one-based only when the command is sent.
     */
    private int brightLevel = 0;

    @Override
    public void onGatewayMessage(Object msg, int from) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_infrared);
        initViews();
        initData();
        initListeners();
    }


    private void initViews() {
        titleText = findViewById(R.id.tv_heard_title);
        nameEdit = findViewById(R.id.activity_infrared_name_edit);
        batteryView = findViewById(R.id.bv_infrared);
        batteryValueText = findViewById(R.id.tv_batter_value);
        deleteImage = findViewById(R.id.infrared_edit_delete_img);
        brightText = findViewById(R.id.tv_infrared_bright);
        brightRadioGroup = findViewById(R.id.rg_bright_level);
        allDayRadio = findViewById(R.id.rb_all_day);
        nightFallRadio = findViewById(R.id.rb_night_fall);
        midNightRadio = findViewById(R.id.rb_mid_night);
        brightSeekBar = findViewById(R.id.activity_infrared_bright_sb);
        linkATxt = findViewById(R.id.activity_infrared_a_txt);
        linkBTxt = findViewById(R.id.activity_infrared_b_txt);
        linkCTxt = findViewById(R.id.activity_infrared_c_txt);
        delAImage = findViewById(R.id.iv_infrared_del_a);
        delBImage = findViewById(R.id.iv_infrared_del_b);
        delCImage = findViewById(R.id.iv_infrared_del_c);
        aLinkText = findViewById(R.id.activity_infrared_a_link_txt);
        bLinkText = findViewById(R.id.activity_infrared_b_link_txt);
        cLinkText = findViewById(R.id.activity_infrared_c_link_txt);
        cLinkDescText = findViewById(R.id.tv_infrared_link_c_desc);
        okButton = findViewById(R.id.activity_infrared_ok_btn);
        linkOpenCheckBox = findViewById(R.id.cb_is_open_link);
        buttonLayout = findViewById(R.id.activity_infrared_button_llayout);
        buttonTitleText = findViewById(R.id.activity_infrared_button_title);
        statusACheckBox = findViewById(R.id.cb_infrared_status_a);
        statusCCheckBox = findViewById(R.id.cb_infrared_status_c);
        //如果是C款
        if (getPackageName().contains("calvito.mobilec")) {
            brightText.setVisibility(View.GONE);
            brightRadioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * getControlStr32 is sliced at fixed offsets, so it must hold at least 24 characters, and
     * getRGB must hold at least two.
     */
    private void loadDevice(DeviceInfo infrared) {
        deviceName = infrared.getName();
        String state = infrared.getControlStr32();
        String name = DeviceUtils2.getDeviceName(this, infrared);
        nameEdit.setText(name);
        nameEdit.setSelection(name.length());
        // The first RGB byte is read as hex and mapped to a level one lower than itself: 00 or 01
        // give 0, 03 gives 2 and 09 gives 8. Any other value leaves brightLevel at 0 and no radio
        // button checked.
        int private_code = Integer.valueOf(infrared.getRGB().substring(0, 2), 16);
        if (private_code <= 1) {
            brightLevel = 0;
            midNightRadio.setChecked(true);
        } else if (private_code == 3) {
            brightLevel = 2;
            nightFallRadio.setChecked(true);
        } else if (private_code == 9) {
            brightLevel = 8;
            allDayRadio.setChecked(true);
        }
        // Slots A and B are the characters at indexes 2 to 5 and 6 to 9, and slot C is indexes 20
        // to 23. For example, a state starting 01 0123 8456 gives A = 0123 and B = 8456.
        linkACode = state.substring(2, 6);
        linkBCode = state.substring(6, 10);
        linkCCode = state.substring(20, 24);
        //设置电量
        try {
            // The two hex characters at indexes 16 and 17 give the battery, capped at 100: 0x64 is
            // 100, while 0x7F is 127 and is cut to 100. A non-hex value throws and is only
            // printed, so the battery view keeps its previous value.
            int bat = Integer.parseInt(state.substring(16, 18), 16);
            if (bat > 100) {
                bat = 100;
            }
            batteryView.setPower(bat);
            batteryValueText.setText(bat + "");
            batteryValueText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("FFFF".equals(linkACode)) {
            aLinkText.setText(R.string.not_set_joint_goals);
            delAImage.setVisibility(View.GONE);
        } else {
            // A first digit of 0 marks the slot as on before onLinkSelected runs, so the loaded
            // code is kept as is. Any other first digit leaves the flag false, and onLinkSelected
            // rewrites that digit to 8.
            if (linkACode.substring(0, 1).equals("0")) {
                linkAOn = true;
            }
            onLinkSelected("A", linkACode, DeviceUtils2.getLinkName(getApplicationContext(), linkACode, null));
        }
        if ("FFFF".equals(linkBCode)) {
            bLinkText.setText(R.string.not_set_joint_goals);
            delBImage.setVisibility(View.GONE);
        } else {
            if (linkBCode.substring(0, 1).equals("0")) {
                linkBOn = true;
            }
            onLinkSelected("B", linkBCode, DeviceUtils2.getLinkName(getApplicationContext(), linkBCode, null));
        }
        if ("FFFF".equals(linkCCode)) {
            cLinkText.setText(R.string.not_set_joint_goals);
            delCImage.setVisibility(View.GONE);
        } else {
            if (linkCCode.substring(0, 1).equals("0")) {
                linkCOn = true;
            }
            onLinkSelected("C", linkCCode, DeviceUtils2.getLinkName(getApplicationContext(), linkCCode, null));
        }
        // Runs only after all three codes are loaded, because it takes substring(1) of the A and C
        // codes.
        refreshLinkDesc();
    }

    private void initData() {
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("Infrared");
        // Without the device extra, a toast is shown and the screen finishes.
        if (deviceInfo == null) {
            ToastUtils.show("获取数据错误");
            finish();
            return;
        }
        boolean isShowAll = getIntent().getBooleanExtra("ShowAll", false);
        if (Boolean.valueOf(isShowAll)) {
            buttonTitleText.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
        }
        // The loading dialog is created once and reused. Touches outside it cannot close it, so it
        // stays up until the delayed close after sending.
        loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.hint_linking));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadDevice(deviceInfo);
        // The master link box and the A box both start from slot A's flag, and the C box from slot
        // C's. The change listeners are attached only afterwards, so these initial setChecked
        // calls neither rewrite codes nor show toasts.
        linkOpenCheckBox.setChecked(linkAOn);
        statusACheckBox.setChecked(linkAOn);
        statusCCheckBox.setChecked(linkCOn);
        statusACheckBox.setOnCheckedChangeListener(this);
        statusCCheckBox.setOnCheckedChangeListener(this);
    }

    private void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        aLinkText.setOnClickListener(this);
        bLinkText.setOnClickListener(this);
        cLinkText.setOnClickListener(this);
        delAImage.setOnClickListener(this);
        delBImage.setOnClickListener(this);
        delCImage.setOnClickListener(this);
        brightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // These are the same levels loadDevice derives from the first RGB byte. For
                // example, all day gives 8, which is sent as 09 and mapped back to 8 on the next
                // load.
                switch (i) {
                    case R.id.rb_all_day:
                        brightLevel = 8;
                        break;
                    case R.id.rb_mid_night:
                        brightLevel = 0;
                        break;
                    case R.id.rb_night_fall:
                        brightLevel = 2;
                        break;
                }
            }
        });
        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the fromUser flag of the latest progress change. Only user-made changes update
            // brightLevel and the label, and the label shows the level plus one.
            private boolean zhidong = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                zhidong = b;
                if (zhidong) {
                    brightLevel = seekBar.getProgress();
                    brightText.setText(getString(R.string.activity_infrared_bright_txt) + ":" + (brightLevel + 1));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (zhidong) {
                    brightLevel = seekBar.getProgress();
                    brightText.setText(getString(R.string.activity_infrared_bright_txt) + ":" + (brightLevel + 1));
                }
            }
        });
        okButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit that passes both checks sends a rename at once, with 0 prefixed to the
            // name, separately from the OK button. The checks are the same as the OK button's, so
            // the limit is on encoded bytes, not characters.
            @Override
            public void afterTextChanged(Editable s) {
                String nameEditText = nameEdit.getText().toString();
                if (nameEditText.getBytes().length > 15) {
                    nameEdit.requestFocus();
                    nameEdit.setError(getString(R.string.hint_door_name_error));
                } else if (!DeviceUtils.isSafeName(nameEditText)) {
                    nameEdit.requestFocus();
                    nameEdit.setError(getString(R.string.hint_rename_error));
                } else {
                    deviceInfo.setName("0" + nameEdit.getText().toString());
                    LanCommander.getInstance().sendSetName(deviceInfo);
                }
            }
        });
    }

    /**
     * Sets the first digit of every bound slot from the master link box, 0 when checked and 8 when
     * not, and leaves FFFF slots untouched. For example, 8123 becomes 0123 with the box checked.
     * It runs right before the command is built, so it decides the digit over anything the A or C
     * status boxes or onLinkSelected wrote.
     */
    private void applyLinkStates() {
        String checkSumC = linkOpenCheckBox.isChecked() ? "0" : "8";
        if (!linkACode.equals("FFFF")) {
            linkACode = checkSumC + linkACode.substring(1);
        }
        if (!linkBCode.equals("FFFF")) {
            linkBCode = checkSumC + linkBCode.substring(1);
        }
        if (!linkCCode.equals("FFFF")) {
            linkCCode = checkSumC + linkCCode.substring(1);
        }
    }

    /**
     * Compares slots A and C without their on/off digit. When both point at the same target, such
     * as 0123 and 8123, the C description says the link turns off automatically once no infrared
     * signal is seen for a while; otherwise the string resource is shown. Two unset slots both
     * reduce to FFF and also count as equal.
     */
    private void refreshLinkDesc() {
        if (linkACode.substring(1).equals(linkCCode.substring(1))) {
            cLinkDescText.setText("当触发后,一段时间内检测不到红外信号后,自动关闭");
        } else {
            cLinkDescText.setText(R.string.infrared_cloes_link_desc);
        }
    }

    /**
     * Only the A and C status boxes are registered here. Each one rewrites just the first digit of
     * its slot's code, 0 for on and 8 for off, and leaves FFFF as is. The flag is still updated,
     * so a later selection for that slot follows it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_infrared_status_a:
                linkAOn = isChecked;
                if (linkAOn) {
                    linkACode = "FFFF".equals(linkACode) ? linkACode : "0" + linkACode.substring(1);
                    ToastUtils.show("该联动已设置为：" + "开启");
                } else {
                    linkACode = "FFFF".equals(linkACode) ? linkACode : "8" + linkACode.substring(1);
                    ToastUtils.show("该联动已设置为：" + "关闭");
                }
                break;
            case R.id.cb_infrared_status_c:
                linkCOn = isChecked;
                if (linkCOn) {
                    linkCCode = "FFFF".equals(linkCCode) ? linkCCode : "0" + linkCCode.substring(1);
                    ToastUtils.show("该联动已设置为：" + "开启");
                } else {
                    linkCCode = "FFFF".equals(linkCCode) ? linkCCode : "8" + linkCCode.substring(1);
                    ToastUtils.show("该联动已设置为：" + "关闭");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.activity_infrared_a_link_txt:
                // Each tap creates a new selection dialog, and the remembered slot tells
                // linkListener where the chosen code goes.
                linkSlot = "A";
                linker = new DeviceSelectDialog(InfraredActivity.this, linkListener);
                linker.show();
                break;
            case R.id.activity_infrared_b_link_txt:
                linkSlot = "B";
                linker = new DeviceSelectDialog(InfraredActivity.this, linkListener);
                linker.show();
                break;
            case R.id.activity_infrared_c_link_txt:
                linkSlot = "C";
                linker = new DeviceSelectDialog(InfraredActivity.this, linkListener);
                linker.show();
                break;
            case R.id.iv_infrared_del_a:
                // Clearing writes FFFF, which applyLinkStates skips and the command carries as is.
                // The slot's on flag is kept for the next selection.
                linkACode = "FFFF";
                aLinkText.setText(R.string.not_set_joint_goals);
                delAImage.setVisibility(View.GONE);
                linkATxt.setTextColor(getResources().getColor(R.color.door_unbind_color));
                linkATxt.setBackgroundResource(R.drawable.shape_btn_type_unbind_switch_bg);
                break;
            case R.id.iv_infrared_del_b:
                linkBCode = "FFFF";
                bLinkText.setText(R.string.not_set_joint_goals);
                delBImage.setVisibility(View.GONE);
                linkBTxt.setTextColor(getResources().getColor(R.color.door_unbind_color));
                linkBTxt.setBackgroundResource(R.drawable.shape_btn_type_unbind_switch_bg);
                break;
            case R.id.iv_infrared_del_c:
                linkCCode = "FFFF";
                cLinkText.setText(R.string.not_set_joint_goals);
                delCImage.setVisibility(View.GONE);
                linkCTxt.setTextColor(getResources().getColor(R.color.door_unbind_color));
                linkCTxt.setBackgroundResource(R.drawable.shape_btn_type_unbind_switch_bg);
                break;
            case R.id.activity_infrared_ok_btn:
                // Uses the same byte-length and safe-name checks as the name watcher, and the
                // first failure stops the send.
                String nameEditText = nameEdit.getText().toString();
                if (nameEditText.getBytes().length > 15) {
                    nameEdit.requestFocus();
                    nameEdit.setError(getString(R.string.hint_door_name_error));
                } else if (!DeviceUtils.isSafeName(nameEditText)) {
                    nameEdit.requestFocus();
                    nameEdit.setError(getString(R.string.hint_rename_error));
                } else {
                    // Without a gateway nothing is sent, a toast says so and the screen stays open.
                    if (MyApplication.appData.currentGateway != null) {
                        loadingDialog.show();
                        // The level is made one-based and zero-padded to two digits, so 8 becomes
                        // 09 and 2 becomes 03. The field itself keeps the incremented value.
                        brightLevel += 1;
                        String brightLevelString = brightLevel < 10 ? "0" + brightLevel : brightLevel + "";
                        applyLinkStates();
                        // The command is built from the device status, the A and B codes, sub, the
                        // two-digit level in place of the first RGB byte, RGB characters 2 to 5,
                        // the mode, C's code and a fixed eight-character tail.
                        String code = deviceInfo.getStatus() + linkACode + linkBCode
                                + deviceInfo.getSub() + brightLevelString + deviceInfo.getRGB().substring(2, 6)
                                + deviceInfo.getMode() + linkCCode + "XXXXXXXX";
                        LanCommander.getInstance().sendData(deviceInfo, code);
                        // The Handler is created on the main thread, so the close runs there 500
                        // ms later whether or not the device has answered. The isShowing check
                        // guards the dismiss.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                finish();
                            }
                        }, 500);
                    } else {
                        ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                    }
                }
                break;
        }
    }

    /**
     * Shared by every selection dialog, it routes the picked code and name to whichever slot was
     * tapped last.
     */
    private ResultCallback linkListener = new ResultCallback() {
        @Override
        public void onResult(String code, String name) {
            onLinkSelected(linkSlot, code, name);
        }
    };

    /**
     * Fills one slot, either from loadDevice or from a dialog pick, and always checks the master
     * link box. If the code's second character is 2, the shown name passes through
     * NameUtils.stripLeadingDigit. The stored code keeps its first digit only when the slot's flag
     * is on; otherwise that digit becomes 8, so 0123 with linkBOn false is stored as 8123. Any
     * other slot value only checks the box and refreshes the description.
     */
    public void onLinkSelected(String slot, String code, String shortName) {
        linkOpenCheckBox.setChecked(true);
        switch (slot) {
            case "A":
                if (code.substring(1, 2).equals("2")) {
                    aLinkText.setText(NameUtils.stripLeadingDigit(shortName));
                } else {
                    aLinkText.setText(shortName);
                }

                if (linkAOn) {
                    linkACode = code;
                } else {
                    linkACode = "8" + code.substring(1);
                }

                linkATxt.setTextColor(getResources().getColor(R.color.white));
                linkATxt.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                delAImage.setVisibility(View.VISIBLE);
                break;
            case "B":
                if (code.substring(1, 2).equals("2")) {
                    bLinkText.setText(NameUtils.stripLeadingDigit(shortName));
                } else {
                    bLinkText.setText(shortName);
                }
                if (linkBOn) {
                    linkBCode = code;
                } else {
                    linkBCode = "8" + code.substring(1);
                }
                linkBTxt.setTextColor(getResources().getColor(R.color.white));
                linkBTxt.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                delBImage.setVisibility(View.VISIBLE);
                break;
            case "C":
                if (code.substring(1, 2).equals("2")) {
                    cLinkText.setText(NameUtils.stripLeadingDigit(shortName));
                } else {
                    cLinkText.setText(shortName);
                }
                if (linkCOn) {
                    linkCCode = code;
                } else {
                    linkCCode = "8" + code.substring(1);
                }
                linkCTxt.setTextColor(getResources().getColor(R.color.white));
                linkCTxt.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                delCImage.setVisibility(View.VISIBLE);
                break;
        }
        refreshLinkDesc();
    }
}
