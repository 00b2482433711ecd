/*
 * Builds the rows of the home device list, one row per device category, on top of
 * BaseDeviceTypeItem. initViewHolder finds the row's widgets and keeps them in viewHolder.
 * bindData then stores a HomeListBean and writes its title and counts into those widgets.
 * Subclasses fill listBean in their constructors and in notifyDataChange. They pick one of two
 * icons from iconResIds and decide whether the row is shown. getView here only adds an alternating
 * background before handing off to the base class.
 */
package cn.calvito.lskj.activity.home.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.HomeListBean;
import cn.calvito.lskj.base.adapter.BaseDeviceTypeItem;
import cn.calvito.lskj.utils.DeviceUtils;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeListItem extends BaseDeviceTypeItem {
    HomeListBean listBean;

    ViewHolder viewHolder;

    /**
     * Two-entry icon table that subclasses replace through setIconResIds. Subclasses read index 0
     * in one state and index 1 in the other, so any replacement needs at least two entries.
     */
    int[] iconResIds = {
            R.drawable.btn_light,
            R.drawable.btn_lightrgb_a,
    };

    public HomeListItem(Context context) {
        super(context);
    }

    public HomeListItem(Context context, String itemName) {
        super(context);
        setItemName(itemName);
    }

    /**
     * viewHolder is only assigned in initViewHolder, so this must run after it. Both count texts
     * are made visible again on every refresh, so a subclass that hides one must do so after
     * bindData. Each count is drawn as a localized prefix followed by the number, for example the
     * device prefix then 5.
     */
    private void refreshViews() {
        viewHolder.deviceCountText.setVisibility(View.VISIBLE);
        viewHolder.onlineCountText.setVisibility(View.VISIBLE);
        viewHolder.nameText.setText(listBean.getTitle());
        viewHolder.deviceCountText.setText(getString(R.string.device_txt) + listBean.getDevicesAllNum());
        viewHolder.onlineCountText.setText(getString(R.string.online_txt2) + listBean.getDevicesOnlineNum());
        viewHolder.iconImg.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the stored bean and redraws at once. A null bean fails inside refreshViews when the
     * title is read.
     */
    public void bindData(HomeListBean listBean) {
        this.listBean = listBean;
        refreshViews();
    }

    public void setIconResIds(int[] iconResIds) {
        this.iconResIds = iconResIds;
    }

    /**
     * Copies the shared deviceList first, so the loop walks a snapshot and not the application's
     * list. Any exception in the loop is printed and the method returns whatever was found up to
     * that point. The result is true only if DeviceUtils.isDeviceOn reports at least one device.
     */
    protected boolean hasAnyDevice() {
        boolean hasOpenedDevice = false;
        List<DeviceInfo> lightDevices = new ArrayList<>();
        lightDevices.addAll(MyApplication.getInstance().deviceList);
        try {
            for (DeviceInfo info : lightDevices) {
                if (DeviceUtils.isDeviceOn(info)) {
                    hasOpenedDevice = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasOpenedDevice;
    }

    /**
     * Returns true as soon as one entry has status "02". An empty list gives false.
     */
    protected boolean hasOnlineDevice(List<DeviceInfo> deviceList) {
        boolean hasOnline = false;
        for (DeviceInfo info : deviceList) {
            // 判断设备的状态
            if (info.getStatus().equals("02")) {
                hasOnline = true;
                break;
            }
        }
        return hasOnline;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Even and odd positions alternate between white and device_bg. For example, positions 0,
        // 1 and 2 give white, device_bg and white. The colour is set on the viewHolder from the
        // last initViewHolder before the base class builds the view.
        if (position % 2 == 0) {
            viewHolder.rootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewHolder.rootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.device_bg));
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.item_devcies_listview;
    }

    @Override
    public void initViewHolder(View view) {
        viewHolder = new ViewHolder();
        viewHolder.rootLayout = (LinearLayout) view.findViewById(R.id.item_devices_listview_llayout);
        viewHolder.iconLayout = (LinearLayout) view.findViewById(R.id.itme_devcies_icon_llayout);
        viewHolder.iconImg = (ImageView) view.findViewById(R.id.item_devcies_icon_img);
        // iconImage and iconImg point to the same ImageView, so setting either one changes the
        // same widget.
        viewHolder.iconImage = viewHolder.iconImg;
        viewHolder.nameText = (TextView) view.findViewById(R.id.item_devcies_name_txt);
        viewHolder.deviceCountText = (TextView) view.findViewById(R.id.item_devcies_devcies_number_txt);
        viewHolder.onlineCountText = (TextView) view.findViewById(R.id.item_devcies_devcies_online_number_txt);
        viewHolder.arrowImg = (ImageView) view.findViewById(R.id.item_devcies_go_img);
    }

    /**
     * Left empty here; subclasses with counts override it to recompute listBean.
     */
    @Override
    public void notifyDataChange() {

    }

    static class ViewHolder {
        LinearLayout rootLayout;
        LinearLayout iconLayout;
        ImageView iconImg;
        ImageView iconImage;
        TextView nameText;
        TextView deviceCountText;
        TextView onlineCountText;
        ImageView arrowImg;
    }
}
