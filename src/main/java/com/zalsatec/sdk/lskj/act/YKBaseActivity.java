package com.zalsatec.sdk.lskj.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvirio.sdk.utils.ProgressDialogUtils;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.service.YkUtils;

/**
 * Shared base for remote-control screens. It creates the progress helper in onCreate, shows toasts
 * from any thread, and routes a saved remote entry to the matching control screen by its type.
 * Each opener passes the entry's id and the device under the "GizWifiDevice" key. The WiFi and TV
 * screens receive the device object, while the study and air screens receive only its MAC string,
 * so each target must read the extra in its own form.
 */
public class YKBaseActivity extends Activity {

    /**
     * Created in onCreate, so subclasses must call super.onCreate before sending it messages.
     */
    protected ProgressDialogUtils progressDialog;
    private String separator = "--------------";


    /**
     * 打开控制界面。
     */
    protected void openWifiControl(GizWifiDevice device, MyRemoteControlEntry myRemoteControlEntry) {
        Intent intent = new Intent();
        intent.setClass(this, YKWifiDeviceControlActivity.class);
        intent.putExtra("GizWifiDevice", device);
        intent.putExtra("MyRemoteControlEntry", myRemoteControlEntry.getId());
        startActivity(intent);
    }

    protected void openStudyControl(GizWifiDevice device, MyRemoteControlEntry myRemoteControlEntry) {
        Intent intent = new Intent();
        intent.setClass(this, YKControlStudyActivity.class);
        intent.putExtra("GizWifiDevice",
                device.getMacAddress());
        intent.putExtra("MyRemoteControlEntry", myRemoteControlEntry.getId());
        startActivity(intent);
    }

    protected void showToast(String s) {
        ToastUtils.show(s);
    }


    protected void openAirControl(GizWifiDevice device, MyRemoteControlEntry myRemoteControlEntry) {
        Intent intent = new Intent();
        intent.setClass(this, YKControlAirActivity.class);
        intent.putExtra("GizWifiDevice", device.getMacAddress());
        intent.putExtra("MyRemoteControlEntry", myRemoteControlEntry.getId());
        startActivity(intent);
    }

    protected void showToastOnUi(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(s);
            }
        });
    }

    protected void openTvControl(GizWifiDevice device, MyRemoteControlEntry myRemoteControlEntry) {
        Intent intent = new Intent();
        intent.setClass(this, YKControlTvActivity.class);
        intent.putExtra("GizWifiDevice", device);
        intent.putExtra("MyRemoteControlEntry", myRemoteControlEntry.getId());
        startActivity(intent);
    }

    /**
     * 根据遥控器类型打开对应的控制界面。
     */
    protected void openRemote(GizWifiDevice device, MyRemoteControlEntry myRemoteControlEntry) {
        // The type is compared with YkUtils.lastIndex first, so learned remotes open the study
        // screen whatever other tid ranges they might fall in.
        if (myRemoteControlEntry.getType() != null && myRemoteControlEntry.getType() == YkUtils.lastIndex) {
            openStudyControl(device, myRemoteControlEntry);
            return;
        }

        // Type 7 opens the air-conditioner screen. Types 1, 2, 3, 5 and 10 open the TV-style
        // screen, and any other type opens the WiFi control screen.
        int tid = myRemoteControlEntry.getType();
        if (tid == 7) {
            openAirControl(device, myRemoteControlEntry);
        } else if (tid == 1 || tid == 2 || tid == 10 || tid == 5 || tid == 3) {
            openTvControl(device, myRemoteControlEntry);
        } else {
            openWifiControl(device, myRemoteControlEntry);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialogUtils(this);
    }

}
