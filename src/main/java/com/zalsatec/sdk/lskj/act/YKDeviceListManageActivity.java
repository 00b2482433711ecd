/*
 * Screen that lists the current devices and lets the user rename, bind, delete and refresh them.
 * The activity registers itself as a DeviceListListener with the DeviceManager singleton in
 * onResume and unregisters in finish and onDestroy. Each onDeviceListChanged call replaces the
 * shared devices list and redraws the inner adapter. The adapter reads rows from that list by
 * position and wires each row's controls to the rename and delete dialogs or to direct
 * DeviceManager and DeviceController calls. A skipResume flag set by the rename dialog suppresses
 * the listener registration in the next onResume.
 */
package com.zalsatec.sdk.lskj.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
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
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.DeviceController;
import com.calvirio.sdk.wifi.listener.IDeviceControllerListener;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.callback.DeviceListListener;
import com.zalsatec.sdk.lskj.service.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class YKDeviceListManageActivity extends YKBaseActivity implements DeviceListListener {

    private String tag = YKDeviceListManageActivity.class.getSimpleName();
    private ListView listView;

    /**
     * Shared backing list for the adapter and both dialogs, indexed by list position;
     * onDeviceListChanged empties and refills this same instance rather than replacing it, so the
     * adapter keeps seeing it.
     */
    List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();
    /**
     * Set when the rename dialog opens; the next onResume clears it and skips adding the listener
     * that one time.
     */
    private boolean skipResume;
    private DeviceListAdapter adapter;

    private String getNetworkModeText(boolean isLan) {
        return isLan ? getString(AppResources.StringResources.yk_lan) : getString(AppResources.StringResources.yk_net);
    }

    private void initViews() {
        listView = (ListView) findViewById(AppResources.IdResources.lv_device);
        adapter = new DeviceListAdapter();

        listView.setAdapter(adapter);


        TextView refreshTitle = ((TextView) findViewById(AppResources.IdResources.tv_name));
        refreshTitle.setText(getString(AppResources.StringResources.yk_return));
        findViewById(AppResources.IdResources.tv_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The setting view shows a refresh icon and is handled as a refresh button in onClick.
        findViewById(AppResources.IdResources.setting).setBackgroundResource(AppResources.DrawableResources.yk_refresh);


        // Returning true marks the long press as handled, so the list does nothing on a long
        // press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                return true;
            }
        });

    }

    /**
     * Renaming also binds an unbound device first and attaches a DeviceController whose listener
     * redraws the list when a custom-info update reports GIZ_SDK_SUCCESS.
     */
    private void showRenameDialog(final int position) {
        // The bind call runs only if the device passes Utility.isEmpty as non-empty and is not yet
        // bound.
        if (!Utility.isEmpty(adapter.getDevice(position)) && !adapter.getDevice(position).isBind()) {
            DeviceManager.getInstance(getBaseContext()).bindDevice(adapter.getDevice(position));
        }
        new DeviceController(getBaseContext(), devices.get(position), new IDeviceControllerListener() {
            @Override
            public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {

            }

            @Override
            public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
                if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, String> hardwareInfo) {

            }
        });
        skipResume = true;
        // The device is taken once here, so the save handler renames this object even if the list
        // changes while the dialog is open.
        final GizWifiDevice renameDevice = devices.get(position);
        AlertDialog.Builder renameDialog = new AlertDialog.Builder(this);
        renameDialog.setTitle(getString(AppResources.StringResources.yk_rename));
        String deviceName = renameDevice.getAlias();

        final EditText editText = new EditText(this);
        // With a null alias the field starts empty; otherwise the cursor is placed after the last
        // character of the current name.
        if (deviceName != null) {
            editText.setText(deviceName);
            editText.setSelection(deviceName.length());
        }
        renameDialog.setView(editText);
        renameDialog.setNegativeButton(getString(AppResources.StringResources.yk_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        renameDialog.setPositiveButton(getString(AppResources.StringResources.yk_dialog_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are trimmed, so an input of "  Lamp  " is saved as "Lamp"; an
                // empty entry is still sent.
                String name = editText.getText().toString().trim();
                // No redraw happens here; the only list refresh tied to renaming is in the
                // didSetCustomInfo callback above.
                renameDevice.setCustomInfo("alias", name);

                dialog.dismiss();
            }
        });
        renameDialog.show();
    }

    private void showDeleteDialog(final int position) {
        final GizWifiDevice device = devices.get(position);
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle(getString(AppResources.StringResources.yk_dialog_tip));
        deleteDialog.setMessage(AppResources.StringResources.yk_delete_can_not_net_control);
        deleteDialog.setNegativeButton(getString(AppResources.StringResources.yk_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteDialog.setPositiveButton(getString(AppResources.StringResources.yk_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The device must be looked up and removed in DeviceManager before it is dropped
                // from the local list. The device is taken when the dialog opens, since the list
                // may change while the dialog is shown.
                DeviceManager.getInstance(getBaseContext()).removeDevice(device);
                devices.remove(device);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    @Override
    public void onDeviceListChanged(final List<GizWifiDevice> list) {
        // With an empty list, message 1 is posted with the loading text and a background thread
        // posts message 0 about 1000 ms later; with a non-empty list, message 0 is posted at once.
        if (list.size() == 0) {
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


        // Clear then addAll keeps the same list object that the adapter reads, and
        // notifyDataSetChanged then makes the ListView rebuild its rows.
        devices.clear();
        devices.addAll(list);


        adapter.notifyDataSetChanged();
    }


    private class DeviceListAdapter extends BaseAdapter {

        /**
         * Throws IndexOutOfBoundsException for a position outside the current list, since it
         * indexes devices directly.
         */
        public GizWifiDevice getDevice(int index) {
            return devices.get(index);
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
            // Row ids are just positions, so an id does not identify a device once the list is
            // reordered or replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder buildDeviceViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(AppResources.LayoutResources.yk_device_item, parent, false);
                buildDeviceViewHolder = new ViewHolder();
                buildDeviceViewHolder.typeIcon = (ImageView) convertView.findViewById(AppResources.IdResources.img_type);
                buildDeviceViewHolder.aliasText = (TextView) convertView.findViewById(AppResources.IdResources.tv_item);
                buildDeviceViewHolder.onlineText = (TextView) convertView.findViewById(AppResources.IdResources.tv_online);
                buildDeviceViewHolder.selectBox = (CheckBox) convertView.findViewById(AppResources.IdResources.cb_select);
                buildDeviceViewHolder.bindButton = (TextView) convertView.findViewById(AppResources.IdResources.btn_bind);
                buildDeviceViewHolder.unbindButton = (TextView) convertView.findViewById(AppResources.IdResources.btn_unbind);
                convertView.setTag(buildDeviceViewHolder);
            } else {
                buildDeviceViewHolder = (ViewHolder) convertView.getTag();
            }

            // An online device shows its mode and the online text on two lines, for example the
            // LAN label then the online label; any other status shows only the offline text.
            if (DeviceManager.getInstance(getBaseContext()).isOnline(devices.get(position).getNetStatus())) {
                buildDeviceViewHolder.onlineText.setText(getNetworkModeText(devices.get(position).isLAN()) + "\n" + getString(AppResources.StringResources.yk_online));
            } else {
                buildDeviceViewHolder.onlineText.setText(AppResources.StringResources.yk_offline);
            }
            // Button rules: a bound LAN device shows neither button, a bound non-LAN device shows
            // only unbind, and an unbound device shows only bind.
            if (devices.get(position).isBind()) {
                if (devices.get(position).isLAN()) {
                    buildDeviceViewHolder.unbindButton.setVisibility(View.GONE);
                } else {
                    buildDeviceViewHolder.unbindButton.setVisibility(View.VISIBLE);
                }
                buildDeviceViewHolder.bindButton.setVisibility(View.GONE);
            } else {
                buildDeviceViewHolder.bindButton.setVisibility(View.VISIBLE);
                buildDeviceViewHolder.unbindButton.setVisibility(View.GONE);

            }
            // The select checkbox from the shared row layout is always hidden on this screen.
            buildDeviceViewHolder.selectBox.setVisibility(View.GONE);

            // The row label is the alias on the first line and the MAC address on the second.
            buildDeviceViewHolder.aliasText.setText(devices.get(position).getAlias() + "\n" + devices.get(position).getMacAddress());
            buildDeviceViewHolder.aliasText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRenameDialog(position);
                }
            });
            // Consuming the long press on the label means a long press does not also fire the
            // rename click.
            buildDeviceViewHolder.aliasText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            buildDeviceViewHolder.typeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the type icon sends the night-light command through a new
                    // DeviceController with no listener, so nothing reports the outcome here.
                    new DeviceController(getApplicationContext(), devices.get(position), null).sendNightLight();
                }
            });

            buildDeviceViewHolder.unbindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position);
                }
            });
            buildDeviceViewHolder.bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Binding happens right away with no dialog, and the toast is shown as soon as
                    // the call returns.
                    DeviceManager.getInstance(getBaseContext()).bindDevice(devices.get(position));
                    ToastUtils.show(getString(AppResources.StringResources.yk_bind_can_net_control));
                }
            });

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        private class ViewHolder {
            ImageView typeIcon = null;
            TextView aliasText = null;
            TextView bindButton = null;
            TextView unbindButton = null;
            TextView onlineText = null;
            CheckBox selectBox = null;

        }
    }

    @Override
    public void finish() {
        DeviceManager.getInstance(getBaseContext()).removeListener(this);
        super.finish();
    }

    /**
     * Only the setting view is handled: it sends message 1 with the loading text, and 500 ms later
     * asks DeviceManager to refresh, passing this activity, which receives the result through
     * onDeviceListChanged.
     */
    public void onClick(View v) {
        if (v.getId() == AppResources.IdResources.setting) {
            progressDialog.setMessage(getString(AppResources.StringResources.yk_data_downing));
            progressDialog.sendMessage(1);
            // The Handler is created on the calling thread, so the delayed refresh runs on that
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceManager.getInstance(getBaseContext()).refreshDevices(YKDeviceListManageActivity.this);
                }
            }, 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared device-list layout is reused here, so the next button and select tip are
        // hidden before initViews wires the list.
        setContentView(AppResources.LayoutResources.yk_act_device_list);
        ((TextView) findViewById(AppResources.IdResources.tv_title)).setText(AppResources.StringResources.yk_manage_apple_title);
        findViewById(AppResources.IdResources.btn_next).setVisibility(View.GONE);
        findViewById(AppResources.IdResources.tv_select_tip).setVisibility(View.GONE);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skipResume) {
            skipResume = false;
        } else {
            DeviceManager.getInstance(getBaseContext()).addListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        DeviceManager.getInstance(getBaseContext()).removeListener(this);
        super.onDestroy();
    }
}
