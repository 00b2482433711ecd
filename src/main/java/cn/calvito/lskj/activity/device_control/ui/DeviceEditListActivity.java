/*
 * Lists the devices for editing. The user can switch between two sort modes, select all or none,
 * and delete the checked devices through a confirmation dialog. onCreate builds the views, fills a
 * DeviceEditAdapter from the shared SdkApplication device list and subscribes to EventObservable.
 * onResume registers the LAN callback and reloads the list, and onStop unregisters the callback.
 * The callback reloads the list when DeviceUtils.isValidSceneId accepts the command id, and shows
 * an offline toast for id 1000. A gateway disconnect event or an empty device list closes the
 * screen.
 */
package cn.calvito.lskj.activity.device_control.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.activity.device_control.adapter.DeviceEditAdapter;
import cn.calvito.lskj.activity.device_control.dialog.DeleteConfirmDialog;
import cn.calvito.lskj.activity.device_control.dialog.DeleteErrorDialog;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.listener.ResultListener;
import cn.calvito.lskj.utils.DeviceUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventObservable;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DeviceEditListActivity extends Activity implements View.OnClickListener, ResultListener, Observer {
    private ListView listView;
    private final int requestCode = 896;
    private DeviceEditAdapter adapter;
    /**
     * Passed to the adapter on every reload. It starts at 1, and the sort button switches it
     * between 1 and 2.
     */
    private int sortMode = 1;
    private DeviceClickListener deviceSearchListener;
    private ImageView allLightIcon, allSelectIcon;
    private TextView sortText;


    /**
     * Joins checked keys shorter than 3 characters with commas, in HashMap iteration order. For
     * example, {"5":true, "12":false, "7":true, "abc":true} gives "5,7" or "7,5". The result is
     * empty when no key qualifies.
     */
    private String getSelectedIds(HashMap<String, Boolean> checkedMap) {
        StringBuffer ids = new StringBuffer();
        for (Map.Entry<String, Boolean> item : checkedMap.entrySet()) {
            String key = item.getKey();
            if (item.getValue() && key.length() < 3) {
                // Only the first key is written without a leading comma.
                if (ids.toString().length() < 1) {
                    ids.append(key);
                } else {
                    ids.append(",");
                    ids.append(key);
                }
            }
        }
        return ids.toString();
    }

    private void initViews() {
        findViewById(R.id.tv_return).setOnClickListener(this);
        sortText = (TextView) findViewById(R.id.cb_device_sort);
        sortText.setOnClickListener(this);
        findViewById(R.id.ll_deveice_edit_delete).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_deveice_edit_list);
        MainServiceHelper.getInstance(this).registerListener(lanListener);
        findViewById(R.id.include_all_light_flayout).setOnClickListener(this);
        allLightIcon = (ImageView) findViewById(R.id.include_all_light_iv);
        allSelectIcon = (ImageView) findViewById(R.id.include_all_select_iv);
    }


    private void initList() {
        adapter = new DeviceEditAdapter(this);
        adapter.setDevices(SdkApplication.instance.deviceList, sortMode);
        listView.setAdapter(adapter);
        adapter.setCheckStateListener(this);
        // The listener gets allItemInfo as it stands now. The LAN callback hands it the fresh
        // value after each reload.
        deviceSearchListener = new DeviceClickListener(adapter.allItemInfo);
        allLightIcon.setOnClickListener(deviceSearchListener);
        updateLightIcon();
    }

    private void updateLightIcon() {
        if (adapter != null) {
            if (adapter.refreshSelectionState()) {
                allLightIcon.setImageResource(R.drawable.btn_light);
            } else {
                allLightIcon.setImageResource(R.drawable.btn_lightrgb_a);
            }
        }
    }

    @Override
    public void onResult(boolean allChecked) {
        if (allChecked) {
            allSelectIcon.setImageResource(R.drawable.btn_choose_b_white);
        } else {
            allSelectIcon.setImageResource(R.drawable.btn_choose_white);
        }
    }

    @Override
    public void finish() {
        // Removing the observer here, as well as in onDestroy, stops gateway events reaching the
        // activity once it starts closing.
        EventObservable.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.cb_device_sort:
                // Switches the mode and its label together, then reloads the adapter with the new
                // mode.
                if (sortMode == 1) {
                    sortText.setText(getString(R.string.kind_txt));
                    sortMode = 2;
                } else {
                    sortText.setText(getString(R.string.name_txt));
                    sortMode = 1;
                }
                adapter.setDevices(SdkApplication.instance.deviceList, sortMode);
                break;
            case R.id.include_all_light_flayout:
                if (adapter != null) {
                    // When every row is checked, this clears them all. Otherwise it checks them
                    // all, so 3 checked out of 5 becomes 5.
                    if (adapter.checkedCount == adapter.getCount()) {
                        allSelectIcon.setImageResource(R.drawable.btn_choose_white);
                        adapter.setAllChecked(false);
                    } else {
                        allSelectIcon.setImageResource(R.drawable.btn_choose_b_white);
                        adapter.setAllChecked(true);
                    }
                }
                break;
            case R.id.ll_deveice_edit_delete:
                String ids = getSelectedIds(adapter.checkedMap);
                // An empty id string means nothing qualified, so the error dialog is shown.
                // Otherwise the confirmation dialog receives the comma-separated ids.
                if (ids.length() < 1) {
                    new DeleteErrorDialog(this).show();
                } else {
                    new DeleteConfirmDialog(this, ids).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_device_edit_list);
        initViews();
        initList();
        EventObservable.getInstance().addObserver(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // An empty shared list closes the screen instead of showing an empty list.
        if (SdkApplication.instance.deviceList.size() == 0) {
            finish();
        } else {
            MainServiceHelper.getInstance(this).registerListener(lanListener);
            adapter.setDevices(SdkApplication.instance.deviceList, sortMode);
        }

    }


    @Override
    protected void onStop() {
        // Unregistering here pairs with the registration in onResume, so results arrive only while
        // the activity is visible.
        MainServiceHelper.getInstance(this).unregisterListener(lanListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof KeyValueBox) {
            // Of the events received, only a KeyValueBox with this key has any effect.
            if (((KeyValueBox) arg).key.equals("gatewayinfo_disconnect")) {
                ToastUtils.showToast(getString(R.string.hint_disconnect_gateway));
                finish();
            }

        }
    }

    public BaseCallback lanListener = new BaseCallback() {

        @Override
        public void handleResult(Object obj, int cmdId) {
            if (DeviceUtils.isValidSceneId(cmdId)) {
                // After the reload, the click listener and light icon are refreshed so they match
                // the new adapter data.
                adapter.setDevices(SdkApplication.instance.deviceList, sortMode);
                if (deviceSearchListener != null)
                    deviceSearchListener.setDeviceInfo(adapter.allItemInfo);
                updateLightIcon();
            } else if (cmdId == 1000) {
                Toast.makeText(DeviceEditListActivity.this,
                        R.string.gateway_offline_hint, Toast.LENGTH_LONG).show();
            }
        }
    };
}
