/*
 * Backs a selectable list of the devices named in an sns string, shown online first, and tracks
 * which rows are picked. The constructor builds the rows and a virtual all-lights DeviceInfo from
 * the first row; every notifyDataSetChanged first swaps each row's info for the current entry in
 * the app's device list, then redraws. Selection changes come from row taps, selectBySns or
 * selectAll, and are read back through getSelectedSns and getSelectedNames; the ResultListener
 * hears whether every row is selected.
 */
package cn.calvito.lskj.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.utils.DeviceTextUtils;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.SelectItem;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.listener.ResultListener;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.utils.DeviceListUtils;

import java.util.ArrayList;

public class DeviceSelectAdapter extends BaseAdapter {
    /**
     * Number of rows currently marked; compared with getCount to decide allSelected.
     */
    private int selectedCount = 0;
    public boolean allSelected = false;
    /**
     * Virtual entry standing for all listed lights at once, built in initItems.
     */
    public DeviceInfo selectedDevice;
    private Context context;
    /**
     * Serial numbers packed two characters per device, as deviceCount assumes.
     */
    private String sns;
    private ArrayList<SelectItem> items;
    private int deviceCount;
    private ResultListener listener;
    // layout params of the connecting line for the last, first and middle rows
    private final FrameLayout.LayoutParams lastLayoutParams;
    private final FrameLayout.LayoutParams firstLayoutParams;
    private final FrameLayout.LayoutParams middleLayoutParams;

    public DeviceSelectAdapter(Context context, String sns) {
        super();
        this.context = context;
        this.sns = sns;
        initItems();
        lastLayoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 1.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        lastLayoutParams.gravity = Gravity.CENTER;
        lastLayoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(context, 34.0F));

        firstLayoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 1.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        firstLayoutParams.gravity = Gravity.CENTER;
        firstLayoutParams.setMargins(0, DensityUtils.dpToPx(context, 34.0F), 0, 0);

        middleLayoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 1.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        middleLayoutParams.gravity = Gravity.CENTER;
        middleLayoutParams.setMargins(0, 0, 0, 0);

    }

    private void initItems() {
        items = new ArrayList<>();
        ArrayList<DeviceInfo> list = DeviceUtils2.findDevicesBySnString(sns);
        // Two characters per serial, so "0A1B" gives 2; an odd trailing character is not counted.
        deviceCount = sns.length() / 2;
        for (DeviceInfo deviceInfo : DeviceListUtils.sortOnlineFirst(list)) {
            SelectItem item = new SelectItem(deviceInfo);
            items.add(item);
        }
        try {
            // Assigned first so that, if items is empty and get(0) throws, selectedDevice is left
            // as a blank DeviceInfo instead of null.
            selectedDevice = new DeviceInfo();
            // The clone copies the first (online-first) device, then sn, type, name and type list
            // are overwritten so it describes all listed devices.
            selectedDevice = (DeviceInfo) ((DeviceInfo) items.get(0).getInfo()).clone();
            selectedDevice.setSn(DeviceUtils2.formatSnListWithCommas(sns));
            selectedDevice.setType("FF");
            selectedDevice.setName(context.getString(R.string.adatper_all_light));
            selectedDevice.setTypesStr(DeviceTextUtils.listToString(items));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshItems() {
        for (SelectItem item : items) {
            // Rows without a serial keep their current info.
            if (((DeviceInfo) item.getInfo()).getSn() != null) {
                ///刷新设备
                int i = MyApplication.instance.deviceList.indexOf(item.getInfo());
                if (i != -1) {
                    item.setInfo(MyApplication.instance.deviceList.get(i));
                }
            }
            // 刷新虚拟全部设备的状态
            if (selectedDevice != null) {
                // The all-lights entry takes its status from the first row.
                selectedDevice.setStatus(((DeviceInfo) items.get(0).getInfo()).getStatus());
            }

        }
    }

    public SelectItem getSelectItem(int position) {
        return items.get(position);
    }

    /**
     * Selected serials are joined in row order without separators, e.g. rows 0A and 1B both
     * selected give "0A1B"; none selected gives an empty string.
     */
    public String getSelectedSns() {
        String sns = "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelect()) {
                sns += ((DeviceInfo) items.get(i).getInfo()).getSn();
            }
        }
        return sns;
    }

    public void setOnSelectListener(ResultListener l) {
        listener = l;
    }

    public void selectBySns(String sns) {
        ArrayList<String> snlist = new ArrayList<>();
        // An empty string changes nothing and does not redraw.
        if (sns.length() > 0) {
            int size = sns.length() / 2;
            for (int i = 0; i < size; i++) {
                // Cut into two-character serials: "0A1B" becomes 0A and 1B; with an odd length the
                // last character is dropped.
                snlist.add(sns.substring(i * 2, i * 2 + 2));
            }
            for (int i = 0; i < items.size(); i++) {
                if (snlist.contains(((DeviceInfo) items.get(i).getInfo()).getSn())) {
                    items.get(i).setSelect(true);
                    selectedCount++;
                }
            }

            // The listener hears only when the count reaches all rows; allSelected is not cleared
            // here otherwise.
            if (selectedCount == getCount()) {
                allSelected = true;
                if (listener != null) {
                    listener.onResult(allSelected);
                }
            }
            snlist.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Sets or clears every item. selectedCount is taken from the item count, not from deviceCount.
     * The listener is not called.
     */
    public void selectAll(boolean b) {
        allSelected = b;
        if (allSelected) {
            for (SelectItem item : items) {
                item.setSelect(true);
                selectedCount = items.size();
            }
        } else {
            for (SelectItem item : items) {
                item.setSelect(false);
                selectedCount = 0;
            }
        }
        notifyDataSetChanged();
    }

    public String getSelectedNames() {
        String names = "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelect()) {
                DeviceInfo device = (DeviceInfo) items.get(i).getInfo();
                String name = device.getName();
                // "?" names become the unknown-name text plus the serial as written, e.g. "1B";
                // getView shows the same device with the serial read as hex, 27.
                if (name.equals("?")) {
                    name = context.getString(R.string.unkownname) + device.getSn();
                } else {
                    name = DeviceTextUtils.stripLeadingDigit(name);
                }
                // Names are joined with commas; with nothing selected the result is empty.
                if (names.equals("")) {
                    names = name;
                } else {
                    names = names + "," + name;
                }
            }
        }
        return names;
    }

    public boolean hasSupportedDevice() {
        boolean result = false;
        for (int i = 0; i < items.size(); i++) {
            DeviceInfo deviceInfo = (DeviceInfo) items.get(i).getInfo();
            // Returns true at the first device that DeviceUtils.isDeviceOn accepts, and false for
            // an empty list.
            boolean isSupported = DeviceUtils.isDeviceOn(deviceInfo);

            if (isSupported) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSelectItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        final SelectItem selectItem = getSelectItem(position);
        // New rows are inflated and their child views kept in an ItemHolder on the tag; recycled
        // rows reuse it.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = View.inflate(context, R.layout.item_elist_area_child, null);
            holder.offlineText = (TextView) convertView.findViewById(R.id.item_devices_child_offline_txt);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_elist_area_llayout);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.item_devices_child_icon_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_devices_child_name_txt);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.lamp_select_ck);
            holder.lineImage = (ImageView) convertView.findViewById(R.id.item_devices_child_icon_line);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Odd positions get the device_bg color and even ones white, giving alternating row
        // colors.
        if (position % 2 == 1) {
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.device_bg));
        } else {
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        final DeviceInfo info = (DeviceInfo) selectItem.getInfo();
        // Reset to visible because a recycled row may have been the single-item row that hid it.
        holder.lineImage.setVisibility(View.VISIBLE);
        // The first row checks for a single item before anything else, so a one-row list hides the
        // line instead of using the first-row params.
        if (position == 0) {
            if (getCount() == 1) {
                holder.lineImage.setVisibility(View.INVISIBLE);
            } else {
                // The first row's 1dp line begins 34dp below the row top and the last row's ends
                // 34dp above its bottom; middle rows run full height.
                holder.lineImage.setLayoutParams(firstLayoutParams);
            }
        } else if (position == items.size() - 1) {
            holder.lineImage.setLayoutParams(lastLayoutParams);

        } else {
            holder.lineImage.setLayoutParams(middleLayoutParams);

        }
        holder.iconImage.setImageResource(IconResolver.getDeviceIconRes(info));
        holder.iconImage.setOnClickListener(new DeviceClickListener(info));

        // An online value of 1 hides the offline label and uses the darker text color; any other
        // value shows the label with the lighter color.
        if (info.getOnLine() == 1) {
            holder.offlineText.setVisibility(View.GONE);
        } else {
            holder.offlineText.setVisibility(View.VISIBLE);
        }

        String names = DeviceUtils2.stripLeadingDigit(info.getName());
        if (names.equals("?")) {
            // For "?" names the serial is read as hexadecimal, so serial "1B" displays as 27.
            names = context.getString(R.string.unkownname) + Integer.parseInt(info.getSn(), 16);
        }

        holder.nameText.setText(names);
        if (info.getOnLine() == 1) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.txt333));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.txt999));
        }
        if (selectItem.isSelect()) {
            holder.selectImage.setImageResource(R.drawable.ic_device_select);
        } else {
            holder.selectImage.setImageResource(R.drawable.ic_device_dis_select);
        }
        // Each tap toggles the row, adjusts selectedCount, recomputes allSelected and always tells
        // the listener, unlike selectBySns.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectItem.isSelect()) {
                    selectItem.setSelect(false);
                    selectedCount--;
                } else {
                    selectItem.setSelect(true);
                    selectedCount++;
                }
                if (selectedCount == getCount()) {
                    allSelected = true;
                } else {
                    allSelected = false;
                }
                if (listener != null) {
                    listener.onResult(allSelected);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Child views of one row, stored on the row's tag so recycled rows skip findViewById.
     */
    static class ItemHolder {
        TextView offlineText;
        RelativeLayout itemLayout;
        ImageView iconImage;
        TextView nameText;
        ImageView selectImage;
        ImageView lineImage;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every redraw, including those from selection changes, first reloads each row's info from
        // the app's device list.
        refreshItems();
        super.notifyDataSetChanged();
    }
}
