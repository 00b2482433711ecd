/*
 * Edits a sensor's two link rules, one for temperature (slot "A") and one for humidity (slot "B").
 * Each rule is made of a threshold value, a spinner choice and a target device serial number.
 * loadData decodes these from fixed positions of the device's control string into the views and
 * fields. The user then edits them, picks targets through DeviceSelectDialog, or clears them to
 * the "FFFF" marker. Save re-encodes every field into a hex command sent with
 * LanCommander.sendData and disables the button; the next setDevice from the detail screen
 * re-enables it and reports success.
 */
package cn.calvito.lskj.activity.sensor.detail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.fragment.BaseFragment;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.dialog.DeviceSelectDialog;
import com.calvito.lskj_base.listener.ResultCallback;
import com.calvito.lskj_base.ui.ToastUtils;

public class TempLinkPagerFragment extends BaseFragment implements View.OnClickListener {

    private DeviceInfo device;
    private EditText tempValueEdit;
    /**
     * Four hex characters holding the temperature link target's serial number, or "FFFF" when none
     * is set; humidityLinkCode follows the same rule.
     */
    private String tempLinkCode;
    private EditText humidityValueEdit;
    private String humidityLinkCode;
    private String tempValueCode;
    private String humidityValueCode;
    private Button saveBtn;
    /**
     * Spinner positions that are packed into one byte on save, with temperature in the low four
     * bits and humidity in the high four.
     */
    private int tempSpacer;
    private int humiditySpacer;
    private TextView tempLinkText;
    private ImageView tempDelImg;
    private TextView humidityLinkText;
    private ImageView humidityDelImg;
    private DeviceSelectDialog selectDialog;
    /**
     * Slot that the next device selection is written to; onClick sets it before opening the
     * dialog, and resultCallback passes it to applyLink.
     */
    private String selectS = "A";
    private Spinner tempSpinner;
    private Spinner humiditySpinner;
    private boolean isSelected = false;
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String sn, String name) {
            applyLink(selectS, sn, name);
        }
    };

    /**
     * loadData and initListener use view fields that only initView assigns, so those views must
     * already exist when this constructor body runs.
     */
    public TempLinkPagerFragment(Activity mActivity, DeviceInfo device) {
        super(mActivity);
        this.device = device;
        loadData();
        initListener();
    }

    private void loadData() {
        if (device != null) {
            String controlStr32 = device.getControlStr32();
            // Field layout of the control string: positions 14-16 hold the temperature threshold,
            // 16-18 the humidity threshold, 18-22 and 22-26 the two link serial numbers, and 26-28
            // the spinner byte.
            String dp = controlStr32.substring(26, 28);
            tempValueCode = controlStr32.substring(14, 16);
            humidityValueCode = controlStr32.substring(16, 18);
            tempLinkCode = controlStr32.substring(18, 22);
            humidityLinkCode = controlStr32.substring(22, 26);

            try {
                // The spinner byte is split into nibbles; for example, "21" is 33, which gives
                // temperature position 1 and humidity position 2. If parsing or selection throws,
                // the stack trace is printed and loading carries on.
                int list = Integer.valueOf(dp, 16) ;
                tempSpacer = list & 0x0F;
                humiditySpacer = (list >> 4) & 0x0F;

                tempSpinner.setSelection(tempSpacer);
                humiditySpinner.setSelection(humiditySpacer);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Thresholds are shown in decimal, so "1E" appears as 30.
            tempValueEdit.setText(""+Integer.valueOf(tempValueCode, 16));
            humidityValueEdit.setText(""+Integer.valueOf(humidityValueCode, 16));

            if ("FFFF".equals(tempLinkCode)) {
                tempLinkText.setText(R.string.not_set_joint_goals);
                tempDelImg.setVisibility(View.GONE);
            } else {
                // A set link is shown through applyLink, which also stores the code again and
                // shows the delete icon.
                applyLink("A", tempLinkCode, DeviceUtils2.getDeviceNameBySn(mActivity.getApplicationContext(),tempLinkCode,null));
            }

            if ("FFFF".equals(humidityLinkCode)) {
                humidityLinkText.setText(R.string.not_set_joint_goals);
                humidityDelImg.setVisibility(View.GONE);
            } else {
                applyLink("B", humidityLinkCode, DeviceUtils2.getDeviceNameBySn(mActivity.getApplicationContext(),humidityLinkCode,null));
            }
        }
    }

    private void initListener() {
        tempLinkText.setOnClickListener(this);
        humidityLinkText.setOnClickListener(this);
        tempDelImg.setOnClickListener(this);
        humidityDelImg.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        tempSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the chosen position is stored here; it takes effect on the next save.
                tempSpacer = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        humiditySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                humiditySpacer = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void reloadDevice() {
        if(device!=null) {
            // indexOf matches through DeviceInfo's equals; when an entry is found, it replaces the
            // held device, and the fields are decoded again whether or not one was found.
            int i = MyApplication.getInstance().sensorDeviceList.indexOf(device);
            if (i != -1) {
                this.device = MyApplication.getInstance().sensorDeviceList.get(i);
            }
            loadData();
        }
    }

    public void setDevice(DeviceInfo device) {

        this.device = device;
        reloadDevice();
        // A disabled save button means a save is pending, so the arrival of new device data is
        // taken as its confirmation: a success toast is shown and the button is enabled again.
        if(!saveBtn.isEnabled()) {
            ToastUtils.show(R.string.save_success);
            saveBtn.setEnabled(true);
            saveBtn.setBackgroundResource(R.drawable.shape_bg_blue);
        }
    }

    public void applyLink(String selectS, String sn, String name) {
        switch (selectS) {
            case "A":
                // sn must have at least two characters. For serial numbers starting with "02", the
                // shown name goes through stripLeadingDigit; other names show as given. Any other
                // slot value changes nothing.
                String type = sn.substring(0,2);
                if(!type.equals("02")) {
                    tempLinkText.setText(name);
                }else{
                    tempLinkText.setText(DeviceUtils.stripLeadingDigit(name));
                }
                tempLinkCode = sn;
                tempDelImg.setVisibility(View.VISIBLE);
                break;
            case "B":
                type = sn.substring(0,2);
                if(!type.equals("02")) {
                    humidityLinkText.setText(name);
                }else{
                    humidityLinkText.setText(DeviceUtils.stripLeadingDigit(name));
                }
                humidityLinkCode = sn;
                humidityDelImg.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public View initView() {

        mRootView = View.inflate(mActivity, R.layout.pager_temp_link, null);
        tempSpinner = (Spinner) mRootView.findViewById(R.id.sp_temp_link_temp);
        tempValueEdit = (EditText) mRootView.findViewById(R.id.et_temp_link_temp_value);
        tempLinkText = (TextView) mRootView.findViewById(R.id.tv_temp_link_temp);
        tempDelImg = (ImageView) mRootView.findViewById(R.id.iv_temp_del_a);

        humiditySpinner = (Spinner) mRootView.findViewById(R.id.sp_temp_link_humidity);
        humidityValueEdit = (EditText) mRootView.findViewById(R.id.et_temp_link_humidity_value);
        humidityLinkText = (TextView) mRootView.findViewById(R.id.tv_temp_link_humidity);
        humidityDelImg = (ImageView) mRootView.findViewById(R.id.iv_temp_del_b);
        saveBtn = (Button) mRootView.findViewById(R.id.btn_temp_link_save);
        return mRootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_temp_link_temp:
                // 选择A连接对象
                selectS = "A";
                selectDialog = new DeviceSelectDialog(mActivity, resultCallback);
                selectDialog.show();
                break;
            case R.id.tv_temp_link_humidity:
                // 选择B连接对象
                selectS = "B";
                selectDialog = new DeviceSelectDialog(mActivity, resultCallback);
                selectDialog.show();
                break;
            case R.id.iv_temp_del_a:
                // Clearing a link stores the same "FFFF" marker that loadData reads as not set,
                // and it is sent on the next save.
                tempLinkCode = "FFFF";
                tempLinkText.setText(R.string.not_set_joint_goals);
                tempDelImg.setVisibility(View.GONE);
                break;
            case R.id.iv_temp_del_b:
                humidityLinkCode = "FFFF";
                humidityLinkText.setText(R.string.not_set_joint_goals);
                humidityDelImg.setVisibility(View.GONE);
                break;
            case R.id.btn_temp_link_save:
                String temp = tempValueEdit.getText().toString().trim();
                String humidity = humidityValueEdit.getText().toString().trim();
                // When both fields are empty, the save stops with a prompt; when only one is
                // empty, it is sent as 0 and its spinner position is reset to 0.
                if(TextUtils.isEmpty(temp)&&TextUtils.isEmpty(humidity)){
                    if(TextUtils.isEmpty(temp)){
                        ToastUtils.show("请设置温度");
                        return;
                    }

                    if(TextUtils.isEmpty(humidity)){
                        ToastUtils.show("请设置湿度");
                        return;
                    }
                }else{
                    if(TextUtils.isEmpty(temp)){
                        temp="0";
                        tempSpacer = 0;
                    }
                    if(TextUtils.isEmpty(humidity)){
                        humidity="0";
                        humiditySpacer = 0;
                    }
                }

                int tempValue = Integer.valueOf(temp);
                int humidityValue = Integer.valueOf(humidity);
                // The range check keeps each value within one byte, so it fits two hex digits in
                // the command.
                if(tempValue < 0 || tempValue > 255 || humidityValue < 0 || humidityValue > 255){
                    ToastUtils.show("请输入0-255之间的数值");
                    return;
                }

                saveBtn.setEnabled(false);
                saveBtn.setBackgroundResource(R.drawable.shape_bg_grey);
                ToastUtils.show(R.string.hint_saving_txt);

                // toHexString gives lowercase digits without padding, so 5 becomes "05" after
                // padding and 200 becomes "c8".
                String temps = Integer.toHexString(Integer.valueOf(temp));
                if(temps.length()<2){
                    temps = "0"+temps;
                }

                String humiditys = Integer.toHexString(Integer.valueOf(humidity));
                if(humiditys.length()<2){
                    humiditys = "0"+humiditys;
                }

                // The sum is computed before the string concatenation, so positions 1 and 2 give 1
                // + 32 = 33, which is then written as "21", the reverse of loadData's split.
                String s = tempSpacer+(humiditySpacer<<4)+"";
                String tempSpacers = Integer.toHexString(Integer.valueOf(s));
                if(tempSpacers.length()<2){
                    tempSpacers = "0"+tempSpacers;
                }

                // The threshold, link and spinner fields follow in the same order that loadData
                // reads them from the control string, after the device status and a fixed run of X
                // characters.
                String send = device.getStatus() + "XXXXXXXXXXXX" + temps + humiditys +
                        tempLinkCode + humidityLinkCode + tempSpacers;

                LanCommander.getInstance().sendData(device, send);
                break;
        }
    }

}
