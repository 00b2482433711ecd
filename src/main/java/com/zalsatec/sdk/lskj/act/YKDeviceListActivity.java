/*
 * Lists the Gizwits devices that DeviceManager reports and lets the user mark one online device by
 * MAC, rename a device, flash its night light or refresh the list. onResume registers this
 * activity as a DeviceManager listener, and onDeviceListChanged refills the shared devices list
 * the adapter draws from. When opened from the remote screen in change mode, it saves the chosen
 * MAC to the passed entry on finishing; otherwise the next button passes the chosen device to
 * YKAddTypeActivity. finish always removes the listener, returns the selected MAC as the result
 * and starts YKService.
 */
package com.zalsatec.sdk.lskj.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.DeviceController;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.callback.DeviceListListener;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.YKService;

import java.util.ArrayList;
import java.util.List;

/**
 * 苹果机联网列表界面
 */

public class YKDeviceListActivity extends YKBaseActivity implements DeviceListListener {
    private ListView deviceListView;
    private DeviceListAdapter adapter;

    /**
     * Index of the last online row tapped; the checkmark itself follows selectedMac, not this
     * index.
     */
    private int selectedIndex;

    /**
     * Read from the intent only when a current MAC was passed; otherwise it stays null and finish
     * saves nothing.
     */
    private MyRemoteControlEntry remoteEntry;//改变mac的实体
    /**
     * True when the activity is opened with the "change" extra; it swaps the screen texts and
     * makes the next button simply finish.
     */
    private boolean isChangeMode;

    /**
     * Set when the rename dialog opens so that the next onResume skips adding the listener once.
     */
    private boolean skipResumeRefresh;

    // 标记activity
    private String TAG = YKDeviceListActivity.class.getSimpleName();
    // 设备列表
    List<GizWifiDevice> devices = new ArrayList<>();
    /**
     * MAC of the chosen device; the empty string means none is chosen, which keeps the equals
     * calls in finish and getView free of null checks.
     */
    private String selectedMac = "";
    /**
     * MAC passed in at start; finish compares the selection against it to decide whether to save.
     */
    private String originalMac = "";

    /**
     * Picks the LAN or internet label shown on an online row.
     */
    private String getConnectionTypeText(boolean isLAN) {
        if (isLAN) {
            return getString(AppResources.StringResources.yk_lan);
        } else {
            return getString(AppResources.StringResources.yk_net);
        }
    }

    /* 视图初始化 **/
    private void initViews() {
        // A long-press on the tip text raises the stored scene delay by 50 ms and wraps to 300
        // once it would pass 1000. For example, 950 becomes 1000 and 1000 becomes 300. The toast
        // says the new value takes effect only after restarting the app.
        findViewById(AppResources.IdResources.tv_select_tip).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int delay = PreferenceHelper.getInstance().getInt("yk_scene_delay_time");
                int nextDelay = delay + 50;
                if (nextDelay > 1000) {
                    nextDelay = 300;
                }
                PreferenceHelper.getInstance().putValue("yk_scene_delay_time", nextDelay);
                ToastUtils.show("当前延时时间：" + nextDelay + "ms\n需要重启app后才能生效");
                return true;
            }
        });

        deviceListView = (ListView) findViewById(AppResources.IdResources.lv_device);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Offline rows cannot be chosen. An online tap records the row's MAC and redraws
                // the list so the checkboxes move.
                if (!DeviceManager.getInstance(getBaseContext()).isOnline(devices.get(position).getNetStatus())) {
                    showToast(getString(AppResources.StringResources.yk_this_apple_offline_please_select_other));
                    return;
                }
                selectedIndex = position;
                YKDeviceListActivity.this.selectedMac = devices.get(selectedIndex).getMacAddress();
                adapter.notifyDataSetChanged();
            }
        });

        adapter = new DeviceListAdapter();
        deviceListView.setAdapter(adapter);

        ((TextView) findViewById(AppResources.IdResources.tv_name)).setText(getString(AppResources.StringResources.yk_return));
        findViewById(AppResources.IdResources.tv_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 刷新
        findViewById(AppResources.IdResources.setting).setBackgroundResource(AppResources.DrawableResources.yk_refresh);

        // A long-press renames only online devices.
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (DeviceManager.getInstance(getBaseContext()).isOnline(adapter.getDevice(position).getNetStatus())) {
                    showRenameDialog(position);
                } else {
                    showToast(getString(AppResources.StringResources.yk_offline_can_not_rename));
                }
                return true;
            }
        });
    }

    /**
     * Binds the device first if it is not yet bound, then asks for a new name and sends the
     * trimmed text as the "alias" custom info. The text is sent even when it is empty or
     * unchanged.
     */
    private void showRenameDialog(final int position) {
        if (!Utility.isEmpty(adapter.getDevice(position))&& !adapter.getDevice(position).isBind()) {
            DeviceManager.getInstance(getBaseContext()).bindDevice(adapter.getDevice(position));
        }
        // Keeps the next onResume from registering the listener again.
        skipResumeRefresh = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 创建对话框构造器
        builder.setTitle(getString(AppResources.StringResources.yk_rename)); // 设置标题

        final GizWifiDevice renameDevice = adapter.getDevice(position);
        final String oldName = renameDevice.getAlias();
        final EditText input = new EditText(this);
        if (oldName != null) {
            input.setText(oldName);
            input.setSelection(oldName.length());
        }
        builder.setView(input);
        // 设置2个按键及其功能
        builder.setNegativeButton(getString(AppResources.StringResources.yk_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // 关闭对话框
            }
        });
        builder.setPositiveButton(getString(AppResources.StringResources.yk_dialog_save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String newName = input.getText().toString().trim();
                renameDevice.setCustomInfo("alias", newName);

                dialog.dismiss(); // 关闭对话框
            }
        });
        builder.show();
    }

    /**
     * An empty list shows the loading message and posts 1 to progressDialog, and a background
     * thread posts 0 one second later. A non-empty list posts 0 at once. In both cases the shared
     * list is replaced and the adapter redrawn.
     */
    @Override
    public void onDeviceListChanged(List<GizWifiDevice> deviceList) {
        if (deviceList.size() == 0) {
            progressDialog.setMessage(getString(AppResources.StringResources.yk_data_downing));
            progressDialog.sendMessage(1);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    SystemClock.sleep(1000);
                    progressDialog.sendMessage(0);
                }
            }).start();
        } else {
            progressDialog.sendMessage(0);
        }
        // 存储当前设备列表
        devices.clear();
        devices.addAll(deviceList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Every way out, including the title tap and the next button in change mode, goes through
     * here. The entry's MAC is saved only in change mode, when an entry exists and the selection
     * differs from the starting MAC. The result always carries selectedMac, possibly empty, back
     * to YKControlTvActivity.onActivityResult.
     */
    @Override
    public void finish() {
        DeviceManager.getInstance(getBaseContext()).removeListener(this);
        if (!originalMac.equals(selectedMac) && remoteEntry != null && isChangeMode) {
            remoteEntry.mac = selectedMac;
            DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getMyRemoteControlEntryDao().insertOrReplace(remoteEntry);
        }
        Intent intent = new Intent();
        intent.putExtra("mac", selectedMac);
        setResult(RESULT_OK, intent);
        startService(new Intent(getBaseContext(), YKService.class));
        super.finish();
    }

    /**
     * Android 获得点击事件(OnClick)
     *
     * @param v 点击View对象
     */
    public void onClick(View v) {
        // Outside change mode, a device must be selected before moving on.
        if (v.getId() == AppResources.IdResources.btn_next) {
            if (isChangeMode) {
                finish();
                return;
            }
            if (selectedMac.length() == 0) {
                showToast(getString(AppResources.StringResources.yk_unselect_apple_unable_next));
                return;
            }
            Intent intent = new Intent(YKDeviceListActivity.this, YKAddTypeActivity.class);
            // The device passed on is the last online row tapped, found by its MAC.
            intent.putExtra("GizWifiDevice", DeviceManager.getInstance(getBaseContext()).deviceMap.get(selectedMac));
            startActivity(intent);
        } else if (v.getId() == AppResources.IdResources.setting) {
            // 刷新列表
            progressDialog.setMessage(getString(AppResources.StringResources.yk_data_downing));
            progressDialog.sendMessage(1);

            // Refresh shows the loading message, then asks DeviceManager to refresh half a second
            // later, with this activity as the listener.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceManager.getInstance(getBaseContext()).refreshDevices(YKDeviceListActivity.this);
                }
            }, 500);

        }
    }

    /**
     * Reads the current MAC and the mode before initViews. In change mode the title, button and
     * tip texts change; otherwise the activity is registered with ActivityCollector. A null MAC
     * becomes the empty string and leaves originalMac empty and remoteEntry null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.yk_act_device_list);
        selectedMac = getIntent().getStringExtra("currentMac");
        isChangeMode = getIntent().getBooleanExtra("change", false);

        if (isChangeMode) {
            ((TextView) findViewById(AppResources.IdResources.tv_title)).setText(AppResources.StringResources.yk_change_apple);
            ((TextView) findViewById(AppResources.IdResources.btn_next)).setText(AppResources.StringResources.yk_finish);
            ((TextView) findViewById(AppResources.IdResources.tv_select_tip)).setText(AppResources.StringResources.yk_change_tip);

        } else {
            ActivityCollector.getInstance().addActivity(this);
        }
        if (selectedMac == null) {
            selectedMac = "";
        } else {
            originalMac = selectedMac;
            remoteEntry = getIntent().getParcelableExtra("MyRemoteControlEntry");
        }
        initViews();
    }

    /**
     * Registers for device list updates unless the rename dialog set skipResumeRefresh; the flag
     * is cleared after one skip.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (skipResumeRefresh)
            skipResumeRefresh = false;
        else
            DeviceManager.getInstance(getBaseContext()).addListener(this);
    }

    /**
     * Removes the listener here as well as in finish, so a destroy without finish also
     * unregisters.
     */
    @Override
    protected void onDestroy() {
        DeviceManager.getInstance(getBaseContext()).removeListener(this);
        super.onDestroy();
    }

    // 列表adapter
    private class DeviceListAdapter extends BaseAdapter {
        /**
         * The adapter reads the activity's devices list directly, so row positions match list
         * indexes, and getItemId is just the position.
         */
        public GizWifiDevice getDevice(int i) {
            return devices.get(i);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return getDevice(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 重绘方法
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeviceViewHolder deviceViewHolder;
            // Rows are recycled: a new row caches its four views in a holder stored as its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(AppResources.LayoutResources.yk_device_item, parent, false);
                deviceViewHolder = new DeviceViewHolder();
                deviceViewHolder.icon = (ImageView) convertView.findViewById(AppResources.IdResources.img_type);
                deviceViewHolder.nameText = (TextView) convertView.findViewById(AppResources.IdResources.tv_item);
                deviceViewHolder.statusText = (TextView) convertView.findViewById(AppResources.IdResources.tv_online);
                deviceViewHolder.checkBox = (CheckBox) convertView.findViewById(AppResources.IdResources.cb_select);
                convertView.setTag(deviceViewHolder);
            } else {
                deviceViewHolder = (DeviceViewHolder) convertView.getTag();
            }

            // Online rows show the connection type and the online text; offline rows show only the
            // offline text.
            if (DeviceManager.getInstance(getBaseContext()).isOnline(devices.get(position).getNetStatus())) {
                deviceViewHolder.statusText.setText(getConnectionTypeText(devices.get(position).isLAN()) + "\n" + getString(AppResources.StringResources.yk_online));
            } else {
                deviceViewHolder.statusText.setText(AppResources.StringResources.yk_offline);
            }

            // Tapping the icon builds a one-off controller with no listener and sends the night
            // light command to that row's device.
            deviceViewHolder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeviceController controller =
                            new DeviceController(getApplicationContext(), devices.get(position), null);
                    controller.sendNightLight();
                }
            });

            // The checkbox is set from selectedMac on every draw, so a recycled row never keeps a
            // stale check.
            if (selectedMac.equals(devices.get(position).getMacAddress())) {
                deviceViewHolder.checkBox.setChecked(true);
            } else {
                deviceViewHolder.checkBox.setChecked(false);
            }
            // The name cell shows the alias and the MAC on two lines.
            deviceViewHolder.nameText.setText(devices.get(position).getAlias() + "\n" + devices.get(position).getMacAddress());
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Holder for one row's views.
         */
        private class DeviceViewHolder {
            ImageView icon = null;
            TextView nameText = null;
            TextView statusText = null;

            CheckBox checkBox = null;
        }

    }
}
