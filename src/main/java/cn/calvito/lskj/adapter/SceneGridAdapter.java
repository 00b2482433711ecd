/*
 * Shows the scenes in MyApplication.instance.sceneBackupList as a grid with one extra trailing
 * "add" cell, and keeps a per-scene on/off map that picks each cell's icon. onSceneClick and
 * updateSelectState change that map so at most one scene is on after a selection. On click,
 * onSceneClick also sends the matching on/off command through DeviceController2, and both then
 * refresh the grid. Every refresh goes through the overridden notifyDataSetChanged, which first
 * gives each unseen scene a 0 entry. getView reads the map for the icon and reads the scene's open
 * and close time strings for the timer badge.
 */
package cn.calvito.lskj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.IconBase;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.yk.scene.SceneManager;
import com.calvito.lskj_base.yk.scene.YKinfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SceneGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * key : sceneNum ; value : 0(off) or 1(on)
     */
    private HashMap<String, Integer> sceneStatusMap;

    public SceneGridAdapter(Context context) {
        this.context = context;
        sceneStatusMap = new HashMap<>();
    }

    /**
     * 确保每个情景都有状态
     */
    private void watchSceneStatusMap() {
        // Keys already present keep their value, and keys of scenes no longer in the list stay in
        // the map; only missing scene numbers get 0.
        for (int i = 0; i < MyApplication.instance.sceneBackupList.size(); i++) {
            SceneInfo sceneInfo = MyApplication.instance.sceneBackupList.get(i);
            if (!sceneStatusMap.containsKey(sceneInfo.getNum())) {
                sceneStatusMap.put(sceneInfo.getNum(), 0);
            }
        }
    }

    /**
     * 获取每一个情景标识
     */
    public SceneInfo getScene(int position) {
        // Positions from size upward belong to the trailing add cell (getCount is size + 1), so
        // that cell yields null; negative positions are not checked.
        if (position >= MyApplication.instance.sceneBackupList.size()) {
            return null;
        }
        return MyApplication.instance.sceneBackupList.get(position);
    }

    /**
     * 更新选择状态
     */
    public void setItemState(String sceneNum, boolean isSelect) {
        updateSelectState(sceneNum, isSelect);
    }

    public void updateSelectState(String sceneNum, boolean isSelect) {
        // Selecting clears every other entry first, so after this call only sceneNum maps to 1;
        // the other scenes get their 0 back from watchSceneStatusMap during the refresh below.
        if (isSelect) {
            sceneStatusMap.clear();
            sceneStatusMap.put(sceneNum, 1);
        }
        // When deselecting, a sceneNum with no entry is ignored and no refresh happens, so the map
        // stays exactly as it was.
        if (sceneStatusMap.containsKey(sceneNum)) {
            int status = 0;
            if (isSelect) {
                status = 1;
            }
            sceneStatusMap.put(sceneNum, status);
            notifyDataSetChanged();
        }
    }

    public void onSceneClick(final int position) {
        MyApplication.soundPlayer.play();
        // position must be a scene cell, because getScene returns null for the add cell. A scene
        // missing from the map sends no command but still triggers the refresh at the end.
        SceneInfo sceneInfo = getScene(position);
        if (sceneStatusMap.containsKey(sceneInfo.getNum())) {
            if (sceneStatusMap.get(sceneInfo.getNum()) == 1) {
                //当前是选中的状态，需要置灰
                DeviceController2.getInstance().sendAuthOff(MyApplication.instance.currentGateway, sceneInfo.getNum());
                sceneStatusMap.put(sceneInfo.getNum(), 0);
            } else {
                // Turning one scene on clears the map, so any scene that was lit before falls back
                // to the 0 icon after the refresh.
                sceneStatusMap.clear();
                DeviceController2.getInstance().sendAuthOn(MyApplication.instance.currentGateway, sceneInfo.getNum());
                sceneStatusMap.put(sceneInfo.getNum(), 1);
                if (MyApplication.instance.currentGateway != null) {
                    // The lookup key is the scene number, a dash, then characters 8 to 15 of the
                    // gateway id, so the id needs at least 16 characters; e.g. scene "3" with id
                    // characters 8-15 "0011AABB" gives "3-0011AABB".
                    List<YKinfo> ykInfos = SceneManager.getInstance().getYkInfos(sceneInfo.getNum() + "-" + MyApplication.instance.currentGateway.getId().substring(8, 16));
                    if (ykInfos != null && ykInfos.size() > 0) {
                        // The service is addressed by class name and receives the list under
                        // "yk_list"; the cast needs the list from SceneManager to be Serializable.
                        Intent intent = new Intent().setClassName(context, "com.zalsatec.sdk.lskj.service.YKService");//执行场景
                        intent.putExtra("yk_list", (Serializable) ykInfos);
                        context.startService(intent);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Both branches return size + 1, so the last position is always the add cell, even when
        // there are no scenes.
        if (MyApplication.instance.sceneBackupList.size() == 0) {
            return 1;
        }
        return MyApplication.instance.sceneBackupList.size() + 1;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through ViewHolder, so each branch below must reset every view it
        // touches; that is why the scene branch makes nameTxt visible again after the add cell hid
        // it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_scene_grid_view, null);
            holder = new ViewHolder();
            holder.root = convertView.findViewById(R.id.item_scene_llayout);
            holder.iconImg = convertView.findViewById(R.id.tiem_scene_grid_img);
            holder.timeIconImg = convertView.findViewById(R.id.item_scene_grid_time_img);
            holder.nameTxt = convertView.findViewById(R.id.tiem_scene_grid_name_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == MyApplication.instance.sceneBackupList.size()) {
            holder.iconImg.setImageResource(R.drawable.ic_add_light);
            holder.nameTxt.setText(context.getString(R.string.adapter_scene_add));
            holder.nameTxt.setVisibility(View.GONE);
            holder.timeIconImg.setVisibility(View.INVISIBLE);
        } else {
            holder.nameTxt.setVisibility(View.VISIBLE);
            SceneInfo sceneInfo = getScene(position);
            IconBase iconBase = IconResolver.getSceneIconRes(context, sceneInfo.getName());
            // A status of 1 shows getResId_normol(), while a 0 or a missing entry shows
            // getResId_press().
            if (sceneStatusMap.containsKey(sceneInfo.getNum())) {
                if (sceneStatusMap.get(sceneInfo.getNum()) == 1) {
                    holder.iconImg.setImageResource(iconBase.getResId_normol());
                } else {
                    holder.iconImg.setImageResource(iconBase.getResId_press());
                }
            } else {
                holder.iconImg.setImageResource(iconBase.getResId_press());
            }
            String OpenTime = sceneInfo.getOpenTime();
            String CloseTime = sceneInfo.getCloseTime();
            int OpenType = 1;
            int CloseType = 1;
            // Badge type: 1 hides the badge, 2 shows icon_timing_a and 3 shows icon_timing_b. A
            // four-character open time equal to "3200" stays 1. Otherwise its first two
            // characters, which Integer.valueOf needs to be digits, give 2 below 32 and 3 from 32
            // up.
            if (OpenTime != null && OpenTime.length() == 4) {
                if (OpenTime.equals("3200")) {
                    OpenType = 1;
                } else {
                    int OpenHour = Integer.valueOf(OpenTime.substring(0, 2));
                    if (OpenHour < 32) {
                        OpenType = 2;
                    } else {
                        OpenType = 3;
                    }
                }
            }
            // Only CloseType picks the badge. Open "3200" with close "0830" gives OpenType 1, then
            // close hour 8 gives 2 (icon_timing_a). Open "3300" with close "3200" gives OpenType
            // 3; the "3200" shortcut needs OpenType 1, so hour 32 gives 3 (icon_timing_b). A
            // missing or wrong-length close time copies OpenType.
            if (CloseTime != null && CloseTime.length() == 4) {
                if (OpenType == 2) {
                    CloseType = OpenType;
                } else {
                    if (CloseTime.equals("3200") && OpenType == 1) {
                        CloseType = 1;
                    } else {
                        int CloseHour = Integer.valueOf(CloseTime.substring(0, 2));
                        if (CloseHour < 32) {
                            //关闭时间配置了，表示开单次定时
                            CloseType = 2;
                        } else {
                            // 区间定时
                            CloseType = 3;
                        }
                    }
                }
            } else {
                CloseType = OpenType;
            }

            switch (CloseType) {
                case 1:
                    holder.timeIconImg.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.timeIconImg.setVisibility(View.VISIBLE);
                    holder.timeIconImg.setImageResource(R.drawable.icon_timing_a);
                    break;
                case 3:
                    holder.timeIconImg.setVisibility(View.VISIBLE);
                    holder.timeIconImg.setImageResource(R.drawable.icon_timing_b);
                    break;
            }
            holder.nameTxt.setText(sceneInfo.getName());
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The map is filled before the base class asks the grid to redraw, so getView finds an
        // entry for each scene; updateSelectState and onSceneClick both refresh through this
        // override.
        watchSceneStatusMap();
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        LinearLayout root;
        ImageView iconImg;
        ImageView timeIconImg;
        TextView nameTxt;
    }
}
