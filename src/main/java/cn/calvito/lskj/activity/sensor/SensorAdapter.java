/*
 * Binds each sensor DeviceInfo to a list row: its display name, an online or offline tag with
 * matching text color, its device icon, and temperature and humidity readings decoded from the
 * device's brightness value and control string. SensorListActivity supplies the shared sensor list
 * and later hands it back through setItems when the list must be redrawn.
 */
package cn.calvito.lskj.activity.sensor;

import android.content.Context;
import android.widget.ImageView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.adapter.BaseItemAdapter;
import cn.calvito.lskj.adapter.ViewHolder;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DeviceIconUtils;

import java.util.List;

public class SensorAdapter extends BaseItemAdapter<DeviceInfo> {

  public SensorAdapter(Context ctx, List<DeviceInfo> list) {
    super(ctx, list, R.layout.item_sensor_listview);
  }

  @Override
  public void convert(ViewHolder holder, DeviceInfo item) {
    holder.findTextView(R.id.item_devices_name_txt).setText(DeviceUtils2.getDeviceName(context, item));
    // Only an online value of exactly 1 counts as online; any other value gets the grey offline
    // styling.
    if (item.getOnLine() == 1) {
      holder.findTextView(R.id.item_devices_name_txt).setTextColor(context.getResources().getColor(R.color.txt333));
      holder.findTextView(R.id.item_devices_status_txt).setText(" - [" + context.getText(R.string.online_txt3) + "]");
    } else {
      holder.findTextView(R.id.item_devices_name_txt).setTextColor(context.getResources().getColor(R.color.txt999));
      holder.findTextView(R.id.item_devices_status_txt).setText(" - [" + context.getText(R.string.offline_txt3) + "]");
    }
    //然后更改设备图标
    ImageView img = (ImageView) holder.findView(R.id.item_devcies_icon_img);
    img.setImageResource(DeviceIconUtils.getDeviceIcon(item));

    // Temperature comes from brightness as its high and low byte. For example, 0x1905 gives 25 and
    // 5, shown as "25.5℃".
    int np = item.getBrightness();
    int temp = np / 256;
    int ext = np % 256;

    // The low byte is appended without padding, so 0x190C shows as 25.12 and not 25.012.
    holder.findTextView(R.id.item_temp_txt).setText("温度: "+temp+"."+ext+"℃");

    // Humidity reads the hex digit pairs at positions 6-8 and 8-10 of the control string as two
    // separate bytes, so "3C05" there shows as 60.5; the string must hold at least 10 characters.
    int dit_4 = Integer.parseInt(item.getControlStr32().substring(6,8),16);
    int dit_5 = Integer.parseInt(item.getControlStr32().substring(8,10),16);
    holder.findTextView(R.id.item_humidness_txt).setText("湿度: "+dit_4+"."+dit_5);
  }
}
