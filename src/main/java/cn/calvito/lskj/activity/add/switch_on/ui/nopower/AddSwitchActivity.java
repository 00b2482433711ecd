/*
 * Waits for the gateway to report a newly added remote switch and sends it on to a setup screen.
 * onCreate sends a safe reset to the current gateway and subscribes to the EventBus. onResume
 * registers deviceListener with MainServiceHelper and onStop removes it, so results arrive only
 * while the screen is visible. A type 14 result is sorted by its hex switch code, and then the
 * screen finishes, which sends a reset to the gateway. A gateway-disconnect event on the EventBus
 * also closes the screen.
 */
package cn.calvito.lskj.activity.add.switch_on.ui.nopower;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.add.switch_on.linkage.SwitchLinkUtil;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 遥控器添加
 */
public class AddSwitchActivity extends AppCompatActivity
        implements View.OnClickListener, Observer {

    /**
     * Activity关闭时删除网关监听
     */
    @Override
    public void finish() {
        // Every exit path goes through here: the return button, the disconnect event and a handled
        // device result. So each one unsubscribes from the EventBus and sends the current gateway
        // a reset before the screen closes.
        EventBus.getInstance().deleteObserver(this);
        LanCommander.getInstance().sendReset(SdkApplication.instance.currentGateway);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(AddSwitchActivity.this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_add_switch);
        LanCommander.getInstance().sendSafeReset(SdkApplication.instance.currentGateway);
        findViewById(R.id.tv_return).setOnClickListener(this);
        //添加被观察着
        EventBus.getInstance().addObserver(this);
    }

    public BaseCallback deviceListener = new BaseCallback() {

        @Override
        public void handleResult(Object data, int type) {
            // Only type 14 results are handled, and for them data holds a DeviceInfo. Every other
            // type is ignored and leaves the screen open.
            if (type == 14) {
                DeviceInfo d = (DeviceInfo) data;
                String switchNum = d.getSwitchDeviceInfo().getSwitchNum();
                Intent intent;
                // The switch code is parsed as hex and masked with 0x70 to keep bits 4 to 6. For
                // example, "82" gives 0x82 & 0x70 = 0 and falls through to the switch below, while
                // "91" gives 0x10 and opens the linkage key screen.
                byte bit3 = (byte) (Integer.valueOf(switchNum, 16).intValue() & 0x70);
                if (bit3 != 0) {//判断bit6，bit5，bit4标志位
                    SwitchLinkUtil.openKeyActivity(d, AddSwitchActivity.this);
                } else {
                    // Codes 82, 02, 01 and 03 each open their own editor as a new switch (no
                    // "deviceInfo"). Code 81 only shows a toast, and any other code opens nothing.
                    switch (switchNum) {
                        case "82":
                            intent =
                                    new Intent(AddSwitchActivity.this, SwitchThreeTypeActivity.class);
                            startActivity(intent);
                            break;
                        case "02":
                            intent = new Intent(AddSwitchActivity.this, SwitchwTwoTypeActivity.class);
                            startActivity(intent);
                            break;
                        case "01":
                            intent = new Intent(AddSwitchActivity.this, SwitchwOneTypeActivity.class);
                            startActivity(intent);
                            break;
                        case "03":
                            intent = new Intent(AddSwitchActivity.this, SwitchwTwo_AC_TypeActivity.class);
                            startActivity(intent);
                            break;
                        case "81":
                            Toast.makeText(AddSwitchActivity.this, getString(R.string.hint_coming_soon),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }

                // Runs after every type 14 result, including code 81 and unknown codes, so the
                // screen closes whether or not another screen was started.
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        MainServiceHelper.getInstance(this).registerListener(deviceListener);
        super.onResume();
    }

    @Override
    protected void onStop() {
        MainServiceHelper.getInstance(this).unregisterListener(deviceListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Repeats the unsubscribe for the case where the activity is destroyed without finish()
        // being called. No gateway reset is sent on that path.
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only KeyValueBox events with the key gatewayinfo_disconnect act. Other keys and other
        // event objects are ignored.
        if (arg instanceof KeyValueBox) {
            KeyValueBox box = (KeyValueBox) arg;
            if (box.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }
}
