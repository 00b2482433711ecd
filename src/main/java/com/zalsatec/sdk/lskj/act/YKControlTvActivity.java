/*
 * Shows one saved TV remote and sends its stored key codes through a Gizwits device. onCreate sets
 * the layout, then loadIntentData loads the remote entry by id, builds a DeviceController when a
 * device was passed, and reads the key map once. initViews runs only if that load succeeded. Taps
 * on key views look up a key name in keyCodes and send its source code through the controller,
 * while the number key opens NumPadDialog with the same map and controller. The title view renames
 * the remote in the database, and a device picked in YKDeviceListActivity comes back through
 * onActivityResult to replace the controller.
 */
package com.zalsatec.sdk.lskj.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvirio.sdk.model.DeviceDataStatus;
import com.calvirio.sdk.model.KeyCode;
import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.DeviceController;
import com.calvirio.sdk.wifi.listener.IDeviceControllerListener;
import com.calvirio.sdk.wifi.listener.LearnCodeListener;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.animation.SelectionAnimator;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.control.KeyCodeSender;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.dialog.NumPadDialog;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.YKService;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 遥控器主界面
 *
 */
public class YKControlTvActivity extends YKBaseActivity implements View.OnClickListener, IDeviceControllerListener,LearnCodeListener {
    /**
     * debug tag
     */
    protected static final String TAG = YKControlTvActivity.class.getSimpleName();


    /**
     * Animator stopped with stopAnimation(1) when a learn result arrives; it is built in onCreate
     * before loadIntentData, so it exists before learning can start.
     */
    protected SelectionAnimator learnProgress;
    /* 发送和学习的按键 */
    private HashMap<String, KeyCode> keyCodes = new HashMap<String, KeyCode>();
    /**
     * Learned codes; didReceiveData stores each successful learn under the fixed key "1", so a
     * later learn overwrites the earlier one.
     */
    private HashMap<String, String> learnedCodes = new HashMap<String, String>();

    /**
     * Device passed in the intent; when it is null the offline dialog is shown and no controller
     * is built.
     */
    private GizWifiDevice device;
    /**
     * Read from the "type" extra; it starts learning through initLearn only when a controller
     * exists.
     */
    private boolean learnMode;
    private TextView keyButton;

    /**
     * Database row for this remote, loaded by id; rename and device changes update this object in
     * place.
     */
    private MyRemoteControlEntry remoteEntry;
    /**
     * Current display name, kept in step with nameView and the entry after a rename so a later
     * long-press prefills the latest name.
     */
    private String remoteName;


    /* 学习和发码控制类 */
    private DeviceController controller = null;
    /**
     * Name from the "add" extra; a non-empty value opens the rename dialog as soon as the views
     * are wired.
     */
    private String addName;
    private TextView nameView;

    /**
     * Rename dialog prefilled with oldName, with the cursor at its end. Saving trims the input; an
     * unchanged name only closes the dialog. A changed name is checked against the stored entries
     * and, if no match is found, is written to the entry, the title and remoteName, and the entry
     * is then saved.
     */
    private void showRenameDialog(String oldName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 创建对话框构造器
        builder.setTitle(getString(AppResources.StringResources.yk_rename)); // 设置标题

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
                if (!newName.equals(oldName)) {
                    // The stored entries are turned into a string and parsed as a JSON list of
                    // strings; any element equal to the new name stops the save with a toast.
                    String json = DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getMyRemoteControlEntryDao().loadAll().toString();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> list = new Gson().fromJson(json, type);
                    for (String str : list) {
                        if (newName.equals(str)) {
                            showToast(getString(AppResources.StringResources.yk_name_cxist_please_rename_other));
                            return;
                        }
                    }
                    // The in-memory state changes before the database write, so the title shows
                    // the new name even if the write below throws.
                    remoteEntry.setName(newName);
                    nameView.setText(newName);
                    remoteName = newName;

                    try {
                        // insertOrReplace returns the row id, and a positive id starts YKService
                        // after the save. An exception is only printed, and the dialog still
                        // closes.
                        if (DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getMyRemoteControlEntryDao().insertOrReplace(remoteEntry) > 0) {
                            startService(new Intent(getBaseContext(), YKService.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss(); // 关闭对话框
            }
        });
        builder.show();
    }

    /**
     * Opens the device picker with the current MAC, the change flag and the entry; request code
     * 10001 is the one onActivityResult checks for.
     */
    private void openDeviceList(boolean isChange) {
        Intent intent = new Intent(this, YKDeviceListActivity.class);
        intent.putExtra("currentMac", remoteEntry.getMac());
        intent.putExtra("change", isChange);
        intent.putExtra("MyRemoteControlEntry", remoteEntry);
        startActivityForResult(intent, 10001);
    }

    /**
     * Loads state from the intent and the database. It returns true only when the entry id finds
     * no row; the activity is then already finishing and onCreate must skip initViews. A missing
     * "MyRemoteControlEntry" extra gives id -1, which is looked up like any other id.
     */
    private boolean loadIntentData() {
        Intent intent = getIntent();
        addName = intent.getStringExtra("add");
        device = intent.getParcelableExtra("GizWifiDevice");
        long id = intent.getLongExtra("MyRemoteControlEntry", -1);
        remoteEntry = DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getMyRemoteControlEntryDao()
                .load(id);

        if (remoteEntry == null) {
            showToast(getString(AppResources.StringResources.yk_try_again));
            finish();
            return true;
        }

        remoteName = remoteEntry.getName();

        // With no device there is no controller; the offline dialog that follows can only be
        // closed by exiting.
        if (device == null) {
            showOfflineDialog();
        } else {
            controller = new DeviceController(getBaseContext(), device, this);
        }
        // 只在创建时从数据库读取按键，不必每次点击都去读
        keyCodes = YkUtils.getRemoteControl(remoteEntry).getRcCommand();
        // Learning starts only when the flag is set and a controller exists; learn results return
        // through didReceiveData.
        learnMode = getIntent().getBooleanExtra("type", false);

        if (learnMode && controller != null) {
            controller.initLearn(this);
        }
        keyButton = (TextView) findViewById(AppResources.IdResources.key_btn);
        return false;
    }

    /**
     * Wires the power, signal, info and number keys to onClick, makes a tap on the title finish
     * and a long-press rename, and hides the settings button whose handler would open the picker
     * in change mode.
     */
    private void initViews() {
        // 状态按键
        findViewById(AppResources.IdResources.power).setOnClickListener(this);
        findViewById(AppResources.IdResources.signal).setOnClickListener(this);
        findViewById(AppResources.IdResources.info).setOnClickListener(this);

        findViewById(AppResources.IdResources.num_key).setOnClickListener(this);

        nameView = (TextView) findViewById(AppResources.IdResources.tv_name);
        nameView.setText(remoteName);

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 重命名
        nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showRenameDialog(remoteName);
                return true;
            }
        });
        // The settings view is hidden, so its click listener below fires only if the view is made
        // visible again.
        findViewById(AppResources.IdResources.setting).setVisibility(View.GONE);
        findViewById(AppResources.IdResources.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceList(true);
            }
        });


        // A newly added remote opens the rename dialog at once. Because the dialog's oldName is
        // addName, saving that same name leaves the entry untouched.
        if (addName != null && addName.length() > 0)
            showRenameDialog(addName);
    }

    /* 显示设备离线提示框 **/
    private void showOfflineDialog() {
        // Back and outside touches cannot dismiss this dialog. Its single button closes the dialog
        // and finishes the activity, so the screen is never left open without a device.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(AppResources.StringResources.yk_dialog_tip));
        builder.setCancelable(false);
        builder.setMessage(getString(AppResources.StringResources.yk_little_apple_offline_check_power));
        builder.setNegativeButton(getString(AppResources.StringResources.yk_dialog_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void didGetHardwareInfo(GizWifiErrorCode errorCode, GizWifiDevice wifiDevice, ConcurrentHashMap<String, String> hardwareInfo) {
        if (GizWifiErrorCode.GIZ_SDK_SUCCESS == errorCode) {
        }
    }

    /**
     * 发送及学习结果回调
     */
    @Override
    public void didReceiveData(DeviceDataStatus status, String command) {

        // Any learn result, success or failure, stops the animation; only a success keeps the
        // code.
        if (status == DeviceDataStatus.DATA_LEARNING_SUCCESS) {
            learnedCodes.put("1", command);
            learnProgress.stopAnimation(1);
            Toast.makeText(getApplicationContext(), getString(AppResources.StringResources.yk_study_ok), Toast.LENGTH_SHORT).show();
        } else if (status == DeviceDataStatus.DATA_LEARNING_FAILED) {
            learnProgress.stopAnimation(1);
            Toast.makeText(getApplicationContext(), getString(AppResources.StringResources.yk_sutdy_failed), Toast.LENGTH_SHORT).show();
        } else if (status == DeviceDataStatus.DATA_SEND_OK) {
            if (command!=null&& command.startsWith("YK")){
            }
        }
    }

    @Override
    public void didSetCustomInfo(GizWifiErrorCode errorCode, GizWifiDevice wifiDevice) {
        if (GizWifiErrorCode.GIZ_SDK_SUCCESS == errorCode) {
        }
    }

    @Override
    public void didUpdateNetStatus(GizWifiDevice curDevice, GizWifiDeviceNetStatus netStatus) {

        GizWifiDeviceNetStatus curDeviceStatus = curDevice.getNetStatus();
        switch (curDeviceStatus) {
            default:
                break;
        }
    }

    /**
     * Handles the picker result. The returned MAC is written to the entry in memory only, because
     * YKDeviceListActivity.finish does the database save in change mode. The device matching that
     * MAC in DeviceManager's map then gets a new controller, which KeyCodeSender is also set up
     * with. A MAC missing from the map, including an empty one, shows the offline dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001 && data != null) {
            String mac = data.getStringExtra("mac");
            //更新数据库的mac地址
            remoteEntry.mac = mac;

            DeviceManager deviceManager = DeviceManager.getInstance(this.getBaseContext());
            GizWifiDevice get = deviceManager.deviceMap.get(mac);
            if (get == null) {
                showOfflineDialog();
            } else {
                controller = new DeviceController(this.getApplicationContext(), get, this);
                KeyCodeSender.getInstance().setup(remoteEntry, controller);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every key first checks that the controller has a device and that DeviceManager reports
        // it online; otherwise it toasts the device's alias with the offline text.
        GizWifiDevice d = controller.getDevice();
        if (d == null) {
            showToast(getString(AppResources.StringResources.yk_little_apple_not_exist));
            return;
        }

        if (!DeviceManager.getInstance(getBaseContext()).isOnline(d.getNetStatus())) {
            showToast(d.getAlias() + getString(AppResources.StringResources.yk_little_apple_offline_check_power));
            return;
        }

        KeyCode key = null;
        // The number key hands the whole key map and the controller to NumPadDialog instead of
        // sending a code here.
        if (view.getId() == AppResources.IdResources.num_key) {
            KeyCode code = keyCodes.get("channel_selection");
            NumPadDialog dialog =
                    new NumPadDialog(this, keyCodes, controller);
            dialog.show2();
            List<String> testList = new ArrayList<>(keyCodes.keySet());
            for (String str : testList) {
            }
        } else {
            // Each view id maps to a fixed key name, for example home to "boot" and ch_add to
            // "ch+". An id not listed leaves key null.
            if (view.getId() == AppResources.IdResources.power) {
                key = keyCodes.get("power");
            } else if (view.getId() == AppResources.IdResources.signal) {
                key = keyCodes.get("signal");
            } else if (view.getId() == AppResources.IdResources.home) {
                key = keyCodes.get("boot");
            } else if (view.getId() == AppResources.IdResources.up) {
                key = keyCodes.get("up");
            } else if (view.getId() == AppResources.IdResources.down) {
                key = keyCodes.get("down");
            } else if (view.getId() == AppResources.IdResources.left) {
                key = keyCodes.get("left");
            } else if (view.getId() == AppResources.IdResources.right) {
                key = keyCodes.get("right");
            } else if (view.getId() == AppResources.IdResources.ok) {
                key = keyCodes.get("ok");
            } else if (view.getId() == AppResources.IdResources.ch_add) {
                key = keyCodes.get("ch+");
            } else if (view.getId() == AppResources.IdResources.ch_reduce) {
                key = keyCodes.get("ch-");
            } else if (view.getId() == AppResources.IdResources.vol_add) {
                key = keyCodes.get("vol+");
            } else if (view.getId() == AppResources.IdResources.vol_reduce) {
                key = keyCodes.get("vol-");
            } else if (view.getId() == AppResources.IdResources.mute) {
                key = keyCodes.get("mute");
            } else if (view.getId() == AppResources.IdResources.menu) {
                key = keyCodes.get("menu");
            } else if (view.getId() == AppResources.IdResources.exit) {
                key = keyCodes.get("exit");
            } else if (view.getId() == AppResources.IdResources.back) {
                key = keyCodes.get("back");
            } else if (view.getId() == AppResources.IdResources.info) {
                key = keyCodes.get("info");
            }

            // A null or empty key shows the not-exist toast; otherwise its source code is sent
            // through the controller.
            if (!Utility.isEmpty(key)) {
                controller.sendCMD(key.getSrcCode());
            } else {
                showToast(getString(AppResources.StringResources.yk_not_exist_value));
            }
        }
    }

    /**
     * The animator is created before loadIntentData. When that call returns true the activity is
     * finishing, and the views are not wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.yk_act_tv);
        learnProgress = new SelectionAnimator(this);

        if (loadIntentData())
            return;
        initViews();


    }

}
