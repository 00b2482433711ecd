/*
 * Merges several BaseSceneAdapter groups into one list in which each group shows a header row
 * followed by its devices. Drawing of each row is passed to the group that owns it. The
 * constructor flattens every group's devices, sorted online first, into one list and records each
 * header's position in groupStarts; findGroup maps a position back to its group. Each group gets a
 * distinct mode, so headers and device rows of different groups never share a recycled view.
 */
package cn.calvito.lskj.activity.detils.scene.select.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.detils.scene.select.bean.BaseSceneAdapter;
import com.calvito.lskj_base.ui.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupedDeviceAdapter extends BaseAdapter {
    private Context context;
    private int deviceTotal = 0;
    private List<DeviceInfo> devices;
    private List<BaseSceneAdapter> groups;
    private int[] groupStarts;

    public GroupedDeviceAdapter(Context context, List<BaseSceneAdapter> groupList) {
        this.context = context;
        groups = groupList;
        devices = new ArrayList<>();
        groupStarts = new int[groupList.size()];
        int offset = 0;
        for (int i = 0; i < groupList.size(); i++) {
            groupStarts[i] = offset;
            BaseSceneAdapter group = groupList.get(i);
            // Mode 2*i marks group i's header and 2*i+1 its device rows, which is why
            // getViewTypeCount returns twice the group count.
            group.setMode(i * 2);
            devices.addAll(DeviceUtils.sortOnlineFirst(group.getDevices()));
            deviceTotal += group.getDevices().size();
            // Each group takes its device count plus one header row, so groups of 2 and 3 devices
            // give groupStarts {0, 3} and a count of 7.
            offset += group.getDevices().size() + 1;
        }
    }

    private int findGroup(int position) {
        int groupIndex = 0;
        for (int i = 0; i < groupStarts.length; i++) {
            // Starts strictly increase because each group adds at least its header, so the loop
            // can stop at the first start past position.
            if (position >= groupStarts[i]) {
                groupIndex = i;
            } else {
                break;
            }
        }
        return groupIndex;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public void refreshDevices(ArrayList<DeviceInfo> deviceList) {
        for (BaseSceneAdapter group : groups) {
            group.updateDevices(deviceList);
        }
        // Each entry is replaced by the matching object from deviceList, found with indexOf;
        // unmatched entries stay. The list is never resized or reordered, so deviceTotal and
        // groupStarts remain valid.
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo info = devices.get(i);
            int index = deviceList.indexOf(info);
            if (index != -1) {
                devices.set(i, deviceList.get(index));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceTotal + groups.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getViewTypeCount() {
        return groups.size() * 2;
    }

    @Override
    public int getItemViewType(int position) {
        int groupIndex = findGroup(position);
        if (position == groupStarts[groupIndex]) {
            return groups.get(groupIndex).getMode();
        } else {
            return groups.get(groupIndex).getMode() + 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean lastItem = false;
        View view = null;
        int groupIndex = findGroup(position);
        int mode = groups.get(groupIndex).getMode();
        if (getItemViewType(position) == mode) {
            view = groups.get(groupIndex).getChildView(convertView, position);
        } else {
            // groupIndex + 1 header rows come before this device; with starts {0, 3}, position 4
            // reads device 2.
            DeviceInfo device = devices.get(position - groupIndex - 1);
            // A row is last when the next group's header follows it or, in the final group, when
            // it is the list's last row.
            if (groupIndex < groupStarts.length - 1) {
                if (position + 1 == groupStarts[groupIndex + 1]) {
                    lastItem = true;
                }
            } else if (position == getCount() - 1) {
                lastItem = true;
            }
            view = groups.get(groupIndex).getView(convertView, device, lastItem);
        }
        return view;
    }
}
