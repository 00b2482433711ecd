/*
 * Builds the add-device screen: a side list of device categories next to a grid of device tiles,
 * where each tile carries its own click action. initContent finds both views and then calls
 * loadDevices, which assembles the categories, puts a combined category first and wires both
 * adapters. Tapping a category in TypeAdapter swaps the tiles shown by the shared DeviceAdapter.
 * Tapping a tile runs that DeviceItem's onClick on whatever list the adapter holds at that moment.
 * Most tile actions first pass through checkGateway or checkWifiLogin, which return true when the
 * action must stop.
 */
package cn.calvito.lskj.activity.add.device;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.add.device.detail.TestActivity;
import cn.calvito.lskj.activity.add.switch_on.ui.nopower.AddSwitchActivity;
import cn.calvito.lskj.activity.base.BaseAppCompatActivity;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.adapter.BaseListAdapter;
import com.calvito.lskj_base.adapter.ViewHolder;
import com.calvito.lskj_base.ui.NetworkUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddLeDevicesActivity extends BaseAppCompatActivity {

    /**
     * The grid's adapter is also read by TypeAdapter clicks, which replace its item list, so the
     * grid click handler always resolves positions against the category currently shown.
     */
    private DeviceAdapter adapter;
    /**
     * After loadDevices, index 0 holds the combined category and the later indexes follow the
     * order in which categories were added.
     */
    private List<DeviceType2> deviceTypes;
    private GridView gridView;
    private ListView listView;

    /**
     * Must run after gridView and listView are found, because it sets adapters on both views. One
     * scratch list is filled, wrapped in a DeviceType2 and then cleared for the next category.
     * Without the optional SDKs there are seven categories with 2, 6, 1, 3, 1, 1 and 1 tiles. With
     * the camera, remote and lock SDKs flagged, three more single-tile categories follow. The
     * final "other" category is always added.
     */
    private void loadDevices() {
        ArrayList<DeviceItem> items = new ArrayList<>();
        deviceTypes = new ArrayList<>();
        items.add(new DeviceItem(R.drawable.btn_lightyw_b, R.string.light_txt) {
            @Override
            void onClick() {
               openAddDevice();
            }
        });
        items.add(new DeviceItem(R.drawable.btn_fanlamp_b, R.string.fan_name_txt) {
            @Override
            void onClick() {
                openAddDevice();
            }
        });
        // DeviceType2 copies the list, so the clear below does not empty the category just
        // created.
        deviceTypes.add(new DeviceType2("灯具", items));
        items.clear();
        items.add(new DeviceItem(R.drawable.btn_security_lights_a, R.string.security_light_txt) {
            @Override
            void onClick() {
               openAddDevice();
            }
        });
        items.add(new DeviceItem(R.drawable.icon_passive,R.string.door_contact_txt) {
            @Override
            void onClick() {
                // Of the gateway-checked security tiles, only this one opens another screen; the
                // rest only show a toast once the check passes.
                if (!checkGateway()) {
                    ToastUtils.show("添加门磁");
                    startActivity(new Intent(AddLeDevicesActivity.this, TestActivity.class));
                }
            }
        });
        items.add(new DeviceItem(R.drawable.icon_water,R.string.title_door_contact_water_edit) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    ToastUtils.show("添加水浸报警器");

                }
            }
        });
        items.add(new DeviceItem(R.drawable.icon_smoke,R.string.smoke_alarm) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    ToastUtils.show("添加烟雾报警器");

                }
            }
        });
        items.add(new DeviceItem(R.drawable.icon_gas,R.string.gas_alarm) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    ToastUtils.show("添加燃气报警器");

                }
            }
        });
        items.add(new DeviceItem(R.drawable.ic_light_voice_warn_a,R.string.audible_visual_alarm) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    ToastUtils.show("添加声光报警器");

                }
            }
        });
        items.add(new DeviceItem(R.drawable.ic_infrared_on,R.string.activity_infrared_txt) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    ToastUtils.show("添加红外");

                }
            }
        });
        deviceTypes.add(new DeviceType2("安防", items));
        items.clear();
        items.add(new DeviceItem(R.drawable.ic_temp_humsd,R.string.temp_humsb_txt) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    ToastUtils.show("添加温湿度");
                }
            }
        });
        deviceTypes.add(new DeviceType2("传感器", items));

        items.clear();
        items.add(new DeviceItem(R.drawable.btn_switch_a,R.string.socket_txt) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    ToastUtils.show("添加插座");
                }
            }
        });
        items.add(new DeviceItem(R.drawable.btn_switch_a,R.string.extension_socket_txt) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    ToastUtils.show("添加排插");
                }
            }
        });
        items.add(new DeviceItem(R.drawable.ic_tough_switch_icon_on,R.string.tough_switch_txt) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    ToastUtils.show("添加触摸面板");
                }
            }
        });
        deviceTypes.add(new DeviceType2("电工", items));

        items.clear();
        items.add(new DeviceItem(R.drawable.ic_curtain_a,R.string.curtain_txt) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    ToastUtils.show("添加窗帘");
                }
            }
        });

        deviceTypes.add(new DeviceType2("窗帘", items));

        items.clear();
        items.add(new DeviceItem(R.drawable.btn_passive_a,R.string.switch_on_txt) {
            @Override
            void onClick() {
                if (!checkGateway()) {
                    // Like openAddDevice, this closes the current screen after starting the next
                    // one, so going back skips this screen.
                    startActivity(new Intent(AddLeDevicesActivity.this, AddSwitchActivity.class));
                    finish();
                }
            }
        });

        deviceTypes.add(new DeviceType2("无源开关", items));

        // Optional categories are appended only when the application reports the matching SDK, so
        // the category count and the combined grid vary between builds.
        if (MyApplication.lorrenoSdkFound) {
            items.clear();
            items.add(new DeviceItem(R.drawable.icon_camera,R.string.camera_txt) {
                @Override
                void onClick() {
                    if (!checkWifiLogin()) {
                        try {
                            // The activity is looked up by name at run time, so a missing class
                            // ends in the catch block with a toast instead of a crash. A result
                            // for this launch comes back with request code 20000.
                            Class activity_class = Class.forName("com.lorreno.demo.manager.LC_DeviceAddActivity");
                            Intent intent = new Intent(AddLeDevicesActivity.this, activity_class);
                            startActivityForResult(intent, 20000);//请求码是20000
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show("摄像头初始化异常(0x5643)");
                        }
                    }
                }
            });
            deviceTypes.add(new DeviceType2("摄像头", items));
        }

        if (MyApplication.ykanSdkFound) {
            items.clear();
            items.add(new DeviceItem(R.drawable.ic_item_yk_icon,R.string.activity_setting_yk_manage) {
                // Unlike the other tiles, this action has no gateway or Wi-Fi check.
                @Override
                void onClick() {
                     ToastUtils.show("添加红外");
                }
            });
            deviceTypes.add(new DeviceType2("红外遥控", items));
        }

        if (MyApplication.ttLockSdkFound) {
            items.clear();
            items.add(new DeviceItem(R.drawable.ic_tt_lock_128px,R.string.lock_title) {
                @Override
                void onClick() {
                    // The lock tile requires Wi-Fi and a logged-in account rather than a gateway.
                    if (!checkWifiLogin()) {
                        ToastUtils.show("添加门锁");
                    }
                }
            });
            deviceTypes.add(new DeviceType2("门锁", items));
        }
        items.clear();
        items.add(new DeviceItem(R.drawable.ic_other_device_a,R.string.other_txt) {
            @Override
            void onClick() {
                ToastUtils.show("其他设备");
            }
        });
        deviceTypes.add(new DeviceType2("其他", items));

        // Concatenates every category's tiles in order. Without optional SDKs this gives
        // 2+6+1+3+1+1+1 = 15 tiles; with all three SDKs it gives 18.
        ArrayList<DeviceItem> itemsAll = new ArrayList<>();
        for (DeviceType2 deviceType : deviceTypes) {
            itemsAll.addAll(deviceType.getItems());
        }
        // Inserting at index 0 shifts every other category down one. This keeps the combined list
        // first, matching TypeAdapter's initial selectedPosition of 0 and the grid's initial
        // contents.
        deviceTypes.add(0,new DeviceType2("全部", itemsAll));
        adapter = new DeviceAdapter(this, deviceTypes.get(0).getItems());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The position counts into the adapter's current list, so the same grid slot
                    // can run a different action after a category switch.
                    adapter.getItems().get(position).onClick();
                }
            }
        });
        TypeAdapter typeAdapter = new TypeAdapter(this, deviceTypes);
        listView.setAdapter(typeAdapter);
    }

    /**
     * Opens the generic add-device screen only when a usable gateway is present, then finishes
     * this activity.
     */
    final void openAddDevice(){
        if(!checkGateway()){
            startActivity(new Intent(AddLeDevicesActivity.this, AddDeviceActivity.class));
            finish();
        }
    }
    /**
     * Returns true to mean "blocked", so callers continue only on false. A null current gateway is
     * reported first; a gateway whose mode is 2 is rejected with the no-remote-support hint.
     * Either way, a toast has already been shown when it returns true.
     */
    final boolean checkGateway(){
        if(MyApplication.instance.currentGateway == null) {
            ToastUtils.show(R.string.hint_no_connect_waygate);
            return true;
        }else if(MyApplication.instance.currentGateway.getMode() == 2){
            ToastUtils.show(R.string.hint_no_support_remote);
            return true;
        }
        return false;
    }
    final boolean checkWifiLogin(){
        // Any network type other than 1 blocks the action before the account is looked at.
        if(NetworkUtils.getNetworkType(this) != 1){
            ToastUtils.show(R.string.hint_need_wifi);
            return true;
        }else if(MyApplication.instance.getAccountKey() == null || MyApplication.instance.getAccountKey().equals("")){
            ToastUtils.show(R.string.hint_need_to_login);
            return true;
        }
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_add_le_devices;
    }

    @Override
    protected void initContent() {
        initToolbar("添加设备");
        gridView = (GridView) findViewById(R.id.gv_add_devices);
        listView = (ListView) findViewById(R.id.lv_add_devices);
        // The views must be assigned before this call, since loadDevices dereferences both.
        loadDevices();
    }

    /**
     * Each tile pairs an icon and a name resource with its own click action, supplied by the
     * anonymous subclasses in loadDevices.
     */
    abstract class DeviceItem {
        public DeviceItem(int iconRes, int nameRes) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
        }
        int iconRes;
        int nameRes;
        abstract void onClick();
    }
    class DeviceType2 {
        String name;
        ArrayList<DeviceItem> items;

        /**
         * The list is copied so the caller's scratch list can be cleared and reused.
         */
        public DeviceType2(String name, ArrayList<DeviceItem> items) {
            this.name = name;
            this.items = new ArrayList<>();
            this.items.addAll(items);
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the live list itself. DeviceAdapter and setItems receive this same list object,
         * so changes to it would show up in the grid.
         */
        public ArrayList<DeviceItem> getItems() {
            return items;
        }
    }

    class DeviceAdapter extends BaseListAdapter<DeviceItem> {

        public DeviceAdapter(Context context, List<DeviceItem> listData) {
            super(context, listData, R.layout.item_add_devices);
        }

        @Override
        public void convert(ViewHolder holder, DeviceItem item) {
            // Both values are resource ids, so the icon and the label are resolved from resources.
            holder.getImageView(R.id.iv_add_devices_icon).setImageResource(item.iconRes);
            holder.getTextView(R.id.tv_add_devices_name).setText(item.nameRes);
        }
    }
    class TypeAdapter extends BaseListAdapter<DeviceType2> {
        /**
         * Index of the highlighted category. It starts at 0, matching the combined category that
         * loadDevices inserts first.
         */
        private int selectedPosition = 0;

        public TypeAdapter(Context context, List<DeviceType2> listData) {
            super(context, listData, R.layout.item_add_devices_type);
        }

        @Override
        public void convert(ViewHolder holder, final DeviceType2 item) {

            // The row's index is recomputed by searching the adapter's list for this category,
            // rather than being passed in.
            final int position = items.indexOf(item);
            TextView textView = holder.getTextView(R.id.tv_add_device_type_name);
            textView.setText(item.getName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        // Only the grid's data changes here. The full redraw of this list then
                        // moves the highlight from the old row to the new one.
                        adapter.setItems(item.getItems());
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
            // The selected row is drawn at size 16 in the primary colour, and every other row at
            // size 14 in the grey text colour. Each row is restyled on every bind, so a recycled
            // row never keeps an old highlight.
            if (position == selectedPosition) {
                textView.setTextSize(16);
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColor(R.color.txt666));
            }
        }
    }
}
