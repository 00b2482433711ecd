/*
 * Shows the shared device list from SdkApplication.instance.deviceList in a sorted ListView and
 * opens a control dialog for a tapped device or for the combined all-lights entry, or a rename
 * dialog on long press. While the screen is visible, deviceListener gets updates from
 * MainServiceHelper, re-sorts the list into the adapter and pushes the fresh DeviceInfo into any
 * open dialog. currentController, selectedPosition and selectedSn tie that dialog to its device
 * across refreshes. An empty list, certain result codes or a gateway-disconnect event from
 * EventObservable close the dialog and finish the activity.
 */
package cn.calvito.lskj.activity.device_control.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.device_control.adapter.DeviceListAdapter;
import cn.calvito.lskj.activity.device_control.dialog.DeviceDialog;
import cn.calvito.lskj.activity.device_control.dialog.DialogFactory;
import cn.calvito.lskj.activity.device_control.dialog.RenameDialog;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.utils.DeviceUtils;

import com.app.hubert.library.HighLight;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventObservable;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.GuideHelper;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;

public class DeviceListActivity extends Activity implements View.OnClickListener, Observer {

    private LanCommander lanManager;
    private DeviceListAdapter adapter;
    /**
     * Sort mode passed to the adapter; it alternates between 1 and 2 each time the sort button is
     * pressed.
     */
    private int sortType = 1;
    private ListView listView;
    private TextView sortButton;
    private DeviceDialog currentController;
    /**
     * Index of the device whose dialog was opened, or -1 when the dialog controls the all-lights
     * entry.
     */
    private int selectedPosition;
    private ImageView allLightIcon;
    private DeviceClickListener allLightClickListener;


    private String selectedSn = "";//当前选中的device

    /**
     * 初始化View
     */
    private void initViews() {

        sortButton = (TextView) findViewById(R.id.cb_device_sort);
        sortButton.setOnClickListener(this);

        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_deveice_edit).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_deveice_list);

        // This listener is registered again in onResume and removed in onStop, so it only gets
        // updates while the screen is visible.
        MainServiceHelper.getInstance(this).registerListener(deviceListener);
        findViewById(R.id.include_all_light_flayout).setOnClickListener(this);

        allLightIcon = (ImageView) findViewById(R.id.include_all_light_iv);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        lanManager = LanCommander.getInstance();

        adapter = new DeviceListAdapter(this);
        // Must run after initViews, since listView is used right after this.
        adapter.setDevices(SdkApplication.instance.deviceList, sortType);
        listView.setAdapter(adapter);

        // When the adapter reports its own guide finished, this screen's guides are shown next, so
        // the two guide sequences run one after the other.
        adapter.setGuideListener(new DeviceListAdapter.DeviceGuideListener() {
            @Override
            public void onGuideFinished() {
                showGuide();
            }
        });

        // The all-lights icon is only set when there is at least one device; with an empty list it
        // keeps its layout default.
        if (adapter.getCount() > 0) {
            refreshAllLightIcon();
        }
    }

    private void showGuide() {
        // The helper is keyed "devicesList"; the three addGuides calls below queue the sort/edit,
        // all-lights panel and all-lights icon highlights in that order before showGuides starts
        // them.
        GuideHelper helper = new GuideHelper(this, "devicesList");

        //排序和编辑模块引导
        helper.addGuides(R.layout.view_guide_device_sort_edit,
                //高亮圈
                new HighLight(sortButton, HighLight.Type.OVAL),
                new HighLight(findViewById(R.id.ll_deveice_edit), HighLight.Type.RECTANGLE)
        );
        //全部灯模块引导
        helper.addGuides(R.layout.view_guide_device_all_layout,
                //高亮矩形
                new HighLight(findViewById(R.id.include_all_light_flayout), HighLight.Type.RECTANGLE));

        //所有灯光引导
        helper.addGuides(R.layout.view_guide_device_all_icon,
                new HighLight(allLightIcon, HighLight.Type.OVAL)
        );
        helper.showGuides();
    }

    private void setListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new RenameDialog(DeviceListActivity.this, lanManager, adapter.getDevices().get(position)).show();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one control dialog at a time: taps are ignored while the current one is
                // showing.
                if (currentController == null || !currentController.showing) {
                    selectedPosition = position;
                    // The serial number is saved so that, after a refresh re-sorts the list, the
                    // same device can be found again even if its position changed.
                    selectedSn = adapter.getDevices().get(position).getSn();
                    currentController = DialogFactory.createForActivity(DeviceListActivity.this, lanManager, adapter.getDevices().get(position));
                    if (currentController != null) {
                        currentController.show();
                    }
                }
            }
        });

        // The all-lights icon gets a click listener only if the adapter already built allItemInfo
        // here; if it did not, later refreshes never attach one.
        if (adapter.allItemInfo != null) {
            allLightClickListener = new DeviceClickListener(adapter.allItemInfo);
            allLightIcon.setOnClickListener(allLightClickListener);
        }

    }

    /***
     * 刷新全部灯图标
     */
    private void refreshAllLightIcon() {
        if (adapter != null) {
            // Chooses btn_light when the adapter reports a controllable device, otherwise
            // btn_lightrgb_a.
            if (adapter.hasControllable()) {
                allLightIcon.setImageResource(R.drawable.btn_light);
            } else {
                allLightIcon.setImageResource(R.drawable.btn_lightrgb_a);
            }
        }
    }


    /**
     * 接收设备信息的更新
     */
    public BaseCallback deviceListener = new BaseCallback() {

        @Override
        public void handleResult(Object result, final int code) {
            // Refreshes when the code is 995 or the shared list still has devices; any other code
            // with an empty list closes the dialog and finishes the screen.
            if (code == 995 || SdkApplication.instance.deviceList.size() != 0) {
                // Only codes accepted by DeviceUtils.isValidSceneId reload the adapter; code 1000
                // instead shows the gateway-offline toast and finishes.
                if (DeviceUtils.isValidSceneId(code)) {
                    adapter.setDevices(SdkApplication.instance.deviceList, sortType);
                    if (allLightClickListener != null) {
                        allLightClickListener.setDeviceInfo(adapter.allItemInfo);
                    }
                    if (currentController != null && currentController.showing) {
                        //更新控制器中的设备
                        if (selectedPosition == -1) {
                            currentController.setDevice(adapter.allItemInfo);
                        } else {
                            // indexOf compares through DeviceInfo.equals, so a probe object
                            // carrying only the saved serial number is used to find the device's
                            // new position. If it is not found (-1), the dialog keeps its old
                            // DeviceInfo.
                            DeviceInfo tmpInfo = new DeviceInfo();
                            tmpInfo.setSn(selectedSn);
                            int position = adapter.getDevices().indexOf(tmpInfo);
                            if (position != -1) {
                                currentController.setDevice(adapter.getDevices().get(position));
                            }
                        }
                    }
                    refreshAllLightIcon();
                } else if (code == 1000) {
                    Toast.makeText(DeviceListActivity.this, R.string.gateway_offline_hint, Toast.LENGTH_LONG).show();
                    if (currentController != null && currentController.showing) {
                        currentController.dismiss();
                    }
                    DeviceListActivity.this.finish();
                }

            } else {
                if (currentController != null && currentController.showing) {
                    currentController.dismiss();
                }
                finish();
            }
        }
    };

    @Override
    public void finish() {
        // The observer is also removed in onDestroy; removing it here too stops further update
        // calls as soon as finish is requested.
        EventObservable.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.cb_device_sort:
                // Example: starting at sortType 1, a press sets the label to kind_txt and sortType
                // to 2, and the next press sets name_txt and 1; the list is re-sorted right away.
                if (sortType == 1) {
                    sortButton.setText(getString(R.string.kind_txt));
                    sortType = 2;
                } else {
                    sortButton.setText(getString(R.string.name_txt));
                    sortType = 1;
                }
                adapter.setDevices(SdkApplication.instance.deviceList, sortType);
                break;
            case R.id.ll_deveice_edit:
                //开启删除编辑 页面
                startActivity(new Intent(DeviceListActivity.this, DeviceEditListActivity.class));
                break;

            case R.id.include_all_light_flayout:
                // Nothing happens if the adapter has no all-lights entry.
                if (adapter.allItemInfo != null) {
                    if (currentController == null || !currentController.showing) {
                        // Setting -1 makes deviceListener refresh this dialog with
                        // adapter.allItemInfo instead of looking up a device by serial number.
                        selectedPosition = -1;
                        currentController = DialogFactory.createForContext(DeviceListActivity.this, lanManager, adapter.allItemInfo);
                        if (currentController != null) {
                            currentController.show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_device_list_app);

        // Order matters: initData needs listView from initViews, and setListeners needs the
        // adapter and lanManager from initData.
        initViews();
        initData();
        setListeners();
        //注册观察者
        EventObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the list emptied while the screen was hidden, the activity closes instead of showing
        // an empty list.
        if (SdkApplication.instance.deviceList.size() == 0) {
            finish();
        } else {
            // Registers the listener again because onStop removed it, then reloads the adapter to
            // catch changes missed while stopped.
            MainServiceHelper.getInstance(this).registerListener(deviceListener);
            adapter.setDevices(SdkApplication.instance.deviceList, sortType);
            refreshAllLightIcon();
        }
    }

    @Override
    protected void onStop() {
        MainServiceHelper.getInstance(this).unregisterListener(deviceListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }


    @Override
    public void update(Observable o, Object arg) {
        // Only a KeyValueBox with key "gatewayinfo_disconnect" is acted on; any other event is
        // ignored.
        if (arg instanceof KeyValueBox) {
            if (((KeyValueBox) arg).key.equals("gatewayinfo_disconnect")) {//网关断开连接
                ToastUtils.showToast(getString(R.string.hint_disconnect_gateway));
                if (currentController != null && currentController.showing) {
                    currentController.dismiss();
                }
                finish();
            }
        }
    }


}
