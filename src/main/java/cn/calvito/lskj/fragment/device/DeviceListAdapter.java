/*
 * Supplies the device rows of a list view and a synthetic "all lights" entry built from them.
 * updateDevices copies the given list into the adapter's own list, sorts it by name or type
 * depending on the mode, and then replaces it with the list returned by sortOnlineFirst. It then
 * clones the first device into the public allItem, fires the DataChangeListener and finally calls
 * notifyDataSetChanged. getView binds each row from that same list, so positions in getDeviceAt,
 * getItem and click handlers always refer to the order left by the last update. The constructor
 * already runs one mode-1 update from the application's device list.
 */
package cn.calvito.lskj.fragment.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.utils.DeviceStateUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DeviceListAdapter extends BaseAdapter
{

    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups; getView
     * stores it on the row with setTag and reads it back with getTag.
     */
    private static final class ViewHolder
    {

        TextView brightnessText;
        ImageView cctView;
        LinearLayout container;
        ImageView iconView;
        ImageView lineDownView;
        ImageView lineUpView;
        TextView nameText;
        TextView statusText;

    }

    /**
     * Called from updateDevices on every call, for both a null and a non-null list, before
     * notifyDataSetChanged.
     */
    public static interface DataChangeListener
    {

        public abstract void onDataChanged();
    }


    /**
     * Drawables, colors and typesStr are read once here rather than per row, and the closing
     * updateDevices call means the adapter already holds sorted data when the caller attaches it.
     */
    public DeviceListAdapter(Activity context1)
    {
        context = context1;
        inflater = LayoutInflater.from(context1);
        devices = new ArrayList<DeviceInfo>();
        resources = context1.getResources();
        downIcon = resources.getDrawable(R.drawable.ic_down_icon);
        // setCompoundDrawables in getView draws with the drawable's existing bounds, unlike
        // setCompoundDrawablesWithIntrinsicBounds, so without this the down icon would have zero
        // size.
        downIcon.setBounds(0, 0, downIcon.getMinimumWidth(), downIcon.getMinimumHeight());
        whiteColor = resources.getColor(R.color.white);
        deviceBgColor = resources.getColor(R.color.device_bg);
        // Computed once from the SDK device list, so every later allItem gets this same string
        // even if that list changes afterwards.
        typesStr = DeviceUtils.listToString(SdkApplication.instance.deviceList);
        snowIcon = resources.getDrawable(R.drawable.icon_snow);
        sunnyIcon = resources.getDrawable(R.drawable.icon_sunny);
        updateDevices(MyApplication.getInstance().deviceList, 1);
    }

    /**
     * Indexes the list as ordered by the last updateDevices; a position outside 0..getCount()-1
     * throws IndexOutOfBoundsException.
     */
    public DeviceInfo getDeviceAt(int position)
    {
        return devices.get(position);
    }

    /**
     * Returns the field itself, not a copy; because updateDevices reassigns the field, callers
     * should fetch it again after each update instead of keeping the reference.
     */
    public List<DeviceInfo> getDevices()
    {
        return devices;
    }

    /**
     * Returns true as soon as one device passes DeviceStateUtils.isDeviceOn and false for an empty
     * list; the result is also left in anyMatched.
     */
    public boolean hasMatchingDevice()
    {
        anyMatched = false;
        for(int i = 0; i < devices.size(); i++)
            if(DeviceStateUtils.isDeviceOn(devices.get(i)))
            {
                anyMatched = true;
                break;
            }

        return anyMatched;
    }

    public void setListener(DataChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * Mode 1 sorts by getSortByName, mode 2 by getSortByType, and any other mode keeps the
     * incoming order; a null list just empties the adapter.
     */
    public void updateDevices(List<DeviceInfo> list, int mode)
    {
        if(list != null)
        {
            // Sorting works on the adapter's own list after this copy, so the caller's list keeps
            // its order.
            devices.clear();
            devices.addAll(list);
            switch(mode)
            {
            case 1:
                try
                {
                    // A failure while comparing, such as a null sort key, is printed and the code
                    // goes on to the online reordering with whatever order the list has.
                    Collections.sort(devices, new Comparator() {

                        public int compare(Object lhs, Object rhs)
                        {
                            return compareItems((DeviceInfo)lhs, (DeviceInfo)rhs);
                        }

                        public int compareItems(DeviceInfo left, DeviceInfo right)
                        {
                            return collator.compare(left.getSortByName(), right.getSortByName());
                        }

                        // Collator for Locale.CHINA compares names by Chinese collation rules
                        // rather than raw character codes; one instance is created per sort call.
                        Collator collator = Collator.getInstance(Locale.CHINA);
                    });
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 2:
                try
                {
                    Collections.sort(devices, new Comparator() {

                        public int compare(Object lhs, Object rhs)
                        {
                            return compareItems((DeviceInfo)lhs, (DeviceInfo)rhs);
                        }

                        public int compareItems(DeviceInfo left, DeviceInfo right)
                        {
                            // Plain natural ordering of the type key; a null key throws and is
                            // caught below.
                            return left.getSortByType().compareTo(right.getSortByType());
                        }
                    });
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
            // The field now refers to whatever list sortOnlineFirst returns, which is why
            // getDevices callers must re-fetch it.
            devices = com.calvito.lskj_base.ui.DeviceUtils.sortOnlineFirst(devices);
            try
            {
                // The "all lights" entry is a clone of the first device after ordering, with type
                // and sn overwritten by "FF", a localized name and typesStr; for an empty list
                // this block is skipped and allItem keeps its earlier value.
                if(devices.size() > 0)
                {
                    allItem = (DeviceInfo)devices.get(0).clone();
                    allItem.setType("FF");
                    allItem.setSn("FF");
                    allItem.setName(context.getString(R.string.adatper_all_light));
                    allItem.setTypesStr(typesStr);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            devices.clear();
        }
        // The listener runs before the view is notified; the fragment uses it to set allItem's
        // status and rebind its head view.
        if(listener != null)
            listener.onDataChanged();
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
        return getDeviceAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they do not stay stable when an update reorders the list.
        return (long)position;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * Rows are recycled, so every branch below sets each visible property explicitly; otherwise a
     * reused row would keep the state of the device it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_device_list, null);
            holder.container = (LinearLayout)convertView.findViewById(R.id.llayout_device_list);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_item_deveice_list_deveice_name);
            holder.brightnessText = (TextView)convertView.findViewById(R.id.tv_item_deveice_list_deveice_brightness);
            holder.statusText = (TextView)convertView.findViewById(R.id.tv_item_deveice_list_deveice_status);
            holder.iconView = (ImageView)convertView.findViewById(R.id.iv_item_deveice_list_deveice_icon);
            holder.lineUpView = (ImageView)convertView.findViewById(R.id.iv_item_deveice_list_line_up);
            holder.lineDownView = (ImageView)convertView.findViewById(R.id.iv_item_deveice_list_line_down);
            holder.cctView = (ImageView)convertView.findViewById(R.id.iv_item_deveice_list_deveice_cct);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        DeviceInfo info = devices.get(position);
        // Connector lines: the first row hides the upper line, the last row hides the lower line,
        // and a single row hides both. With a count of 3, row 0 shows only the lower line, row 1
        // shows both and row 2 shows only the upper line.
        if(position == 0)
        {
            holder.lineUpView.setVisibility(View.GONE);
            if(getCount() == 1)
            {
                holder.lineUpView.setVisibility(View.GONE);
                holder.lineDownView.setVisibility(View.GONE);
            } else
            {
                holder.lineDownView.setVisibility(View.VISIBLE);
            }
        } else
        if(position == getCount() - 1)
        {
            holder.lineUpView.setVisibility(View.VISIBLE);
            holder.lineDownView.setVisibility(View.GONE);
        } else
        {
            holder.lineUpView.setVisibility(View.VISIBLE);
            holder.lineDownView.setVisibility(View.VISIBLE);
        }
        // A CCT of 4700 or above shows snowIcon, and anything below shows sunnyIcon.
        if(info.getCCT() >= 4700)
            holder.cctView.setImageDrawable(snowIcon);
        else
            holder.cctView.setImageDrawable(sunnyIcon);
        // Odd positions get white and even positions get device_bg, so row 0 always uses
        // device_bg.
        if(position % 2 == 1)
            holder.container.setBackgroundColor(whiteColor);
        else
            holder.container.setBackgroundColor(deviceBgColor);
        holder.iconView.setImageResource(IconResolver.getDeviceIconRes(info));
        // A new listener is bound on every call, so a recycled row never keeps the click target of
        // its previous device.
        holder.iconView.setOnClickListener(new DeviceClickListener(devices.get(position)));
        holder.nameText.setText(DeviceUtils2.getDisplayName(context, devices.get(position)));
        // Only getOnLine() == 1 counts as online, and that state selects txt333 over txt999 for
        // the name.
        if(info.getOnLine() == 1)
            holder.nameText.setTextColor(context.getResources().getColor(R.color.txt333));
        else
            holder.nameText.setTextColor(context.getResources().getColor(R.color.txt999));
        // brightness is stored in tenths of a percent
        if(info.getBrightness() < 10)
            holder.brightnessText.setText((new StringBuilder()).append(context.getString(R.string.brightness_txt)).append("0.").append(info.getBrightness()).append("%")
.toString());
        else
            holder.brightnessText.setText((new StringBuilder()).append(context.getString(R.string.brightness_txt)).append(info.getBrightness() / 10).append("%")
.toString());
        // Offline rows show the offline text with no icon. Online rows clear the text and place
        // downIcon in the right-hand drawable slot, which relies on the bounds set in the
        // constructor.
        if(info.getOnLine() != 1)
        {
            holder.statusText.setCompoundDrawables(null, null, null, null);
            holder.statusText.setText(context.getString(R.string.offline_txt2));
        } else
        {
            holder.statusText.setText("");
            holder.statusText.setCompoundDrawables(null, null, downIcon, null);
        }
        return convertView;
    }

    private Context context;
    /**
     * Public so the fragment can read it for the head view and the whole-group dialog; it stays
     * null until an update sees at least one device.
     */
    public DeviceInfo allItem;
    private LayoutInflater inflater;
    private List<DeviceInfo> devices;
    private DataChangeListener listener;
    private int whiteColor;
    private int deviceBgColor;
    /**
     * Only written and read by hasMatchingDevice.
     */
    private boolean anyMatched;
    private final String typesStr;
    private Resources resources;
    private final Drawable snowIcon;
    private final Drawable sunnyIcon;
    private final Drawable downIcon;


}
