/*
 * Feeds a device list from UserSession.channels, showing each channel's name in a recycled row.
 */
package com.lorreno.demo.old;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huayilighting.smart.R;
import com.lorreno.demo.UserSession;
import com.lorreno.demo.business.entity.ChannelInfo;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Starts as the same list object as UserSession.channels, so changes to that list appear here
     * once notifyDataSetChanged runs.
     */
    List<ChannelInfo> list;

    private Context context;

    private static class ViewHolder {
        ImageView img_device;
        ImageView img_device_tip;
        TextView tv_deviceName;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when entries move.
        return position;
    }

    public DeviceListAdapter(Context context) {
        this.context = context;
        list = UserSession.channels;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public List<ChannelInfo> getData() {
        return list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DeviceListAdapter.ViewHolder holder;
        // Inflates and caches child views on first use; recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {
            holder = new DeviceListAdapter.ViewHolder();
            convertView = View.inflate(context, R.layout.item_device_list_lc, null);
            holder.img_device = (ImageView) convertView.findViewById(R.id.iv_device_img);
            holder.img_device_tip = (ImageView) convertView.findViewById(R.id.iv_device_tip);
            holder.tv_deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            convertView.setTag(holder);
        } else {
            holder = (DeviceListAdapter.ViewHolder) convertView.getTag();
        }
        // The tip icon is always hidden; only the name is bound and the device image is left as
        // inflated.
        holder.img_device_tip.setVisibility(View.GONE);
        ChannelInfo info = list.get(position);
        holder.tv_deviceName.setText(info.getName());
        return convertView;
    }

    /**
     * Replaces the backing list and redraws; after this the adapter no longer follows
     * UserSession.channels.
     */
    public void setData(List<ChannelInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    
}
