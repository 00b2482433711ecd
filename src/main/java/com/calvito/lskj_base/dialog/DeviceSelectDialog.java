/*
 * Bottom-anchored picker dialog for choosing one device, area or scene from the lists held by
 * SdkApplication, and reporting the choice through ResultCallback. show inflates the layout, wires
 * the six tabs and the OK and reset buttons through bindViews, and fills the list for the lamp tab
 * before showing. The other methods use the views bound there, so they need show to have run. A
 * tab click swaps the ListView between the two adapters, reloads that adapter and clears the other
 * one's selection, while category records the prefix that OK will prepend. OK takes a single
 * selected entry, checking the lamp adapter first, and dismisses the dialog.
 */
package com.calvito.lskj_base.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import com.calvito.lskj_base.R;
import com.calvito.lskj_base.listener.ResultCallback;
import com.calvito.lskj_base.listener.adapter.DeviceListAdapter;
import com.calvito.lskj_base.listener.adapter.SceneListAdapter;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 设备选择对话框
 */
public class DeviceSelectDialog implements View.OnClickListener {
    /**
     * Set by show and set back to null when the dialog is dismissed.
     */
    public AlertDialog dialog;
    /**
     * Serves the lamp, curtain, switch and security tabs (1, 4, 5, 6); its selectedKeys maps a
     * device number to its name.
     */
    public DeviceListAdapter lampAdapter;
    /**
     * Serves the area and scene tabs (2, 3), fed from sceneList and sceneBackupList.
     */
    public SceneListAdapter areaAdapter;
    private ResultCallback callback;
    private ListView listView;
    // 回调结果的前缀：02 为设备，01 为区域或场景
    private String category = "02";
    /**
     * Highlighted tab, numbered as in selectTab; it starts at 1 to match the list that setupList
     * loads.
     */
    private int currentTab = 1;
    private TextView deviceTab;
    private TextView areaTab;
    private TextView sceneTab;
    private TextView securityTab;
    private TextView curtainTab;
    private TextView switchTab;
    private Activity activity;

    @SuppressWarnings("unused")
    private String title;

    /**
     * Only builds the adapters and the default title; the views exist only once show runs.
     */
    public DeviceSelectDialog(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        lampAdapter = new DeviceListAdapter(this.activity);
        areaAdapter = new SceneListAdapter(this.activity);
        title = this.activity.getString(R.string.base_lamp_txt);
    }

    // 1 灯，2 区域，3 场景，4 窗帘，5 开关，6 安防
    private void selectTab(int index) {
        // All six tabs are first reset to grey background, grey text and their unselected icon, so
        // only the case below ends up highlighted; an index outside 1–6 leaves every tab
        // unselected.
        currentTab = index;
        deviceTab.setBackgroundColor(activity.getResources().getColor(R.color.bg_grey_ec));
        areaTab.setBackgroundColor(activity.getResources().getColor(R.color.bg_grey_ec));
        sceneTab.setBackgroundColor(activity.getResources().getColor(R.color.bg_grey_ec));
        securityTab.setBackgroundColor(activity.getResources().getColor(R.color.bg_grey_ec));
        curtainTab.setBackgroundColor(activity.getResources().getColor(R.color.bg_grey_ec));
        switchTab.setBackgroundColor(activity.getResources().getColor(R.color.bg_grey_ec));
        deviceTab.setTextColor(activity.getResources().getColor(R.color.txt666));
        areaTab.setTextColor(activity.getResources().getColor(R.color.txt666));
        sceneTab.setTextColor(activity.getResources().getColor(R.color.txt666));
        securityTab.setTextColor(activity.getResources().getColor(R.color.txt666));
        curtainTab.setTextColor(activity.getResources().getColor(R.color.txt666));
        switchTab.setTextColor(activity.getResources().getColor(R.color.txt666));

        setTabIcon(deviceTab, R.drawable.base_ic_select_light_b);
        setTabIcon(areaTab, R.drawable.base_ic_select_area_b);
        setTabIcon(sceneTab, R.drawable.base_ic_select_secen_b);
        setTabIcon(securityTab, R.drawable.ic_select_security_b);
        setTabIcon(curtainTab, R.drawable.base_ic_select_curtain);
        setTabIcon(switchTab, R.drawable.base_ic_select_switch);

        // The chosen tab gets a drawable background, white text and its selected icon; curtain and
        // switch use their *_white icons.
        switch (index) {
            case 1:
                deviceTab.setBackgroundResource(R.drawable.base_ic_select_type_bg);
                deviceTab.setTextColor(activity.getResources().getColor(R.color.white));
                setTabIcon(deviceTab, R.drawable.base_ic_select_light_a);
                break;
            case 2:
                areaTab.setBackgroundResource(R.drawable.base_ic_select_type_bg);
                areaTab.setTextColor(activity.getResources().getColor(R.color.white));
                setTabIcon(areaTab, R.drawable.base_ic_select_area_a);
                break;
            case 3:
                sceneTab.setBackgroundResource(R.drawable.base_ic_select_type_bg);
                sceneTab.setTextColor(activity.getResources().getColor(R.color.white));
                setTabIcon(sceneTab, R.drawable.base_ic_select_secen_a);
                break;
            case 4:
                curtainTab.setBackgroundResource(R.drawable.base_ic_select_type_bg);
                curtainTab.setTextColor(activity.getResources().getColor(R.color.white));
                setTabIcon(curtainTab, R.drawable.base_ic_select_curtain_white);
                break;
            case 5:
                switchTab.setBackgroundResource(R.drawable.base_ic_select_type_bg);
                switchTab.setTextColor(activity.getResources().getColor(R.color.white));
                setTabIcon(switchTab, R.drawable.base_ic_select_switch_white);
                break;
            case 6:
                securityTab.setBackgroundResource(R.drawable.base_ic_select_type_bg);
                securityTab.setTextColor(activity.getResources().getColor(R.color.white));
                setTabIcon(securityTab, R.drawable.ic_select_security_a);
                break;
        }
    }

    private void bindViews(View content) {
        // OK, reset and all six tabs share this object's onClick, which branches on the view id.
        content.findViewById(R.id.btn_select_ok).setOnClickListener(this);
        content.findViewById(R.id.btn_select_reset).setOnClickListener(this);

        deviceTab = (TextView) content.findViewById(R.id.tv_select_device);
        deviceTab.setOnClickListener(this);
        areaTab = (TextView) content.findViewById(R.id.tv_select_area);
        areaTab.setOnClickListener(this);
        sceneTab = (TextView) content.findViewById(R.id.tv_select_scene);
        sceneTab.setOnClickListener(this);
        securityTab = (TextView) content.findViewById(R.id.tv_select_security);
        securityTab.setOnClickListener(this);
        curtainTab = (TextView) content.findViewById(R.id.tv_select_curtain);
        curtainTab.setOnClickListener(this);
        switchTab = (TextView) content.findViewById(R.id.tv_select_switch);
        switchTab.setOnClickListener(this);

        listView = (ListView) content.findViewById(R.id.lv_select);

    }

    private void setTabIcon(TextView tv, int resId) {
        Drawable icon = activity.getResources().getDrawable(resId);
        // Compound drawables need explicit bounds; using the minimum size draws the icon at its
        // natural size above the text.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tv.setCompoundDrawables(null, icon, null, null);
    }

    private void setupList() {
        // The first content matches tab 1 and the initial category "02".
        lampAdapter.updateDevices(SdkApplication.instance.deviceList, 1);
        listView.setDivider(null);
        listView.setAdapter(lampAdapter);
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseCustomDialog);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.base_dialog_switch_select_device, null);
        builder.setView(view);

        bindViews(view);
        setupList();

        // The dialog is created after bindViews and setupList, so its views and list are ready
        // when it first shows.
        this.dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
        // The dialog still opens on an empty lamp list; the toast only tells the user there is
        // nothing to pick.
        if (SdkApplication.getInstance().deviceList.size() == 0) {
            ToastUtils.show(R.string.base_hint_no_lamps_to_select);
        }
        // Clearing the field on dismiss lets holders of this object tell whether the dialog is
        // still open.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DeviceSelectDialog.this.dialog = null;
            }
        });
    }

    /**
     * Refreshes the lamp adapter from SdkApplication for the device tab that is open. Only tabs 1,
     * 4 and 5 under category "02" are handled; the security tab and the area and scene tabs are
     * left as they are.
     */
    public void reloadList() {
        if (category.equals("02")) {
            switch (currentTab) {
                case 1:
                    lampAdapter.updateDevices(SdkApplication.instance.deviceList, 1);
                    break;
                case 4:
                    lampAdapter.updateDevices(SdkApplication.instance.groupDeviceList, 1);
                    break;
                case 5:
                    // roomDeviceList is copied element by element into a new ArrayList before it
                    // is handed to the adapter.
                    ArrayList<DeviceInfo> roomDevices = new ArrayList<DeviceInfo>();
                    for (int i = 0; i < SdkApplication.instance.roomDeviceList.size(); i++) {
                        roomDevices.add(SdkApplication.instance.roomDeviceList.get(i));
                    }
                    lampAdapter.updateDevices(roomDevices, 1);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A single lamp selection wins; an area or scene entry is used only when the lamp adapter
        // does not hold exactly one. With zero or several selections in both, deviceNo stays empty
        // and no callback fires, but the dialog still closes.
        if (id == R.id.btn_select_ok) {
            String deviceNo = "";
            String deviceName = "";
            if (lampAdapter.selectedKeys.size() == 1) {
                Map.Entry<String, String> entry = lampAdapter.selectedKeys.entrySet().iterator().next();
                deviceNo = entry.getKey();
                deviceName = entry.getValue();
                // A name of "?" becomes the unknown-name text plus the key read as hexadecimal,
                // e.g. key "1A" gives the text followed by 26; a key that is not hexadecimal
                // throws NumberFormatException.
                if (deviceName.equals("?")) {
                    deviceName = activity.getString(R.string.base_unkownname) + Integer.valueOf(deviceNo, 16);
                }
            } else if (areaAdapter.selectedKeys.size() == 1) {
                Map.Entry<String, String> entry = areaAdapter.selectedKeys.entrySet().iterator().next();
                deviceNo = entry.getKey();
                deviceName = entry.getValue();
            }
            if (deviceNo.length() > 0) {
                // The result id joins the category prefix and the key, e.g. "02" with key "1A"
                // gives "021A".
                callback.onResult(category + deviceNo, deviceName);
            }

            dialog.dismiss();
        } else if (id == R.id.btn_select_reset) {
            // Clears both selections and redraws both adapters; the open tab and the list contents
            // stay as they are.
            lampAdapter.selectedKeys.clear();
            areaAdapter.selectedKeys.clear();
            lampAdapter.notifyDataSetChanged();
            areaAdapter.notifyDataSetChanged();
        } else if (id == R.id.tv_select_device) {
            // Each tab checks its source list first; when that list is empty it only shows a toast
            // and leaves category, tab and adapter unchanged.
            if (SdkApplication.instance.deviceList.size() == 0) {
                ToastUtils.show(R.string.base_hint_no_lamps_to_select);
            } else {
                category = "02";
                title = activity.getString(R.string.base_lamp_txt);
                selectTab(1);
                listView.setAdapter(lampAdapter);
                // Clearing the other adapter's selection keeps OK from picking an entry on a tab
                // that is no longer shown.
                areaAdapter.selectedKeys.clear();
                lampAdapter.updateDevices(SdkApplication.instance.deviceList, 1);
            }
        } else if (id == R.id.tv_select_area) {
            if (SdkApplication.instance.sceneList.size() == 0) {
                ToastUtils.show(R.string.base_hint_no_area_to_select);
            } else {
                category = "01";
                title = activity.getString(R.string.base_area_txt);
                selectTab(2);
                listView.setAdapter(areaAdapter);
                lampAdapter.selectedKeys.clear();
                areaAdapter.updateScenes(SdkApplication.instance.sceneList, 1);
            }
        } else if (id == R.id.tv_select_scene) {
            if (SdkApplication.instance.sceneBackupList.size() == 0) {
                ToastUtils.show(R.string.base_hint_no_scene_to_select);
            } else {
                category = "01";
                title = activity.getString(R.string.base_scene_txt);
                selectTab(3);
                listView.setAdapter(areaAdapter);
                lampAdapter.selectedKeys.clear();
                areaAdapter.updateScenes(SdkApplication.instance.sceneBackupList, 1);
            }
        } else if (id == R.id.tv_select_security) {
            // 仅保留安防类型为 01、02 的 B3 设备
            ArrayList<DeviceInfo> securityDeviceList = new ArrayList<>();
            // Filters offlineDeviceList, not deviceList: B3 devices are kept when the characters
            // at index 2–3 of getControlStr32 are "01" or "02". That string must be at least four
            // characters long, or substring throws.
            for (int i = 0; i < SdkApplication.instance.offlineDeviceList.size(); i++) {
                DeviceInfo deviceInfo = SdkApplication.instance.offlineDeviceList.get(i);
                if (deviceInfo.getType().equals("B3")) {
                    String safetyType = deviceInfo.getControlStr32().substring(2, 4);
                    if (safetyType.equals("01") || safetyType.equals("02")) {
                        securityDeviceList.add(deviceInfo);
                    }
                }
            }
            if (securityDeviceList.size() == 0) {
                ToastUtils.show(R.string.base_hint_no_security_to_select);
            } else {
                category = "02";
                title = activity.getString(R.string.base_security_txt);
                selectTab(6);
                // Here the list is loaded before the selections are cleared and the adapter is
                // attached, the reverse of the order in the other tabs.
                lampAdapter.updateDevices(securityDeviceList, 1);
                lampAdapter.selectedKeys.clear();
                areaAdapter.selectedKeys.clear();
                listView.setAdapter(lampAdapter);
            }
        } else if (id == R.id.tv_select_switch) {
            // The emptiness check and the adapter both use this copy of roomDeviceList.
            ArrayList<DeviceInfo> roomDevices = new ArrayList<DeviceInfo>();
            for (int i = 0; i < SdkApplication.instance.roomDeviceList.size(); i++) {
                roomDevices.add(SdkApplication.instance.roomDeviceList.get(i));
            }
            if (roomDevices.size() == 0) {
                ToastUtils.show(R.string.base_hint_no_switch_to_select);
            } else {
                category = "02";
                title = activity.getString(R.string.base_switch_txt);
                selectTab(5);
                listView.setAdapter(lampAdapter);
                areaAdapter.selectedKeys.clear();
                lampAdapter.updateDevices(roomDevices, 1);
            }
        } else if (id == R.id.tv_select_curtain) {
            // The curtain tab reads groupDeviceList, the same list that reloadList uses for tab 4.
            if (SdkApplication.instance.groupDeviceList.size() == 0) {
                ToastUtils.show(R.string.base_hint_no_curtain_to_select);
            } else {
                category = "02";
                title = activity.getString(R.string.base_curtain_txt);
                selectTab(4);
                listView.setAdapter(lampAdapter);
                areaAdapter.selectedKeys.clear();
                lampAdapter.updateDevices(SdkApplication.instance.groupDeviceList, 1);
            }
        }
    }
}
