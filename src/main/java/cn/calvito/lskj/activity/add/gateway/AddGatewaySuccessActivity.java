/*
 * Success screen after setup, driven by the "IP" extra. With an IP, the user can rename the
 * gateway, which sends the name to that address through DeviceController2 and continues to
 * AddGatewayAndDeviceActivity; the right link continues there as well. Without an IP, the rename
 * controls are hidden and the right link just closes the screen.
 */
package cn.calvito.lskj.activity.add.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.entity.GatewayInfo;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

/**
 * 配网成功画面
 */
public class AddGatewaySuccessActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText nameEdit;
    private Button renameButton;
    /**
     * Null or empty means the gateway address is unknown; onCreate and onClick both branch on
     * this.
     */
    private String ip;
    private TextView rightView;

    private void initViews() {
        findViewById(R.id.tv_add_gateway_success_tip).setVisibility(View.GONE);
        nameEdit = (EditText) findViewById(R.id.edit_add_gateway_rename_text);
        findViewById(R.id.tv_return).setOnClickListener(this);
        renameButton = (Button) findViewById(R.id.btn_add_gateway_rename_ok);
        renameButton.setOnClickListener(this);
        rightView = (TextView) findViewById(R.id.tv_add_gateway_success_right);
        rightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.btn_add_gateway_rename_ok:
                rename();
                break;
            case R.id.tv_add_gateway_success_right:
                // Only a non-empty IP continues to the add-device step; otherwise the screen
                // simply closes.
                if(ip != null && ip.length() != 0){
                    i = new Intent(this, AddGatewayAndDeviceActivity.class);
                    i.putExtra("IP", ip);

                    startActivity(i);
                    finish();
                }else{
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_add_gateway_success);
        initViews();
        Intent intent = getIntent();
        ip = intent.getStringExtra("IP");
        // GatewayProgressActivity starts this screen without an IP, and AddGatewayProgressActivity
        // passes "" when the result carried no address.
        if(ip == null || ip.length() == 0){
            nameEdit.setVisibility(View.GONE);
            renameButton.setVisibility(View.GONE);
            rightView.setText(getString(R.string.AddGatewaySuccessActivity_return_home));
        }
    }
    private void rename() {
        // Trimmed, so a name made only of whitespace counts as empty.
        String name = nameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(name)){
            // The limit counts bytes in the default charset, not characters. With UTF-8, five
            // three-byte Chinese characters make 15 bytes and pass, while six make 18 and are
            // rejected.
            if(name.getBytes().length>15)
                Toast.makeText(this, getString(R.string.AddGatewaySuccessActivity_name_num_more_than_5), Toast.LENGTH_LONG).show();
            else {
                // A new GatewayInfo carrying mode 1 and this IP is built only to address the
                // rename command.
                GatewayInfo info = new GatewayInfo();
                info.setMode(1);
                info.setIp(this.ip);
                DeviceController2.getInstance().sendCode(info, name);
                Intent i = new Intent(this, AddGatewayAndDeviceActivity.class);
                i.putExtra("IP", this.ip);
                startActivity(i);
                finish();
            }
        }else
            Toast.makeText(this, getString(R.string.AddGatewaySuccessActivity_name_is_null), Toast.LENGTH_LONG).show();
    }

}
