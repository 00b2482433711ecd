/*
 * Renders a light group inside GroupedDeviceAdapter: one header row for the whole group and one
 * row per light. The header's state comes from hasSwitchableDevice, which also decides whether
 * groupInfo's status is set to "02" or "01". Tapping the header icon goes to DeviceClickListener
 * for groupInfo, and tapping the header row opens a control dialog for the group. Light rows show
 * name, brightness, online state and a colour-temperature icon, and tapping one opens a control
 * dialog for that light; both dialogs are kept in the inherited commandHandler field.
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
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;

public class LightItem extends BaseSceneAdapter {
    public LightItem(Context context) {
        super(context);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.item_list_area_detils_child;
    }

    /**
     * The tag is reused because GroupedDeviceAdapter gives each group header its own view type, so
     * a recycled view here was built by this method.
     */
    @Override
    public View getChildView(View view, int position) {
        LightParentHolder holder;
        if (view == null) {
            holder = new LightParentHolder();
            view = View.inflate(this.context, getParentLayoutId(), null);
            holder.row = (LinearLayout) view.findViewById(R.id.item_light_parent_bg_llayout);
            holder.icon = ((ImageView) view.findViewById(R.id.item_light_parent_icon));
            view.setTag(holder);
        } else {
            holder = (LightParentHolder) view.getTag();
        }
        // selected is recomputed on every bind so the header follows the current devices;
        // groupInfo gets "02" with the first icon and "01" with the second.
        this.selected = hasSwitchableDevice();
        if (this.selected) {
            holder.icon.setImageResource(R.drawable.btn_light);
            if (this.groupInfo != null) {
                this.groupInfo.setStatus("02");
            }
        } else {
            if (this.groupInfo != null) {
                this.groupInfo.setStatus("01");
            }
            holder.icon.setImageResource(R.drawable.btn_lightrgb_a);
        }
        // The icon listener is attached only when groupInfo exists; the row listener below is
        // always attached and checks groupInfo itself on click.
        if (this.groupInfo != null) {
            holder.icon.setOnClickListener(new DeviceClickListener(this.groupInfo));
        }
        holder.row.setOnClickListener(new GroupClickListener());
        return view;
    }

    @Override
    public View getView(View view, final DeviceInfo info, boolean isLast) {
        LightChildHolder holder;
        if (view == null) {
            holder = new LightChildHolder();
            view = View.inflate(this.context, getChildLayoutId(), null);
            holder.row = (LinearLayout) view.findViewById(R.id.item_light_bg_llayout);
            holder.line = (ImageView) view.findViewById(R.id.iv_item_line);
            holder.name = (TextView) view.findViewById(R.id.item_devices_name_txt);
            holder.brightnessText = (TextView) view.findViewById(R.id.item_list_area_bright_txt);
            holder.icon = (ImageView) view.findViewById(R.id.item_list_area_icon_img);
            holder.colorIcon = ((ImageView) view.findViewById(R.id.item_light_color_img));
            holder.onlineText = ((TextView) view.findViewById(R.id.tv_on_off_line));
            view.setTag(holder);
        } else {
            holder = (LightChildHolder) view.getTag();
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
        // Values up to 5 show as 0.5%; otherwise the value is divided by 10 with integer
        // truncation, so 55 shows 5%.
        if (brightness <= 5) {
            holder.brightnessText.setText(label + "0.5%");
        } else {
            holder.brightnessText.setText(label + brightness / 10 + "%");
        }
        holder.icon.setImageResource(IconResolver.getDeviceIconRes(info));
        // Offline lights hide the colour icon and show the offline label. The online branch sets
        // both visibilities back, because a recycled row may carry the other state.
        if (info.getOnLine() == 0) {
            holder.colorIcon.setVisibility(View.GONE);
            holder.onlineText.setVisibility(View.VISIBLE);
        } else {
            holder.colorIcon.setVisibility(View.VISIBLE);
            holder.onlineText.setVisibility(View.GONE);
            // A colour temperature of 4700 or more picks the snow icon; anything lower picks the
            // sun icon.
            if (info.getCCT() >= 4700) {
                holder.colorIcon.setImageResource(R.drawable.icon_snow);
            } else {
                holder.colorIcon.setImageResource(R.drawable.icon_sunny);
            }
        }
        // The cast requires the line image to sit in a FrameLayout. The last row of a group gets a
        // 20 dp bottom margin, and other rows are reset to 0 because a recycled view may still
        // carry it.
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
        return R.layout.item_light_parent;
    }

    static class LightParentHolder {
        LinearLayout row;
        ImageView icon;
    }

    static class LightChildHolder {
        LinearLayout row;
        TextView name;
        TextView brightnessText;
        ImageView icon;
        ImageView colorIcon;
        ImageView line;
        TextView onlineText;
    }

    class GroupClickListener implements View.OnClickListener {
        GroupClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Nothing happens when the group has no groupInfo, and show is called only when
            // DialogFactory returns a dialog.
            if (LightItem.this.groupInfo != null) {
                DeviceInfo groupDevice = LightItem.this.groupInfo;
                LightItem.this.commandHandler = DialogFactory
                        .createForContext(LightItem.this.context, LanCommander.getInstance(),
                                groupDevice);
                if (LightItem.this.commandHandler != null) {
                    LightItem.this.commandHandler.show();
                }
            }
        }
    }

    class DeviceRowClickListener implements View.OnClickListener {
        private final DeviceInfo info;

        DeviceRowClickListener(DeviceInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            // The context is cast to Activity, so a light row tap requires this item to be built
            // with an Activity context; the group listener uses createForContext and needs no
            // cast.
            LightItem.this.commandHandler = DialogFactory
                    .createForActivity((Activity) LightItem.this.context, LanCommander.getInstance(),
                            info);
            if (LightItem.this.commandHandler != null) {
                LightItem.this.commandHandler.show();
            }
        }
    }
}
