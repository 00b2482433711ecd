/*
 * Feeds a list view with device rows and tracks a single selected device. updateDevices copies the
 * given list, optionally sorts it by collated name (sort 1) or by type key (sort 2), then passes
 * it through DeviceListUtils.sortOnlineFirst and triggers a redraw. getView binds each row through
 * a cached ViewHolder: divider lines by position, an icon from an off-state copy of the device, a
 * display name, online colouring and a checkbox mirroring selectedKeys. Row clicks write into
 * selectedKeys, and the resulting redraw updates every visible checkbox.
 */
package com.calvito.lskj_base.listener.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import com.calvito.lskj_base.R;
import com.calvito.lskj_base.ui.DeviceIconUtils;
import com.calvito.lskj_base.ui.DeviceListUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeviceListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Maps device serial (getSn) to device name; public so callers can read the selection, and row
     * clicks leave it with one entry.
     */
    public HashMap<String, String> selectedKeys;
    private Context context;
    /**
     * Reassigned in updateDevices to the list returned by sortOnlineFirst, so never hold on to the
     * old reference.
     */
    private List<DeviceInfo> devices;

    public DeviceListAdapter(Activity mContext) {
        inflater = LayoutInflater.from(mContext);
        this.context = mContext;
        devices = new ArrayList<>();
        selectedKeys = new HashMap<>();
    }

    /**
     * Caches the row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private static final class ViewHolder {
        LinearLayout layout;
        ImageView icon;
        ImageView lineUp;
        ImageView lineDown;
        TextView name;
        TextView status;
        CheckBox checkBox;

    }

    /**
     * Follows List.get, so an index outside 0..getCount()-1 throws IndexOutOfBoundsException.
     */
    public DeviceInfo getDevice(int index) {
        return devices.get(index);
    }

    /**
     * 更新设备
     */
    public void updateDevices(List<DeviceInfo> types, int sort) {
        // A null list empties the adapter but still runs the online-first pass and the redraw
        // below.
        if (types != null) {
            devices.clear();
            devices.addAll(types);
            // Sort 1 orders by name, sort 2 by type key; any other value keeps the caller's order
            // before the online-first pass.
            switch (sort) {
                case 1:
                    try {
                        Collections.sort(devices, new Comparator() {
                            // One collator per sort call, using Chinese-locale rules so Chinese
                            // sort names order by that locale rather than by raw char codes.
                            Collator collator = Collator.getInstance(Locale.CHINA);

                            @Override
                            public int compare(Object arg0, Object arg1) {
                                return compareDevices((DeviceInfo) arg0, (DeviceInfo) arg1);
                            }

                            private int compareDevices(DeviceInfo lhs, DeviceInfo rhs) {
                                return collator.compare(lhs.getSortByName(), rhs.getSortByName());
                            }

                        });
                    } catch (Exception e) {
                        // A failed sort is only printed, so the update still reaches the
                        // online-first pass and the redraw.
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        Collections.sort(devices, new Comparator<DeviceInfo>() {

                            @Override
                            public int compare(DeviceInfo lhs, DeviceInfo rhs) {
                                // Null entries sort ahead of non-null ones; two nulls count as
                                // equal.
                                if (lhs == null && rhs == null) {
                                    return 0;
                                } else if (lhs == null) {
                                    return -1;
                                } else if (rhs == null) {
                                    return 1;
                                } else {
                                    return lhs.getSortByType().compareTo(rhs.getSortByType());
                                }
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        } else {
            devices.clear();
        }
        // Runs last on every path, so the online-first order is the final one shown.
        devices = DeviceListUtils.sortOnlineFirst(devices);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return devices.size();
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

        ViewHolder finalHolder;
        // A new row is inflated only when there is no view to recycle; otherwise the holder comes
        // back from the tag.
        if (convertView == null) {
            finalHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.base_item_device_on_switch_list, null);
            finalHolder.layout = (LinearLayout) convertView.findViewById(R.id.llayout_deveice_list);
            finalHolder.icon = (ImageView) convertView
                    .findViewById(R.id.iv_item_deveice_list_deveice_icon);
            finalHolder.lineUp = (ImageView) convertView
                    .findViewById(R.id.iv_item_deveice_list_line_up);
            finalHolder.lineDown = (ImageView) convertView
                    .findViewById(R.id.iv_item_deveice_list_line_down);
            finalHolder.name = (TextView) convertView
                    .findViewById(R.id.tv_item_deveice_list_deveice_name);
            finalHolder.status = (TextView) convertView
                    .findViewById(R.id.tv_item_deveice_list_deveice_status);
            finalHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb_item_deveice_edit_list_select);
            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }
        final DeviceInfo device = devices.get(position);
        // control line
        if (position == 0) {
            // First row hides its top line and shows the bottom one unless it is the only row;
            // last row does the reverse; middle rows show both. With three rows: row 0 bottom
            // only, row 1 both, row 2 top only.
            finalHolder.lineUp.setVisibility(View.GONE);
            if (devices.size() == 1) {
                finalHolder.lineDown.setVisibility(View.GONE);
            } else {
                finalHolder.lineDown.setVisibility(View.VISIBLE);
            }
        } else if (position == getCount() - 1) {
            finalHolder.lineUp.setVisibility(View.VISIBLE);
            finalHolder.lineDown.setVisibility(View.GONE);
        } else {
            finalHolder.lineUp.setVisibility(View.VISIBLE);
            finalHolder.lineDown.setVisibility(View.VISIBLE);
        }

        if (device.getStatus().equals("01")) {
            finalHolder.icon.setImageResource(R.drawable.btn_lightrgb_a);
        } else {
            switch (device.getType()) {
                case "04":
                case "07":
                case "08":
                case "09":
                case "0A":
                    finalHolder.icon.setImageResource(R.drawable.btn_lightrgb_b);
                    break;
                default:
                    finalHolder.icon.setImageResource(R.drawable.btn_light);
                    break;
            }
        }
        // 以“关”状态的副本取图标
        DeviceInfo deviceInfo = new DeviceInfo();
        // The copy is forced to status "02" with only control string, type and name carried over,
        // so the icon ignores the live status and the bound device stays untouched.
        deviceInfo.setStatus("02");
        deviceInfo.setControlStr32(device.getControlStr32());
        deviceInfo.setType(device.getType());
        deviceInfo.setName(device.getName());
        finalHolder.icon.setImageResource(DeviceIconUtils.getDeviceIcon(deviceInfo));


        String deviceName = DeviceUtils.getDisplayName(device);
        // An unknown name becomes the unknown label plus the serial read as hex, e.g. serial "1A"
        // shows as "... 26"; a non-hex serial throws NumberFormatException.
        if (deviceName.equals("?")) {
            deviceName = context.getString(R.string.base_unkownname) + " " + Integer.parseInt(device.getSn(), 16);
        }
        finalHolder.name.setText(deviceName);


        // Only getOnLine() == 1 counts as online: dark name and empty status; any other value
        // gives a grey name and the offline label.
        if (device.getOnLine() == 1) {
            finalHolder.name.setTextColor(context.getResources().getColor(
                    R.color.base_txt333));
        } else {
            finalHolder.name.setTextColor(context.getResources().getColor(
                    R.color.base_txt999));
        }

        if (device.getOnLine() != 1) {
            finalHolder.status.setText(context.getString(R.string.base_offline));
        } else {
            finalHolder.status.setText("");
        }

        // The checkbox is set both ways because a recycled row may still carry the previous row's
        // checked state.
        if (selectedKeys.get(
                device.getSn()) != null) {


            finalHolder.checkBox.setChecked(true);
        } else {
            finalHolder.checkBox.setChecked(false);


        }
        // A new listener is attached on each bind so it captures the device currently shown in
        // this row.
        finalHolder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean isSelected = (selectedKeys.get(
                        device.getSn()) == null ? false : true);
                // Clearing before putting keeps one selection; the redraw then unchecks the
                // previously selected row.
                if (!isSelected) {

                    selectedKeys.clear();
                    selectedKeys.put(device.getSn(),
                            device.getName());
                    notifyDataSetChanged();

                } else {
                    // Clicking the selected row only keeps its box checked, so a row click never
                    // clears the selection.
                    finalHolder.checkBox.setChecked(true);
                }

            }
        });

        return convertView;
    }
}
