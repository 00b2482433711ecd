/*
 * Adapter for the main device list: each row shows a device's icon, name, brightness percentage, a
 * warm or cool color-temperature icon, and its online state. setDevices copies, orders and stores
 * the list and derives an all-lights DeviceInfo for callers; getView binds rows from that list.
 * The first row bound by an adapter instance also starts a two-step guide that highlights that row
 * and its icon. Completion of the guide is reported to the registered DeviceGuideListener.
 */
package cn.calvito.lskj.activity.device_control.adapter;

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

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.util.DeviceTypeUtils;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.IconResolver;

import com.app.hubert.library.HighLight;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DeviceSortUtils;
import com.calvito.lskj_base.ui.GuideHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Synthetic all-lights entry, replaced only when setDevices receives a non-empty list; it
     * stays null until then.
     */
    public DeviceInfo allItemInfo;
    /**
     * 设备控制界面显示的灯光列表内容
     */
    private List<DeviceInfo> devices;
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Types string computed once from the SDK application's device list when the adapter is
     * created, so later changes to that list do not reach allItemInfo.
     */
    private final String typeLabel;
    private int whiteColor;
    private int bgColor;
    private final Drawable downArrow;
    private final Drawable warmIcon;
    private final Drawable coolIcon;

    /**
     * Cached result of the last hasControllable call.
     */
    private boolean controllable;//包含可被操作的灯

    public DeviceListAdapter(Activity activity) {
        this.context = activity;
        inflater = LayoutInflater.from(activity);
        devices = new ArrayList<>();
        resources = activity.getResources();
        downArrow = resources.getDrawable(R.drawable.ic_down_icon);
        // setCompoundDrawables draws nothing without bounds, so the arrow is sized to its minimum
        // width and height once here.
        downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
        whiteColor = resources.getColor(R.color.white);
        bgColor = resources.getColor(R.color.device_bg);
        typeLabel = DeviceTypeUtils.listToString(SdkApplication.instance.deviceList);

        // Chosen per row by color temperature: the cool icon at 4700 and above, the warm icon
        // below.
        coolIcon = resources.getDrawable(R.drawable.icon_snow);
        warmIcon = resources.getDrawable(R.drawable.icon_sunny);
    }

    public DeviceInfo getDevice(int position) {
        return devices.get(position);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller show in the rows
     * after the next notify.
     */
    public List<DeviceInfo> getDevices() {
        return devices;
    }

    private DeviceGuideListener guideListener;

    /**
     * Ensures the guide is started at most once per adapter instance.
     */
    boolean guideShown = false;

    /**
     * Builds the two guide steps from the given row: first the whole row as a rectangle, then its
     * icon as an oval. Only the finish callback does anything.
     */
    private void showGuide(final DeviceListViewHolder holder) {
        GuideHelper guideHelper = new GuideHelper((Activity) context, "DeviceListAdapter");
        guideHelper.addGuides(R.layout.view_guide_device_list_item, new HighLight(holder.rootLayout, HighLight.Type.RECTANGLE));
        guideHelper.addGuides(R.layout.view_guide_device_list_item_icon, new HighLight(holder.icon, HighLight.Type.OVAL));
        guideHelper.setStepListener(new GuideHelper.StepListener() {
            @Override
            public void onStepStart() {

            }

            @Override
            public void onStepFinish() {
                if (guideListener != null) {
                    guideListener.onGuideFinished();
                }
            }
        });
        guideHelper.showGuides();
    }

    public void setGuideListener(DeviceGuideListener listener) {
        this.guideListener = listener;
    }

    /**
     * 设置排序规则
     *
     * @param devices
     * @param sortBy
     */
    public void setDevices(List<DeviceInfo> devices, int sortBy) {
        // A null list clears the rows; otherwise the entries are copied into the adapter's own
        // list before sorting.
        if (devices != null) {
            this.devices.clear();
            this.devices.addAll(devices);

            // Mode 1 orders by getSortByName using the Chinese-locale Collator, mode 2 uses the
            // natural order of getSortByType, and any other value keeps the input order. Sorting
            // exceptions are printed and ignored.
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

            // Only a non-empty list replaces allItemInfo, with a clone of the first device
            // relabeled with type and serial FF, the all-lights name and the types string from
            // construction. If cloning fails, the error is printed and the previous value is kept.
            try {
                if (this.devices.size() > 0) {
                    allItemInfo = (DeviceInfo) this.devices.get(0).clone();
                    allItemInfo.setType("FF");
                    allItemInfo.setSn("FF");
                    allItemInfo.setName(context.getString(R.string.adatper_all_light));
                    allItemInfo.setTypesStr(typeLabel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.devices.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true as soon as one shown device is on according to DeviceUtils.isDeviceOn. Returns
     * false for an empty list or when no device is on.
     */
    public boolean hasControllable() {
        controllable = false;
        for (int i = 0; i < devices.size(); i++) {
            if (DeviceUtils.isDeviceOn(devices.get(i))) {
                controllable = true;
                break;
            }
        }
        return controllable;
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

        DeviceListViewHolder holder;
        // Inflates and caches child views only for a new row. Recycled rows reuse the holder from
        // their tag, so every view below is reset on each bind.
        if (convertView == null) {
            holder = new DeviceListViewHolder();
            convertView = inflater.inflate(R.layout.item_device_list,
                    null);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.llayout_device_list);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_deveice_list_deveice_name);
            holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.layout_name_item);
            holder.brightnessText = (TextView) convertView.findViewById(R.id.tv_item_deveice_list_deveice_brightness);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_item_deveice_list_deveice_status);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_deveice_list_deveice_icon);
            holder.lineUp = (ImageView) convertView.findViewById(R.id.iv_item_deveice_list_line_up);
            holder.lineDown = (ImageView) convertView.findViewById(R.id.iv_item_deveice_list_line_down);

            holder.cctIcon= (ImageView) convertView.findViewById(R.id.iv_item_deveice_list_deveice_cct);
            convertView.setTag(holder);
        } else {
            holder = (DeviceListViewHolder) convertView.getTag();
        }
        // Runs during the first bind, so the guide highlights whichever row the list view happens
        // to create first.
        if (!guideShown) {
            guideShown = true;
            showGuide(holder);
        }
        DeviceInfo deviceInfo = devices.get(position);

        // Connector lines: the first row hides the upper line, a lone row hides both, the last row
        // hides the lower one, and middle rows show both.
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

        // For example, a CCT of 5000 shows the snow icon and 3000 shows the sun icon.
        if (deviceInfo.getCCT()>=4700){
            holder.cctIcon.setImageDrawable(coolIcon);
        }else {
            holder.cctIcon.setImageDrawable(warmIcon);
        }

        if (position % 2 == 0) {
            holder.rootLayout.setBackgroundColor(whiteColor);
        } else {
            holder.rootLayout.setBackgroundColor(bgColor);
        }

        holder.icon.setImageResource(IconResolver.getDeviceIconRes(devices.get(position)));
        holder.icon.setOnClickListener(new DeviceClickListener(devices
                .get(position)));

        holder.nameText.setText(DeviceUtils2.getDisplayName(context, devices.get(position)));

        if (deviceInfo.getOnLine() == 1) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.txt333));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.txt999));
        }

        // Values below 10 are shown with one decimal, so 5 becomes 0.5%. Larger values are divided
        // by 10 with integer division, so 457 becomes 45% and the tenths are dropped.
        if (deviceInfo.getBrightness() < 10) {
            holder.brightnessText.setText(context.getString(R.string.brightness_txt)
                    + "0." + deviceInfo.getBrightness() + "%"
            );
        } else {
            holder.brightnessText.setText(context.getString(R.string.brightness_txt)
                    + deviceInfo.getBrightness() / 10 + "%"
            );
        }

        // Offline rows show the offline text without the arrow; online rows clear the text and
        // show the down arrow on the right. Both branches set the drawables because the row may be
        // recycled.
        if (deviceInfo.getOnLine() != 1) {
            holder.statusText.setCompoundDrawables(null, null, null, null);
            holder.statusText
                    .setText(context.getString(R.string.offline_txt2));
        } else {
            holder.statusText.setText("");
            holder.statusText.setCompoundDrawables(null, null, downArrow, null);
        }

        return convertView;
    }

    /**
     * Told when the device-list guide's step listener reports that the guide has finished.
     */
    public interface DeviceGuideListener {
        public void onGuideFinished();
    }

    private final static class DeviceListViewHolder {
        LinearLayout rootLayout;
        LinearLayout nameLayout;
        TextView nameText;
        TextView brightnessText;
        TextView statusText;
        ImageView icon;
        ImageView lineUp;
        ImageView lineDown;
        ImageView cctIcon;

    }
}
