/*
 * Screen for choosing which kind of remote to add for a device. In onResume it fills a grid with
 * device types from a local database cache, and if the cache is empty it loads them from the
 * network through DeviceTypeLoader; the refresh button forces a network load. Every list change
 * ends in the adapter's notifyDataSetChanged, which keeps only types 1, 2, 3, 7 and 10 and appends
 * a null entry drawn as the custom tile. Tapping the custom tile opens the learning screen, and
 * tapping a type opens the brand list. When started with a "mac" extra, it looks that device up
 * and asks the user to name it.
 */
package com.zalsatec.sdk.lskj.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.calvito.lskj_base.config.AppConfig;
import com.calvirio.sdk.api.JsonParser;
import com.calvirio.sdk.ir.YKanHttpListener;
import com.calvirio.sdk.ir.YkanIRInterface;
import com.calvirio.sdk.ir.YkanIRInterfaceImpl;
import com.calvirio.sdk.model.BaseResult;
import com.calvirio.sdk.model.DeviceType;
import com.calvirio.sdk.model.DeviceTypeResult;
import com.calvirio.sdk.model.YKError;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.bean_dao.StringPair;
import com.zalsatec.sdk.lskj.callback.DeviceChangeListener;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.YkUtils;
import text.charmap.CharMap;

import java.util.ArrayList;
import java.util.List;

public class YKAddTypeActivity extends com.zalsatec.sdk.lskj.act.YKBaseActivity implements DeviceChangeListener {

    private GridView gridView;
    private DeviceTypeAdapter adapter;
    /**
     * Read at click and load time, not captured in initViews, so the later assignments in onCreate
     * and onDeviceUpdated are what the handlers see.
     */
    private GizWifiDevice device;
    private YkanIRInterface irInterface;
    /**
     * Filled on the UI thread only. Once notifyDataSetChanged has run, its last element is the
     * null custom-tile sentinel.
     */
    private List<DeviceType> deviceTypes = new ArrayList<>();

    private void initViews() {
        gridView = (GridView) findViewById(AppResources.IdResources.gv_type);
        adapter = new DeviceTypeAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no device there is nothing to pass on, so the screen closes and a re-select
                // hint is shown.
                if (device == null) {
                    YKAddTypeActivity.this.finish();
                    YKAddTypeActivity.this.showToast(YKAddTypeActivity.this.getString(AppResources.StringResources.yk_execption_re_select));
                    return;
                }
                // The last position always holds the null sentinel appended by
                // notifyDataSetChanged, so it means the custom tile. For example, with types [1,
                // 7, null] the count is 3 and position 2 opens the learning screen.
                if (position == adapter.getCount() - 1) {
                    // 学习器
                    Intent intent = new Intent(YKAddTypeActivity.this, YKControlStudyActivity.class);
                    intent.putExtra("GizWifiDevice",
                            device.getMacAddress());
                    // 是否遥控器学习模式
                    intent.putExtra("study", true);
                    // The default remote name is the custom label followed by a timestamp, so
                    // repeated custom adds get distinct names.
                    intent.putExtra("add", getString(AppResources.StringResources.yk_custom) + YkUtils.getTimeStamp());
                    startActivity(intent);
                    YKAddTypeActivity.this.finish();
                    // This activity registered itself with ActivityCollector in onCreate, so it is
                    // included in the finishAll call, along with any other registered screens.
                    ActivityCollector.getInstance().finishAll();
                    return;
                }
                Intent intent = new Intent(YKAddTypeActivity.this, YKBrandListActivity.class);
                intent.putExtra("GizWifiDevice",
                        device.getMacAddress());
                // Only reached for positions before the sentinel, so the element is a real
                // DeviceType. The screen stays open behind the brand list.
                intent.putExtra("DeviceType", (Parcelable) deviceTypes.get(position));
                startActivity(intent);
                // Pairs with any earlier sendMessage(1) from loading or refreshing, so the
                // progress indicator is closed once the next screen starts.
                progressDialog.sendMessage(0);
            }
        });
        ((TextView) findViewById(AppResources.IdResources.tv_name)).setText(AppResources.StringResources.yk_return);
        ((TextView) findViewById(AppResources.IdResources.tv_title)).setText(AppResources.StringResources.yk_select_device_type);
        findViewById(AppResources.IdResources.tv_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YKAddTypeActivity.this.finish();
            }
        });
        findViewById(AppResources.IdResources.setting).setBackgroundResource(AppResources.DrawableResources.yk_refresh);
        findViewById(AppResources.IdResources.setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog.setMessage(getString(AppResources.StringResources.yk_data_downing));//正在刷新
                progressDialog.sendMessage(1);
                // The network load starts 500 ms after the progress message is set, on a new
                // thread, so the request never runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceTypeLoader dl = new DeviceTypeLoader(1);
                        dl.start();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onDeviceUpdated(GizWifiDevice gizWifiDevice) {
        // Swaps in the newer object only when its MAC matches the current device. Updates arrive
        // only between onResume and onStop, while the listener is registered.
        if (device != null && device.getMacAddress().equals(gizWifiDevice.getMacAddress())) {
            device = gizWifiDevice;
        }
    }

    /**
     * Background loader. Mode 1 fetches the type list for the current device's MAC; any other mode
     * does nothing.
     */
    class DeviceTypeLoader extends Thread {

        private int mode;
        String label = "";

        public DeviceTypeLoader(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            switch (mode) {
                case 1:
                    irInterface.getDeviceType(device.getMacAddress(), new YKanHttpListener() {

                        @Override
                        public void onSuccess(BaseResult result) {
                            List<DeviceType> dts = ((DeviceTypeResult) result).getRs();
                            final List<DeviceType> tempData = new ArrayList<DeviceType>();
                            for (DeviceType dt : dts) {
                                int tid = dt.getTid();
                                // Filters the same type ids as the adapter, so the cache written
                                // below holds only the types the grid can show.
                                if (tid == 1 || tid == 2 || tid == 10 || tid == 7 || tid == 3) {
                                    tempData.add(dt);
                                }
                            }

                            // The list and the adapter are changed only on the UI thread, inside
                            // one posted block, so the grid never sees a half-built list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deviceTypes.clear();
                                    deviceTypes.addAll(tempData);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // Sent right after posting the UI update, without waiting for it to
                            // run.
                            progressDialog.sendMessage(0);
                            try {
                                // Each type is stored under its tid as a string, with its JSON as
                                // the value. insertOrReplace overwrites an existing row with the
                                // same tid, so refreshing updates the cache instead of adding
                                // duplicates. The first exception stops the loop and skips the
                                // types after it.
                                for (DeviceType dt : tempData) {
                                    if (dt != null) {
                                        DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getDeviceTypeEntryDao().insertOrReplace(new StringPair("" + dt.getTid(), new JsonParser().toJson(dt)));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFail(YKError error) {
                            // On failure the progress indicator is closed and a toast is shown
                            // from the UI thread.
                            progressDialog.sendMessage(0);
                            showToastOnUi(getString(AppResources.StringResources.yk_get_data_failed));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // After clearing, notifyDataSetChanged leaves only the null
                                    // sentinel, so the grid shows just the custom tile. Because
                                    // the list size is then 1, onResume will not reload by itself;
                                    // the refresh button is needed.
                                    deviceTypes.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                    break;

            }
        }

    }

    public void showRenameDialog(final String defaultValue) {
        // Makes sure an unbound device is known to DeviceManager before it is named, as onCreate
        // does.
        if (!device.isBind())
            DeviceManager.getInstance(getBaseContext()).addDevice(device);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppResources.StringResources.yk_dialog_tip);// 提示
        builder.setCancelable(false);
        View v = LayoutInflater.from(this).inflate(AppResources.LayoutResources.yk_dialog_study_rename, null, false);
        final EditText nameEt = (EditText) v.findViewById(AppResources.IdResources.et_key_name);
        final TextView errorTv = (TextView) v.findViewById(AppResources.IdResources.tv_show_error);
        TextView tvShowTip = (TextView) v.findViewById(AppResources.IdResources.tv_show_tip);
        tvShowTip.setVisibility(View.VISIBLE);
        tvShowTip.setText(AppResources.StringResources.yk_connect_ok_set_name);
        if (defaultValue != null) {
            nameEt.setText(defaultValue);
            // Moves the cursor to the end of the default text.
            nameEt.setSelection(defaultValue.length());
        }
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = nameEt.getText().toString().trim();

                List<GizWifiDevice> deviceList = DeviceManager.getInstance(getBaseContext()).getDeviceList();
                boolean isContain = false;
                for (GizWifiDevice sc : deviceList) {
                    if (name.equals(sc.getAlias())) {
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    errorTv.setVisibility(View.VISIBLE);
                    errorTv.setText(AppResources.StringResources.yk_name_exist_rename_other);// "名称已存在，请重新命名！"
                } else {
                    errorTv.setVisibility(View.GONE);
                }

            }
        });
        builder.setView(v);
        builder.setNegativeButton(AppResources.StringResources.yk_dialog_cancel, new DialogInterface.OnClickListener() {//取消
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling still writes an alias, the default value passed in, so the device
                // always ends up named.
                device.setCustomInfo("alias", defaultValue);
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(AppResources.StringResources.yk_dialog_save, new DialogInterface.OnClickListener() {//保存
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String newName = nameEt.getText().toString().trim();
                // A blank or all-space entry falls back to the default name string.
                if (newName.length() == 0) {
                    newName = getString(AppResources.StringResources.yk_little_apple);//小苹果
                }

                // Looks up the SDK's own instance of the device by MAC so the alias is set on that
                // object. If no match is found, the current reference is kept.
                if (GizWifiSDK.sharedInstance().getDeviceList() != null && GizWifiSDK.sharedInstance().getDeviceList().size() > 0) {
                    for (int k = 0; k < GizWifiSDK.sharedInstance().getDeviceList().size(); k++) {
                        if (device.getMacAddress().equals(GizWifiSDK.sharedInstance().getDeviceList().get(k).getMacAddress())) {
                            device = GizWifiSDK.sharedInstance().getDeviceList().get(k);
                            break;
                        }
                    }
                }
                device.setCustomInfo("alias", newName);

                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so every exit path, including the null-device and
        // learning-screen paths, also closes the progress indicator.
        progressDialog.sendMessage(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.yk_act_add_type);
        // Registration lets the learning-screen path close this screen together with the others
        // through finishAll.
        ActivityCollector.getInstance().addActivity(this);
        initViews();
        // Unbound devices passed in are added to DeviceManager right away.
        device = getIntent().getParcelableExtra("GizWifiDevice");
        if (device != null && !device.isBind()) {
            DeviceManager.getInstance(getBaseContext()).addDevice(device);
        }
        irInterface = new YkanIRInterfaceImpl(getApplicationContext());

        // A "mac" extra overrides the parcelled device with DeviceManager's entry for that MAC. If
        // there is no entry the screen closes; otherwise the naming dialog opens with the default
        // name.
        String mac = getIntent().getStringExtra("mac");
        if (mac != null) {
            device = DeviceManager.getInstance(getBaseContext()).deviceMap.get(mac);
            if (device == null) {
                finish();
            } else {
                showRenameDialog(getString(AppResources.StringResources.yk_little_apple));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceManager.getInstance(getBaseContext()).addListener(YKAddTypeActivity.this);
        // Loads only while the list is empty. After any notifyDataSetChanged the sentinel keeps
        // the size at 1 or more, so returning to the screen does not reload.
        if (deviceTypes.size() <= 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.sendMessage(1);
                    // The cache read and JSON parsing run on a plain thread; only the list swap is
                    // posted to the UI thread.
                    List<StringPair> tmp = DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getDeviceTypeEntryDao().loadAll();
                    if (tmp != null && tmp.size() != 0) {
                        final List<DeviceType> loaded = new ArrayList<DeviceType>();
                        for (StringPair sp : tmp) {
                            String json = sp.getSecond();
                            if (json != null && json.length() > 0) {
                                // A parse result of null is still added; notifyDataSetChanged
                                // drops null entries before adding its own sentinel.
                                DeviceType dt = (DeviceType) new JsonParser().parseObjecta(json, DeviceType.class);
                                loaded.add(dt);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceTypes.clear();
                                deviceTypes.addAll(loaded);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        progressDialog.sendMessage(0);
                    } else {
                        // An empty cache falls back to the network loader, which then fills the
                        // cache for next time.
                        DeviceTypeLoader dl = new DeviceTypeLoader(1);
                        dl.start();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered in onStop to match the registration in onResume, so updates stop while the
        // screen is hidden.
        DeviceManager.getInstance(getBaseContext()).removeListener(this);
    }

    private class DeviceTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(AppResources.LayoutResources.yk_add_type_item, parent, false);
                holder = new TypeViewHolder();
                holder.name = (TextView) convertView.findViewById(AppResources.IdResources.tv_yk_name);
                holder.icon = (ImageView) convertView.findViewById(AppResources.IdResources.img_type);
                convertView.setTag(holder);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }
            // Non-null entries show their name and a tid-based icon; the null sentinel shows the
            // add icon and the custom label.
            if (deviceTypes.get(position) != null) {
                if (AppConfig.traditionalChinese) {
                    // When AppConfig.traditionalChinese is set, the name is shown through
                    // CharMap.decode.
                    holder.name.setText(CharMap.decode(deviceTypes.get(position).getName()));
                } else {
                    holder.name.setText(deviceTypes.get(position).getName());
                }
                holder.icon.setImageResource(YkUtils.getDeviceType(deviceTypes.get(position).getTid()));

            } else {
                holder.icon.setImageResource(AppResources.DrawableResources.yk_btn_add);
                holder.name.setText(AppResources.StringResources.yk_custom);//自定义
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilds the list on every call: it drops nulls, including an earlier sentinel, and
            // keeps tids 1, 2, 3, 7 and 10. For example, [2, 5, null] becomes [2, null].
            List<DeviceType> tempData = new ArrayList<DeviceType>();
            for (DeviceType dt : deviceTypes) {
                if (dt != null) {
                    int tid = dt.getTid();
                    if (tid == 1 || tid == 2 || tid == 10 || tid == 7 || tid == 3) {
                        tempData.add(dt);
                    }
                }
            }
            deviceTypes.clear();
            deviceTypes.addAll(tempData);
            // The sentinel goes last so getView draws it as the custom tile and onItemClick treats
            // the last position as learning mode.
            deviceTypes.add(null);
            super.notifyDataSetChanged();
        }

        private class TypeViewHolder {
            ImageView icon = null;
            TextView name = null;
        }

    }
}
