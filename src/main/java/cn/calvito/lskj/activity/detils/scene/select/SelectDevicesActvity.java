/*
 * Lets the user pick the devices and remote controls that go into a scene, then hands the picks to
 * SetSceneStatusActivity. initViews builds the left-hand list of kinds: lights grouped by area
 * first, then security, switch and curtain lists when their MyApplication flags are on, then
 * remote-control groups for air, TV and other remotes taken from SceneManager. Each kind owns a
 * BaseSelectAdapter, which is shown in the right-hand list when that kind is picked. LAN callbacks
 * refresh the device lists while the screen is open, and an EventBus disconnect message closes it.
 * A successful result from the next screen is passed back to this screen's caller.
 */
package cn.calvito.lskj.activity.detils.scene.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.scene.select.adapter.AreaDeviceAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter.BaseSelectAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter.DeviceSelectAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter.SceneTypeAdapter;
import cn.calvito.lskj.activity.detils.scene.select.bean.AreaBean;
import cn.calvito.lskj.activity.detils.scene.select.bean.SelectItem2;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvito.lskj_base.yk.YkConstants;
import com.calvito.lskj_base.yk.scene.SceneManager;
import com.calvito.lskj_base.yk.scene.YKinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SelectDevicesActvity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseSelectAdapter.AllSelectListener, Observer {

    /**
     * kindList shows one row per SelectItem2, and detailList shows the BaseSelectAdapter of
     * whichever kind is currently selected.
     */
    private ListView kindList, detailList;
    private SceneTypeAdapter kindAdapter;
    private AreaDeviceAdapter detailAdapter;
    private TextView allSelectText, titleText;
    private Button selectLightsButton;
    /**
     * Mirrors whether the selected kind's adapter has every device selected; the all-select toggle
     * flips it and uses it for its label.
     */
    private boolean allSelected;
    /**
     * Order matters: lights are always first, followed by the enabled device kinds and then the
     * remote groups, and lanListener relies on lights staying at index 0.
     */
    private List<SelectItem2> sceneItems;
    /**
     * 旧场景会有的遥控指令
     */
    private List<YKinfo> oldYkInfos;
    /**
     * Read from the launching intent in onCreate and passed on unchanged as "YKsceneSn" when the
     * next screen is started.
     */
    private String ykSceneSn = null;

    /**
     * Needs setContentView to have run first. It fills sceneItems, which onClick, onItemClick and
     * lanListener all read later.
     */
    private void initViews() {
        kindList = findViewById(R.id.lv_select_devices_kind);
        detailList = findViewById(R.id.lv_select_devices_detail);
        titleText = findViewById(R.id.header_title_txt);
        allSelectText = findViewById(R.id.all_select_txt);
        selectLightsButton = findViewById(R.id.select_lights_btn);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(R.string.select_devices_title);
        allSelectText.setVisibility(View.VISIBLE);
        allSelectText.setTextSize(18);

        // An existing scene becomes an area only when its lamp string resolves to at least one
        // known device, so empty areas never appear.
        List<AreaBean> lights = new ArrayList<>();

        for (SceneInfo info : MyApplication.deviceData.sceneList) {
            if (DeviceUtils2.findDevicesBySnString(info.getLampNumS()).size() > 0) {
                lights.add(new AreaBean(info));
            }
        }
        // Devices that belong to no area are gathered into one synthetic area with num
        // "availableArea". It is added only when that string is non-empty.
        String availableSN = DeviceUtils2.getUnassignedDeviceSns();
        if (availableSN.length() > 0) {
            SceneInfo info = new SceneInfo();
            info.setNum("availableArea");
            info.setName(getString(R.string.dispath_area_txt));
            info.setLampNumS(availableSN);
            lights.add(new AreaBean(info));
        }
        // Both extras may be absent. A missing "oldYKscene" gives null, which the remote
        // preselection loops check before using it.
        String newSceneDeviceIds = getIntent().getStringExtra("NewLightNum");
        oldYkInfos = (List<YKinfo>) getIntent().getSerializableExtra("oldYKscene");
        detailAdapter = new AreaDeviceAdapter(this, lights);
        sceneItems = new ArrayList<>();
        sceneItems.add(new SelectItem2(getString(R.string.adatper_all_light), R.drawable.btn_light, detailAdapter));
        // These kinds are added only when enabled, so their positions in sceneItems vary. That is
        // why lanListener finds them through findManager by name rather than by index.
        if (MyApplication.securityEnabled) {
            sceneItems.add(new SelectItem2(getString(R.string.security_title), R.drawable.btn_safe_a, new DeviceSelectAdapter(this, MyApplication.deviceData.onlineDeviceList)));
        }
        if (MyApplication.switchEnabled) {
            sceneItems.add(new SelectItem2(getString(R.string.intelligent_switch_title), R.drawable.btn_switch_a, new DeviceSelectAdapter(this, MyApplication.deviceData.roomDeviceList)));
        }
        if (MyApplication.curtainEnabled) {
            sceneItems.add(new SelectItem2(getString(R.string.curtain_txt), R.drawable.ic_curtain_a, new DeviceSelectAdapter(this, MyApplication.deviceData.groupDeviceList)));
        }

        // Covers only the kinds added so far. The remote groups built below call
        // setAllSelectListener themselves and do not receive newSceneDeviceIds.
        for (SelectItem2 sceneItem : sceneItems) {
            sceneItem.getManager().setAllSelectListener(this);
            sceneItem.getManager().setDeviceIds(newSceneDeviceIds);
        }

        List<YKinfo> canUseYKs = new ArrayList<>();
        List<YKinfo> allYks = SceneManager.getInstance().getYkInfos();
        //如果存在遥控器，并且遥控器信息不为空，进行处理
        if (allYks != null && allYks.size() > 0) {
            List<YKinfo> airYks = new ArrayList<>();
            List<YKinfo> tvYks = new ArrayList<>();
            List<YKinfo> otherYks = new ArrayList<>();
            // Remotes are sorted into three groups by type: air, TV, and everything else.
            for (YKinfo YKinfo : allYks) {
                if (YKinfo.getType() == YkConstants.TYPE_AIR) {//空调
                    airYks.add(YKinfo);
                } else if (YKinfo.getType() == YkConstants.TYPE_TV) {//电视
                    tvYks.add(YKinfo);
                } else {
                    otherYks.add(YKinfo);
                }
            }
            if (airYks.size() > 0) {
                // Each remote is wrapped in a DeviceInfo with type "00" and an sn of its index
                // plus 255, so the adapter can select it by sn. For example, the second air remote
                // gets "256". The same sn values come up again in the TV and other groups, but
                // each group has its own adapter.
                List<DeviceInfo> deviceInfoList = new ArrayList<>();
                for (int i = 0; i < airYks.size(); i++) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setType("00");
                    deviceInfo.setSn(String.valueOf(i + 255));
                    deviceInfo.setName(airYks.get(i).getName());
                    deviceInfo.setObject(airYks.get(i));
                    deviceInfoList.add(deviceInfo);
                }
                SelectItem2 selectItem2 = new SelectItem2(getString(R.string.app_yk_air), R.drawable.yk_air_app, new DeviceSelectAdapter(this, deviceInfoList));
                selectItem2.getManager().setAllSelectListener(this);

                // Preselects a remote when any old remote has the same name, using the sn built
                // above. Matching is by name only, so two remotes sharing a name are both
                // selected. If there are no old remotes, the loop breaks on its first pass and
                // nothing is selected.
                for (int i = 0; i < airYks.size(); i++) {
                    if (oldYkInfos != null && oldYkInfos.size() > 0) {
                        for (YKinfo oldYkInfo : oldYkInfos) {
                            if (oldYkInfo.getName().equals(airYks.get(i).getName())) {
                                selectItem2.getManager().selectSn(String.valueOf(i + 255));
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
                sceneItems.add(selectItem2);
            }

            // Built the same way as the air group, with its own index-based sn values starting at
            // "255".
            if (tvYks.size() > 0) {
                List<DeviceInfo> deviceInfoList = new ArrayList<>();
                for (int i = 0; i < tvYks.size(); i++) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setType("00");
                    deviceInfo.setSn(String.valueOf(i + 255));
                    deviceInfo.setName(tvYks.get(i).getName());
                    deviceInfo.setObject(tvYks.get(i));
                    deviceInfoList.add(deviceInfo);
                }

                SelectItem2 selectItem2 = new SelectItem2(getString(R.string.app_yk_tv), R.drawable.yk_tv_app, new DeviceSelectAdapter(this, deviceInfoList));
                selectItem2.getManager().setAllSelectListener(this);
                //选择原来的
                for (int i = 0; i < tvYks.size(); i++) {
                    if (oldYkInfos != null && oldYkInfos.size() > 0) {
                        for (YKinfo YKinfo : oldYkInfos) {
                            if (YKinfo.getName().equals(tvYks.get(i).getName())) {
                                selectItem2.getManager().selectSn(String.valueOf(i + 255));
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
                sceneItems.add(selectItem2);
            }

            // Everything that is neither air nor TV goes into this group, built and preselected
            // the same way.
            if (otherYks.size() > 0) {
                List<DeviceInfo> deviceInfoList = new ArrayList<>();
                for (int i = 0; i < otherYks.size(); i++) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setType("00");
                    deviceInfo.setSn(String.valueOf(i + 255));
                    deviceInfo.setName(otherYks.get(i).getName());
                    deviceInfo.setObject(otherYks.get(i));
                    deviceInfoList.add(deviceInfo);
                }

                SelectItem2 selectItem2 = new SelectItem2(getString(R.string.app_yk_other), R.drawable.yk_other_app, new DeviceSelectAdapter(this, deviceInfoList));
                selectItem2.getManager().setAllSelectListener(this);

                for (int i = 0; i < otherYks.size(); i++) {
                    if (oldYkInfos != null && oldYkInfos.size() > 0) {
                        for (YKinfo YKinfo : oldYkInfos) {
                            if (YKinfo.getName().equals(otherYks.get(i).getName())) {
                                selectItem2.getManager().selectSn(String.valueOf(i + 255));
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
                sceneItems.add(selectItem2);
            }

        }
        // The lights adapter is the default view. The loop below replaces it with the first kind
        // that has any devices and marks that kind selected.
        detailList.setAdapter(detailAdapter);

        kindAdapter = new SceneTypeAdapter(this, sceneItems);
        kindList.setAdapter(kindAdapter);

        kindList.setOnItemClickListener(SelectDevicesActvity.this);
        allSelectText.setOnClickListener(this);
        selectLightsButton.setOnClickListener(this);
        for (int i = 0; i < sceneItems.size(); i++) {
            if (sceneItems.get(i).getManager().getDevices().size() != 0) {
                kindAdapter.setSelected(i);
                // Brings the toggle label in line with the shown kind before any user action.
                onAllSelectChanged(sceneItems.get(i).getManager().isAllSelected());
                detailList.setAdapter(sceneItems.get(i).getManager());
                break;
            }
        }
    }

    @Override
    public void onAllSelectChanged(Boolean allSelected) {
        this.allSelected = allSelected;
        allSelectText.setText(allSelected ? getString(R.string.select_none) : getString(R.string.select_all_txt));
    }

    @Override
    public void finish() {
        EventBus.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the SetSceneStatusActivity launch in onClick. When it succeeds, its data
        // is forwarded with result code 101 and this screen closes, so the caller gets the data
        // directly.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(101, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_select_txt:
                // Applies the opposite of the current state to the selected kind's adapter, then
                // flips the local flag so the label matches.
                kindAdapter.getType(kindAdapter.getSelected()).getManager().setAllSelected(!allSelected);
                allSelected = !allSelected;
                allSelectText.setText(allSelected ? getString(R.string.select_none) : getString(R.string.select_all_txt));
                break;
            case R.id.select_lights_btn:
                Intent intent = new Intent(this, SetSceneStatusActivity.class);
                StringBuffer selectBuffer = new StringBuffer();
                boolean hasLight = false;
                // An item's getTitle string is its selection. A non-empty string is stored as an
                // extra keyed by the item's name, so only kinds with something selected appear in
                // the intent.
                for (SelectItem2 sceneItem : sceneItems) {
                    String selectedStr = sceneItem.getTitle();
                    if (selectedStr.length() > 0) {
                        intent.putExtra(sceneItem.getName(), selectedStr);
                        selectBuffer.append(sceneItem.getName() + ":" + selectedStr);
                        hasLight = true;
                    }
                }
                // Set when any kind has a selection, remotes included. The toast shows only when
                // nothing at all is selected.
                if (hasLight) {
                    /*设置遥控指令的*/
                    List<String> ykInfoList = new ArrayList<>();
                    // Remote groups are recognised by comparing names with the three remote
                    // titles. Their options are merged into one list and sent as a JSON array
                    // under "YK_INFO_LIST".
                    for (SelectItem2 sceneItem : sceneItems) {
                        //如果有遥控指令数据，直接传递出去
                        if (getString(R.string.app_yk_air).equals(sceneItem.getName()) || getString(R.string.app_yk_tv).equals(sceneItem.getName()) || getString(R.string.app_yk_other).equals(sceneItem.getName())) {
                            ykInfoList.addAll(sceneItem.getOptions());
                        }
                    }
                    intent.putExtra("YK_INFO_LIST", new Gson().toJson(ykInfoList));
                    intent.putExtra("YKsceneSn", ykSceneSn);
                    startActivityForResult(intent, 100);
                } else {
                    ToastUtils.show(R.string.activity_recom_no_lights);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_select_device);
        ykSceneSn = getIntent().getStringExtra("YKsceneSn");
        initViews();
        MainServiceHelper.getInstance(this).registerListener(lanListener);//注册监听
        EventBus.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainServiceHelper.getInstance(this).unregisterListener(lanListener);//取消监听
        EventBus.getInstance().deleteObserver(this);
    }

    /**
     * Looks a kind up by its localized title and returns null when that kind was not added, for
     * example when it is disabled. Callers must check for null.
     */
    private BaseSelectAdapter findManager(int nameRes) {
        String name = getString(nameRes);
        for (SelectItem2 item : sceneItems) {
            if (name.equals(item.getName())) {
                return item.getManager();
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_select_devices_kind:
                BaseSelectAdapter manager = kindAdapter.getType(position).getManager();
                if (manager.getDevices().size() == 0) {
                    ToastUtils.show(getString(R.string.hint_no_devices_to_select));
                    return;
                }
                kindAdapter.setSelected(position);
                detailList.setAdapter(manager);
                onAllSelectChanged(manager.isAllSelected());
                break;
            default:
                break;
        }
    }

    /**
     * Each callback code refreshes one kind from the same MyApplication list it was built from:
     * valid scene ids refresh lights from deviceList, 116 refreshes security, 200 refreshes
     * switches and 117 refreshes curtains. Other codes are ignored.
     */
    private BaseCallback lanListener = new BaseCallback() {
        @Override
        public void handleResult(Object data, int code) {
            // Lights are always at position 0. Other kinds are looked up by name, because a
            // disabled kind shifts the positions of the ones after it.
            if (DeviceUtils.isValidSceneId(code)) {
                // Guards against sceneItems being empty, even though initViews always adds the
                // lights item first.
                if (sceneItems.size() > 0) {
                    sceneItems.get(0).getManager().updateDevices(MyApplication.deviceData.deviceList);
                }
            } else if (code == 116) {
                BaseSelectAdapter manager = findManager(R.string.security_title);
                if (manager != null) {
                    manager.updateDevices(MyApplication.deviceData.onlineDeviceList);
                }
            } else if (code == 200) {
                BaseSelectAdapter manager = findManager(R.string.intelligent_switch_title);
                if (manager != null) {
                    manager.updateDevices(MyApplication.deviceData.roomDeviceList);
                }
            } else if (code == 117) {
                BaseSelectAdapter manager = findManager(R.string.curtain_txt);
                if (manager != null) {
                    manager.updateDevices(MyApplication.deviceData.groupDeviceList);
                }
            }
        }
    };

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof KeyValueBox) {
            if (((KeyValueBox) arg).key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }
}
