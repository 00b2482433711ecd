/*
 * Shows the no-power switch row, with total and online counts from backupDeviceList. The icon
 * shows whether that list has entries. The row opens SwitchListActivity when a gateway is
 * connected and shows a toast otherwise. Whether the row appears depends on the feature flag, plus
 * a saved preference or a non-empty list.
 */
package cn.calvito.lskj.activity.home.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.add.switch_on.ui.nopower.SwitchListActivity;
import cn.calvito.lskj.base.HomeListBean;
import cn.calvito.lskj.constants.AnalyticsEvents;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.List;

public class NoPowerSwitchItem extends HomeListItem {
    public NoPowerSwitchItem(Context context) {
        super(context);
        listBean = new HomeListBean();
        listBean.setDevicesAllNum(MyApplication.instance.backupDeviceList.size());
        // The online count comes from DeviceUtils.countOnline over the same list, so it is at most
        // the total.
        listBean.setDevicesOnlineNum(DeviceUtils.countOnline((List) MyApplication.instance.backupDeviceList));
        listBean.setTitle(getString(R.string.no_power_switch_txt));
        setIconResIds(new int[]{
                R.drawable.btn_passive_a,
                R.drawable.btn_passive_b
        });
    }

    public NoPowerSwitchItem(Context context, String mItemName) {
        this(context);
        setItemName(mItemName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        bindData(listBean);
        // Removes any click listener set earlier on this ImageView, so only the row itself reacts
        // to taps.
        viewHolder.iconImg.setOnClickListener(null);
        // The icon reflects only whether the list is non-empty, not the online count: icon 0 for
        // one or more devices, icon 1 for none.
        if (MyApplication.instance.backupDeviceList.size() > 0) {
            viewHolder.iconImg.setImageResource(iconResIds[0]);
        } else {
            viewHolder.iconImg.setImageResource(iconResIds[1]);
        }

        return super.getView(position, convertView, parent);
    }

    @Override
    public boolean isShouldRemoveFromPage() {
        return !isShowInDevicePage();
    }

    @Override
    public boolean isShowInDevicePage() {
        // The row shows only when noPowerSwitchEnabled is set and either the
        // device_no_power_switch preference is true or backupDeviceList has entries.
        return MyApplication.noPowerSwitchEnabled && ((boolean)PreferenceHelper.getInstance().getValue("device_no_power_switch", "Boolean") || MyApplication.instance.backupDeviceList.size() > 0);
    }

    @Override
    public void notifyDataChange() {
        // Both counts are recomputed from the current backupDeviceList. getView's bindData then
        // draws them.
        listBean.setDevicesAllNum(MyApplication.instance.backupDeviceList.size());
        listBean.setDevicesOnlineNum(DeviceUtils.countOnline((List) MyApplication.instance.backupDeviceList));
    }

    @Override
    public void onItemClick(int position) {
        if (SdkApplication.instance.currentGateway == null) {
            ToastUtils.show(R.string.hint_no_connect_waygate);
        } else {
            FlowerCollector.onEvent(mContext, AnalyticsEvents.passiveSwitchEnt);
            Intent intent = new Intent(mContext, SwitchListActivity.class);
            mContext.startActivity(intent);
        }
    }
}
