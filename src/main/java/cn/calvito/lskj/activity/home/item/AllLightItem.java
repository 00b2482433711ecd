/*
 * Home-list row for the lights on the current gateway. It counts devices from MyApplication into a
 * HomeListBean, shows one of two icons, and on an icon tap sends a query through LanCommander. A
 * row click opens the device list, or shows a dialog leading to the add-device screen when
 * deviceList is empty. Without a gateway, a row click shows a toast instead. The context must be a
 * HomeActivity, because a field casts it when the item is built.
 */
package cn.calvito.lskj.activity.home.item;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.add.device.AddDeviceActivity;
import cn.calvito.lskj.activity.device_control.ui.DeviceListActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.base.HomeListBean;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

/**
 * 功能：全部灯光Item
 */
public class AllLightItem extends HomeListItem {
    /**
     * Field initializers run after super(context) returns, so this cast sees mContext as the base
     * constructor left it; a context that is not a HomeActivity throws ClassCastException here.
     */
    private HomeActivity homeActivity = (HomeActivity) mContext;
    private PreferenceHelper settings = PreferenceHelper.getInstance();
    private final Dialog addDeviceDialog;

    public AllLightItem(Context context) {
        super(context);
        listBean = new HomeListBean();
        listBean.setTitle(getString(R.string.light_txt));
        // countOnlineDevices refreshes MyApplication.onlineDeviceCount, so it must run before that
        // count is read on the next line.
        listBean.setDevicesAllNum(MyApplication.instance.deviceList.size());
        MyApplication.countOnlineDevices();
        listBean.setDevicesOnlineNum(MyApplication.onlineDeviceCount);
        setIconResIds(new int[]{R.drawable.btn_light, R.drawable.btn_lightrgb_a});
        // Built once per item and reused on every click; its OK button starts AddDeviceActivity
        // and then dismisses the dialog.
        addDeviceDialog = DialogUtils.createTwoButtonDialog(homeActivity, homeActivity.getString(R.string.dialog_add_light_title), homeActivity.getString(R.string.dialog_add_light_content), homeActivity.getString(R.string.dialog_canlce_txt), homeActivity.getString(R.string.dialog_ok));
        addDeviceDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.startActivity(new Intent(homeActivity, AddDeviceActivity.class));
                addDeviceDialog.dismiss();
            }
        });
    }

    public AllLightItem(Context context, String itemName) {
        this(context);
        setItemName(itemName);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        bindData(listBean);
        // Final, so the listener keeps the value from this bind. It picks both the icon (the first
        // resource when true) and which query a tap sends.
        final boolean hasAny = hasAnyDevice();
        // Clears the listener from an earlier bind before the new one is attached.
        viewHolder.iconImage.setOnClickListener(null);
        viewHolder.iconImage.setImageResource(hasAny ? iconResIds[0] : iconResIds[1]);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.instance.currentGateway != null) {
                    MyApplication.soundPlayer.play();
                    // Sends nothing when both deviceList and offlineDeviceList are empty, even
                    // though the click sound has already played.
                    if (MyApplication.instance.deviceList.size() != 0 || MyApplication.instance.offlineDeviceList.size() != 0) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        // Serial and type both get the fixed "FF" value instead of coming from a
                        // listed device.
                        deviceInfo.setSn("FF");
                        deviceInfo.setType("FF");
                        if (hasAny) {
                            LanCommander.getInstance().querySensor(deviceInfo);
                        } else {
                            LanCommander.getInstance().queryStatus(deviceInfo);
                        }
                    }
                }
            }
        };
        viewHolder.iconImage.setOnClickListener(onClickListener);
        viewHolder.iconLayout.setOnClickListener(onClickListener);
        return super.getView(position, convertView, parent);
    }

    @Override
    public void notifyDataChange() {
        // Same recount as the constructor, so the next getView binds the current list sizes.
        listBean.setDevicesAllNum(MyApplication.instance.deviceList.size());
        MyApplication.countOnlineDevices();
        listBean.setDevicesOnlineNum(MyApplication.onlineDeviceCount);
    }

    @Override
    public void onItemClick(int position) {
        FlowerCollector.onEvent(homeActivity, AnalyticsEvents.ledEnt);
        if (MyApplication.instance.currentGateway != null) {
            // Only deviceList is checked here, while the icon tap also counts offlineDeviceList.
            if (MyApplication.instance.deviceList.size() == 0) {
                addDeviceDialog.show();
            } else {
                Intent intent = new Intent(homeActivity, DeviceListActivity.class);
                homeActivity.startActivity(intent);
                homeActivity.overridePendingTransition(R.anim.activity_out, R.anim.activity_in);
            }
        } else {
            ToastUtils.show(getString(R.string.hint_no_connect_waygate));
        }

    }

}
