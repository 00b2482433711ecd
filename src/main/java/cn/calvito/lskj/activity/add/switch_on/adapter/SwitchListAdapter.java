/*
 * Shows a list of switch devices, each row with an icon chosen from the device's two-hex-digit
 * switch number, its display name, and a line saying what it is bound to. setDevices copies the
 * given devices into the adapter's own list and refreshes, and getView reads from that list. For
 * most numbers the bound text comes from the device's own bind info, checked against the app-wide
 * device and scene lists. For numbers with any bit of 0x70 set, each key's code is read instead
 * and resolved to a name through SwitchLinkUtil.
 */
package cn.calvito.lskj.activity.add.switch_on.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.activity.add.switch_on.linkage.SwitchLinkUtil;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

public class SwitchListAdapter extends BaseAdapter
{

    private final Context context;
    /**
     * Owned by the adapter and changed only by setDevices' clear-and-copy, so later changes to the
     * caller's list do not show here.
     */
    private List<DeviceInfo> devices;
    private LayoutInflater inflater;

    public SwitchListAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        devices = new ArrayList<>();
    }

    public DeviceInfo getDevice(int position)
    {
        return devices.get(position);
    }

    public void setDevices(List<DeviceInfo> devices)
    {
        // A null list simply empties the adapter.
        if (devices != null)
        {
            this.devices.clear();
            this.devices.addAll(devices);
        }
        else
        {
            this.devices.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return devices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SwitchViewHolder holder;
        // A new row is inflated and its child views cached in a holder only when no recycled view
        // is offered.
        if (convertView == null)
        {
            holder = new SwitchViewHolder();
            convertView = inflater.inflate(R.layout.item_switch_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_switch_list_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_item_switch_list_type);
            holder.bindView = (TextView) convertView.findViewById(R.id.tv_item_switch_list_bind_txt);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SwitchViewHolder) convertView.getTag();
        }
        // Stays 0 for the four fixed numbers below, which sends them to the bind-info branch
        // later. Only the fallback branch can make it non-zero.
        byte switchNum = 0;
        final DeviceInfo deviceInfo = devices.get(position);
        if (devices.get(position).getSwitchDeviceInfo().getSwitchNum().equals("02"))
        {
            holder.iconView.setImageResource(R.drawable.switch_double_b);
        }
        else if (devices.get(position).getSwitchDeviceInfo().getSwitchNum().equals("82"))
        {
            holder.iconView.setImageResource(R.drawable.switch_three_b);
        }
        else if (devices.get(position).getSwitchDeviceInfo().getSwitchNum().equals("03"))
        {
            holder.iconView.setImageResource(R.drawable.switch_double_ac_b);
        }
        else
        {
            if (devices.get(position).getSwitchDeviceInfo().getSwitchNum().equals("01"))
            {
                holder.iconView.setImageResource(R.drawable.switch_one_b);
            }
            else
            {
                // Example: switch number "12" parses to 0x12, and 0x12 & 0x70 = 0x10, so the
                // generic icon is shown and the per-key path runs. "05" gives 0, so no icon is
                // shown.
                switchNum = (byte) (Integer.valueOf(devices.get(position).getSwitchDeviceInfo().getSwitchNum(), 16) & 0x70);
                if (switchNum != 0)
                {
                    holder.iconView.setImageResource(R.drawable.ic_tough_switch_icon_on);
                }
                else
                {
                    holder.iconView.setImageDrawable(null);
                }
            }
        }

        holder.nameView.setText(DeviceUtils2.getDeviceDisplayName(context, deviceInfo));
        // Scenes and devices from each of these app-wide lists are merged so the bind info can
        // name a target found in any of them.
        ArrayList<SceneInfo> scenes = new ArrayList<>();
        scenes.addAll(SdkApplication.instance.sceneList);
        scenes.addAll(SdkApplication.instance.sceneBackupList);
        ArrayList<DeviceInfo> device = new ArrayList<>();
        device.addAll(SdkApplication.instance.deviceList);
        device.addAll(SdkApplication.instance.roomDeviceList);
        device.addAll(SdkApplication.instance.groupDeviceList);
        String bindInfo = deviceInfo.getSwitchDeviceInfo().getBindInfo(device, scenes);
        if (switchNum != 0)
        {
            // The low four bits give the key count: "12" gives 0x12 & 0x0F = 2 keys.
            int num = Integer.valueOf(devices.get(position).getSwitchDeviceInfo().getSwitchNum(), 16) & 0x0F;
            List<String> keyCodes = SwitchLinkUtil.getKeyCodes(deviceInfo, num);
            List<String> linkNames = SwitchLinkUtil.resolveLinkNames(keyCodes);
            // Joins the names and strips spaces and commas, so "[]" means every key resolved to an
            // empty name or there were no keys. For example, two unbound keys print as "[, ]" and
            // reduce to "[]".
            if ("[]".equals(linkNames.toString().replaceAll(" ", "").replaceAll(",", "")))
            {
                holder.bindView.setText(convertView.getContext().getString(R.string.hint_no_power_no_bind));
            }
            else
            {
                StringBuffer sb = new StringBuffer();
                String split = ";  ";
                // Builds text such as "1:Lamp;  2:No linkage", where an empty name is shown as No
                // linkage.
                for (int j = 0; j < linkNames.size(); j++)
                {
                    sb.append(j + 1).append(":");
                    String s = linkNames.get(j);
                    if (s.length() == 0)
                    {
                        sb.append("No linkage").append(split);
                    }
                    else
                    {
                        sb.append(s).append(split);
                    }
                }
                // Cuts off the separator after the last entry. The list is non-empty here, so at
                // least one separator was appended.
                holder.bindView.setText(sb.toString().substring(0, sb.length() - split.length()));
            }

        }
        else
        {
            // Bind text made only of whitespace counts as unbound.
            if (bindInfo.trim().length() == 0)
            {
                holder.bindView.setText(convertView.getContext().getString(R.string.hint_no_power_no_bind));
            }
            else
            {
                holder.bindView.setText(convertView.getContext().getString(R.string.bind_txt) + bindInfo);
            }
        }

        return convertView;
    }

    /**
     * Caches a row's three child views so recycled rows skip findViewById.
     */
    private static final class SwitchViewHolder
    {
        TextView nameView;
        ImageView iconView;
        TextView bindView;
    }
}
