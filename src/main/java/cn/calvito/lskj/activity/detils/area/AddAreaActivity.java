/*
 * Lets the user name a new area and pick its devices from category lists, then sends one gateway
 * command carrying a new scene code, the chosen ids and the name. Lights are always the first
 * category; security, switches and curtains are added only when enabled in MyApplication. Each
 * category is a SelectItem2 in kindList, and tapping one swaps its select adapter into detailList,
 * while onAllSelectChanged keeps the all-select label in step with that adapter. A LAN callback
 * refreshes one category when the gateway reports its status code, and a gateway disconnect event
 * on the EventBus closes the screen.
 */
package cn.calvito.lskj.activity.detils.area;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.scene.select.adapter.AreaDeviceAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter.BaseSelectAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter.DeviceSelectAdapter;
import cn.calvito.lskj.activity.detils.scene.select.adapter.SceneTypeAdapter;
import cn.calvito.lskj.activity.detils.scene.select.bean.AreaBean;
import cn.calvito.lskj.activity.detils.scene.select.bean.SelectItem2;
import cn.calvito.lskj.listener.ResultListener;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AddAreaActivity extends AppCompatActivityPresenter<AreaAddHolder> implements View.OnClickListener, AdapterView.OnItemClickListener, BaseSelectAdapter.AllSelectListener, ResultListener, Observer {


    /**
     * Categories in display order, shared with deviceTypeAdapter, so a position in kindList is an
     * index here; index 0 is always the lights entry.
     */
    private List<SelectItem2> deviceItems;
    private SceneTypeAdapter deviceTypeAdapter;
    /**
     * Position of each optional category in deviceItems, or -1 when it is disabled. Example:
     * security off and switches on gives switchIndex 1 and securityIndex -1.
     */
    private int securityIndex = -1, switchIndex = -1, curtainIndex = -1;

    /**
     * Whether the adapter now shown in detailList is fully selected; flipped by the all-select
     * text and overwritten on every category change.
     */
    private boolean allSelectState;
    /*区域名称*/
    private String areaName = "";

    @Override
    protected Class<AreaAddHolder> getDelegateClass() {
        return AreaAddHolder.class;
    }

    @Override
    public void onAllSelectChanged(Boolean allSelectState) {
        this.allSelectState = allSelectState;
        // The label names the action the next tap performs, so a fully selected list offers
        // "select none".
        delegate.allSelectText.setText(allSelectState ? getString(R.string.select_none) : getString(R.string.select_all_txt));
    }

    @Override
    public void onResult(boolean result) {
        // Hides the soft keyboard using the decor view's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_area);
        delegate.setTitle(getString(R.string.add_area_title));
        // Registered here and again in onResume, and unregistered in onStop.
        MainServiceHelper.getInstance(this).registerListener(lanConnectionChangeCallback);
        EventBus.getInstance().addObserver(this);
        List<AreaBean> areaBeans = new ArrayList<>();
        // Only a non-empty unassigned serial string adds the pseudo-area "availableArea" to the
        // lights adapter; otherwise that adapter starts with no areas.
        String unassigned = DeviceUtils2.getUnassignedDeviceSns();
        if (unassigned.length() > 0) {
            SceneInfo unassignedArea = new SceneInfo();
            unassignedArea.setNum("availableArea");
            unassignedArea.setName(getString(R.string.dispath_area_txt));
            unassignedArea.setLampNumS(unassigned);
            areaBeans.add(new AreaBean(unassignedArea));
        }
        // Ids passed by the caller; getStringExtra returns null when the extra is absent, and the
        // same value is handed to every category below.
        String lampNumS = getIntent().getStringExtra("NewLightNum");
        AreaDeviceAdapter areaDeviceAdapter = new AreaDeviceAdapter(this, areaBeans);
        deviceItems = new ArrayList<>();
        deviceItems.add(new SelectItem2(getString(R.string.adatper_all_light), R.drawable.btn_light, areaDeviceAdapter));
        if (MyApplication.securityEnabled) {
            // The index is read before the add, so it equals the new item's position.
            securityIndex = deviceItems.size();
            deviceItems.add(new SelectItem2(getString(R.string.safe_txt), R.drawable.btn_safe_a, new DeviceSelectAdapter(this, DeviceUtils2.toSelectableList(MyApplication.dataManager.onlineDeviceList))));
        }
        if (MyApplication.switchEnabled) {
            switchIndex = deviceItems.size();
            deviceItems.add(new SelectItem2(getString(R.string.intelligent_switch_title), R.drawable.btn_switch_a, new DeviceSelectAdapter(this, DeviceUtils2.toSelectableList(MyApplication.dataManager.roomDeviceList))));
        }
        if (MyApplication.curtainEnabled) {
            curtainIndex = deviceItems.size();
            deviceItems.add(new SelectItem2(getString(R.string.curtain_txt), R.drawable.ic_curtain_a, new DeviceSelectAdapter(this, DeviceUtils2.toSelectableList(MyApplication.dataManager.groupDeviceList))));
        }
        /*设置全选监听*/
        for (SelectItem2 deviceType : deviceItems) {
            deviceType.getManager().setAllSelectListener(this);
            deviceType.getManager().setDeviceIds(lampNumS);
        }

        // Lights are shown first; the loop below replaces this with the first category that has
        // devices.
        delegate.detailList.setAdapter(areaDeviceAdapter);
        deviceTypeAdapter = new SceneTypeAdapter(this, deviceItems);
        delegate.kindList.setAdapter(deviceTypeAdapter);

        delegate.kindList.setOnItemClickListener(this);
        delegate.allSelectText.setOnClickListener(this);

        //循环一遍，判断是否已有设备
        for (int i = 0; i < deviceItems.size(); i++) {
            if (deviceItems.get(i).getManager().getDevices().size() != 0) {
                deviceTypeAdapter.setSelected(i);
                onAllSelectChanged(deviceItems.get(i).getManager().isAllSelected());
                delegate.detailList.setAdapter(deviceItems.get(i).getManager());
                break;
            }
        }
    }

    @Override
    protected void initData() {
        delegate.addButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        EventBus.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_area_btn:
                // Checks run in order: empty, more than 18 bytes in the default charset, then
                // isSafeName. In UTF-8, six CJK characters are 18 bytes and pass, while seven are
                // 21 and fail.
                areaName = delegate.nameEdit.getText().toString().trim();
                if (areaName.equals("")) {
                    delegate.nameEdit.requestFocus();
                    delegate.nameEdit.setError(getString(R.string.add_area_no_name_error));
                } else if (areaName.getBytes().length > 18) {
                    delegate.nameEdit.requestFocus();
                    delegate.nameEdit.setError(getString(R.string.area_add_name_error));
                } else if (!DeviceUtils.isSafeName(areaName)) {
                    delegate.nameEdit.requestFocus();
                    delegate.nameEdit.setError(getResources().getString(R.string.rename_illegality_txt));
                } else {
                    // Selected ids arrive as concatenated two-character ids and are split into
                    // pairs and joined with commas across all categories. Example: "0A0B" from
                    // lights and "1C" from switches give "0A,0B,1C". Because length / 2 rounds
                    // down, a trailing single character is not taken.
                    String lightNum = "";
                    boolean flag = false;
                    for (SelectItem2 deviceType : deviceItems) {
                        String deviceIds = deviceType.getSelectedIds();
                        if (deviceIds.length() > 0) {
                            for (int i = 0; i < deviceIds.length() / 2; i++) {
                                if (lightNum.equals("")) {
                                    lightNum += deviceIds.substring(i * 2, i * 2 + 2);
                                } else {
                                    lightNum += "," + deviceIds.substring(i * 2, i * 2 + 2);
                                }
                            }
                            // Set when any category had a selection; with none, a toast is shown
                            // and nothing is sent.
                            flag = true;
                        }
                    }
                    if (flag) {
                        //区域号--灯号--区域名
                        DeviceController2.getInstance().sendCommandC008(MyApplication.dataManager.currentGateway, MyApplication.nextFreeSceneCode() + "-" + lightNum + "-" + areaName);
                        // Closes straight after sending, without waiting for a reply.
                        finish();
                    } else {
                        showToast(getString(R.string.add_area_no_light_error));
                    }
                }
                break;
            case R.id.all_select_txt:
                // Acts on the adapter of the highlighted category; the local state and label are
                // then updated here directly.
                BaseSelectAdapter deviceSelectAdapter=deviceTypeAdapter.getType(deviceTypeAdapter.getSelected()).getManager();
                deviceSelectAdapter.setAllSelected(!allSelectState);
                allSelectState = !allSelectState;
                delegate.allSelectText.setText(allSelectState ? getString(R.string.select_none) : getString(R.string.select_all_txt));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_select_devices_kind:
                // A category with no devices is refused with a toast, and the current highlight
                // and detail list stay unchanged.
                BaseSelectAdapter selectAdapter = deviceTypeAdapter.getType(position).getManager();
                if (selectAdapter.getDevices().size() == 0) {
                    ToastUtils.show(getString(R.string.hint_no_devices_to_select));
                } else {
                    deviceTypeAdapter.setSelected(position);
                    delegate.detailList.setAdapter(selectAdapter);
                    onAllSelectChanged(selectAdapter.isAllSelected());
                }
                break;
        }
    }

    /**
     * 接收状态码
     */
    private BaseCallback lanConnectionChangeCallback = new BaseCallback() {
        @Override
        public void handleResult(Object object, int code) {
            // Gateway status codes refresh one category each: scene-id codes refresh lights, 116
            // security, 200 switches and 117 curtains. Each branch checks that its category exists
            // before reading its index.
            if (DeviceUtils.isValidSceneId(code)) {
                // The lights entry sits at index 0 and is refreshed from the full deviceList.
                if (deviceItems.size() > 0) {
                    BaseSelectAdapter selectAdapter = deviceItems.get(0).getManager();
                    selectAdapter.refreshDevices(MyApplication.dataManager.deviceList);
                }
            } else if (code == 116) {
                if (securityIndex >= 0) {
                    BaseSelectAdapter selectAdapter = deviceItems.get(securityIndex).getManager();
                    selectAdapter.refreshDevices(MyApplication.dataManager.onlineDeviceList);
                }
            } else if (code == 200) {
                if (switchIndex >= 0) {
                    BaseSelectAdapter selectAdapter = deviceItems.get(switchIndex).getManager();
                    selectAdapter.refreshDevices(MyApplication.dataManager.roomDeviceList);
                }
            } else if (code == 117) {
                if (curtainIndex >= 0) {
                    BaseSelectAdapter selectAdapter = deviceItems.get(curtainIndex).getManager();
                    selectAdapter.refreshDevices(MyApplication.dataManager.groupDeviceList);
                }
            }

        }

    };

    @Override
    protected void onResume() {
        // Re-registers after each onStop, so updates resume when the screen is visible again.
        MainServiceHelper.getInstance(this).registerListener(lanConnectionChangeCallback);
        super.onResume();
    }

    @Override
    protected void onStop() {
        MainServiceHelper.getInstance(this).unregisterListener(lanConnectionChangeCallback);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Observer removal happens in finish and here, so the screen stops receiving events
        // however it is destroyed.
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a KeyValueBox whose key is "gatewayinfo_disconnect" is handled; all other events
        // are ignored.
        if (arg instanceof KeyValueBox) {
            KeyValueBox keyValueBox = (KeyValueBox) arg;
            if (keyValueBox.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }

}
