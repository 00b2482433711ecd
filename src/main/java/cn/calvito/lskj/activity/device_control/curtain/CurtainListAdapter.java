/*
 * Renders a list of curtain devices as rows whose icon, name, online text and open/closed text
 * come from each DeviceInfo, treating status "02" as open and any other status as closed. Row
 * views are recycled through a ViewHolder kept as the view's tag. Tapping a row's icon flips that
 * device's status between "01" and "02" in the list given to the constructor, sets its brightness
 * to 1000, sends it through LanCommander and redraws the list from the changed entry.
 */
package cn.calvito.lskj.activity.device_control.curtain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;

import java.util.List;

/**
 * 窗帘设备列表适配器:<br/>
 * 显示窗帘设备的名称、在线状态和开合状态,点击图标切换开合.
 */
public class CurtainListAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so status changes made by clicks show up for every other
     * holder of the same list, and changes made there appear after the next redraw.
     */
    private List<DeviceInfo> devices;
    private Context context;
    /**
     * Both row colours are resolved once here instead of on every getView call.
     */
    private final int whiteColor;
    private final int bgColor;

    public CurtainListAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
        whiteColor = context.getResources().getColor(R.color.white);
        bgColor = context.getResources().getColor(R.color.device_bg);
    }

    public DeviceInfo getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its views looked up only when no recycled view is offered; a
        // recycled view brings its holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_intelligent_switch, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_to_control_list);
            holder.iconLayout = (LinearLayout) convertView.findViewById(R.id.itme_devcies_icon_llayout);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_devcies_icon_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_devcies_name_txt);
            holder.statusText = (TextView) convertView.findViewById(R.id.item_devcies_status);
            holder.onlineText = (TextView) convertView.findViewById(R.id.item_devcies_online_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceInfo device = getDevice(position);
        // Even positions get white and odd ones the device background colour, which gives
        // alternating stripes.
        if (position % 2 == 0) {
            holder.rootLayout.setBackgroundColor(whiteColor);
        } else {
            holder.rootLayout.setBackgroundColor(bgColor);
        }
        if(device.getStatus().equals("02")){
            holder.icon.setImageResource(R.drawable.ic_curtain_a);
        }else{
            holder.icon.setImageResource(R.drawable.ic_curtain_b);
        }
        // A new listener is bound on each call, so a recycled row toggles the device at its
        // current position and not the one it was first built for.
        holder.iconLayout.setOnClickListener(new ItemClickListener(position));
        holder.nameText.setText(DeviceUtils2.getDeviceName(context, device));
        // statusText carries the online state and onlineText the open/closed state; only
        // getOnLine() == 1 counts as online.
        if(device.getOnLine() == 1){
            holder.statusText.setText(context.getText(R.string.online_txt3));
        }else{
            holder.statusText.setText(context.getText(R.string.offline_txt3));
        }
        if(device.getStatus().equals("02")){
            // Brightness is divided by ten with integer division, so 1000 shows as 100% and 455 as
            // 45%.
            holder.onlineText.setText(context.getString(R.string.state_txt) + ":" + context.getString(R.string.open_txt) + " (" + device.getBrightness() / 10 + "%)");
        }else{
            holder.onlineText.setText(context.getString(R.string.state_txt) + ":" + context.getString(R.string.cloes_txt));
        }
        return convertView;
    }
    class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            MyApplication.soundPlayer.play();
            // Both branches set brightness to 1000 and send the whole device; they differ only in
            // the new status: "01" when it was "02", and "02" otherwise.
            if (devices.get(position).getStatus().equals("02")){
                devices.get(position).setStatus("01");
                devices.get(position).setBrightness(1000);
                LanCommander.getInstance().sendDate(devices.get(position));
            } else {
                devices.get(position).setStatus("02");
                devices.get(position).setBrightness(1000);
                LanCommander.getInstance().sendDate(devices.get(position));
            }
            // The redraw makes getView pick the new icon and state text from the status just
            // changed.
            notifyDataSetChanged();
        }
    }
    static class ViewHolder {
        /**整体布局*/
        RelativeLayout rootLayout;
        /**设备开关图标布局*/
        LinearLayout iconLayout;
        /**图标*/
        ImageView icon;
        /**设备名*/
        TextView nameText;
        /**在线状态*/
        TextView statusText;
        /**设备状态*/
        TextView onlineText;
    }
}
