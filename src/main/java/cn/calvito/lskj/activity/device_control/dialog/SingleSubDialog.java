/*
 * Shows the simplest light dialog, which binds no views of its own and refreshes the name, on/off
 * state, sliders and sub check boxes from the device. The five-argument constructor also sets
 * sub-view and CCT visibility; the three-argument one leaves both at the base class values.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.content.Context;
import android.view.View;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.command.DeviceUtils;

import com.huayilighting.smart.R;

public class SingleSubDialog extends LightControlDialog {

    /**
     * subViewVisible and cctVisible keep the base class values.
     */
    public SingleSubDialog(Context context, LanCommander client, DeviceInfo deviceInfo) {
        super(context);

        this.client = client;
        this.device = deviceInfo;
    }

    public SingleSubDialog(Context context, LanCommander client, DeviceInfo deviceInfo, boolean subViewVisible, boolean cctVisible) {
        super(context);
        this.client = client;
        this.device = deviceInfo;
        this.subViewVisible = subViewVisible;
        this.cctVisible = cctVisible;
    }


    /**
     * Binds nothing itself and only triggers the first refresh.
     */
    @Override
    protected void bindViews(View root) {
        //更新一次页面
        setDevice(device);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_wy_single_sub;
    }

    @Override
    protected void onDeviceChanged() {
        // An empty device name throws StringIndexOutOfBoundsException at charAt(0).
        updateDeviceName(Character.isDigit((device.getName().charAt(0))));
        updateOnOffState();
        if (!tracking)
            updateSliders();
        // The sub hex value is converted to its binary string before updateSubChecks sets the
        // boxes from it.
        updateSubChecks(DeviceUtils.toBinary8(this.device.getSub()));
    }


}
