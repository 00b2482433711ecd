/*
 * Lists the application's scenes as area rows, followed by one extra entry that works as an
 * add-area button. loadScenes rebuilds the list from MyApplication's sceneList on every
 * notifyDataSetChanged or refresh, so the list always ends with that extra entry and every earlier
 * position is a real scene. Row taps go through onItemClick to the area detail screen or to
 * addArea. Tapping a scene's icon sends a query for that scene's devices through LanCommander, and
 * a long press hands the scene to the SceneLongClickListener.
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

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.RepeatSendUtils;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.area.AddAreaActivity;
import cn.calvito.lskj.activity.detils.area.AreaDetilsActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.base.IconBase;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SceneAdapter extends BaseAdapter {

    private final PreferenceHelper controller;
    private Context context;
    private HomeActivity activity;
    private ArrayList<SceneInfo> scenes;
    private SceneLongClickListener listener;

    /**
     * The context must be a HomeActivity, since it is cast to one here; it is used to start
     * activities and resolve strings.
     */
    public SceneAdapter(Context context) {// 初 始 化
        this.context = context;
        activity = (HomeActivity) context;
        controller = PreferenceHelper.getInstance();
        scenes = new ArrayList<>();
        loadScenes();
    }

    /**
     * Counts the scene's devices whose getOnLine() is exactly 1, taken from what DeviceUtils2
     * finds for the lamp number string. Any other value counts as offline.
     */
    private int countOnlineDevices(SceneInfo info) {
        int count = 0;
        List<DeviceInfo> infos = DeviceUtils2.getSceneDevices(info.getLampNumS());
        for (DeviceInfo deviceInfo : infos) {
            if (deviceInfo.getOnLine() == 1) {
                count++;
            }
        }
        return count;
    }


    // The last entry is a placeholder for the "add area" item
    private void loadScenes() {
        scenes.clear();
        scenes.addAll(MyApplication.getInstance().sceneList);
        // The extra SceneInfo carries only the more_txt name. getView and onItemClick recognise it
        // by its last position, not by its contents.
        SceneInfo info = new SceneInfo();
        info.setName(activity.getString(R.string.more_txt));
        scenes.add(info);
    }

    public SceneInfo getScene(int position) {
        return scenes.get(position);
    }

    public void refresh() {
        loadScenes();
        notifyDataSetChanged();
    }

    public void setListener(SceneLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Checks run in order: no current gateway, then no free slot from DeviceUtils.hasFreeHighSlot,
     * then no undispatched device in any of the four application lists. Each case shows its own
     * toast, and AddAreaActivity starts only when all checks pass.
     */
    public void addArea() {
        if (MyApplication.instance.currentGateway == null) {
            ToastUtils.show(R.string.dialog_hint_no_connect);
        } else if (DeviceUtils.hasFreeHighSlot()) {
            List<DeviceInfo> infos1 = DeviceUtils2.getUndispatchedDevices(MyApplication.instance.deviceList);
            List<DeviceInfo> infos2 = DeviceUtils2.getUndispatchedDevices(MyApplication.instance.offlineDeviceList);
            List<DeviceInfo> infos3 = DeviceUtils2.getUndispatchedDevices(MyApplication.instance.roomDeviceList);
            List<DeviceInfo> infos4 = DeviceUtils2.getUndispatchedDevices(MyApplication.instance.groupDeviceList);
            // One undispatched device in any one of the lists is enough to proceed.
            if (infos1.size() == 0
                    && infos2.size() == 0
                    && infos3.size() == 0
                    && infos4.size() == 0) {
                ToastUtils.show(R.string.hint_all_device_has_dipath);
            } else {
                Intent intent = new Intent(activity, AddAreaActivity.class);
                activity.startActivity(intent);
            }
        } else {
            ToastUtils.show(R.string.hint_cannot_add_area);
        }
    }

    public void onItemClick(int position) {
        // Every position but the last reports the AnalyticsEvents.areaEnt event and opens the
        // scene's details, with the SceneInfo under the "Scene" extra. With no scenes, position 0
        // is the add entry.
        if (position < scenes.size() - 1) {
            FlowerCollector.onEvent(activity, AnalyticsEvents.areaEnt);
            SceneInfo info = scenes.get(position);
            Intent intent = new Intent(activity, AreaDetilsActivity.class);
            intent.putExtra("Scene", info);
            activity.startActivity(intent);
        } else {
            addArea();
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SceneHolder holder;
        if (convertView == null) {
            holder = new SceneHolder();
            convertView = View.inflate(context, R.layout.item_devices_listview_area, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.item_area_llayout);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_area_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_area_name_txt);
            holder.devicesText = (TextView) convertView.findViewById(R.id.item_area_devices_txt);
            holder.onlineText = (TextView) convertView.findViewById(R.id.item_area_online_txt);
            convertView.setTag(holder);
        } else {
            holder = (SceneHolder) convertView.getTag();
        }
        // A recycled view may come from the add entry, which hides these views, so all are made
        // visible before binding.
        holder.layout.setVisibility(View.VISIBLE);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.devicesText.setVisibility(View.VISIBLE);
        holder.onlineText.setVisibility(View.VISIBLE);

        if (position < scenes.size() - 1) {
            final SceneInfo scene = scenes.get(position);
            // Stores the parsed lamp list on the SceneInfo itself. This is the same object held in
            // MyApplication's sceneList, because loadScenes copies references.
            scene.setLampList(DeviceUtils2.parseLampList(scene.getLampNumS()));
            boolean online = DeviceUtils2.isSceneOnline(scene);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(scene.getName());
            // The device count is half the lamp number string's length: a 6-character string shows
            // 3.
            holder.devicesText.setText(activity.getString(R.string.device_area_txt) + scene.getLampNumS().length() / 2);
            holder.onlineText.setText(activity.getString(R.string.online_area_txt2) + countOnlineDevices(scene));
            IconBase base = IconResolver.getAreaIconRes(context, scene.getName());
            // Online scenes use the normal icon and offline ones the pressed icon.
            if (online) {
                holder.icon.setImageResource(base.getResId_normol());
            } else {
                holder.icon.setImageResource(base.getResId_press());
            }
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.soundPlayer.play();
                    boolean isAreaMode = PreferenceHelper.getInstance().getBoolean("are_setting_icon");
                    DeviceInfo deviceInfo = new DeviceInfo();
                    // With the "are_setting_icon" preference set and
                    // MyApplication.areaModeDisabled false, the serial is built from the raw lamp
                    // number string. Otherwise it comes from the lamp list parsed during binding.
                    if (isAreaMode && !MyApplication.areaModeDisabled) {
                        deviceInfo.setSn(DeviceUtils2.buildSnFromLampNums(scene.getLampNumS()));
                    } else {
                        deviceInfo.setSn(DeviceUtils2.buildSnFromLampList(scene.getLampList()));
                    }

                    deviceInfo.setType("FF");

                    if (deviceInfo.getType().equals("FF")) {// 控制场景
                        // The flush is posted 220 ms later and before the empty-serial check, so
                        // it is scheduled even when nothing is queried.
                        MyApplication.networkHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RepeatSendUtils.flushPending();
                            }
                        }, 220);
                    }
                    // An empty serial shows the no-devices toast and sends no query.
                    if (deviceInfo.getSn().equals("")) {
                        ToastUtils.show(R.string.app_no_devices_to_control);
                    } else {
                        // online was computed when the row was bound, so the query follows that
                        // state rather than the state at tap time: querySensor when online,
                        // queryStatus otherwise.
                        if (online) {
                            LanCommander.getInstance().querySensor(deviceInfo);
                        } else {
                            LanCommander.getInstance().queryStatus(deviceInfo);
                        }
                    }
                }
            });
            holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onSceneLongClick(scene);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        } else {
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addArea();
                }
            });
            // Clearing the long-click listener stops a handler left from a recycled scene row from
            // firing on the add entry.
            holder.icon.setOnLongClickListener(null);
            holder.icon.setImageResource(R.drawable.ic_add_light);
            holder.layout.setVisibility(View.VISIBLE);
            holder.devicesText.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.onlineText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every notify, including calls from outside, rebuilds the list from the application's
        // sceneList before the views refresh.
        loadScenes();
        super.notifyDataSetChanged();
    }

    public interface SceneLongClickListener {
        void onSceneLongClick(SceneInfo sceneInfo);
    }

    /**
     * Holds the views of one row, looked up once on inflate and kept as the row's tag.
     */
    class SceneHolder {
        LinearLayout layout;
        ImageView icon;
        TextView nameText;
        TextView devicesText;
        TextView onlineText;
    }
}
