/*
 * Screen reached with a gateway IP in the "IP" extra. On creation it looks that IP up in the SDK's
 * shared gateway list, makes the first match the current gateway through
 * MyApplication.switchGateway, and closes itself if no entry matches. Its buttons either close the
 * screen or open AddDeviceActivity and close this one.
 */
package cn.calvito.lskj.activity.add.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.add.device.AddDeviceActivity;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

/**
 * 配网成功画面
 */
public class AddGatewayAndDeviceActivity extends AppCompatActivity implements View.OnClickListener {

    private String ip;
    /**
     * Stays false unless onCreate finds a gateway whose IP equals ip; while false, the activity
     * finishes right after creation.
     */
    private boolean deviceFound;

    private void bindClickListeners() {
        findViewById(R.id.tv_return).setOnClickListener(this);
        findViewById(R.id.btn_to_add_device).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.tv_exit:
                finish();
                break;
            case R.id.btn_to_add_device:
                // Opens the add-device screen and then finishes, so going back from there skips
                // this screen.
                i = new Intent(this, AddDeviceActivity.class);
                startActivity(i);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_add_gateway_next_add_device);
        Intent i = getIntent();
        ip = i.getStringExtra("IP");
        bindClickListeners();
        // Linear scan of the shared list; the break keeps only the first gateway with a matching
        // IP, so any later duplicates are ignored.
        for (int j = 0; j < SdkApplication.instance.gatewayList.size(); j++) {
            if (SdkApplication.instance.gatewayList.get(j).getIp().equals(ip)) {
                deviceFound = true;
                MyApplication.switchGateway(this, SdkApplication.instance.gatewayList.get(j));
                break;
            }
        }
        if (!deviceFound) finish();
    }
}
