/*
 * Home-list row for the curtains in MyApplication.groupDeviceList. It shows total and online
 * counts and picks the icon by whether any curtain is online. An icon tap sends one query for the
 * whole group through LanCommander. The row appears only when curtains are enabled and either a
 * saved preference is set or at least one curtain exists, and it is removed from the page
 * otherwise. A row click opens the curtain list when a gateway is connected.
 */
package cn.calvito.lskj.activity.home.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.device_control.curtain.CurtainListActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.base.HomeListBean;
import cn.calvito.lskj.utils.DeviceTypeUtils;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;


public class CurtainItem extends HomeListItem {
    /**
     * Cast during field initialization, after super(context); a context that is not a HomeActivity
     * throws here.
     */
    private HomeActivity homeActivity = (HomeActivity) mContext;

    public CurtainItem(Context context) {
        super(context);
        listBean = new HomeListBean();
        listBean.setDevicesAllNum(MyApplication.instance.groupDeviceList.size());
        listBean.setDevicesOnlineNum(DeviceUtils.countOnline(MyApplication.instance.groupDeviceList));
        listBean.setTitle(homeActivity.getString(R.string.curtain_txt));
        setIconResIds(new int[]{R.drawable.ic_curtain_a, R.drawable.ic_curtain_b});
    }

    public CurtainItem(Context context, String itemName) {
        this(context);
        setItemName(itemName);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        bindData(listBean);
        // Final, so the tap handler uses the online state from this bind: true gives ic_curtain_a
        // and a sensor query, false gives ic_curtain_b and a status query.
        final boolean hasAny = hasOnlineDevice(MyApplication.instance.groupDeviceList);
        if (hasAny) {
            viewHolder.iconImage.setImageResource(R.drawable.ic_curtain_a);
        } else {
            viewHolder.iconImage.setImageResource(R.drawable.ic_curtain_b);
        }
        viewHolder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty group sends nothing and plays no sound.
                    if (MyApplication.getInstance().groupDeviceList.size() != 0) {
                        MyApplication.soundPlayer.play();
                        // Starts from a clone of the first curtain, then overwrites its serial,
                        // type and name with values built from the whole group.
                        DeviceInfo deviceInfo = (DeviceInfo) MyApplication.getInstance().groupDeviceList.get(0).clone();
                        deviceInfo.setSn(DeviceUtils2.getGroupSn(MyApplication.getInstance().groupDeviceList));
                        deviceInfo.setType(DeviceTypeUtils.getCommonDeviceType(MyApplication.instance.groupDeviceList));
                        deviceInfo.setName(mContext.getString(R.string.adatper_all_light));
                        //如果有不同类型的设备，需要保存为字符串，使用,分割
                        deviceInfo.setTypesStr(DeviceUtils.listToString(MyApplication.getInstance().groupDeviceList));
                        if (hasAny) {
                            LanCommander.getInstance().querySensor(deviceInfo);
                        } else {
                            LanCommander.getInstance().queryStatus(deviceInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return super.getView(position, convertView, parent);
    }

    @Override
    public boolean isShouldRemoveFromPage() {
        return !isShowInDevicePage();
    }

    @Override
    public boolean isShowInDevicePage() {
        // The preference value is cast to Boolean and unboxed. For example, with curtains enabled
        // and the preference false, 2 curtains show the row and 0 curtains hide it.
        return MyApplication.curtainEnabled && (((Boolean) PreferenceHelper.getInstance().getValue("device_curtain", "Boolean") || MyApplication.instance.groupDeviceList.size() > 0));
    }

    @Override
    public void notifyDataChange() {
        listBean.setDevicesAllNum(MyApplication.instance.groupDeviceList.size());
        listBean.setDevicesOnlineNum(DeviceUtils.countOnline(MyApplication.instance.groupDeviceList));
    }

    @Override
    public void onItemClick(int position) {
        // The gateway check uses SdkApplication.instance, while the counts come from
        // MyApplication.instance.
        if (SdkApplication.instance.currentGateway == null) {
            ToastUtils.show(R.string.hint_no_connect_waygate);
        } else {
            Intent intent = new Intent(homeActivity, CurtainListActivity.class);
            homeActivity.startActivity(intent);
        }
    }
}
