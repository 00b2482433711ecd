/*
 * Renders a curtain group inside GroupedDeviceAdapter as one header plus one row per curtain.
 * Building the header recomputes anyActive, which picks the header icon and decides what a tap on
 * it sends. That tap sends one LAN command built from the first curtain, addressed by an sn
 * generated from all of them and asking for the opposite state. Tapping a curtain's name opens
 * CurtainActivity for it, and tapping its icon goes to DeviceClickListener.
 */
package cn.calvito.lskj.activity.detils.scene.select.adapter2;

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
import cn.calvito.lskj.activity.device_control.curtain.CurtainActivity;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;

public class SwitchItem extends BaseSceneAdapter {
    /**
     * Set by updateAnyActive during header binding and read by CurtainToggleClickListener, so a
     * tap acts on the state shown when the header was last drawn.
     */
    private boolean anyActive;

    public SwitchItem(Context context) {
        super(context);
    }

    // anyActive is true when at least one device has status "02"
    private void updateAnyActive() {
        // Reset first so a true from an earlier call does not survive when no device is at "02".
        this.anyActive = false;
        for (DeviceInfo info : this.devices) {
            if (info.getStatus().equals("02")) {
                this.anyActive = true;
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
        // A new header is inflated on each call rather than reusing the passed view.
        View baseView = View.inflate(this.context, getParentLayoutId(), null);
        updateAnyActive();
        ImageView iconView = (ImageView) baseView.findViewById(R.id.item_list_area_icon_img);
        iconView.setImageResource(this.anyActive ? R.drawable.ic_curtain_a : R.drawable.ic_curtain_b);
        ((TextView) baseView.findViewById(R.id.item_devices_name_txt)).setText(R.string.curtain_txt);
        iconView.setOnClickListener(new CurtainToggleClickListener());
        return baseView;
    }

    @Override
    public View getView(View view, final DeviceInfo info, boolean isLast) {
        SwitchParentHolder holder;
        if (view == null) {
            holder = new SwitchParentHolder();
            view = View.inflate(this.context, getChildLayoutId(), null);
            holder.row = (LinearLayout) view.findViewById(R.id.rl_to_control_list);
            holder.line = (ImageView) view.findViewById(R.id.item_switch_line_img);
            holder.name = (TextView) view.findViewById(R.id.item_devcies_name_txt);
            holder.onlineText = (TextView) view.findViewById(R.id.item_devcies_online_txt);
            holder.icon = ((ImageView) view.findViewById(R.id.item_list_area_icon_img));
            view.setTag(holder);
        } else {
            holder = (SwitchParentHolder) view.getTag();
        }
        holder.icon.setImageResource(IconResolver.getDeviceIconRes(info));
        holder.icon.setOnClickListener(new DeviceClickListener(info));
        holder.name.setText(DeviceUtils2.getDeviceName(this.context, info));
        // The name opens CurtainActivity while the icon goes to DeviceClickListener; no listener
        // is set on the row itself here.
        holder.name.setOnClickListener(new OpenCurtainClickListener(info));
        if (info.getOnLine() == 1) {
            holder.name.setTextColor(this.context.getResources().getColor(R.color.txt333));
        } else {
            holder.name.setTextColor(this.context.getResources().getColor(R.color.txt999));
        }
        // INVISIBLE hides the online label but keeps its space in the layout.
        holder.onlineText.setVisibility(View.INVISIBLE);
        // The cast requires the line image to sit in a FrameLayout. Only the last row keeps a 20
        // dp bottom margin, and others are reset because views are recycled.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.line
                .getLayoutParams();
        if (isLast) {
            layoutParams
                    .setMargins(0, 0, 0, DensityUtils.dpToPx(this.context, 20.0F));
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        holder.line.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public int getParentLayoutId() {
        return R.layout.item_intelligent_switch_parent;
    }

    static class SwitchParentHolder {
        LinearLayout row;
        ImageView line;
        TextView name;
        TextView onlineText;
        ImageView icon;
    }

    class CurtainToggleClickListener implements View.OnClickListener {
        CurtainToggleClickListener() {
        }

        // Sends one command for all curtains, switching to the opposite state
        @Override
        public void onClick(View view) {
            try {
                // A clone of the first curtain serves as the template, so the group must hold at
                // least one device.
                DeviceInfo info = (DeviceInfo) SwitchItem.this.devices.get(0).clone();
                info.setSn(DeviceUtils2.generateSn(SwitchItem.this.devices));
                info.setType("FF");
                // The requested state is the opposite of anyActive: "01" when any curtain was at
                // "02", otherwise "02".
                info.setStatus(SwitchItem.this.anyActive ? "01" : "02");
                info.setBrightness(1000);
                LanCommander.getInstance().sendDate(info);
                MyApplication.soundPlayer.play();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    class OpenCurtainClickListener implements View.OnClickListener {
        private final DeviceInfo info;

        OpenCurtainClickListener(DeviceInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(SwitchItem.this.context, CurtainActivity.class);
            // The device is passed under the "CurtainInfo" extra key, so CurtainActivity must read
            // it under that same name.
            intent.putExtra("CurtainInfo", info);
            SwitchItem.this.context.startActivity(intent);
        }
    }
}
