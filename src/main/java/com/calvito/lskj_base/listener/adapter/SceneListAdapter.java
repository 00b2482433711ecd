/*
 * Feeds a list view with scene rows and tracks a single selected scene. updateScenes replaces the
 * list, keeping the given order, and triggers a redraw. getView reuses rows through a cached
 * ViewHolder, draws divider lines by position, picks an area or scene icon from the hex scene
 * number, and sets the checkbox from selectedKeys. Row clicks write into selectedKeys keyed by
 * scene number, and the redraw refreshes every visible checkbox.
 */
package com.calvito.lskj_base.listener.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.SceneInfo;

import com.calvito.lskj_base.R;
import com.calvito.lskj_base.ui.DeviceIconUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Maps scene number (getNum) to scene name; row clicks leave exactly one entry.
     */
    public HashMap<String, String> selectedKeys;
    private final Context context;
    private List<SceneInfo> scenes;

    public SceneListAdapter(Activity mContext) {
        inflater = LayoutInflater.from(mContext);
        context = mContext;
        scenes = new ArrayList<>();
        selectedKeys = new HashMap<>();
    }

    private static final class ViewHolder {
        LinearLayout layout;
        ImageView icon;
        ImageView lineUp;
        ImageView lineDown;
        TextView status;
        TextView name;
        CheckBox checkBox;

    }

    public SceneInfo getScene(int index) {
        return scenes.get(index);
    }

    /**
     * 更新场景数据
     */
    public void updateScenes(List<SceneInfo> types, int sort) {
        // Scenes keep the caller's order; a null list just empties the adapter before the redraw.
        if (types != null) {
            scenes.clear();
            scenes.addAll(types);
        } else {
            scenes.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public Object getItem(int position) {
        return getScene(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With no scenes there is no row to build, so no view is returned.
        if (getCount() == 0) {
            return null;
        }

        ViewHolder finalHolder;
        if (convertView == null) {
            finalHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.base_item_device_on_switch_list, null);
            finalHolder.layout = (LinearLayout) convertView.findViewById(R.id.llayout_deveice_list);
            finalHolder.icon = (ImageView) convertView
                    .findViewById(R.id.iv_item_deveice_list_deveice_icon);
            finalHolder.lineUp = (ImageView) convertView
                    .findViewById(R.id.iv_item_deveice_list_line_up);
            finalHolder.lineDown = (ImageView) convertView
                    .findViewById(R.id.iv_item_deveice_list_line_down);
            finalHolder.name = (TextView) convertView
                    .findViewById(R.id.tv_item_deveice_list_deveice_name);
            finalHolder.status = (TextView) convertView
                    .findViewById(R.id.tv_item_deveice_list_deveice_status);
            finalHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb_item_deveice_edit_list_select);
            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }
        // control line
        if (position == 0) {
            // Same divider rule as the device list: first row hides the top line, last row hides
            // the bottom line, a single row hides both.
            finalHolder.lineUp.setVisibility(View.GONE);
            finalHolder.lineUp.setVisibility(View.GONE);
            if (scenes.size() == 1) {
                finalHolder.lineDown.setVisibility(View.GONE);
            } else {
                finalHolder.lineDown.setVisibility(View.VISIBLE);
            }
        } else if (position == getCount() - 1) {
            finalHolder.lineUp.setVisibility(View.VISIBLE);
            finalHolder.lineDown.setVisibility(View.GONE);
        } else {
            finalHolder.lineUp.setVisibility(View.VISIBLE);
            finalHolder.lineDown.setVisibility(View.VISIBLE);
        }

        // The scene number is read as hex: "21" is 33 and takes area icons, "20" is 32 and takes
        // scene icons; only the first resource of the returned array is used, and a non-hex number
        // throws NumberFormatException.
        if (Integer.parseInt(getScene(position).getNum(), 16) > 32) {
            int[] resources = DeviceIconUtils.getAreaIcons(getScene(position).getName());
            finalHolder.icon.setImageResource(resources[0]);
        } else {
            int[] resources = DeviceIconUtils.getSceneIcons(getScene(position).getName());
            finalHolder.icon.setImageResource(resources[0]);
        }

        // Scenes have no status text, so it is always cleared for recycled rows.
        finalHolder.status.setText("");

        finalHolder.name.setText(scenes.get(position).getName());


        // Set both ways because a recycled row may keep another scene's checked state.
        if (selectedKeys.get(scenes.get(position).getNum()) != null) {


            finalHolder.checkBox.setChecked(true);
        } else {
            finalHolder.checkBox.setChecked(false);


        }
        // The handler looks up scenes.get(position) when clicked, not when bound, so it acts on
        // whatever scene holds that position at click time.
        finalHolder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean isSelected = (selectedKeys.get(
                        scenes.get(position).getNum()) == null ? false : true);
                if (!isSelected) {

                    selectedKeys.clear();
                    selectedKeys.put(scenes.get(position).getNum(),
                            scenes.get(position).getName());
                    notifyDataSetChanged();

                } else {
                    // Clicking the selected row only keeps its box checked; the selection cannot
                    // be cleared this way.
                    finalHolder.checkBox.setChecked(true);
                }

            }
        });

        return convertView;
    }
}
