/*
 * Builds a flat, two-type list for a selection screen in which each area contributes one header
 * row followed by its devices, with checkmarks driven by selection maps inherited from
 * BaseSelectAdapter. The inherited sectionStarts array holds the position of each area header;
 * getItemViewType reads it to choose header or device rows, and both bind methods scan it to find
 * which area a position belongs to. Tapping an area header toggles that area's scene number in
 * selectedSceneNums, updates the selection through inherited helpers and redraws every row.
 * Tapping a device row is handled by ItemClickListener, which receives the owning area.
 */
package cn.calvito.lskj.activity.detils.scene.select.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.detils.scene.select.bean.AreaBean;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;

import java.util.List;

public class AreaDeviceAdapter extends BaseSelectAdapter {

  public AreaDeviceAdapter(Context context, List<AreaBean> areaList) {
    super(context);
    areas = areaList;
    // areas is assigned before rebuildDeviceList runs, so that call sees the list passed in.
    rebuildDeviceList();
  }

  private View bindDeviceRow(int position, View view) {
    AreaBean parentGroup = null;
    DeviceViewHolder deviceViewHolder;
    if (view == null) {
      deviceViewHolder = new DeviceViewHolder();
      view = View.inflate(context, R.layout.item_device, null);
      deviceViewHolder.layout = (RelativeLayout) view.findViewById(R.id.select_item_ll);
      deviceViewHolder.icon = (ImageView) view.findViewById(R.id.item_list_area_icon_img);
      deviceViewHolder.title = (TextView) view.findViewById(R.id.tv_title);
      deviceViewHolder.brightnessText = (TextView) view.findViewById(R.id.tv_device_brightness);
      deviceViewHolder.checkIcon = (ImageView) view.findViewById(R.id.item_dialog_area_check_cb);
      view.setTag(deviceViewHolder);
    } else {
      // Header and device rows are separate view types, so a recycled view reaching this method
      // was built here and its tag is a DeviceViewHolder.
      deviceViewHolder = (DeviceViewHolder) view.getTag();
    }

    // Last section that starts at or before this position
    int areaIndex = 0;
    // The scan stops at the first start beyond position; areaIndex stays 0 when position precedes
    // every start.
    for (int i = 0; i < sectionStarts.length && position >= sectionStarts[i]; i++) {
      areaIndex = i;
    }
    if (areaIndex < areas.size()) {
      parentGroup = areas.get(areaIndex);
    } else {
      // With no matching area the owner stays null, and the -1 makes the device index below equal
      // to position itself.
      areaIndex = -1;
    }

    // This area's header and every earlier area's header come before the device, so areaIndex + 1
    // slots are skipped. With sectionStarts {0, 3}, position 4 falls in area 1 and reads devices
    // index 4 - 1 - 1 = 2.
    final DeviceInfo currentDevice = devices.get(position - areaIndex - 1);

    deviceViewHolder.icon.setImageResource(IconResolver.getDeviceIconRes(currentDevice));
    deviceViewHolder.icon.setOnClickListener(new DeviceClickListener(currentDevice));
    deviceViewHolder.title.setText(DeviceUtils2.getDeviceName(context, currentDevice));
    // Only getOnLine() == 1 gets the dark text colour; any other value gets the grey one.
    if (currentDevice.getOnLine() == 1) {
      deviceViewHolder.title.setTextColor(
          context.getResources().getColor(R.color.txt333));
    } else {
      deviceViewHolder.title.setTextColor(context.getResources().getColor(R.color.txt999));
    }
    int brightnessValue = currentDevice.getBrightness();
    StringBuilder brightnessSb =
        new StringBuilder().append(context.getString(R.string.brightness_txt));
    // Values up to 5 show as 0.5%; larger ones are divided by 10 with integer division, so 537
    // shows 53%.
    if (brightnessValue <= 5) {
      brightnessSb.append("0.5%");
    } else {
      brightnessSb.append(brightnessValue / 10).append("%");
    }
    deviceViewHolder.brightnessText.setText(brightnessSb.toString());

    // The check icon depends only on whether this device's sn is a key in selectedSns; the map's
    // values are not read.
    if (selectedSns.containsKey(currentDevice.getSn())) {
      deviceViewHolder.checkIcon.setImageResource(R.drawable.ic_device_select);
    } else {
      deviceViewHolder.checkIcon.setImageResource(R.drawable.ic_device_dis_select);
    }

    // A new listener is built on every bind, so a recycled row always carries the device and area
    // it now shows.
    deviceViewHolder.layout.setOnClickListener(new ItemClickListener(parentGroup, currentDevice));
    return view;
  }

  private View bindAreaRow(int position, View view) {
    final AreaViewHolder areaViewHolder;
    if (view == null) {
      areaViewHolder = new AreaViewHolder();
      view = View.inflate(context, R.layout.item_area, null);
      areaViewHolder.layout = (LinearLayout) view.findViewById(R.id.select_item_ll);
      areaViewHolder.icon = (ImageView) view.findViewById(R.id.iv_item_area);
      areaViewHolder.title = (TextView) view.findViewById(R.id.tv_title);

      view.setTag(areaViewHolder);
    } else {
      areaViewHolder = (AreaViewHolder) view.getTag();
    }
    int areaIndex = 0;
    for (int i = 0; i < sectionStarts.length && position >= sectionStarts[i]; i++) {
      areaIndex = i;
    }
    // Header positions equal a section start, so areaIndex here is exactly this header's area.
    final AreaBean area = areas.get(areaIndex);
    // The header check is keyed by the area's scene number, not by its name or position.
    if (selectedSceneNums.containsKey(area.getSceneInfo().getNum())) {
      areaViewHolder.icon.setImageResource(R.drawable.ic_device_select);
    } else {
      areaViewHolder.icon.setImageResource(R.drawable.ic_device_dis_select);
    }
    areaViewHolder.title.setText(area.getName());
    areaViewHolder.layout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Removing the key deselects the area and adding it with true selects it.
            // updateAreaSelection gets the new state, and updateAllSelected runs afterwards so it
            // sees the changed map.
            if (selectedSceneNums.containsKey(area.getSceneInfo().getNum())) {
              selectedSceneNums.remove(area.getSceneInfo().getNum());
              updateAreaSelection(area, false);
            } else {
              selectedSceneNums.put(area.getSceneInfo().getNum(), true);
              updateAreaSelection(area, true);
            }
            updateAllSelected();
            // Redraws every row so all checkmarks are read again from the selection maps.
            notifyDataSetChanged();
          }
        });
    return view;
  }

  @Override
  protected View createItemView(int position, View view, ViewGroup parent) {
    int itemViewType = this.getItemViewType(position);
    switch (itemViewType) {
      case 0:
        return bindAreaRow(position, view);

      case 1:
        return bindDeviceRow(position, view);

      default:
        break;
    }
    return view;
  }

  @Override
  public int getCount() {
    // The total item count equals list count plus group count because each group has a
    // single header row.
    return devices.size() + areas.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    // A position is a header (type 0) only when it equals some section start. The values 0 and 1
    // match the cases in createItemView and the two types from getViewTypeCount.
    for (int i = 0; i < this.sectionStarts.length; i++) {
      if (position == sectionStarts[i]) return 0;
    }
    return 1;
  }

  static class DeviceViewHolder {
    RelativeLayout layout;
    ImageView icon;
    TextView title;
    TextView brightnessText;
    ImageView checkIcon;
  }

  static class AreaViewHolder {
    LinearLayout layout;
    ImageView icon;
    TextView title;
  }
}
