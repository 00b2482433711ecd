/*
 * Drives the remote-control rows of a scene-selection list. getChildView builds the group header
 * from the title, and getView binds one row per remote device, showing its name, its saved action
 * and an icon that depends on the remote type. Tapping a row finds the matching YKinfo in ykList
 * by name and opens a SceneSelectDialog for it. When that dialog reports a result, a "yk" event is
 * posted through EventDispatcher.
 */
package cn.calvito.lskj.activity.detils.scene.select.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.detils.scene.select.bean.BaseSceneAdapter;
import cn.calvito.lskj.dialog.SceneSelectDialog;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventDispatcher;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.yk.YkConstants;
import com.calvito.lskj_base.yk.scene.YKinfo;

import java.util.List;

public class RemoteAdapter extends BaseSceneAdapter {
    /**
     * Only row clicks read this list, to find the entry handed to the dialog; the rows themselves
     * render from the DeviceInfo passed to getView.
     */
    private List<YKinfo> ykList;

    public RemoteAdapter(Context context, List<YKinfo> ykInfos) {
        super(context);
        this.ykList = ykInfos;
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.item_security_listview_children;
    }

    @Override
    public View getChildView(View view, int position) {
        // A passed-in header view is reused and only rebound; the header shows the title from
        // setTitle, which is null until setTitle is called.
        if (view == null) {
            view = View.inflate(context, getParentLayoutId(), null);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.item_light_parent_icon);
        TextView name = (TextView) view.findViewById(R.id.item_devices_name_txt);
        name.setText(title);
        icon.setImageResource(R.drawable.yk_other_app);
        return view;
    }

    @Override
    public View getView(View view, final DeviceInfo info, boolean isLast) {
        RemoteViewHolder viewHolder = null;
        // View holder pattern: child views are looked up once on inflate and stored in the tag, so
        // a recycled row only rebinds data.
        if (view == null) {
            viewHolder = new RemoteViewHolder();
            view = View.inflate(context, getChildLayoutId(), null);
            viewHolder.container = (LinearLayout) view.findViewById(R.id.item_light_bg_llayout);
            viewHolder.lineImg = (ImageView) view.findViewById(R.id.iv_item_line);
            viewHolder.nameTxt = (TextView) view.findViewById(R.id.item_devices_name_txt);
            viewHolder.brightTxt = (TextView) view.findViewById(R.id.item_list_area_bright_txt);
            viewHolder.iconImg = (ImageView) view.findViewById(R.id.item_list_area_icon_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RemoteViewHolder) view.getTag();
        }

        viewHolder.nameTxt.setText(DeviceUtils2.getDisplayName(context, info));
        // The second line shows the remote's saved action, read from the YKinfo carried as the
        // device's object.
        viewHolder.brightTxt.setText(((YKinfo) info.getObject()).getSaveAction());
        YKinfo ykInfo = (YKinfo) info.getObject();
        // Air remotes get the air icon and TV remotes the TV icon; any other type, or no YKinfo at
        // all, falls back to the generic remote icon.
        if (ykInfo != null) {
            if (ykInfo.getType() == YkConstants.TYPE_AIR) {
                viewHolder.iconImg.setImageResource(R.drawable.yk_air_app);
            } else if (ykInfo.getType() == YkConstants.TYPE_TV) {
                viewHolder.iconImg.setImageResource(R.drawable.yk_tv_app);
            } else {
                viewHolder.iconImg.setImageResource(R.drawable.yk_other_app);
            }
        } else {
            viewHolder.iconImg.setImageResource(R.drawable.yk_other_app);
        }
        //底部的下划线的处理
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.lineImg.getLayoutParams();
        // Only the last row gets a 20dp bottom margin under its divider; other rows reset it to 0
        // because a recycled view may still carry the margin from an earlier last-row binding.
        if (isLast) {
            params.setMargins(0, 0, 0, DensityUtils.dip2px(context, 20.0F));
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        viewHolder.lineImg.setLayoutParams(params);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YKinfo selectInfo = null;
                // The first YKinfo whose name equals the device name wins; if none matches, the
                // click does nothing.
                for (YKinfo ykInfo : ykList) {
                    if (ykInfo.getName().equals(info.getName())) {
                        selectInfo = ykInfo;
                        break;
                    }
                }
                if (selectInfo != null) {
                    new SceneSelectDialog(context, selectInfo, new SceneSelectDialog.Callback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            // Posted whether isSuccess is true or false, so subscribers to "yk"
                            // refresh after either outcome.
                            EventDispatcher.getInstance().post("yk");
                        }
                    }).showSelectDialog();
                }
            }
        });
        return view;
    }

    @Override
    public int getParentLayoutId() {
        return R.layout.item_security_parent;
    }

    static class RemoteViewHolder {
        ImageView lineImg;
        LinearLayout container;
        TextView nameTxt;
        TextView brightTxt;
        ImageView iconImg;
    }
}
