/*
 * Backs a list of camera channels, starting from the shared session channel list, with at most one
 * row marked as selected. getView reuses row views through a holder kept in the view's tag, and
 * labels each row with the channel name plus an online or offline suffix. It also picks the marker
 * drawable by comparing the row position with selectPosition. setData and setSelectPos replace
 * that state and ask the list to redraw.
 */
package com.lorreno.demo.mediaplay.fragment;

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

public class SelectCameraAdapter extends BaseAdapter {

    private Context context;
    /**
     * A value of -1 matches no row position, so no row shows the selected marker.
     */
    private int selectPosition = -1;

    List<ChannelInfo> list;

    public SelectCameraAdapter(Context context, int selectPosition) {
        this.context = context;
        // Holds the session's list reference itself; if it is null, getCount reports zero rows.
        list = UserSession.channels;
        this.selectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public List<ChannelInfo> getData() {
        return list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_select_list_lc, null);
            holder.img_device = (ImageView) convertView.findViewById(R.id.iv_device_img);
            holder.tv_deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.iv_is_select = (ImageView) convertView.findViewById(R.id.iv_is_select);
            // Storing the holder as the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChannelInfo channelInfo = list.get(position);

        // Any state other than Online gets the offline suffix.
        if (channelInfo.getState() == ChannelInfo.ChannelState.Online) {
            holder.tv_deviceName.setText(channelInfo.getName() + context.getString(R.string.lc_online));
        } else {
            holder.tv_deviceName.setText(channelInfo.getName() + context.getString(R.string.lc_offline));
        }

        // Both branches set a drawable because a recycled view may still carry the previous row's
        // marker.
        if (position == selectPosition) {
            holder.iv_is_select.setBackgroundResource(R.drawable.step_default_a);
        } else {
            holder.iv_is_select.setBackgroundResource(R.drawable.step_default_b);
        }

        return convertView;
    }

    public void setData(List<ChannelInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    public void setSelectPos(int position) {
        selectPosition = position;
        // Redrawing updates both the previously selected row and the new one.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView img_device;
        TextView tv_deviceName;
        ImageView iv_is_select;
    }
}
