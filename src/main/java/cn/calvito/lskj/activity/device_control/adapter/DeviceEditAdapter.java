/*
 * Adapter for a selectable device list: each row shows a device with a check box, tapping the row
 * toggles its selection, and tapping the name opens a rename dialog. setDevices copies and orders
 * the incoming list and builds an extra all-lights DeviceInfo for callers. Selections live in
 * checkedMap, keyed by serial number, so they survive list refreshes for devices that remain.
 * Every notifyDataSetChanged recounts the checked devices and the any-device-on flag, then tells
 * the check-state listener whether all shown devices are selected.
 */
package cn.calvito.lskj.activity.device_control.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.util.DeviceTypeUtils;
import cn.calvito.lskj.activity.device_control.dialog.RenameDialog;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.listener.ResultListener;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DeviceSortUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeviceEditAdapter extends BaseAdapter {
    /**
     * Synthetic all-lights entry, rebuilt by setDevices and read by callers; it is never bound as
     * a row here.
     */
    public DeviceInfo allItemInfo;
    /**
     * Number of shown devices whose checkedMap entry is true; recomputed on every
     * notifyDataSetChanged.
     */
    public int checkedCount = 0;
    private Context context;
    private LayoutInflater inflater;
    /**
     * 设备控制界面显示的灯光列表内容
     */
    private List<DeviceInfo> devices;
    private Resources resources;
    private int whiteColor;
    private int bgColor;
    /**
     * True when at least one shown device is on according to DeviceUtils.isDeviceOn; set by
     * refreshSelectionState.
     */
    private boolean anyControllable;
    /**
     * Told after each data change whether every shown device is checked.
     */
    private ResultListener checkStateListener;
    /**
     * 缓存选中的设备状态
     */
    public HashMap<String, Boolean> checkedMap;

    public DeviceEditAdapter(Activity activity) {
        this.context = activity;
        inflater = LayoutInflater.from(activity);
        devices = new ArrayList<>();
        checkedMap = new HashMap<>();
        resources = activity.getResources();
        whiteColor = resources.getColor(R.color.white);
        bgColor = resources.getColor(R.color.device_bg);
    }

    public DeviceInfo getDevice(int position) {
        return devices.get(position);
    }


    public void setCheckStateListener(ResultListener checkStateListener) {
        this.checkStateListener = checkStateListener;
    }

    /**
     * 设置排序规则
     *
     * @param devices
     * @param sortBy
     */
    public void setDevices(List<DeviceInfo> devices, int sortBy) {
        // A null list only clears the rows and leaves allItemInfo unchanged. Otherwise the entries
        // are copied into the adapter's own list, so later changes to the caller's list have no
        // effect until the next call.
        if (devices != null) {
            this.devices.clear();
            this.devices.addAll(devices);

            // Mode 1 orders by getSortByName using the Chinese-locale Collator, mode 2 uses the
            // natural order of getSortByType, and any other value keeps the input order. An
            // exception while sorting is printed and the method carries on.
            switch (sortBy) {
                case 1:
                    try {
                        Collections.sort(this.devices,
                                new Comparator() {
                                    Collator cmp = Collator.getInstance(Locale.CHINA);

                                    public int compare(Object o1, Object o2) {
                                        return compareByName((DeviceInfo) o1,
                                                (DeviceInfo) o2);
                                    }

                                    public int compareByName(DeviceInfo e1,
                                                             DeviceInfo e2) {
                                        return cmp.compare(e1.getSortByName(),
                                                e2.getSortByName());
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        Collections.sort(this.devices,
                                new Comparator<DeviceInfo>() {
                                    @Override
                                    public int compare(DeviceInfo o1, DeviceInfo o2) {
                                        return compareByType(o1, o2);
                                    }

                                    public int compareByType(DeviceInfo e1,
                                                             DeviceInfo e2) {
                                        return e1.getSortByType().compareTo(
                                                e2.getSortByType());

                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

            // The result of DeviceSortUtils.sortOnlineFirst replaces the list field, so this
            // reordering is applied after the mode sort.
            this.devices = DeviceSortUtils.sortOnlineFirst(this.devices);

            // Reset on each non-null call. When the list is non-empty, it becomes a clone of the
            // first device, relabeled with type and serial FF, the all-lights name, and a types
            // string built from the SDK application's full device list. If cloning fails, the
            // plain new DeviceInfo remains.
            allItemInfo = new DeviceInfo();
            if (this.devices.size() > 0) {
                try {
                    allItemInfo = (DeviceInfo) this.devices.get(0).clone();
                    allItemInfo.setType("FF");
                    allItemInfo.setSn("FF");
                    allItemInfo.setName(context.getString(R.string.adatper_all_light));
                    allItemInfo.setTypesStr(DeviceTypeUtils.listToString(SdkApplication.instance.deviceList));
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.devices.clear();
        }
        // Runs the overridden notify, which recounts selections and informs the listener.
        notifyDataSetChanged();
    }


    /**
     * Writes the flag for every shown device into checkedMap; entries for devices not in the list
     * are left alone. The count set here is recomputed by notifyDataSetChanged anyway.
     */
    public void setAllChecked(boolean check) {
        for (DeviceInfo deviceInfo : devices) {
            checkedMap.put(deviceInfo.getSn(), check);
        }
        if (check) {
            checkedCount = devices.size();
        } else {
            checkedCount = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Recounts from checkedMap instead of trusting checkedCount, so entries left over from devices
     * no longer shown are not counted. Returns whether any shown device is on; with an empty list
     * it returns false and checkedCount becomes 0.
     */
    public boolean refreshSelectionState() {
        anyControllable = false;
        checkedCount = 0;
        for (int i = 0; i < devices.size(); i++) {
            if (DeviceUtils.isDeviceOn(devices.get(i)) && anyControllable == false) {
                anyControllable = true;
            }
            if (checkedMap.containsKey(devices.get(i).getSn()) && checkedMap.get(devices.get(i).getSn())) {
                checkedCount++;
            }
        }

        return anyControllable;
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

        DeviceEditViewHolder holder;
        // Inflates and caches the child views only for a new row. Recycled rows reuse the holder
        // stored in their tag, so every view below must be reset on each bind.
        if (convertView == null) {
            holder = new DeviceEditViewHolder();
            convertView = inflater.inflate(R.layout.item_device_edit_list,
                    null);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.llayout_itme_devices_edit_list);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_deveice_list_deveice_icon);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llayout_item_deveice_list);
            holder.lineUp = (ImageView) convertView.findViewById(R.id.iv_item_deveice_list_line_up);
            holder.lineDown = (ImageView) convertView.findViewById(R.id.iv_item_deveice_list_line_down);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_deveice_list_deveice_name);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_item_deveice_list_deveice_status);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item_deveice_edit_list_select);
            convertView.setTag(holder);
        } else {
            holder = (DeviceEditViewHolder) convertView.getTag();
        }
        DeviceInfo deviceInfo = devices.get(position);
        holder.nameText.setBackgroundResource(R.drawable.device_name_bg);

        // Online is the value 1; any other value gets the dimmer text color and the offline label
        // below.
        if (deviceInfo.getOnLine() == 1) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.txt333));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.txt999));
        }

        // Connector lines: the first row hides the upper line, a lone row hides both, the last row
        // hides the lower one, and middle rows show both. With three rows, row 0 shows only the
        // lower line, row 1 both, and row 2 only the upper.
        if (position == 0) {
            holder.lineUp.setVisibility(View.GONE);
            if (getCount() == 1) {
                holder.lineUp.setVisibility(View.GONE);
                holder.lineDown.setVisibility(View.GONE);
            } else {
                holder.lineDown.setVisibility(View.VISIBLE);
            }
        } else if (position == getCount() - 1) {
            holder.lineUp.setVisibility(View.VISIBLE);
            holder.lineDown.setVisibility(View.GONE);
        } else {
            holder.lineUp.setVisibility(View.VISIBLE);
            holder.lineDown.setVisibility(View.VISIBLE);
        }
        // Alternates backgrounds: white at even positions, device_bg at odd ones.
        if (position % 2 == 0) {
            holder.rootLayout.setBackgroundColor(whiteColor);
        } else {
            holder.rootLayout.setBackgroundColor(bgColor);
        }

        holder.icon.setImageResource(IconResolver.getDeviceIconRes(devices.get(position)));
        holder.icon.setOnClickListener(new DeviceClickListener(devices
                .get(position)));

        holder.nameText.setText(DeviceUtils2.getDisplayName(context, deviceInfo));

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabling the name for 1000 ms stops a quick second tap from opening another
                // rename dialog; the delayed task re-enables it.
                v.setEnabled(false);
                new RenameDialog(context, LanCommander.getInstance(), getDevice(position)).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);

            }
        });
        if (deviceInfo.getOnLine() != 1) {
            holder.statusText
                    .setText(context.getString(R.string.offline_txt2));
        } else {
            holder.statusText.setText("");
        }

        // A missing entry counts as unchecked. The check box is set in both branches because a
        // recycled row may still show another device's state.
        if (checkedMap.get(devices.get(position).getSn()) != null && checkedMap.get(devices.get(position).getSn())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this device's selection, treating a missing entry as false. The
                // overridden notify then recounts, tells the listener and redraws the check box.
                boolean selected = (checkedMap.get(devices.get(position).getSn()) == null ? false : checkedMap.get(devices.get(position).getSn()));
                checkedMap.put(devices.get(position).getSn(), !selected);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Recounting must come before the listener call and the redraw, so both see the current
     * selection. The listener receives true when all shown devices are checked, which includes an
     * empty list since 0 equals 0; with 4 devices and 3 checked it receives false.
     */
    @Override
    public void notifyDataSetChanged() {
        refreshSelectionState();
        if (checkStateListener != null) {
            checkStateListener.onResult(checkedCount == devices.size());
        }
        super.notifyDataSetChanged();
    }

    private final static class DeviceEditViewHolder {
        LinearLayout rootLayout, contentLayout;
        ImageView icon, lineUp, lineDown;
        TextView nameText, statusText;
        CheckBox checkBox;

    }
}
