/*
 * Shows the devices of one area, the SceneInfo passed as the "Scene" extra, grouped into sections
 * built by matching the area's two-character lamp ids against the four device lists in the data
 * manager. bindCategories is the central step, run on creation, on a drawer selection and, through
 * reloadScene, on restart after the area may have been edited. It closes the screen when the area
 * is missing or has no matching devices. A right drawer lists all areas: tapping another area
 * rebinds to it, and tapping the current area's icon sends a query for its devices. A LAN callback
 * refreshes sections and the drawer on status codes, and a gateway disconnect event closes the
 * screen.
 */
package cn.calvito.lskj.activity.detils.area;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.command.RepeatSendUtils;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.scene.select.adapter.GroupedDeviceAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter2.LightItem;
import cn.calvito.lskj.activity.detils.scene.select.adapter2.SecurityItem;
import cn.calvito.lskj.activity.detils.scene.select.adapter2.SwitchAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter2.SwitchItem;
import cn.calvito.lskj.activity.detils.scene.select.bean.BaseSceneAdapter;
import cn.calvito.lskj.adapter.BaseItemAdapter;
import cn.calvito.lskj.adapter.ViewHolder;
import cn.calvito.lskj.base.IconBase;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/*
 * 区域详情
 * */
public class AreaDetilsActivity extends AppCompatActivityPresenter<AreaDetailHolder> implements Observer {

    /**
     * Sections in display order, rebuilt on each bindCategories; only categories with at least one
     * matched id appear.
     */
    private List<BaseSceneAdapter> categories;
    private GroupedDeviceAdapter categoryAdapter;
    /**
     * The area shown; replaced by drawer taps and by the sceneList entry in reloadScene.
     */
    private SceneInfo currentScene;
    private SceneListAdapter sceneAdapter;
    /**
     * Runs the first-visit drawer hint; its pending runnables are cleared in finish.
     */
    private Handler handler;

    /**
     * Returns the ids, in ids order, whose value equals the sn of a non-"B3" device in the list,
     * concatenated with no separator, or null when none match. Example: ids [01, 02, 03] against
     * devices 01 (other type) and 03 (type B3) gives "01". Callers treat null as "category
     * absent".
     */
    private String collectLampNums(ArrayList<String> ids, ArrayList<DeviceInfo> devices) {
        String result = null;
        for (int i = 0; i < ids.size(); i++) {
            for (int j = 0; j < devices.size(); j++) {
                if (ids.get(i).equals(devices.get(j).getSn())) {
                    if (!devices.get(j).getType().equals("B3")) {
                        if (result == null) {
                            result = ids.get(i);
                        } else {
                            result += ids.get(i);
                        }
                    }
                }

            }
        }
        return result;
    }

    /**
     * 绑定适配器
     */
    private void bindCategories() {
        if (currentScene == null) {
            finish();
            return;
        }
        // The lamp string is split into two-character ids, e.g. "0A1B2C" gives [0A, 1B, 2C]; a
        // trailing single character is left out.
        String lightIds = currentScene.getLampNumS();
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < lightIds.length() / 2; i++) {
            ids.add(lightIds.substring(i * 2, i * 2 + 2));
        }
        // Each list is matched on its own, so an id found in several lists yields a section in
        // each.
        String lights = collectLampNums(ids, MyApplication.dataManager.deviceList);//灯的ID
        String safes = collectLampNums(ids, MyApplication.dataManager.onlineDeviceList);//安防的ID
        String switchs = collectLampNums(ids, MyApplication.dataManager.roomDeviceList);//智能开关的ID
        String curtains = collectLampNums(ids, MyApplication.dataManager.groupDeviceList);//智能窗帘ID

        if (lights == null && safes == null && switchs == null && curtains == null) {
            finish();
        }

        delegate.setTitle(currentScene.getName());
        delegate.editButton.setVisibility(View.VISIBLE);
        // Editing opens AreaEditActivity with the current area; onRestart then reloads it on
        // return.
        delegate.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AreaDetilsActivity.this, AreaEditActivity.class);
                intent.putExtra("Scene", currentScene);
                startActivity(intent);
            }
        });
        categories = new ArrayList<>();
        // Lights are resolved by serial string, while the other sections filter their own device
        // list by the matched ids.
        if (lights != null) {
            LightItem lightItem = new LightItem(this);
            lightItem.setTitle(getString(R.string.adatper_all_light));
            lightItem.setDevices(DeviceUtils2.findDevicesBySnString(lights));
            categories.add(lightItem);
        }
        if (safes != null) {
            SecurityItem securityItem = new SecurityItem(this);
            securityItem.setTitle(getString(R.string.security_title));
            securityItem.setDevices(DeviceUtils2.filterDevicesBySnList(safes, MyApplication.dataManager.onlineDeviceList));
            categories.add(securityItem);
        }
        if (switchs != null) {
            SwitchAdapter switchAdapter = new SwitchAdapter(this);
            switchAdapter.setTitle(getString(R.string.intelligent_switch_title));
            switchAdapter.setDevices(DeviceUtils2.filterDevicesBySnList(switchs, MyApplication.dataManager.roomDeviceList));
            // Switch entries are shown as not selectable.
            switchAdapter.setSelectable(false);
            categories.add(switchAdapter);
        }
        if (curtains != null) {
            SwitchItem curtainSceneAdapter = new SwitchItem(this);
            curtainSceneAdapter.setTitle(getString(R.string.curtain_txt));
            curtainSceneAdapter.setDevices(DeviceUtils2.filterDevicesBySnList(curtains, MyApplication.dataManager.groupDeviceList));
            categories.add(curtainSceneAdapter);
        }

        // With no sections, the area is removed from sceneList and a status query is sent when a
        // gateway is known, and the screen closes.
        if (categories.size() == 0) {
            if (MyApplication.getDataManager().currentGateway != null && currentScene != null) {
                MyApplication.getDataManager().sceneList.remove(currentScene);
                MyApplication.getDataManager().sceneList.remove(currentScene);
                LogUtil2.logError("156-1");
                DeviceController2.getInstance().queryStatus(MyApplication.getDataManager().currentGateway);
            }
            finish();
        } else {
            categoryAdapter = new GroupedDeviceAdapter(this, categories);
            delegate.detailList.setAdapter(categoryAdapter);
            // The observer is added only when sections exist.
            EventBus.getInstance().addObserver(this);
        }
        // The drawer list is rebuilt on every bind, so the highlight follows currentScene.
        sceneAdapter = new SceneListAdapter(this, MyApplication.getDataManager().sceneList);
        delegate.rightList.setAdapter(sceneAdapter);
    }

    private void reloadScene() {
        // Closes when there is no area or it has no number.
        if (currentScene == null || currentScene.getNum() == null) {
            finish();
        } else {
            // indexOf finds the sceneList entry equal to the held area, and that entry replaces it
            // so that edits made on other screens are shown; an area no longer in the list closes
            // the screen.
            int position = MyApplication.dataManager.sceneList.indexOf(currentScene);
            if (position != -1) {
                currentScene = MyApplication.dataManager.sceneList.get(position);
            } else {
                finish();
                return;
            }
            bindCategories();
        }
    }

    @Override
    protected Class<AreaDetailHolder> getDelegateClass() {
        return AreaDetailHolder.class;
    }

    @Override
    protected void initView() {
        setSupportActionBar(delegate.toolbar);//设置工具栏
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        delegate.setContentLayout(R.layout.activity_area_detils);
        // The area comes from the intent; bindCategories may call finish before the handler
        // exists, which is why finish checks handler for null.
        currentScene = (SceneInfo) getIntent().getSerializableExtra("Scene");
        bindCategories();
        handler = new Handler();
    }

    @Override
    protected void initData() {
        delegate.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports result code 501 to the caller before closing.
                setResult(501);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Stops events and drops any pending hint runnables before closing.
        EventBus.getInstance().deleteObserver(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings menu is inflated only outside lite mode.
        if (!MyApplication.liteMode) {
            getMenuInflater().inflate(R.menu.area_detail, menu);
            return true;
        }
        return true;
    }

    private BaseCallback lanConnectionChangeCallback = new BaseCallback() {
        @Override
        public void handleResult(Object object, int code) {
            // Scene-id codes refresh sections from the full deviceList and reload the drawer from
            // sceneList; only the drawer update is posted through runOnUiThread. Codes 200, 116
            // and 117 refresh from the switch, security and curtain lists.
            if (DeviceUtils.isValidSceneId(code)) {
                categoryAdapter.refreshDevices(MyApplication.getDataManager().deviceList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sceneAdapter != null) {
                            sceneAdapter.setItems(MyApplication.getDataManager().sceneList);
                        }
                    }
                });

            } else if (code == 200) {
                categoryAdapter.refreshDevices(MyApplication.getDataManager().roomDeviceList);
            } else if (code == 116) {
                categoryAdapter.refreshDevices(MyApplication.getDataManager().onlineDeviceList);
            } else if (code == 117) {
                categoryAdapter.refreshDevices(MyApplication.getDataManager().groupDeviceList);
            }
        }
    };

    @Override
    protected void onDestroy() {
        EventBus.getInstance().deleteObserver(this);
        MainServiceHelper.getInstance(this).unregisterListener(lanConnectionChangeCallback);
        // The callback is cleared after it is unregistered.
        lanConnectionChangeCallback = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_area_setting:
                Intent intent = new Intent(this, AreaSettingActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads after returning from another screen, such as the edit screen, where the area may
        // have changed.
        reloadScene();
    }

    @Override
    protected void onResume() {
        MainServiceHelper.getInstance(this).registerListener(lanConnectionChangeCallback);
        // The hint runs only while the "area_is_first_in" preference is false: the drawer opens
        // with a toast after 1 s and closes after 3 s. The flag is stored at once, so later
        // resumes skip it.
        if (!PreferenceHelper.getInstance().getBoolean("area_is_first_in")) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delegate.drawerLayout.openDrawer(Gravity.RIGHT);
                    ToastUtils.show(getString(R.string.area_hint_guide));
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delegate.drawerLayout.closeDrawers();
                }
            }, 3000);
            PreferenceHelper.getInstance().putValue("area_is_first_in", true);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof KeyValueBox) {
            KeyValueBox keyValueBox = (KeyValueBox) arg;
            if (keyValueBox.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }

    /**
     * Drawer rows, one item_area_right row per area.
     */
    class SceneListAdapter extends BaseItemAdapter<SceneInfo> {

        public SceneListAdapter(Context context, List<SceneInfo> list) {
            super(context, list, R.layout.item_area_right);
        }

        @NonNull
        private View.OnClickListener getOnClickListener(final SceneInfo scene) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentScene = scene;
                    bindCategories();
                    delegate.drawerLayout.closeDrawers();
                }
            };
        }

        @Override
        public void convert(ViewHolder holder, final SceneInfo scene) {
            IconBase iconBase = IconResolver.getAreaIconRes(AreaDetilsActivity.this, scene.getName());
            // The normal icon is shown when isSceneDeviceOn is true and the pressed icon
            // otherwise; the same flag later chooses which query is sent.
            final boolean needClose = DeviceUtils2.isSceneDeviceOn(scene);
            if (needClose) {
                ((ImageView) holder.findView(R.id.iv_area_icon)).setImageResource(iconBase.getResId_normol());
            } else {
                ((ImageView) holder.findView(R.id.iv_area_icon)).setImageResource(iconBase.getResId_press());
            }
            holder.findTextView(R.id.tv_area_name).setText(scene.getName());
            // The current area's row gets a translucent white background (alpha 40 of 255), and
            // its icon queries the area's devices instead of switching area.
            if (scene.getNum().equals(currentScene.getNum())) {
                holder.findView(R.id.llayout_area_item).setBackgroundColor(Color.argb(40, 255, 255, 255));
                holder.findView(R.id.iv_area_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApplication.soundPlayer.play();
                        // Serials come from the matched lamp ids when the "are_setting_icon"
                        // preference is set outside lite mode, and from the lamp list otherwise.
                        boolean is_use_matched_data = PreferenceHelper.getInstance().getBoolean("are_setting_icon");
                        DeviceInfo deviceInfo = new DeviceInfo();
                        if (is_use_matched_data && !MyApplication.liteMode) {
                            deviceInfo.setSn(DeviceUtils2.joinMatchedDeviceSns(scene.getLampNumS()));
                        } else {
                            deviceInfo.setSn(DeviceUtils2.joinDeviceSns(scene.getLampList()));
                        }
                        // With type "FF", a flush of pending repeat sends is scheduled 220 ms
                        // later on the network handler.
                        deviceInfo.setType("FF");
                        if (deviceInfo.getType().equals("FF")) {
                            MyApplication.networkHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RepeatSendUtils.flushPending();
                                }
                            }, 220);
                        }
                        // querySensor is sent when the flag above is true, and queryStatus
                        // otherwise.
                        if (needClose) {
                            LanCommander.getInstance().querySensor(deviceInfo);
                        } else {
                            LanCommander.getInstance().queryStatus(deviceInfo);
                        }
                    }
                });
            } else {
                holder.findView(R.id.iv_area_icon).setOnClickListener(getOnClickListener(scene));
                holder.findView(R.id.llayout_area_item).setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            // A tap on any row, including the current one, rebinds to that area and closes the
            // drawer.
            holder.findView(R.id.llayout_area_item).setOnClickListener(getOnClickListener(scene));
        }
    }
}
