/*
 * Lets the user rename an existing area and change which lights, and optionally security, switch
 * and curtain devices, belong to it. initView builds one SelectItem2 per enabled device kind, each
 * preset from the area's device string. The left list picks which kind's adapter the right list
 * shows. Saving joins the selections of every kind into one C008 command to the current gateway.
 * An empty selection leads instead to the delete dialog and a C006 command. A LAN callback
 * refreshes kind adapters, and a gateway-disconnect event closes the page.
 */
package cn.calvito.lskj.activity.detils.area;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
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
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventObservable;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AreaEditActivity
        extends AppCompatActivityPresenter<AreaEditHolder>
        implements View.OnClickListener, AdapterView.OnItemClickListener, AreaEditHolder.DialogCallback,
        BaseSelectAdapter.AllSelectListener, Observer {


    /**
     * One entry per device kind in the left list. Lights are always first, and the other kinds
     * follow in the order their feature flags are checked in initView.
     */
    private List<SelectItem2> kindItems;
    private SceneTypeAdapter categoryAdapter;
    /**
     * Mirrors whether the kind currently shown is fully selected. It drives the select-all text
     * and is flipped when that text is tapped.
     */
    private boolean allSelected;
    private SceneInfo sceneInfo;
    /**
     * Position of each optional kind within kindItems, or -1 when its feature is off. lanListener
     * uses these to find which adapter to refresh.
     */
    private int securityIndex = -1;
    private int switchIndex = -1;
    private int curtainIndex = -1;


    @Override
    protected Class<AreaEditHolder> getDelegateClass() {
        return AreaEditHolder.class;
    }

    @Override
    public void onAllSelectChanged(Boolean allSelected) {
        this.allSelected = allSelected;
        // The text names what a tap would do, so when everything is selected it offers
        // select-none.
        delegate.allSelectText.setText(allSelected ? getString(R.string.select_none) : getString(R.string.select_all_txt));
    }

    @Override
    protected void initView() {
        delegate.setLayout(R.layout.activity_area_edit);
        sceneInfo = (SceneInfo) getIntent().getSerializableExtra("Scene");
        if (sceneInfo == null) {
            finish();
        }

        MainServiceHelper.getInstance(this).registerListener(lanListener);

        delegate.setTitle(getString(R.string.edit_txt) + sceneInfo.getName());

        delegate.nameEdit.setText(sceneInfo.getName());
        delegate.nameEdit.setSelection(sceneInfo.getName().length());

        //区域列表
        List<AreaBean> areaBeans = new ArrayList<>();
        // The area's own entry is listed only if its SN string still matches at least one known
        // device.
        if (DeviceUtils2.findDevicesBySnString(sceneInfo.getLampNumS()).size() > 0) {
            areaBeans.add(new AreaBean(sceneInfo));
        }
        //未分配区域
        String availableLampsStr = DeviceUtils2.getUnassignedDeviceSns();
        if (availableLampsStr.length() > 0) {
            SceneInfo noAreaScene = new SceneInfo();
            noAreaScene.setNum("availableArea");
            noAreaScene.setName(getString(R.string.dispath_area_txt));
            noAreaScene.setLampNumS(availableLampsStr);
            areaBeans.add(new AreaBean(noAreaScene));
        }

        //选择设备id的字符串
        String selectedDeviceIds = sceneInfo.getLampNumS();
        //区域列表
        AreaDeviceAdapter areaDeviceAdapter = new AreaDeviceAdapter(this, areaBeans);
        kindItems = new ArrayList<>();
        kindItems.add(new SelectItem2(getString(R.string.adatper_all_light), R.drawable.btn_light, areaDeviceAdapter));

        //监控设备
        if (MyApplication.securityEnabled) {
            List<DeviceInfo> securityItems = DeviceUtils2.getDevicesNotInScene(sceneInfo, MyApplication.deviceData.onlineDeviceList);
            // The size before adding becomes this kind's index. For example, with security off and
            // switches and curtains on, switchIndex becomes 1 and curtainIndex 2.
            securityIndex = kindItems.size();
            kindItems.add(new SelectItem2(getString(R.string.security_title), R.drawable.btn_safe_a, new DeviceSelectAdapter(this, securityItems)));
        }

        //智能开关
        if (MyApplication.switchEnabled) {
            List<DeviceInfo> switchItems = DeviceUtils2.getDevicesNotInScene(sceneInfo, MyApplication.deviceData.roomDeviceList);
            switchIndex = kindItems.size();
            kindItems.add(new SelectItem2(getString(R.string.intelligent_switch_title), R.drawable.btn_switch_a, new DeviceSelectAdapter(this, switchItems)));
        }
        //窗帘
        if (MyApplication.curtainEnabled) {
            List<DeviceInfo> curtainItems = DeviceUtils2.getDevicesNotInScene(sceneInfo, MyApplication.deviceData.groupDeviceList);
            curtainIndex = kindItems.size();
            kindItems.add(new SelectItem2(getString(R.string.curtain_txt), R.drawable.ic_curtain_a, new DeviceSelectAdapter(this, curtainItems)));
        }


        for (SelectItem2 kindItem : kindItems) {
            kindItem.getManager().setAllSelectListener(this);
            kindItem.getManager().setDeviceIds(selectedDeviceIds);
        }

        // The lights adapter is shown by default. The loop below replaces it with the first kind
        // that has any devices, marks that kind as selected and syncs the select-all state.
        delegate.detailList.setAdapter(areaDeviceAdapter);
        categoryAdapter = new SceneTypeAdapter(this, kindItems);
        delegate.kindList.setAdapter(categoryAdapter);
        delegate.kindList.setOnItemClickListener(this);
        delegate.allSelectText.setOnClickListener(this);

        for (int i = 0; i < kindItems.size(); i++) {
            if (kindItems.get(i).getManager().getDevices().size() != 0) {
                categoryAdapter.setSelected(i);
                onAllSelectChanged(kindItems.get(i).getManager().isAllSelected());
                delegate.detailList.setAdapter(kindItems.get(i).getManager());
                break;
            }
        }
        // Observed for the gateway-disconnect event handled in update; it is removed in finish and
        // onDestroy.
        EventObservable.getInstance().addObserver(this);
    }

    @Override
    protected void initData() {
        delegate.setClickListener(this, R.id.area_edit_btn);
        delegate.setListener(this);
    }

    @Override
    public void onUpdateConfirm() {

    }

    @Override
    public void onDeleteConfirm() {
        // Tells the gateway to delete this area by its number, then closes after 600 ms without
        // waiting for a reply.
        DeviceController2.getInstance().sendCommandC006(MyApplication.deviceData.currentGateway, sceneInfo.getNum());
        //延时关闭页面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 600);
    }


    /**
     * The observer is removed here as well as in onDestroy, so every close path, including the
     * delayed ones and the disconnect in update, detaches it.
     */
    @Override
    public void finish() {
        EventObservable.getInstance().deleteObserver(this);
        super.finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_edit_btn:
                String name = delegate.nameEdit.getText().toString().trim();
                // The limit counts bytes of the name that is sent (trimmed) in the default
                // charset, so multi-byte characters use it up faster than plain letters.
                if (name.getBytes().length > 18) {
                    delegate.nameEdit.setError(getApplicationContext().getString(R.string.area_add_name_error));
                    delegate.nameEdit.requestFocus();
                    return;
                }
                // This check uses the untrimmed text, while the length check and the name that is
                // sent use the trimmed one.
                if (!DeviceUtils.isSafeName(delegate.nameEdit.getText().toString())) {
                    delegate.nameEdit.setError(getResources().getString(R.string.rename_illegality_txt));
                    delegate.nameEdit.requestFocus();
                    return;
                }
                //判断 选择设备ID
                String selectedDeviceIds = "";
                boolean flag = false;
                // Each kind returns its selection as a string of two-character IDs, which are
                // split into pairs and comma-joined across all kinds. For example, "0A1B" then
                // "2C" gives "0A,1B,2C". Because of integer division, a trailing odd character is
                // not included.
                for (SelectItem2 kindItem : kindItems) {
                    String deviceId = kindItem.getSelectedDeviceIds();
                    if (deviceId.length() > 0) {
                        for (int i = 0; i < deviceId.length() / 2; i++) {
                            if (selectedDeviceIds.equals("")) {
                                selectedDeviceIds += deviceId.substring(i * 2, i * 2 + 2);
                            } else {
                                selectedDeviceIds += "," + deviceId.substring(i * 2, i * 2 + 2);
                            }
                        }
                        // Records that at least one kind had a selection.
                        flag = true;
                    }
                }
                if (!flag) {
                    // Saving an area with no devices selected offers to delete it instead;
                    // confirming goes through onDeleteConfirm.
                    delegate.deleteDialog.show();
                    return;
                }
                // The payload joins the area number, the IDs and the name with dashes. For
                // example, area "5" with "0A,1B" named "Hall" becomes "5-0A,1B-Hall".
                selectedDeviceIds = sceneInfo.getNum() + "-" + selectedDeviceIds + "-" + name;
                showToast(getString(R.string.area_edit_deleting));
                //发送修改编辑区域信息
                DeviceController2.getInstance().sendCommandC008(MyApplication.deviceData.currentGateway, selectedDeviceIds);

                //延时关闭页面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 600);
                break;
            case R.id.all_select_txt:
                // Applies the opposite of the current state to the adapter shown in the right
                // list, then updates the local flag and text directly.
                categoryAdapter.getType(categoryAdapter.getSelected()).getManager().setAllSelected(!allSelected);
                allSelected = !allSelected;
                delegate.allSelectText.setText(allSelected ? getString(R.string.select_none) : getString(R.string.select_all_txt));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventObservable.getInstance().deleteObserver(this);
        MainServiceHelper.getInstance(this).unregisterListener(lanListener);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_select_devices_kind:
                // A kind with no devices is never shown: the user gets a hint and the current
                // choice stays.
                BaseSelectAdapter manager = categoryAdapter.getType(position).getManager();
                if (manager.getDevices().size() == 0) {
                    ToastUtils.show(getString(R.string.hint_no_devices_to_select));
                } else {
                    categoryAdapter.setSelected(position);
                    delegate.detailList.setAdapter(manager);
                    // Syncs the select-all text with the newly shown adapter's own state.
                    onAllSelectChanged(manager.isAllSelected());
                }
                break;
        }
    }


    /**
     * Each result code refreshes its kind in kindItems. Lights sit at index 0; the other kinds use
     * the index recorded when they were added, or -1 if they are absent.
     */
    private BaseCallback lanListener = new BaseCallback() {
        @Override
        public void handleResult(Object result, int code) {
            // The lights kind is refreshed from the full deviceList, not from the area groups it
            // was built with in initView.
            if (DeviceUtils.isValidSceneId(code)) {
                if (kindItems.size() > 0) {
                    kindItems.get(0).getManager().replaceDevices(MyApplication.deviceData.deviceList);
                }
            } else if (code == 116) {
                if (securityIndex >= 0) {
                    kindItems.get(securityIndex).getManager().replaceDevices(MyApplication.deviceData.onlineDeviceList);
                }
            } else if (code == 200) {
                if (switchIndex >= 0) {
                    kindItems.get(switchIndex).getManager().replaceDevices(MyApplication.deviceData.roomDeviceList);
                }
            } else if (code == 117) {
                if (curtainIndex >= 0) {
                    kindItems.get(curtainIndex).getManager().replaceDevices(MyApplication.deviceData.groupDeviceList);
                }
            }
        }

    };


    @Override
    protected void onRestart() {
        // Registered on restart and resume and removed on stop and destroy, so no results are
        // handled between onStop and the next onRestart.
        MainServiceHelper.getInstance(this).registerListener(lanListener);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        MainServiceHelper.getInstance(this).registerListener(lanListener);
        super.onResume();
    }

    @Override
    protected void onStop() {
        MainServiceHelper.getInstance(this).unregisterListener(lanListener);
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof KeyValueBox) {
            // Only a KeyValueBox with this key closes the page; all other events are ignored.
            if (((KeyValueBox) data).key.equals("gatewayinfo_disconnect")){
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }
}
