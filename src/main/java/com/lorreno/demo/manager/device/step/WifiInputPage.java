/*
 * Form page for the first setup step: inflates fields for the device serial, Wi-Fi password, SSID
 * and device code, plus a scan button that asks the host LC_DeviceAddActivity to open a QR
 * scanner. The fields and nextButton are public so SetupStepsPage can read the inputs and attach
 * the next-step listener.
 */
package com.lorreno.demo.manager.device.step;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.huayilighting.smart.R;
import com.lorreno.demo.manager.LC_DeviceAddActivity;
import com.lorreno.demo.page.BasePage;
import com.calvito.lskj_base.view.LeEditText;

public class WifiInputPage extends BasePage {
    public LeEditText deviceSnEdit;
    public LeEditText wifiPwdEdit;
    public LeEditText ssidEdit;
    public LeEditText deviceCodeEdit;
    public Button nextButton;

    public WifiInputPage(Activity activity) {
        super(activity);
    }

    @Override
    public View createView2() {
        contentView = View.inflate(activity, R.layout.page_step_one_one, null);
        deviceSnEdit = (LeEditText) contentView.findViewById(R.id.le_et_device_sn);
        wifiPwdEdit = (LeEditText) contentView.findViewById(R.id.le_et_wifi_pwd);
        ssidEdit = (LeEditText) contentView.findViewById(R.id.le_et_ssid);
        deviceCodeEdit = (LeEditText) contentView.findViewById(R.id.le_et_device_code);
        View scanButton = contentView.findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LC_DeviceAddActivity) activity).openQrScanner();
            }
        });
        // Assigned only here, so SetupStepsPage can attach its listener only after createView2 has
        // run.
        nextButton = (Button) contentView.findViewById(R.id.btn_next);
        return contentView;
    }

}
