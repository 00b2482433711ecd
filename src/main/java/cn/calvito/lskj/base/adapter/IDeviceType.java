package cn.calvito.lskj.base.adapter;

import android.view.View;

/**
 * One device-type card of the home list: its layout, binding its views, and refreshing its
 * counts when the device lists change.
 */
public interface IDeviceType {
    int getViewLayoutId();

    void initViewHolder(View rootView);

    void notifyDataChange();
}
