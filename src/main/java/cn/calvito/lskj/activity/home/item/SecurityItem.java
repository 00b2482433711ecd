/*
 * Shows the security row, built from a private list of security devices. That list holds the
 * online entries without status "03", followed by all offline entries. The constructor and
 * notifyDataChange rebuild the list in the same way, and the total and online counts are taken
 * from it. getView picks the icon from the same list and hides the online count. Tapping the row
 * opens SecurityActivity only when MyApplication has a current gateway.
 */
package cn.calvito.lskj.activity.home.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.security.SecurityActivity;
import cn.calvito.lskj.base.HomeListBean;
import cn.calvito.lskj.constants.AnalyticsEvents;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SecurityItem extends HomeListItem {
    /**
     * Filtered list shared by the counts, the icon choice in getView and notifyDataChange. It is
     * always rebuilt in place by notifyDataChange and never read directly from the application
     * lists.
     */
    private List<DeviceInfo> devices;
    public SecurityItem(Context context) {
        super(context);
        listBean = new HomeListBean();
        // Like notifyDataChange, the constructor skips online entries with status "03".
        devices = new ArrayList<>();
        for (DeviceInfo info : MyApplication.instance.onlineDeviceList) {
            if (!"03".equals(info.getStatus())) {
                devices.add(info);
            }
        }
        // Offline entries are added with no status filter. For example, two online entries with
        // statuses "02" and "03" plus one offline entry give a list of two.
        devices.addAll(MyApplication.instance.offlineDeviceList);
        listBean.setDevicesAllNum(devices.size());
        listBean.setDevicesOnlineNum(DeviceUtils.countOnline(devices));
        listBean.setTitle(getString(R.string.safe_txt));
        setIconResIds(new int[]{
                R.drawable.btn_safe_a,
                R.drawable.btn_safe_b
        });
    }

    public SecurityItem(Context context, String mItemName) {
        this(context);
        setItemName(mItemName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        bindData(listBean);
        viewHolder.iconImg.setOnClickListener(null);
        // The icon depends on whether any filtered entry has status "02". Entries with status "03"
        // were already removed, so they cannot count.
        viewHolder.iconImg.setImageResource(hasOnlineDevice(devices) ? iconResIds[0] : iconResIds[1]);
        // Hidden after bindData because refreshViews always makes the online count visible again.
        viewHolder.onlineCountText.setVisibility(View.GONE);
        return super.getView(position, convertView, parent);
    }

    @Override
    public boolean isShouldRemoveFromPage() {
        return !isShowInDevicePage();
    }

    @Override
    public boolean isShowInDevicePage() {
        // The row shows when securityEnabled is set and the device_safe preference is true or
        // either the online or the offline list is non-empty.
        return MyApplication.securityEnabled && ((boolean) PreferenceHelper.getInstance().getValue("device_safe", "Boolean")
                || MyApplication.instance.onlineDeviceList.size() > 0 || MyApplication.instance.offlineDeviceList.size() > 0);
    }

    @Override
    public void notifyDataChange() {
        // 安防设备处理
        if (devices != null) {
            devices.clear();
        } else {
            devices = new ArrayList<>();
        }
        for (int i = 0; i < MyApplication.instance.onlineDeviceList.size(); i++) {
            if (!"03".equals(MyApplication.instance.onlineDeviceList.get(i).getStatus())) {
                devices.add(MyApplication.instance.onlineDeviceList.get(i));
            }
        }
        devices.addAll(MyApplication.instance.offlineDeviceList);
        listBean.setDevicesAllNum(devices.size());
        listBean.setDevicesOnlineNum(DeviceUtils.countOnline(devices));
    }

    @Override
    public void onItemClick(int position) {
        // This row checks MyApplication.instance.currentGateway, unlike the switch rows, which
        // check SdkApplication.instance.
        if (MyApplication.instance.currentGateway != null) {
            FlowerCollector.onEvent(mContext, AnalyticsEvents.securityEnt);
            Intent intent = new Intent(mContext, SecurityActivity.class);
            mContext.startActivity(intent);
        } else {
            ToastUtils.show(R.string.hint_no_connect_waygate);
        }
    }
}
