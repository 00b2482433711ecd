/*
 * Configures a one-key no-power switch and sends its binding to the gateway. With no "deviceInfo"
 * extra it builds a new device with placeholder sn "FE", type "C1" and switch number "01". With
 * the extra it shows the saved name and the target bound in slot B. Tapping the key opens a device
 * picker whose result goes through onSwitchPicked into slot B. Finish validates the name and sends
 * the switch data; in edit mode it renames and closes, otherwise it waits until gateway message 9
 * supplies the real sn or a 3.5 second timeout fires.
 */
package cn.calvito.lskj.activity.add.switch_on.ui.nopower;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.add.dialog.BaseDialog;
import cn.calvito.lskj.activity.add.switch_on.dialog.SwitchWaitDialog;
import cn.calvito.lskj.utils.NameUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.dialog.DeviceSelectDialog;
import com.calvito.lskj_base.listener.ResultCallback;
import com.calvito.lskj_base.ui.StatusBarUtils;

import java.util.ArrayList;

public class SwitchwOneTypeActivity extends BaseSwitchActivity implements View.OnClickListener {

    private TextView switchATextView, bindStatusText;
    private EditText nameEdit;
    private ImageView typeImage;
    /**
     * Non-null only while a new switch is waiting to link; message 9 and the timeout both check it
     * and clear it, so only the first of them acts.
     */
    private BaseDialog linkWaiter;
    private boolean isEditMode;
    private DeviceSelectDialog typePicker;
    /**
     * Records which slot the picker was opened for, because the picker callback reports only the
     * id and name.
     */
    private String currentType = "";
    private ResultCallback selectionListener = new ResultCallback() {
        @Override
        public void onResult(String id, String name) {
            onSwitchPicked(currentType, id, name);
        }
    };
    private DeviceInfo device;

    @Override
    protected void onCreate(Bundle bundle) {
        StatusBarUtils.setStatusBarColor(this,R.color.colorPrimaryDark);
        setContentView(R.layout.activity_switchw_one_type);
        // initViews must run before loadDevice, since loadDevice writes the name and the bound
        // target into the views it looks up.
        super.onCreate(bundle);
        initViews();
        loadDevice();
    }

    private void loadDevice() {
        device = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        if (device == null) {
            isEditMode = false;
            device = new DeviceInfo();
            // "FE" stays as the sn until message 9 replaces it with the sn the gateway reports.
            device.setSn("FE");
            device.setType("C1");
            device.getSwitchDeviceInfo().setSwitchNum("01");
        } else {
            isEditMode = true;
            nameEdit.setText(device.getName());
            nameEdit.setSelection(device.getName().length());
            // The three application lists are merged so a bound address can be found among plain,
            // room and group devices; merge order decides which entry wins when sns repeat.
            ArrayList<DeviceInfo> devices = new ArrayList<>();
            devices.addAll(SdkApplication.instance.deviceList);
            devices.addAll(SdkApplication.instance.roomDeviceList);
            devices.addAll(SdkApplication.instance.groupDeviceList);
            // This one-key screen keeps its binding in slot B, matching the "B" that onClick
            // passes to the picker.
            String deviceA = device.getSwitchDeviceInfo().getSwitchB();
            boolean isBind = SwitchBindHelper.showBoundName(switchATextView, deviceA, devices);
            if (isBind) {
                bindStatusText.setTextColor(getResources().getColor(R.color.white));
                bindStatusText.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
            }
        }
    }

    private void initViews() {
        findViewById(R.id.tv_return).setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.edit_switch_edit_name);
        typeImage = (ImageView) findViewById(R.id.img_switch_type);
        typeImage.setImageResource(R.drawable.image_switch_one);
        switchATextView = (TextView) findViewById(R.id.tv_switch_edit_type_a);
        findViewById(R.id.llayout_switch_edit_type_a).setOnClickListener(this);
        findViewById(R.id.ll_switch_edit_finish).setOnClickListener(this);
        bindStatusText = (TextView) findViewById(R.id.activity_switch_a_txt);
    }

    /**
     * Only slot "B" is handled; any other channel is ignored. An id starting with "02" is a
     * device, whose name has its leading digit stripped before display.
     */
    public void onSwitchPicked(String channel, String sn, String name) {
        switch (channel) {
            case "B":
                if(sn.substring(0,2).equals("02")){
                    switchATextView.setText(DeviceUtils.stripLeadingDigit(name));
                }else {
                    switchATextView.setText(name);
                }
                device.getSwitchDeviceInfo().setSwitchB(sn);
                bindStatusText.setTextColor(getResources().getColor(R.color.white));
                bindStatusText.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        String name;
        switch (v.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.llayout_switch_edit_type_a:
                currentType = "B";
                typePicker = new DeviceSelectDialog(this, selectionListener);
                typePicker.show();
                break;
            case R.id.ll_switch_edit_finish:
                name = nameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    // The limit counts encoded bytes, not characters: in UTF-8 five Chinese
                    // characters take 15 bytes and pass, six take 18 and are rejected.
                    if(name.getBytes().length > 16){
                        nameEdit.setError(getString(R.string.hint_name_more_than_5));
                        nameEdit.requestFocus();
                        return;
                    }
                    if (!NameUtils.isSafeName(name)) {
                        nameEdit.setError(getString(R.string.hint_rename_error));
                        nameEdit.requestFocus();
                        return;
                    }
                }else {
                    // An empty name is sent as "?" rather than rejected.
                    name = "?";
                }
                device.setName(name);
                // The switch data is sent in both modes, before the branch below.
                LanCommander.getInstance().sendData(device, device.getSwitchDeviceInfo().getSendStr());
                //非编辑模式，弹出连接无电开关提示
                if (isEditMode) {
                    // In edit mode the sn is already known, so the name can be set at once without
                    // waiting for the gateway.
                    LanCommander.getInstance().sendSetName(device);
                    finish();
                } else {
                    linkWaiter = new SwitchWaitDialog(this);
                    linkWaiter.show();
                    //3.5秒后如果仍没有回调，提示连接失败并关闭页面
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null here means message 9 already arrived and cleared linkWaiter,
                            // so this delayed task does nothing.
                            if (linkWaiter != null) {
                                linkWaiter.dismiss();
                                linkWaiter = null;
                                Toast.makeText(SwitchwOneTypeActivity.this, getString(R.string.hint_no_power_link_error), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }, 3500);
                }
                break;
        }
    }

    @Override
    public void onGatewayMessage(Object msg, int what) {
        switch (what) {
            case 9:
                if (linkWaiter != null) {
                    // The message text becomes the device sn before the name is sent, so
                    // sendSetName addresses the new switch and not the "FE" placeholder.
                    device.setSn(msg.toString());
                    LanCommander.getInstance().sendSetName(device);
                    linkWaiter.dismiss();
                    startActivity(new Intent(this, SwitchListActivity.class));
                    finish();
                    linkWaiter = null;
                }
                break;
            case 1:
            case 896:
            case 117:
            case 200:
                // These codes refresh the picker's list only while a picker has been created and
                // its dialog exists.
                if (typePicker != null && typePicker.dialog != null) {
                    typePicker.reloadList();
                }
                break;
        }
    }
}
