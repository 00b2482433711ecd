/*
 * Builds a key grid from one remote's code set and sends a tapped key's code through the blaster.
 * loadIntentData fills keyCodes and title from a stored entry or from passed JSON, then closes the
 * screen when there are none. It also sorts the key names into keyNames and creates the controller
 * only when a blaster was passed. KeyAdapter and the click handler both index keyNames, so a grid
 * position maps to a name and then to the KeyCode that sendKey sends.
 */
package com.zalsatec.sdk.lskj.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvirio.sdk.model.KeyCode;
import com.calvirio.sdk.model.RemoteControl;
import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.DeviceController;
import com.calvirio.sdk.wifi.listener.IDeviceControllerListener;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通用遥控器界面: every key of the remote's code set as a button; a tap sends its code through the
 * blaster. Opened with the blaster ("GizWifiDevice") and either the stored remote's id
 * ("MyRemoteControlEntry") or, right after matching, the code set itself ("rcCommand", JSON) and
 * its name ("add").
 */
public class YKWifiDeviceControlActivity extends YKBaseActivity implements IDeviceControllerListener {

    /**
     * Starts empty and is replaced as a whole by the loaded set; it is never added to key by key.
     */
    private HashMap<String, KeyCode> keyCodes = new HashMap<String, KeyCode>();
    /**
     * Grid position i shows keyNames[i]. The adapter and the click handler must read this same
     * sorted list.
     */
    private final List<String> keyNames = new ArrayList<String>();
    /**
     * Stays null when no blaster was passed; sendKey checks for that before sending.
     */
    private DeviceController controller;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.yk_device_control);
        // Returns before initViews so that no views are set up on a screen that is already
        // finishing.
        if (loadIntentData()) {
            return;
        }
        initViews();
    }

    /**
     * Returns true when the screen has been closed because there is nothing to show.
     */
    private boolean loadIntentData() {
        Intent intent = getIntent();
        GizWifiDevice device = intent.getParcelableExtra("GizWifiDevice");
        // -1 means no stored id. When both extras are present, the stored id wins and rcCommand is
        // ignored.
        long id = intent.getLongExtra("MyRemoteControlEntry", -1);
        String rcCommand = intent.getStringExtra("rcCommand");
        if (id != -1) {
            MyRemoteControlEntry entry = DaoSessionManager.getInstance(getBaseContext()).getDaoSession()
                    .getMyRemoteControlEntryDao().load(id);
            // A missing entry leaves keyCodes empty, so the check below closes the screen.
            RemoteControl control = entry == null ? null : YkUtils.getRemoteControl(entry);
            if (control != null) {
                keyCodes = control.getRcCommand();
                title = entry.getName();
            }
        } else if (rcCommand != null) {
            // The TypeToken keeps the generic type, so each value parses as a KeyCode.
            HashMap<String, KeyCode> codes = new Gson().fromJson(rcCommand, new TypeToken<HashMap<String, KeyCode>>() {
            }.getType());
            // A null parse leaves the empty map in place instead of storing null.
            if (codes != null) {
                keyCodes = codes;
            }
            title = intent.getStringExtra("add");
        }
        // Catches all three cases: no source given, an unknown id, and an empty code set.
        if (Utility.isEmpty(keyCodes)) {
            showToast(getString(AppResources.StringResources.yk_try_again));
            finish();
            return true;
        }
        keyNames.addAll(keyCodes.keySet());
        // Natural String order, with uppercase before lowercase. For example,
        // {"vol+","power","Mute"} becomes ["Mute","power","vol+"].
        Collections.sort(keyNames);
        // Without a blaster the keys still show, but each tap only gives the "not exist" toast.
        if (device != null) {
            controller = new DeviceController(getBaseContext(), device, this);
        }
        return false;
    }

    private void initViews() {
        TextView nameView = (TextView) findViewById(AppResources.IdResources.tv_name);
        nameView.setText(title);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(AppResources.IdResources.setting).setVisibility(View.GONE);
        GridView grid = (GridView) findViewById(AppResources.IdResources.codeGridView);
        grid.setAdapter(new KeyAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes keyNames, the same list the adapter draws from.
                sendKey(keyNames.get(position));
            }
        });
    }

    private void sendKey(String name) {
        // The checks run in this order: a blaster exists, it is online, then the tapped key has a
        // code. Each failure shows its own toast and sends nothing.
        GizWifiDevice d = controller == null ? null : controller.getDevice();
        if (d == null) {
            showToast(getString(AppResources.StringResources.yk_little_apple_not_exist));
            return;
        }
        if (!DeviceManager.getInstance(getBaseContext()).isOnline(d.getNetStatus())) {
            showToast(d.getAlias() + getString(AppResources.StringResources.yk_little_apple_offline_check_power));
            return;
        }
        KeyCode code = keyCodes.get(name);
        // A name missing from keyCodes gives null, which takes the toast branch.
        if (!Utility.isEmpty(code)) {
            // Only the key's source code string is sent.
            controller.sendCMD(code.getSrcCode());
        } else {
            showToast(getString(AppResources.StringResources.yk_not_exist_value));
        }
    }

    private class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return keyNames.size();
        }

        @Override
        public Object getItem(int position) {
            return keyNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so the text is set again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(AppResources.LayoutResources.yk_ctrl_adapter_expand, parent, false);
            }
            ((TextView) convertView.findViewById(AppResources.IdResources.tv_item)).setText(keyNames.get(position));
            return convertView;
        }
    }

    /**
     * These callbacks do nothing, so online status is read only at the moment of a tap.
     */
    @Override
    public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
    }

    @Override
    public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
    }

    @Override
    public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, String> hardwareInfo) {
    }
}
