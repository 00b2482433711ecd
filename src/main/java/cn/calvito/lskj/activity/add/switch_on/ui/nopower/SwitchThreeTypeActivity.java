/*
 * Edits a three-button remote switch with code 82: each of buttons A, B and C is bound to a device
 * chosen in DeviceSelectDialog, and the result is sent to the gateway with a name. Opened without
 * a "deviceInfo" extra, it builds a new remote and, after sending, waits up to 3500 ms for a type
 * 9 gateway message that carries the new serial. With the extra, it fills in the saved name and
 * bindings and sends the rename directly. onCreate must set the layout before calling super, then
 * look up the views before loadDeviceInfo fills them.
 */
package cn.calvito.lskj.activity.add.switch_on.ui.nopower;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.util.NameUtils;
import cn.calvito.lskj.activity.add.dialog.BaseDialog;
import cn.calvito.lskj.activity.add.switch_on.dialog.SwitchWaitDialog;
import cn.calvito.lskj.utils.DeviceUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.dialog.DeviceSelectDialog;
import com.calvito.lskj_base.listener.ResultCallback;
import com.calvito.lskj_base.ui.StatusBarUtils;

import java.util.ArrayList;

/**
 * 3组遥控器
 */
public class SwitchThreeTypeActivity extends BaseSwitchActivity implements View.OnClickListener {
    /**
     * A按键文本
     */
    private TextView typeAText;
    /**
     * B按键文本
     */
    private TextView typeBText;
    /**
     * C按键文本
     */
    private TextView typeCText;
    /**
     * 遥控器名称
     */
    private EditText nameEdit;
    /**
     * 遥控器信息
     */
    private DeviceInfo deviceInfo;
    /**
     * 是否已存在
     */
    private boolean isExistingDevice;

    /**
     * Records which button, "A", "B" or "C", the open picker is for. typePickerCallback reads it
     * when a device is chosen.
     */
    private String mType = "";

    /**
     * Non-null only while a new remote waits for pairing. onGatewayMessage and the 3500 ms timeout
     * each act only if it is still set, and each clears it. Whichever comes first wins, and the
     * other then does nothing.
     */
    private BaseDialog pairingTask;

    /**
     * Holds the latest picker, so that gateway list updates can reload it while its dialog is
     * shown.
     */
    private DeviceSelectDialog typePicker;

    private TextView typeAStatus;
    private TextView typeBStatus;
    private TextView typeCStatus;

    private ResultCallback typePickerCallback = new ResultCallback() {
        @Override
        public void onResult(String id, String name) {
            bindSwitchType(mType, id, name);
        }
    };

    /**
     * 加载设备
     */
    private void loadDeviceInfo() {
        // A missing extra means a new remote, created with a fixed serial, type and switch code
        // 82. An existing remote also gets its button bindings displayed.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        if (deviceInfo == null) {
            isExistingDevice = false;
            deviceInfo = new DeviceInfo();
            deviceInfo.setSn("FE");
            deviceInfo.setType("C1");
            deviceInfo.getSwitchDeviceInfo().setSwitchNum("82");
        } else {
            isExistingDevice = true;
            nameEdit.setText(deviceInfo.getName());
            nameEdit.setSelection(deviceInfo.getName().length());
            String typeA = deviceInfo.getSwitchDeviceInfo().getSwitchA();
            String typeB = deviceInfo.getSwitchDeviceInfo().getSwitchB();
            String typeC = deviceInfo.getSwitchDeviceInfo().getSwitchC();
            // Button targets are matched against devices, rooms and groups together. A status
            // label turns white on the bound background only when SwitchBindHelper.bindName
            // returns true for that button.
            ArrayList<DeviceInfo> list = new ArrayList<>();
            list.addAll(SdkApplication.instance.deviceList);
            list.addAll(SdkApplication.instance.roomDeviceList);
            list.addAll(SdkApplication.instance.groupDeviceList);

            boolean res = SwitchBindHelper.bindName(typeAText, typeA, list);
            boolean resB = SwitchBindHelper.bindName(typeBText, typeB, list);
            boolean resC = SwitchBindHelper.bindName(typeCText, typeC, list);

            if (res) {
                typeAStatus.setTextColor(getResources().getColor(R.color.white));
                typeAStatus.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
            }

            if (resB) {
                typeBStatus.setTextColor(getResources().getColor(R.color.white));
                typeBStatus.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
            }

            if (resC) {
                typeCStatus.setTextColor(getResources().getColor(R.color.white));
                typeCStatus.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        findViewById(R.id.tv_return).setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.edit_switch_edit_name);

        typeAText = (TextView) findViewById(R.id.tv_switch_edit_type_a);
        typeBText = (TextView) findViewById(R.id.tv_switch_edit_type_b);
        typeCText = (TextView) findViewById(R.id.tv_switch_edit_type_c);

        findViewById(R.id.llayout_switch_edit_type_a).setOnClickListener(this);
        findViewById(R.id.llayout_switch_edit_type_b).setOnClickListener(this);
        findViewById(R.id.llayout_switch_edit_type_c).setOnClickListener(this);

        findViewById(R.id.ll_switch_edit_finish).setOnClickListener(this);

        typeAStatus = (TextView) findViewById(R.id.activity_switch_a_txt);
        typeBStatus = (TextView) findViewById(R.id.activity_switch_b_txt);
        typeCStatus = (TextView) findViewById(R.id.activity_switch_c_txt);
    }

    @Override
    public void onGatewayMessage(Object data, int type) {
        // Type 9 completes pairing only while pairingTask is set. The message data becomes the
        // serial, the name is sent with it, and the screen hands over to the list.
        if (type == 9) {
            if (pairingTask != null) {
                deviceInfo.setSn(data.toString());
                LanCommander.getInstance().sendSetName(deviceInfo);
                pairingTask.dismiss();
                startActivity(new Intent(SwitchThreeTypeActivity.this, SwitchListActivity.class));
                finish();
                pairingTask = null;
            }
        } else if ((type == 1) || (type == 896)
                || (type == 117) || (type == 200)) {
            // 刷新列表
            if (typePicker != null) {
                // For types 1, 896, 117 and 200, the picker list is reloaded only when a picker
                // exists and its dialog has been created. Otherwise the message is ignored.
                if (typePicker.dialog != null) {
                    typePicker.reloadList();
                }
            }
        }
    }

    /**
     * Stores the chosen device address for a button and, for A to C, shows its name and highlights
     * the status label. mac must have at least two characters, and when it starts with "02" the
     * name first goes through NameUtils.stripLeadingDigit. D, E and F only store the address,
     * since this screen has no views for them, and any other type changes nothing.
     */
    public void bindSwitchType(String type, String mac, String name) {
        switch (type) {
            case "A":
                String macAheader = mac.substring(0, 2);
                if (macAheader.equals("02")){
                    typeAText.setText(NameUtils.stripLeadingDigit(name));
                }else{
                    typeAText.setText(name);
                }

                deviceInfo.getSwitchDeviceInfo().setSwitchA(mac);
                typeAStatus.setTextColor(getResources().getColor(R.color.white));
                typeAStatus.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                break;
            case "B":
                String macBheader = mac.substring(0, 2);
                if (macBheader.equals("02")){
                    typeBText.setText(NameUtils.stripLeadingDigit(name));
                }else{
                    typeBText.setText(name);
                }

                deviceInfo.getSwitchDeviceInfo().setSwitchB(mac);
                typeBStatus.setTextColor(getResources().getColor(R.color.white));
                typeBStatus.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                break;
            case "C":
                String macCheader = mac.substring(0, 2);
                if (macCheader.equals("02")){
                    typeCText.setText(NameUtils.stripLeadingDigit(name));
                }else{
                    typeCText.setText(name);
                }
                deviceInfo.getSwitchDeviceInfo().setSwitchC(mac);
                typeCStatus.setTextColor(getResources().getColor(R.color.white));
                typeCStatus.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                break;
            case "D":
                deviceInfo.getSwitchDeviceInfo().setSwitchD(mac);
                break;
            case "E":
                deviceInfo.getSwitchDeviceInfo().setSwitchE(mac);
                break;
            case "F":
                deviceInfo.getSwitchDeviceInfo().setSwitchF(mac);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.ll_switch_edit_finish:
                // An empty trimmed name becomes "?". A non-empty name must fit in 16 bytes in the
                // default encoding, UTF-8 on Android: five three-byte Chinese characters give 15
                // bytes and pass, while six give 18 and are rejected. It must also pass
                // DeviceUtils.isSafeName, and either failure stops here before anything is sent.
                String name = nameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    if (name.getBytes().length > 16) {
                        nameEdit.setError(getString(R.string.hint_name_more_than_5));
                        nameEdit.requestFocus();
                        break;
                    }
                    if (!DeviceUtils.isSafeName(name)){
                        nameEdit.setError(getString(R.string.hint_rename_error));
                        nameEdit.requestFocus();
                        break;
                    }
                } else {
                    name = "?";
                }
                deviceInfo.setName(name);
                // The button bindings go out before the name. An existing remote is renamed at
                // once and the screen closes. A new one has no serial yet, so its rename waits for
                // the type 9 message in onGatewayMessage.
                LanCommander.getInstance().sendData(deviceInfo, deviceInfo.getSwitchDeviceInfo().getSendStr());
                if (isExistingDevice) {
                    LanCommander.getInstance().sendSetName(deviceInfo);
                    finish();
                } else {
                    // The delayed runnable is the timeout. If no type 9 message has cleared
                    // pairingTask within 3500 ms, it closes the dialog, reports the failed link
                    // and closes the screen.
                    pairingTask = new SwitchWaitDialog(this);
                    pairingTask.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pairingTask != null) {
                                pairingTask.dismiss();
                                pairingTask = null;
                                Toast.makeText(SwitchThreeTypeActivity.this, getString(R.string.hint_no_power_link_error),
                                        Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }, 3500);
                }
                break;
            case R.id.llayout_switch_edit_type_a:
                // mType is set before the picker opens, so the shared callback routes the choice
                // to this button. Each tap builds a fresh dialog.
                mType = "A";
                typePicker = new DeviceSelectDialog(this, typePickerCallback);
                typePicker.show();
                break;
            case R.id.llayout_switch_edit_type_b:
                mType = "B";
                typePicker = new DeviceSelectDialog(this, typePickerCallback);
                typePicker.show();
                break;
            case R.id.llayout_switch_edit_type_c:
                mType = "C";
                typePicker = new DeviceSelectDialog(this, typePickerCallback);
                typePicker.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate because BaseSwitchActivity.onCreate looks up
        // the switch type image in this layout.
        StatusBarUtils.setStatusBarColor(SwitchThreeTypeActivity.this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_switch_three_type);
        super.onCreate(savedInstanceState);
        initViews();
        // loadDeviceInfo writes into the views found by initViews, so initViews must run first.
        loadDeviceInfo();
    }
}
