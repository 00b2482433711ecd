/*
 * Home-list row for Bluetooth mesh lights, reached only through reflective Method handles on
 * MyApplication, each null-checked before use. refreshState reads the on/off state and the device
 * count through methodIsAllLightOpen and methodGetDeviceNum. An icon tap calls methodToggleLamps,
 * and a row click opens the mesh module's main activity by class name. The row is offered on the
 * device page only when bleMeshSdkFound is set.
 */
package cn.calvito.lskj.activity.home.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.HomeListBean;

import com.huayilighting.smart.R;

import java.lang.reflect.InvocationTargetException;

/**
 * 功能：蓝牙Mesh灯
 */
public class BleMeshItem extends HomeListItem {
    /**
     * Stays false until the state method returns a value, and keeps its last value when a call
     * fails.
     */
    private boolean bleOn = false;

    public BleMeshItem(Context context) {
        super(context);
        refreshViews();
    }

    public BleMeshItem(Context context, String itemName) {
        this(context);
        setItemName(itemName);
    }


    /**
     * The bean must exist before refreshState writes counts into it.
     */
    private void refreshViews() {
        listBean = new HomeListBean();
        listBean.setTitle(getString(R.string.ble_mesh_light));
        refreshState();
        setIconResIds(new int[]{R.drawable.btn_bluetooth_a, R.drawable.btn_bluetooth_b});

    }

    private void refreshState() {
        try {
            if (MyApplication.methodIsAllLightOpen != null) {
                // Static methods are invoked with a null receiver.
                bleOn = (Boolean) MyApplication.methodIsAllLightOpen.invoke(null);
            }
            if (MyApplication.methodGetDeviceNum != null) {
                listBean.setDevicesAllNum((Integer) MyApplication.methodGetDeviceNum.invoke(null));
                // Online count is set equal to the total, since no separate online figure is read.
                listBean.setDevicesOnlineNum(listBean.getDevicesAllNum());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        bindData(listBean);
        // Re-reads the state on every bind so the icon follows changes made elsewhere; a failure
        // is only logged and leaves bleOn unchanged.
        try {
            if (MyApplication.methodIsAllLightOpen != null) {
                bleOn = (Boolean) MyApplication.methodIsAllLightOpen.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.iconImage.setImageResource(bleOn ? iconResIds[0] : iconResIds[1]);
        viewHolder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (MyApplication.methodToggleLamps != null) {
                        // Passes the opposite of the state read at the last bind, for example
                        // false when the lights were reported on.
                        MyApplication.methodToggleLamps.invoke(null, !bleOn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return super.getView(position, convertView, parent);
    }

    @Override
    public boolean isShowInDevicePage() {
        return MyApplication.bleMeshSdkFound;
    }


    @Override
    public void notifyDataChange() {
        refreshState();
    }

    @Override
    public void onItemClick(int position) {
        if (MyApplication.bleMeshSdkFound) {
            try {
                // Loaded by name, so this class has no compile-time reference to the mesh module;
                // a missing class is only logged.
                Class<?> activity = Class.forName("cn.calvito.blemesh.activity.home.MainActivity");
                mContext.startActivity(new Intent(mContext, activity));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
}
