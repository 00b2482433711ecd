/*
 * Home-list row for Bluetooth music lights. It shows MyApplication.deviceTotal as both the total
 * and the online count, and picks the icon by whether that total is zero. A row click hands over
 * to a separate music activity loaded by class name. It sets music mode, starts that activity,
 * clears the gateway and device lists, releases the home activity's connection and finishes it.
 */
package cn.calvito.lskj.activity.home.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.base.HomeListBean;
import cn.calvito.lskj.constants.AnalyticsEvents;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.ui.PreferenceHelper;

/**
 * 功能：蓝牙设备
 */
public class MusicLightItem extends HomeListItem {
    private final HomeActivity homeActivity;
    /**
     * Resolved at click time with Class.forName, so when the class is absent only a
     * ClassNotFoundException is logged.
     */
    private String musicActivityClass = "com.btw.jbsmartpro.MainActivity";


    public MusicLightItem(Context context) {
        super(context);
        listBean = new HomeListBean();
        listBean.setTitle(getString(R.string.music_light_txt));
        listBean.setDevicesAllNum(MyApplication.deviceTotal);
        listBean.setDevicesOnlineNum(MyApplication.deviceTotal);
        setIconResIds(new int[]{R.drawable.btn_bluetooth_a, R.drawable.btn_bluetooth_b});
        homeActivity = (HomeActivity) mContext;
    }

    public MusicLightItem(Context context, String itemName) {
        this(context);
        setItemName(itemName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        bindData(listBean);
        // The row has no icon tap action, so any listener from an earlier bind is removed.
        viewHolder.iconImage.setOnClickListener(null);
        if (MyApplication.deviceTotal == 0) {
            viewHolder.iconImage.setImageResource(iconResIds[1]);
        } else {
            viewHolder.iconImage.setImageResource(iconResIds[0]);
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public boolean isShouldRemoveFromPage() {
        return !isShowInDevicePage();
    }

    @Override
    public boolean isShowInDevicePage() {
        // Shown only when the Bluetooth SDK is present and either the saved preference is true or
        // deviceTotal is above 0. For example, deviceTotal 0 with the preference false hides the
        // row and removes it from the page.
        return MyApplication.btSdkFound && (((Boolean) PreferenceHelper.getInstance().getValue("device_music", "Boolean") || MyApplication.deviceTotal > 0));
    }


    @Override
    public void notifyDataChange() {
        listBean.setDevicesAllNum(MyApplication.deviceTotal);
        listBean.setDevicesOnlineNum(MyApplication.deviceTotal);

    }

    @Override
    public void onItemClick(int position) {
        try {
            Class<?> activity = Class.forName(musicActivityClass);
            FlowerCollector.onEvent(mContext, AnalyticsEvents.bluetoothEnt);
            // Music mode is flagged first. After the new activity starts, the home state is torn
            // down in order: gateway cleared, device lists emptied, connection released, home
            // activity finished.
            MyApplication.inMusicMode = true;
            Intent intent = new Intent(homeActivity, activity);
            intent.setFlags(0x10000);
            homeActivity.startActivity(intent);
            MyApplication.instance.currentGateway = null;
            MyApplication.clearDeviceLists2();
            homeActivity.releaseConnection();
            homeActivity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
