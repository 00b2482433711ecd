/*
 * Builds the screen where a user picks which devices and remotes a scene controls, then hands the
 * picked device SNs back to the caller as the activity result. On create it reads the intent:
 * either a scene whose two-character SN string is matched against four cached device lists, or one
 * SN string per device kind, plus a JSON list of remote names. Each non-empty kind becomes one
 * group item shown through a GroupedDeviceAdapter. If no group can be built the screen closes at
 * once. The gateway status callback and the event observer only run while a list is shown, and the
 * save button first checks that every remote has a saved action.
 */
package cn.calvito.lskj.activity.detils.scene.select;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.scene.select.adapter.GroupedDeviceAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter2.LightItem;
import cn.calvito.lskj.activity.detils.scene.select.adapter2.RemoteAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter2.SecurityItem;
import cn.calvito.lskj.activity.detils.scene.select.adapter2.SwitchAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter2.SwitchItem;
import cn.calvito.lskj.activity.detils.scene.select.bean.BaseSceneAdapter;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventCenter;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvito.lskj_base.yk.scene.SceneManager;
import com.calvito.lskj_base.yk.scene.YKinfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SetSceneStatusActivity extends Activity implements View.OnClickListener, Observer {

    /**
     * Group items in display order (lights, security, switches, curtains, remotes); a kind with no
     * SN string gets no item.
     */
    private List<BaseSceneAdapter> items;
    private GroupedDeviceAdapter adapter;
    private ListView listView;
    private Button selectButton;
    private TextView titleText;
    /**
     * True when the intent flag IS_AREA is set, meaning the SNs come from the serialized scene
     * rather than from per-kind extras.
     */
    private boolean isAreaScene;
    private SceneInfo scene;
    private String ykInfoJson;
    /**
     * Status pushes from the main service: the origin code picks which cached device list is
     * pushed into the adapter, and codes that match no branch are ignored.
     */
    private BaseCallback statusListener = new BaseCallback() {
        @Override
        public void handleResult(Object data, int orginSide) {
            if (DeviceUtils.isValidSceneId(orginSide)) {
                //灯的状态
                adapter.refreshDevices(MyApplication.getInstance().deviceList);
            } else if (orginSide == 200) {
                //主控的状态
                adapter.refreshDevices(MyApplication.getInstance().roomDeviceList);

            } else if (orginSide == 116) {
                //传感器的状态
                adapter.refreshDevices(MyApplication.getInstance().onlineDeviceList);
            } else if (orginSide == 117) {
                //窗帘的状态
                adapter.refreshDevices(MyApplication.getInstance().groupDeviceList);
            }
        }
    };
    /**
     * Remotes chosen for this scene, filled in initData from the YK_INFO_LIST names; a non-empty
     * list adds the remote group and turns on the saved-action check on save.
     */
    private List<YKinfo> ykInfos = new ArrayList<>();
    /**
     * Set to false by onClick when a remote has no saved action, which stops the save; set back to
     * true only by the dialog's positive button.
     */
    private boolean canSave = true;
    /**
     * Read from the YKsceneSn extra before initData runs; when set, saved remote actions are
     * loaded under a key built from it and the gateway id.
     */
    private String ykSceneSn = null;


    /**
     * Returns the SNs from snList that appear in allDevices, joined with no separator in snList
     * order, or null when none match. For example ["0A","1B"] against a list holding only 1B gives
     * "1B". An SN that matches two entries is appended twice.
     */
    private String matchSns(ArrayList<String> snList, ArrayList<DeviceInfo> allDevices) {
        String result = null;
        for (int i = 0; i < snList.size(); i++) {
            for (int j = 0; j < allDevices.size(); j++) {
                if (snList.get(i).equals(allDevices.get(j).getSn())) {
                    if (result == null) {
                        result = snList.get(i);
                    } else {
                        result += snList.get(i);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Must run before initData, because initData writes the scene name into titleText.
     */
    private void initViews() {
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectButton = (Button) findViewById(R.id.select_lights_btn);
        titleText = (TextView) findViewById(R.id.header_title_txt);
        titleText.setText(R.string.area_detils_scene_title);
        listView = (ListView) findViewById(R.id.lv_set_scene_status);
        selectButton.setOnClickListener(this);

    }


    /**
     * The negative button saves the selection as it stands. The positive button only closes the
     * dialog and re-enables saving so the user can set the missing remote action first.
     */
    private void showHintDialog(String keyword) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setTitle(R.string.hint_title);
        mDialog.setMessage(keyword);
        mDialog.setNegativeButton(R.string.app_yk_cancel_setting_then_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                returnSelection();
            }
        });

        mDialog.setPositiveButton(R.string.i_konw, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                canSave = true;
            }
        });
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Works out one SN string per device kind, builds a group item for each non-null string, adds
     * the remote group, and either shows the list or closes the screen when nothing was built.
     */
    private void initData() {
        String lampSn = null;
        String secretSn = null;
        String switchSn = null;
        String curtainSn = null;
        Intent intent = getIntent();
        isAreaScene = intent.getBooleanExtra("IS_AREA", false);
        if (isAreaScene) {
            scene = (SceneInfo) intent.getSerializableExtra("Scene");
            if (scene == null) {
                // The screen closes, but the method still runs on with every SN string null, so
                // only a remote group can still be built.
                finish();
            } else {
                String snList = scene.getLampNumS();
                ArrayList<String> lightSns = new ArrayList<>();
                // Splits the scene SN string into two-character SNs, for example "0A1B" into "0A"
                // and "1B"; an odd last character is dropped.
                for (int i = 0; i < snList.length() / 2; i++) {
                    lightSns.add(snList.substring(i * 2, i * 2 + 2));
                }
                lampSn = matchSns(lightSns, MyApplication.deviceStore.deviceList);
                secretSn = matchSns(lightSns, MyApplication.deviceStore.onlineDeviceList);
                switchSn = matchSns(lightSns, MyApplication.deviceStore.roomDeviceList);
                curtainSn = matchSns(lightSns, MyApplication.deviceStore.groupDeviceList);
                titleText.setText(scene.getName());
            }

        } else {
            // Outside area mode the extras are keyed by the same localized titles that label the
            // groups, so the caller must use the same string resources.
            lampSn = intent.getStringExtra(getString(R.string.adatper_all_light));
            secretSn = intent.getStringExtra(getString(R.string.security_title));
            switchSn = intent.getStringExtra(getString(R.string.intelligent_switch_title));
            curtainSn = intent.getStringExtra(getString(R.string.curtain_txt));
        }

        items = new ArrayList<>();

        if (lampSn != null) {
            LightItem item = new LightItem(this);
            item.setTitle(getString(R.string.adatper_all_light));
            item.setDevices(DeviceUtils2.findDevicesBySnString(lampSn));
            items.add(item);
        }
        if (secretSn != null) {
            SecurityItem securityItem = new SecurityItem(this);
            securityItem.setTitle(getString(R.string.security_title));
            securityItem.setDevices(DeviceUtils2.filterDevicesBySnList(secretSn, MyApplication.deviceStore.onlineDeviceList));
            items.add(securityItem);
        }
        if (switchSn != null) {
            SwitchAdapter switchItem = new SwitchAdapter(this);
            switchItem.setTitle(getString(R.string.intelligent_switch_title));
            switchItem.setDevices(DeviceUtils2.filterDevicesBySnList(switchSn, MyApplication.deviceStore.roomDeviceList));
            items.add(switchItem);
        }
        if (curtainSn != null) {
            SwitchItem switchItem = new SwitchItem(this);
            switchItem.setTitle(getString(R.string.curtain_txt));
            switchItem.setDevices(DeviceUtils2.filterDevicesBySnList(curtainSn, MyApplication.deviceStore.groupDeviceList));
            items.add(switchItem);
        }
        //------遥控器的选择 start --------
        ykInfoJson = intent.getStringExtra("YK_INFO_LIST");
        if (ykInfoJson != null && ykInfoJson.length() > 0) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // The extra holds a JSON array of remote names. Each name keeps every known remote
            // whose name equals it, in the order of the names.
            List<String> names = new Gson().fromJson(ykInfoJson, type);
            List<YKinfo> ykInfos_data = SceneManager.getInstance().getYkInfos();
            if (ykInfos_data != null && ykInfos_data.size() > 0) {
                for (String name : names) {
                    for (YKinfo ykinfo : ykInfos_data) {
                        if (ykinfo.getName().equals(name)) {
                            ykInfos.add(ykinfo);
                        }
                    }
                }
            }
        }
        if (ykInfos.size() > 0) {
            List<DeviceInfo> ykInfoList = new ArrayList<>();
            for (int i = 0; i < ykInfos.size(); i++) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setType("00");
                // Gives each remote row a made-up SN from its index plus 0xff, so the first is
                // "255", the second "256", and so on. Type "00" and the attached YKinfo object
                // mark the row as a remote.
                deviceInfo.setSn((i + 0xff) + "");
                deviceInfo.setName(ykInfos.get(i).getName());
                deviceInfo.setObject(ykInfos.get(i));
                ykInfoList.add(deviceInfo);
            }
            if (ykSceneSn != null) {
                // The lookup key is the scene SN, a dash, and the eight characters of the gateway
                // id starting at index 8, so the id must be at least 16 characters long. Saved
                // actions are copied onto the chosen remotes by matching names.
                List<YKinfo> ykInfos_scene_mmc = SceneManager.getInstance().getYkInfos(ykSceneSn + "-" + MyApplication.deviceStore.currentGateway.getId().substring(8, 16));
                if (ykInfos_scene_mmc != null && ykInfos_scene_mmc.size() > 0) {
                    for (YKinfo mscene : ykInfos) {
                        for (int x = 0; x < ykInfos_scene_mmc.size(); x++) {
                            if (mscene.getName().equals(ykInfos_scene_mmc.get(x).getName())) {
                                mscene.setSaveAction(ykInfos_scene_mmc.get(x).getSaveAction());
                            }
                        }
                    }
                }
            }
            RemoteAdapter remoteAdapter = new RemoteAdapter(this, ykInfos);
            remoteAdapter.setTitle(getString(R.string.app_yk_contorl));
            remoteAdapter.setDevices(ykInfoList);
            items.add(remoteAdapter);
        }
        //------遥控器的选择 end --------
        if (items.size() == 0) {
            if (MyApplication.getInstance().currentGateway != null) {
                if (isAreaScene && scene != null) {
                    // A scene with nothing left to show is dropped from both cached scene lists,
                    // and a fresh status query is sent to the current gateway.
                    MyApplication.getInstance().sceneBackupList.remove(scene);
                    MyApplication.getInstance().sceneList.remove(scene);
                    LogUtil2.logError("156-2");
                    DeviceController2.getInstance().queryStatus(MyApplication.getInstance().currentGateway);
                }
            }
            finish();
        } else {
            adapter = new GroupedDeviceAdapter(this, items);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Result extras: NewLightNum is the selected SNs joined with the commas removed, and
     * SelectLightName is their display names. select_yk_name, the full remote list as JSON, is
     * added only when at least one remote has a saved action.
     */
    private void returnSelection() {
        String ssName = DeviceUtils2.getDeviceNamesText(this, adapter.getDevices());
        Intent data = new Intent();
        data.putExtra("NewLightNum", DeviceUtils2.joinDeviceSns(adapter.getDevices()).replaceAll(",", ""));
        data.putExtra("SelectLightName", ssName);
        if (ykInfos.size() > 0) {
            for (YKinfo mscene : ykInfos) {
                if (mscene.getSaveAction() != null && mscene.getSaveAction().length() > 0) {
                    data.putExtra("select_yk_name", new Gson().toJson(ykInfos));
                }
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void finish() {
        // Stops events as soon as the screen starts closing rather than waiting for onDestroy.
        EventCenter.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the dialog for the first remote that has no saved action only. In that case
            // the selection is not returned until a dialog button is pressed.
            case R.id.select_lights_btn:
                if (ykInfos.size() > 0) {
                    for (YKinfo mscene : ykInfos) {
                        if (mscene.getSaveAction() == null || mscene.getSaveAction().length() == 0) {
                            showHintDialog(getString(R.string.app_yk_contorl) + ":\"" + mscene.getName() + "\"" + getString(R.string.app_yk_no_set_state));
                            canSave = false;
                            break;
                        }
                    }
                    if (canSave)
                        returnSelection();
                } else
                    returnSelection();
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_set_scene_status);
        ykSceneSn = getIntent().getStringExtra("YKsceneSn");
        initViews();
        // The order matters: ykSceneSn and the views must be set before initData reads them.
        initData();
        // A screen that built no groups has closed itself and has no list to refresh.
        if (isFinishing())
            return;
        MainServiceHelper.getInstance(this).registerListener(statusListener);
        EventCenter.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().deleteObserver(this);
        MainServiceHelper.getInstance(this).unregisterListener(statusListener);
    }

    @Override
    public void update(Observable observable, Object arg0) {
        if (arg0 instanceof KeyValueBox) {
            if (((KeyValueBox) arg0).key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        } else if ("yk".equals(arg0)) {
            adapter.notifyDataSetChanged();
        }
    }
}
