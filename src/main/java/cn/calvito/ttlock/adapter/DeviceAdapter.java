/*
 * Shows scanned lock devices, marks the ones in setting mode with a visible blue add icon, and
 * merges new scan results into its list through updateDevice.
 */
package cn.calvito.ttlock.adapter;

import android.content.Context;
import android.view.View;

import com.huayilighting.smart.R;

import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

import java.util.List;

public class DeviceAdapter extends BaseListAdapter<ExtendedBluetoothDevice> {
    public DeviceAdapter(Context context, List<ExtendedBluetoothDevice> items) {
        super(context, items, R.layout.tt_item_device);
    }

    @Override
    public void convert(ViewHolder viewHolder, ExtendedBluetoothDevice obj) {
        // The add marker is visible with a blue icon only in setting mode; each branch sets both
        // visibility and background because rows are recycled.
        if (obj.isSettingMode()) {
            viewHolder.findTextView(R.id.device_add_able).setVisibility(View.VISIBLE);
            viewHolder.findView(R.id.device_add_able).setBackgroundResource(R.drawable.ic_add_blue_48dp);
        } else {
            viewHolder.findTextView(R.id.device_add_able).setVisibility(View.GONE);
            viewHolder.findView(R.id.device_add_able).setBackgroundResource(R.drawable.ic_add_grey_48dp);
        }
        viewHolder.findTextView(R.id.device_name).setText(obj.getName());
        viewHolder.findTextView(R.id.device_address).setText(obj.getAddress());
    }

    /**
     * 更新设备的状态，列表中没有时添加
     *
     * @param device 被更新的设备
     */
    public void updateDevice(ExtendedBluetoothDevice device) {
        // Walks the whole list with equals, and a match copies the new setting mode into the
        // stored device instead of adding a duplicate. For example, a known device arriving again
        // with the same mode changes nothing and skips the redraw, while one whose mode flipped is
        // updated in place and triggers a redraw. A device with no match is appended at the end.
        boolean refresh = false;
        boolean isExist = false;
        for (ExtendedBluetoothDevice d : items) {
            if (d.equals(device)) {
                isExist = true;
                if (d.isSettingMode() != device.isSettingMode()) {
                    d.setSettingMode(device.isSettingMode());
                    refresh = true;
                }
            }
        }
        if (!isExist) {
            items.add(device);
            refresh = true;
        }
        if (refresh) {
            notifyDataSetChanged();
        }
    }
}
