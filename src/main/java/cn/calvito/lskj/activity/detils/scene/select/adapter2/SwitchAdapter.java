/*
 * Drives the switch rows of a scene or area list and sends their on/off commands over the LAN. The
 * header icon shows the "on" picture when any device has status "02". Tapping that icon builds a
 * group copy of the first device and asks for confirmation in one reused dialog before toggling
 * all of them. Row icon taps toggle a single device at once through SwitchClickListener. Row taps
 * open a detail screen for B2 and B4 types or a control dialog for B1. updateDevices swaps fresh
 * DeviceInfo objects into the list, so later status checks and commands use current state.
 */
package cn.calvito.lskj.activity.detils.scene.select.adapter2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.scene.select.bean.BaseSceneAdapter;
import cn.calvito.lskj.activity.device_control.dialog.IntelligentSwitchDialog;
import cn.calvito.lskj.activity.intelligentswitch.ToughSwitchActivity;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;

import java.util.List;

/**
 * 开关适配器
 */
public class SwitchAdapter extends BaseSceneAdapter {
    // 是否有开开灯具
    private boolean anyOn;
    /**
     * Replaced by a new dialog on every tap of a B1 row.
     */
    private IntelligentSwitchDialog controller;
    /**
     * Read inside the row click handler at tap time, so a later setHideSetTimeLayout call also
     * affects rows that are already bound.
     */
    private boolean hideSetTimeLayout = true;//是否隐藏场景定时
    /**
     * Built once in the constructor and reused for every confirmation; only its message text and
     * OK listener change between uses.
     */
    private final Dialog confirmDialog;

    public SwitchAdapter(Context context) {
        super(context);
        confirmDialog = DialogUtils.createTwoButtonDialogByRes(context, R.string.hint_title,
                R.string.hint_on_off, R.string.dialog_canlce_txt, R.string.dialog_ok);
    }

    /**
     * Status "02" selects the "close" prompt and anything else the "open" prompt. The OK button
     * gets a new SwitchClickListener bound to this device, replacing the previous one. If the
     * dialog is already open, it is only retargeted, not shown again.
     */
    private void showConfirmDialog(DeviceInfo myDeviceInfo) {
        if (myDeviceInfo.getStatus().equals("02")) {
            TextView txt = (TextView) confirmDialog.findViewById(R.id.dialog_two_btn_content);
            txt.setText(R.string.hint_txt_sure_to_cloes_switch);
        } else {
            TextView txt = (TextView) confirmDialog.findViewById(R.id.dialog_two_btn_content);
            txt.setText(R.string.hint_txt_sure_to_open_switch);
        }
        View ok = confirmDialog.findViewById(R.id.dialog_two_btn_ok);
        ok.setOnClickListener(new SwitchClickListener(myDeviceInfo));
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    // 检查是否有设备处于开启状态（"02"）
    private void checkAnyOn() {
        anyOn = false;
        for (DeviceInfo deviceInfo : devices) {
            if (deviceInfo.getStatus().equals("02")) {
                anyOn = true;
                break;
            }
        }
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.item_intelligent_switch_children;
    }

    @Override
    public View getChildView(View view, int position) {
        // Always inflates a fresh header and recomputes anyOn from the current devices, so the
        // icon follows the latest statuses after updateDevices.
        view = View.inflate(context, getParentLayoutId(), null);
        checkAnyOn();
        ImageView icon = (ImageView) view.findViewById(R.id.item_list_area_icon_img);
        icon.setImageResource(anyOn ? R.drawable.btn_switch_a : R.drawable.btn_switch_b);
        TextView name = (TextView) view.findViewById(R.id.item_devices_name_txt);
        name.setText(R.string.intelligent_switch_title);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Needs at least one device: get(0) on an empty list throws, and only
                    // CloneNotSupportedException is caught here.
                    DeviceInfo myDeviceInfo = (DeviceInfo) devices.get(0).clone();
                    myDeviceInfo.setSn(DeviceUtils2.getGroupSn(devices));
                    myDeviceInfo.setType("FF");
                    // Trace: if any device is "02", the group copy gets "02", the dialog asks to
                    // close, and OK sends a command that starts with "01" and has "00" at
                    // characters 10-11. With none on, the copy gets "01", and OK sends a command
                    // starting with "02" with "FF" there.
                    myDeviceInfo.setStatus(anyOn ? "02" : "01");
                    showConfirmDialog(myDeviceInfo);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public View getView(View convertView, final DeviceInfo info, boolean isLast) {
        SwitchViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SwitchViewHolder();
            convertView = View.inflate(context, getChildLayoutId(), null);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.rl_to_control_list);
            viewHolder.lineImg = (ImageView) convertView.findViewById(R.id.item_switch_line_img);
            viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.item_devcies_name_txt);
            viewHolder.onlineTxt = (TextView) convertView.findViewById(R.id.item_devcies_online_txt);
            viewHolder.iconImg = (ImageView) convertView.findViewById(R.id.item_list_area_icon_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SwitchViewHolder) convertView.getTag();
        }

        viewHolder.iconImg.setImageResource(IconResolver.getDeviceIconRes(info));
        // A row icon tap toggles that single device directly, with no confirmation step.
        viewHolder.iconImg.setOnClickListener(new SwitchClickListener(info));
        viewHolder.nameTxt.setText(DeviceUtils2.getDisplayName(context, info));
        // Only online == 1 counts as online for the dark name colour and the online label; any
        // other value shows grey and offline.
        if (info.getOnLine() == 1) {
            viewHolder.nameTxt.setTextColor(context.getResources().getColor(R.color.txt333));
        } else {
            viewHolder.nameTxt.setTextColor(context.getResources().getColor(R.color.txt999));
        }

        viewHolder.onlineTxt.setText(info.getOnLine() == 1 ? context.getString(R.string.online_txt3) : context.getString(R.string.offline_txt3));

        //底部的下划线的处理
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.lineImg.getLayoutParams();
        // The last row gets a 20dp bottom margin under its line; other rows reset it to 0 because
        // a recycled view may keep an earlier margin.
        if (isLast) {
            params.setMargins(0, 0, 0, DensityUtils.dip2px(context, 20.0F));
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        viewHolder.lineImg.setLayoutParams(params);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // B2 and B4 rows open ToughSwitchActivity with the device sn and the current
                // hide-timer flag, and B1 rows open an IntelligentSwitchDialog over the shared
                // LanCommander. Rows of any other type ignore the tap.
                if (info.getType().equals("B2") || info.getType().equals("B4")) {
                    Intent intent = new Intent(context, ToughSwitchActivity.class);
                    intent.putExtra("ToughSwitchSn", info.getSn());
                    intent.putExtra("isHideSetTimeLayout", hideSetTimeLayout);
                    context.startActivity(intent);
                } else if (info.getType().equals("B1")) {
                    //智能开关 需要单独处理
                    controller = new IntelligentSwitchDialog(getContext(), LanCommander.getInstance(), info);
                    if (!controller.showing) {
                        controller.show();
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public int getParentLayoutId() {
        return R.layout.item_intelligent_switch_parent;
    }

    /**
     * 覆写该方法，保持devices的状态正确
     *
     * @param infos
     */
    @Override
    public void updateDevices(List<DeviceInfo> infos) {
        // After the base pass, each current entry is matched in infos through indexOf, which uses
        // equals, and replaced by the fresh object. Entries missing from infos stay as they are,
        // and entries of infos not already in devices are never added.
        super.updateDevices(infos);
        for (int i = 0; i < devices.size(); i++) {
            int index = infos.indexOf(devices.get(i));
            if (index != -1) {
                devices.set(i, infos.get(index));
            }
        }
    }

    static class SwitchViewHolder {
        ImageView lineImg;
        LinearLayout container;
        TextView nameTxt;
        ImageView iconImg;
        TextView onlineTxt;
    }

    /**
     * Bound to one DeviceInfo, either a real row device or the group copy from the header, and
     * picks the direction from that object's status at tap time.
     */
    class SwitchClickListener implements View.OnClickListener {
        private DeviceInfo device;

        public SwitchClickListener(DeviceInfo device) {
            this.device = device;
        }

        @Override
        public void onClick(View view) {
            // Builds the new control string from the current one. Characters 6 to 9 and 12 on are
            // kept and characters 10-11 become "00" or "FF", so 32 in gives 32 out.
            // Needs a control string of at least 12 chars.
            if (device.getStatus().equals("02")) {
                String controlStr = device.getControlStr32();
                StringBuilder sb = new StringBuilder();
                String controlStr32 = sb.append("01XX00").append(controlStr.substring(6, 10)).append("00").append(controlStr.substring(12, controlStr.length())).toString();
                // The command goes to the device object this listener holds; for the header this
                // is the group copy with type "FF" and the group sn.
                LanCommander.getInstance().sendData(device, controlStr32);
            } else {
                String controlStr = device.getControlStr32();
                StringBuilder sb = new StringBuilder();
                String controlStr32 =
                        sb.append("02XX00").append(controlStr.substring(6, 10)).append("FF").append(controlStr.substring(12, controlStr.length())).toString();
                LanCommander.getInstance().sendData(device, controlStr32);
            }
            // Closes the shared confirmation dialog when it is open, so an OK tap there both sends
            // the command and dismisses the dialog.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            // Tap feedback.
            MyApplication.soundPlayer.play();
        }
    }

    /**
     * Stores the flag that row taps pass to ToughSwitchActivity as "isHideSetTimeLayout"; true
     * means the timer part is hidden.
     */
    public void setHideSetTimeLayout(boolean hide) {
        hideSetTimeLayout = hide;
    }

    /**
     * Scene pickers keep the default (timer hidden); the area screen passes false, so its switches
     * open with their timer.
     */
    public void setSelectable(boolean selectable) {
        setHideSetTimeLayout(selectable);
    }
}
