/*
 * Configures a two-key AC-style no-power switch using the two-key layout, with its own title and
 * image. Key A binds to slot A, while the second key binds to slot C rather than B. With no
 * "deviceInfo" extra it builds a new device with placeholder sn "FE", type "C1" and switch number
 * "03". With the extra it loads the name and marks slots A and C when their targets resolve.
 * Finish validates the name and sends the data; in edit mode it renames and closes, otherwise it
 * waits for gateway message 9 or a 3.5 second timeout.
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

public class SwitchwTwo_AC_TypeActivity extends BaseSwitchActivity implements View.OnClickListener {

    /**
     * switchBTextView and bindBText show the second key, which is backed by slot C in loadDevice,
     * onClick and onSwitchPicked.
     */
    private TextView switchATextView, switchBTextView, titleText, bindAText, bindBText;
    private EditText nameEdit;
    private ImageView typeImage;
    /**
     * Set only while a new switch waits to link; whichever of message 9 or the timeout runs first
     * clears it and the other then does nothing.
     */
    private BaseDialog linkWaiter;
    private boolean isEditMode;
    private DeviceSelectDialog typePicker;
    /**
     * Holds "A" or "C" between a key tap and the picker callback.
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
        setContentView(R.layout.activity_switchw_two_type);
        super.onCreate(bundle);
        initViews();
        // loadDevice writes into views that initViews looks up, so it has to run second.
        loadDevice();
    }

    private void loadDevice() {
        device = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        if (device == null) {
            isEditMode = false;
            device = new DeviceInfo();
            device.setSn("FE");
            device.setType("C1");
            // The placeholder sn "FE" is replaced only when message 9 reports the real sn.
            device.getSwitchDeviceInfo().setSwitchNum("03");
        }else {
            isEditMode = true;
            nameEdit.setText(device.getName());
            nameEdit.setSelection(device.getName().length());
            String deviceA = device.getSwitchDeviceInfo().getSwitchA();
            // The second key's binding is read from slot C, matching the "C" set for the second
            // key in onClick.
            String deviceB = device.getSwitchDeviceInfo().getSwitchC();
            // Merging the plain, room and group lists lets a slot resolve to any of them; when sns
            // repeat, the first list in this order wins.
            ArrayList<DeviceInfo> devices = new ArrayList<>();
            devices.addAll(SdkApplication.instance.deviceList);
            devices.addAll(SdkApplication.instance.roomDeviceList);
            devices.addAll(SdkApplication.instance.groupDeviceList);
            // Each slot is resolved and styled separately, so a missing target for one leaves the
            // other unaffected.
            boolean isBindA = SwitchBindHelper.showBoundName(switchATextView, deviceA, devices);
            boolean isBindB = SwitchBindHelper.showBoundName(switchBTextView, deviceB, devices);
            if(isBindA){
                bindAText.setTextColor(getResources().getColor(R.color.white));
                bindAText.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
            }
            if(isBindB){
                bindBText.setTextColor(getResources().getColor(R.color.white));
                bindBText.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
            }

        }
    }

    private void initViews() {
        findViewById(R.id.tv_return).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        // The shared two-key layout is retitled here, so this screen's title differs from
        // SwitchwTwoTypeActivity's.
        titleText.setText(getString(R.string.two_button_switch));
        nameEdit = (EditText) findViewById(R.id.edit_switch_edit_name);
        typeImage = (ImageView) findViewById(R.id.img_switch_type);
        typeImage.setImageResource(R.drawable.image_switch_double_ac);
        switchATextView = (TextView) findViewById(R.id.tv_switch_edit_type_a);
        switchBTextView = (TextView) findViewById(R.id.tv_switch_edit_type_b);
        findViewById(R.id.llayout_switch_edit_type_a).setOnClickListener(this);
        findViewById(R.id.llayout_switch_edit_type_b).setOnClickListener(this);
        findViewById(R.id.ll_switch_edit_finish).setOnClickListener(this);
        bindAText = (TextView) findViewById(R.id.activity_switch_a_txt);
        bindBText = (TextView) findViewById(R.id.activity_switch_b_txt);
    }

    @Override
    public void onGatewayMessage(Object msg, int what) {
        switch (what) {
            case 9:
                if (linkWaiter != null) {
                    // The reported sn replaces "FE" before sendSetName, so the name reaches the
                    // linked switch.
                    device.setSn(msg.toString());
                    LanCommander.getInstance().sendSetName(device);
                    linkWaiter.dismiss();
                    startActivity(new Intent(this, SwitchListActivity.class));
                    finish();
                    // Clearing the waiter after success stops the pending timeout from showing the
                    // failure toast.
                    linkWaiter = null;
                }
                break;
            case 1:
            case 896:
            case 117:
            case 200:
                // These codes reload the open picker's list; with no picker shown they are
                // ignored.
                if (typePicker != null && typePicker.dialog != null) {
                    typePicker.reloadList();
                }
                break;
        }
    }

    /**
     * An id whose first two characters are "02" is a device and its name is shown without the
     * leading digit; other ids show the name as given. substring(0,2) throws on an id shorter than
     * two characters.
     */
    public void onSwitchPicked(String channel, String sn, String name) {
        switch (channel) {
            case "A":
                if(sn.substring(0,2).equals("02")){
                    switchATextView.setText(DeviceUtils.stripLeadingDigit(name));
                }else {
                    switchATextView.setText(name);
                }
                device.getSwitchDeviceInfo().setSwitchA(sn);
                bindAText.setTextColor(getResources().getColor(R.color.white));
                bindAText.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                break;
            case "B":
                // Slot B writes the label of the second key without the "02" check and without the
                // bound style, while slot C does both.
                switchBTextView.setText(DeviceUtils.stripLeadingDigit(name));
                device.getSwitchDeviceInfo().setSwitchB(sn);
                break;
            case "C":
                if(sn.substring(0,2).equals("02")){
                    switchBTextView.setText(DeviceUtils.stripLeadingDigit(name));
                }else {
                    switchBTextView.setText(name);
                }
                device.getSwitchDeviceInfo().setSwitchC(sn);
                bindBText.setTextColor(getResources().getColor(R.color.white));
                bindBText.setBackgroundResource(R.drawable.shape_btn_type_bind_switch_bg);
                break;
            // Slots D to F only store the id and change no view.
            case "D":
                device.getSwitchDeviceInfo().setSwitchD(sn);
                break;
            case "E":
                device.getSwitchDeviceInfo().setSwitchE(sn);
                break;
            case "F":
                device.getSwitchDeviceInfo().setSwitchF(sn);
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
                currentType = "A";
                typePicker = new DeviceSelectDialog(this, selectionListener);
                typePicker.show();
                break;
            case R.id.llayout_switch_edit_type_b:
                // The second key uses slot "C", so its pick lands in setSwitchC through
                // onSwitchPicked.
                currentType = "C";
                typePicker = new DeviceSelectDialog(this, selectionListener);
                typePicker.show();
                break;
            case R.id.ll_switch_edit_finish:
                name = nameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    // The check counts encoded bytes, e.g. six Chinese characters are 18 UTF-8
                    // bytes and fail, while five (15 bytes) pass.
                    if(name.getBytes().length > 16){
                        nameEdit.setError(getString(R.string.hint_name_more_than_5));
                        nameEdit.requestFocus();
                        return;
                    }
                    if (!NameUtils.isSafeName(name)) {
                        nameEdit.setError(getString(R.string.rename_illegality_txt));
                        nameEdit.requestFocus();
                        return;
                    }
                }else {
                    // A blank name is sent as "?".
                    name = "?";
                }
                device.setName(name);
                // The slot data is sent in both modes; only the naming step depends on isEditMode.
                LanCommander.getInstance().sendData(device, device.getSwitchDeviceInfo().getSendStr());
                //非编辑模式，弹出连接无电开关提示
                if (isEditMode) {
                    // An edited device already has its sn, so the rename is sent immediately.
                    LanCommander.getInstance().sendSetName(device);
                    finish();
                } else {
                    linkWaiter = new SwitchWaitDialog(this);
                    linkWaiter.show();
                    //3.5秒后如果仍没有回调，提示连接失败并关闭页面
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null waiter means message 9 already linked the switch, so the
                            // timeout shows no error.
                            if (linkWaiter != null) {
                                linkWaiter.dismiss();
                                linkWaiter = null;
                                Toast.makeText(SwitchwTwo_AC_TypeActivity.this, getString(R.string.hint_no_power_link_error), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }, 3500);
                }
                break;
        }
    }
}
