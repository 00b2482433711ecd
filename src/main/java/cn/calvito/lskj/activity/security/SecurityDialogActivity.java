/*
 * Shows a security alarm dialog for the device passed in the "securityInfo" extra and plays the
 * alarm sound while it is open. The confirm button goes through finish, which stops the sound and,
 * when a device was supplied, sends it a fixed command string before closing.
 */
package cn.calvito.lskj.activity.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.utils.AlarmPlayer;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;

public class SecurityDialogActivity extends Activity {
    private Button confirmButton;
    private TextView contentText;
    private DeviceInfo device;

    /**
     * Overridden so that any close path, the button or a system call, stops the alarm. getInstance
     * is called before the static stop, just as it is before play in onCreate.
     */
    @Override
    public void finish() {
        AlarmPlayer.getInstance(this);
        AlarmPlayer.stop();
        if (device != null) {
            LanCommander.getInstance().sendData(device, "XXXXXXXXXXXXXXXXXXXX60XXXXXXXXXX");
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_dialog);
        device = (DeviceInfo) getIntent().getSerializableExtra("securityInfo");
        this.contentText = ((TextView) findViewById(R.id.security_dialog_contect_txt));
        this.confirmButton = ((Button) findViewById(R.id.security_dialog_ok_btn));
        // Without a device, the message has no name and no separating space.
        if (device != null) {
            String name = DeviceUtils2.getDeviceName(this, device);
            this.contentText.setText(getString(R.string.security_light_txt) + " " + name + getString(R.string.hint_security_warming));
        } else {
            this.contentText.setText(getString(R.string.security_light_txt) + getString(R.string.hint_security_warming));
        }
        AlarmPlayer.getInstance(this);
        AlarmPlayer.play();
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecurityDialogActivity.this.finish();
            }
        });
    }
}
