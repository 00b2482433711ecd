/*
 * Shows the sensor row, with the total from sensorDeviceList and the online count from
 * countOnlineSensors. Both are set in the constructor and in notifyDataChange. The icon depends
 * only on whether the total is non-zero. Tapping the row always opens SensorListActivity, with no
 * gateway check. The context must be a HomeActivity, because it is cast in the constructor.
 */
package cn.calvito.lskj.activity.home.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.activity.sensor.SensorListActivity;
import cn.calvito.lskj.base.HomeListBean;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;

public class SensorItem extends HomeListItem {
    private HomeActivity homeActivity;
    private PreferenceHelper preferences = PreferenceHelper.getInstance();

    public SensorItem(Context context) {
        super(context);
        homeActivity = (HomeActivity) mContext;
        listBean = new HomeListBean();
        listBean.setTitle(getString(R.string.sensor_txt));
        listBean.setDevicesAllNum(MyApplication.instance.sensorDeviceList.size());
        listBean.setDevicesOnlineNum(countOnlineSensors());
        setIconResIds(new int[]{
                R.drawable.ic_temp_humsd,
                R.drawable.ic_temp_humsd_b
        });
    }

    public SensorItem(Context context, String mItemName) {
        this(context);
        setItemName(mItemName);
    }

    /**
     * Counts the sensors whose getOnLine() equals exactly 1. For example, flags 1, 0 and 1 give 2.
     * An empty list gives 0.
     */
    public int countOnlineSensors() {
        int count = 0;
        for (int i = 0; i < MyApplication.instance.sensorDeviceList.size(); i++) {
            if (MyApplication.getInstance().sensorDeviceList.get(i).getOnLine() == 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        bindData(listBean);
        hasAnyDevice();
        viewHolder.iconImg.setOnClickListener(null);
        // Uses the total stored in listBean, so the icon reflects the last recount, not the live
        // list.
        viewHolder.iconImg.setImageResource(listBean.getDevicesAllNum() != 0 ? iconResIds[0] : iconResIds[1]);
        return super.getView(position, convertView, parent);
    }

    @Override
    public boolean isShouldRemoveFromPage() {
        return !isShowInDevicePage();
    }

    @Override
    public boolean isShowInDevicePage() {
        // Needs sensorEnabled, plus the device_sensor preference or at least one sensor in
        // sensorDeviceList.
        return MyApplication.sensorEnabled && ((boolean)PreferenceHelper.getInstance().getValue("device_sensor", "Boolean") || MyApplication.instance.sensorDeviceList.size() > 0);
    }

    @Override
    public void notifyDataChange() {
        listBean.setDevicesAllNum(MyApplication.instance.sensorDeviceList.size());
        listBean.setDevicesOnlineNum(countOnlineSensors());
    }

    @Override
    public void onItemClick(int position) {
        homeActivity.startActivity(new Intent(homeActivity, SensorListActivity.class));
        // The custom transition is applied right after startActivity, so it affects this screen
        // change.
        homeActivity.overridePendingTransition(R.anim.activity_out, R.anim.activity_in);
    }
}
