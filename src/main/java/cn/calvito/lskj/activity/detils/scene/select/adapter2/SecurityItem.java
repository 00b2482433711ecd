/*
 * Renders a security group inside GroupedDeviceAdapter as a header for the whole group plus one
 * row per device. The header icon and groupInfo's status both follow hasSwitchableDevice, and
 * tapping the icon goes to DeviceClickListener for groupInfo. Device rows show name, brightness
 * and an icon chosen by status. Tapping a row opens a control dialog for that device, held in the
 * inherited commandHandler.
 */
package cn.calvito.lskj.activity.detils.scene.select.adapter2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.detils.scene.select.bean.BaseSceneAdapter;
import cn.calvito.lskj.activity.device_control.dialog.DialogFactory;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;

public class SecurityItem extends BaseSceneAdapter {
    public SecurityItem(Context context) {
        super(context);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.item_security_listview_children;
    }

    @Override
    public View getChildView(View view, int position) {
        // A fresh header is inflated on every call and the passed view is ignored.
        View headerView = View.inflate(this.context, getParentLayoutId(), null);
        this.selected = hasSwitchableDevice();
        ImageView iconView = (ImageView) headerView.findViewById(R.id.item_light_parent_icon);
        iconView.setImageResource(this.selected ? R.drawable.btn_safe_a : R.drawable.btn_safe_b);
        if (this.groupInfo != null) {
            // The status written to groupInfo follows the same flag as the icon: "02" with
            // btn_safe_a, "01" with btn_safe_b.
            this.groupInfo.setStatus(this.selected ? "02" : "01");
        }
        iconView.setOnClickListener(new DeviceClickListener(this.groupInfo));
        return headerView;
    }

    @Override
    public View getView(View view, final DeviceInfo info, boolean isLast) {
        SecurityChildHolder holder;
        if (view == null) {
            holder = new SecurityChildHolder();
            view = View.inflate(this.context, getChildLayoutId(), null);
            holder.row = (LinearLayout) view.findViewById(R.id.item_light_bg_llayout);
            holder.line = (ImageView) view.findViewById(R.id.iv_item_line);
            holder.name = (TextView) view.findViewById(R.id.item_devices_name_txt);
            holder.brightnessText = (TextView) view.findViewById(R.id.item_list_area_bright_txt);
            holder.icon = ((ImageView) view.findViewById(R.id.item_list_area_icon_img));
            view.setTag(holder);
        } else {
            holder = (SecurityChildHolder) view.getTag();
        }
        holder.icon.setOnClickListener(new DeviceClickListener(info));
        holder.name.setText(DeviceUtils2.getDeviceName(this.context, info));
        if (info.getOnLine() == 1) {
            holder.name.setTextColor(this.context.getResources().getColor(R.color.txt333));
        } else {
            holder.name.setTextColor(this.context.getResources().getColor(R.color.txt999));
        }
        int brightness = info.getBrightness();
        String label = this.context.getString(R.string.brightness_txt);
        // Values up to 5 show as 0.5%; larger values are divided by 10 with truncation, so 250
        // shows 25%.
        if (brightness <= 5) {
            holder.brightnessText.setText(label + "0.5%");
        } else {
            holder.brightnessText.setText(label + brightness / 10 + "%");
        }
        // Status "01" picks the b icon; any other status picks the a icon.
        if (info.getStatus().equals("01")) {
            holder.icon.setImageResource(R.drawable.btn_security_lights_b);
        } else {
            holder.icon.setImageResource(R.drawable.btn_security_lights_a);
        }
        // The cast requires the line image to sit in a FrameLayout. The last row gets a 20 dp
        // bottom margin, and other rows are reset to 0 so a recycled view drops it.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.line
                .getLayoutParams();
        if (isLast) {
            layoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(this.context, 20.0F));
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        holder.line.setLayoutParams(layoutParams);
        holder.row.setOnClickListener(new DeviceRowClickListener(info));
        return view;
    }

    @Override
    public int getParentLayoutId() {
        return R.layout.item_security_parent;
    }

    static class SecurityChildHolder {
        LinearLayout row;
        TextView name;
        TextView brightnessText;
        ImageView icon;
        ImageView line;
    }

    class DeviceRowClickListener implements View.OnClickListener {
        private final DeviceInfo info;

        DeviceRowClickListener(DeviceInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            // The context is cast to Activity, so tapping a row requires an Activity context.
            SecurityItem.this.commandHandler = DialogFactory
                    .createForActivity((Activity) SecurityItem.this.context, LanCommander.getInstance(),
                            info);
            if (SecurityItem.this.commandHandler != null) {
                SecurityItem.this.commandHandler.show();
            }
        }
    }
}
