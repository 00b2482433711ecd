/*
 * Lists security devices in two row styles. The constructor snapshots MyApplication.instance's
 * online devices, skipping those whose status is "03", appends every offline device and orders the
 * result with DeviceUtils.sortOnlineFirst; later changes to those application lists do not reach
 * this adapter. Type "C0" devices get a row that shows linked targets cut from fixed slices of
 * getControlStr32(), with the icon and labels chosen by status code. Other devices get a row with
 * a click listener on the icon, a brightness line and, for type "0C", a mode decoded from the
 * control string. Both row styles call showRenameGuide, whose flag lets it act only once per
 * adapter.
 */
package cn.calvito.lskj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.app.hubert.library.HighLight;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DeviceIconUtils;
import com.calvito.lskj_base.ui.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能设备ListView适配器
 */
public class SecurityListAdapter extends BaseAdapter {

    private Context context;
    private List<DeviceInfo> devices;
    //磁力类设备图标
    private final int[] magneticIcons;
    //红外类设备图标
    private final int[] infraredIcons;
    private boolean guideShown;

    /**
     * guideShown is set before the guide chain runs, so the guide appears at most once per adapter
     * instance, anchored to whichever row getView binds first. context is cast to Activity, so the
     * adapter must be built with an Activity.
     */
    private void showRenameGuide(View targetView) {
        if (!guideShown) {
            guideShown = true;
            com.app.hubert.library.e.a((Activity) context)
                    .a("SecurityListAdapter")
                    .a(targetView, HighLight.Type.RECTANGLE)
                    .a(R.layout.view_guide_rename_hint, new int[0])
                    .a().b();
        }
    }

    public SecurityListAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<>();
        // Online and offline devices are merged first and only then sorted, so the final order
        // comes from sortOnlineFirst rather than from the source lists.
        for (int i = 0; i < MyApplication.instance.onlineDeviceList.size(); i++) {
            if (!"03".equals(MyApplication.instance.onlineDeviceList.get(i).getStatus())) {
                devices.add(MyApplication.instance.onlineDeviceList.get(i));
            }
        }
        devices.addAll(MyApplication.instance.offlineDeviceList);
        devices = DeviceUtils.sortOnlineFirst(devices);

        magneticIcons = new int[]{R.drawable.btn_magnetic_b, R.drawable.btn_magnetic_a};
        infraredIcons = new int[]{R.drawable.ic_infrared_on, R.drawable.ic_infrared_off};
    }

    /**
     * position must lie in 0 to getCount() - 1; no range check is made here.
     */
    public DeviceInfo getDevice(int position) {
        return devices.get(position);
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
    public int getViewTypeCount() {
        // This must match the two values getItemViewType returns, so that the ListView only hands
        // back a convertView inflated for the same row style.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getType() must not be null for any listed device; "C0" selects the security row and
        // every other type the general device row.
        if (devices.get(position).getType().equals("C0")) {
            return 0;
        } else {
            return 1;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DeviceInfo deviceInfo = getDevice(position);
        if (getItemViewType(position) == 0) {

            // No holder is kept, so each child view is looked up again on every bind, recycled
            // rows included.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_security_listview, null);
                //有-   门磁:A在左1、B在右2     红外:入在左1、出在右2    水浸:  在左1、在右2  燃气:全部显示在左1
            }
            // The branches below read four-character slices of this string. The first line uses
            // characters 2-5; the second uses 20-23 for status "04" and "02" and 6-9 for the final
            // branch. So the string needs at least 24 characters for "04" and "02" and at least 10
            // for the final branch.
            String allValue = deviceInfo.getControlStr32();
            TextView nameTxt = convertView.findViewById(R.id.item_devcies_name_txt);
            TextView statusTxt = convertView.findViewById(R.id.item_devcies_status_txt);
            nameTxt.setText(DeviceUtils2.getDeviceName(context, deviceInfo));
            if (deviceInfo.getOnLine() == 1) {//为在线状态
                nameTxt.setTextColor(context.getResources().getColor(R.color.txt333));
                statusTxt.setText(" - [" + context.getText(R.string.online_txt3) + "]");
            } else {//离线状态

                nameTxt.setTextColor(context.getResources().getColor(R.color.txt999));
                statusTxt.setText(" - [" + context.getText(R.string.offline_txt3) + "]");
            }
            TextView contactATxt = convertView.findViewById(R.id.item_door_contact_a_txt);
            TextView contactBTxt = convertView.findViewById(R.id.item_door_contact_b_txt);
            ImageView iconImg = convertView.findViewById(R.id.item_devcies_icon_img);
            String status = deviceInfo.getStatus();
            // Every status branch below hides this text again and sets the name back to txt333. The
            // online state is applied again after the branches.
            statusTxt.setVisibility(View.VISIBLE);
            if (status.equals("04")){//水浸
                iconImg.setImageResource(R.drawable.ic_water_alarm_on);
                contactATxt.setText(context.getString(R.string.water_bind_txt) + DeviceUtils2.getDeviceNameWithHint
                        (context, allValue.substring(2, 6),context.getString(R.string.hint_reset_target)));
                contactBTxt.setText(context.getString(R.string.app_water_bind) + DeviceUtils2.getDeviceNameWithHint
                        (context, allValue.substring(20, 24),context.getString(R.string.hint_reset_target)));
                statusTxt.setVisibility(View.GONE);
                nameTxt.setTextColor(context.getResources().getColor(R.color.txt333));
            }else if (status.equals("05")){//烟雾

                iconImg.setImageResource(R.drawable.ic_gas_warn_a);
                contactATxt.setText(context.getString(R.string.app_somke_alarm) + DeviceUtils2.getDeviceNameWithHint
                        (context, allValue.substring(2, 6),context.getString(R.string.hint_reset_target)));
                // Status "05" and "06" blank the second line instead of hiding it; only the "02"
                // branch sets its visibility, and it sets it to VISIBLE.
                contactBTxt.setText("");
                statusTxt.setVisibility(View.GONE);
                nameTxt.setTextColor(context.getResources().getColor(R.color.txt333));
            }else if (status.equals("06")){//燃气

                iconImg.setImageResource(R.drawable.ic_security_gas_on);
                contactATxt.setText(context.getString(R.string.app_gas_alarm) + DeviceUtils2.getDeviceNameWithHint
                        (context, allValue.substring(2, 6),context.getString(R.string.hint_reset_target)));
                contactBTxt.setText("");
                statusTxt.setVisibility(View.GONE);
                nameTxt.setTextColor(context.getResources().getColor(R.color.txt333));
            }else if (status.equals("02")) {//红外

                iconImg.setImageResource(infraredIcons[0]);
                contactBTxt.setVisibility(View.VISIBLE);
                contactATxt.setText(context.getString(R.string.app_infraed_in_alarm) + DeviceUtils2.getDeviceNameWithHint
                        (context, allValue.substring(2, 6),context.getString(R.string.hint_reset_target)));
                contactBTxt.setText(context.getString(R.string.app_infraed_out_alarm) + DeviceUtils2.getDeviceNameWithHint
                        (context, allValue.substring(20, 24),context.getString(R.string.hint_reset_target)));
                statusTxt.setVisibility(View.GONE);
                nameTxt.setTextColor(context.getResources().getColor(R.color.txt333));
            } else {
                iconImg.setImageResource(magneticIcons[0]);
                contactATxt.setText(context.getString(R.string.A_bind_txt) + DeviceUtils2.getDeviceNameWithHint
                        (context, allValue.substring(2, 6),context.getString(R.string.hint_reset_target)));
                contactBTxt.setText(context.getString(R.string.app_btn_alarm) + DeviceUtils2.getDeviceNameWithHint
                        (context, allValue.substring(6, 10),context.getString(R.string.hint_reset_target)));
                statusTxt.setVisibility(View.GONE);
                nameTxt.setTextColor(context.getResources().getColor(R.color.txt333));
            }
            statusTxt.setVisibility(View.VISIBLE);
            nameTxt.setTextColor(context.getResources().getColor(deviceInfo.getOnLine() == 1 ? R.color.txt333 : R.color.txt999));
            showRenameGuide(convertView);
        } else if (getItemViewType(position) == 1) {

            // This style ignores convertView and inflates a fresh row on every bind, so the click
            // listener and the layout's default texts start new each time.
            convertView = View.inflate(context, R.layout.item_device_security_list, null);
            LinearLayout icon_ll = convertView.findViewById(R.id.itme_devcies_icon_llayout);
            // The listener is built for this row's device, so taps on the icon area act on
            // deviceInfo.
            icon_ll.setOnClickListener(new DeviceClickListener(deviceInfo));
            ImageView iconIV = convertView.findViewById(R.id.item_devcies_icon_img);

            iconIV.setImageResource(DeviceIconUtils.getDeviceIcon(deviceInfo));

            TextView nameTxt = convertView.findViewById(R.id.tv_item_deveice_list_deveice_name);
            TextView statusTxt = convertView.findViewById(R.id.tv_item_deveice_list_deveice_status);
            nameTxt.setText(DeviceUtils2.getDeviceName(context, deviceInfo));
            if (deviceInfo.getOnLine() == 1) {//为在线状态
                nameTxt.setTextColor(context.getResources().getColor(R.color.txt333));
                statusTxt.setText(" - [" + context.getText(R.string.online_txt3) + "]");
            } else {//离线状态
                nameTxt.setTextColor(context.getResources().getColor(R.color.txt999));
                statusTxt.setText(" - [" + context.getText(R.string.offline_txt3) + "]");
            }
            TextView brightnessTxt = convertView.findViewById(R.id.tv_item_deveice_list_deveice_brightness);
            TextView modeTxt = convertView.findViewById(R.id.tv_item_deveice_list_deveice_mode);
            if (deviceInfo.getType().equals("B3")) {
                brightnessTxt.setVisibility(View.GONE);
                modeTxt.setVisibility(View.GONE);
            } else {
                brightnessTxt.setVisibility(View.VISIBLE);
                modeTxt.setVisibility(View.VISIBLE);
                // The stored brightness is divided by 10 before the percent sign is appended.
                brightnessTxt.setText(context.getString(R.string.brightness_txt) + deviceInfo.getBrightness() / 10 + "%");
            }


            if (deviceInfo.getType().equals("0C")) {
                // Characters 20-21 of the control string are read as a hex byte, and any "X" in
                // them counts as 0. "4A" is 0x4A = 0100 1010: its top three bits 010 give mode 2
                // (alarm_mode) and its low five bits 01010 give level 10. "XX" gives mode 0
                // (light_mode).
                String modeStr = deviceInfo.getControlStr32().substring(20, 22);
                int modeNum = 0;
                if (modeStr.contains("X")) {
                    modeNum = 0;
                } else {
                    modeNum = Integer.valueOf(modeStr, 16);
                }
                byte lightLevel = (byte) (modeNum & 0x1F);//获取最低5bit数据
                byte mode = (byte) ((modeNum & 0xE0) >> 5);//获取高3bit数据
                // Modes 4, 6 and 7 set no text, so the mode view keeps the text of the freshly
                // inflated layout.
                if (mode == 0x02 || mode == 0x03) {
                    modeTxt.setText(context.getString(R.string.alarm_mode));
                } else if (mode == 0x01 || mode == 0x05) {
                    modeTxt.setText(context.getString(R.string.induction_mode));
                } else if (mode == 0x00) {
                    modeTxt.setText(context.getString(R.string.light_mode));
                }
            } else if (deviceInfo.getType().equals("B3")) {
                // Type "B3" already hid both views above; a type that is neither "0C" nor "B3"
                // keeps the layout's own mode text.
                modeTxt.setVisibility(View.GONE);
            }
            showRenameGuide(convertView);
        } else {
            convertView = null;
        }
        return convertView;
    }
}
