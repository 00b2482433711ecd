/*
 * Flat device picker: the given devices are sorted with online ones first, and each row shows the
 * name, an icon and a check mark. A row tap toggles the device through the base ItemClickListener
 * with no area, and an icon tap goes to DeviceClickListener. No areas are set, so the sorted order
 * stays when the selection is restored.
 */
package cn.calvito.lskj.activity.detils.scene.select.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DeviceIconUtils;

import java.util.List;

public class DeviceSelectAdapter extends BaseSelectAdapter {

    public DeviceSelectAdapter(Context context, List<DeviceInfo> devices) {
        super(context);
        // Replaces the list made by the base constructor; getView positions index into this sorted
        // list.
        this.devices = com.calvito.lskj_base.ui.DeviceUtils.sortOnlineFirst(devices);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Views are reused through the ViewHolder tag, so every field below is set again on each
        // call to clear values left from an earlier device.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(this.context, R.layout.item_intelligent_selcet_switch, null);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.select_item_ll);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_list_area_icon_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.item_dialog_area_check_cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DeviceInfo device = this.devices.get(position);
        viewHolder.title.setText(DeviceUtils2.getDeviceDisplayName(this.context, device));

        // Only an online value of 1 gets the dark text colour; any other value is drawn in the
        // lighter grey.
        if (device.getOnLine() == 1) {
            viewHolder.title.setTextColor(this.context.getResources().getColor(R.color.txt333));
        } else {
            viewHolder.title.setTextColor(this.context.getResources().getColor(R.color.txt999));
        }

        viewHolder.icon.setImageResource(DeviceIconUtils.getDeviceIcon(device));

        if (this.selectedSns.containsKey(device.getSn())) {
            viewHolder.checkBox.setImageResource(R.drawable.ic_device_select);
        } else {
            viewHolder.checkBox.setImageResource(R.drawable.ic_device_dis_select);
        }

        viewHolder.icon.setOnClickListener(new DeviceClickListener(device));
        // A new listener is set on each bind so a reused row toggles its current device; a null
        // area skips the scene-number bookkeeping.
        viewHolder.layout.setOnClickListener(new ItemClickListener(null, device));

        return convertView;
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids change when the list is reordered.
        return position;
    }

    static class ViewHolder {
        RelativeLayout layout;
        ImageView icon;
        ImageView checkBox;
        TextView title;
    }
}
