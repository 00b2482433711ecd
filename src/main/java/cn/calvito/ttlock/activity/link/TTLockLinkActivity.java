/*
 * Shows the current lock as found on the gateway and edits its two link targets, A and B, and it
 * starts adding the lock through LockAddDialog. refreshLockInfo looks the lock up by name, fills
 * the views from its control string, and starts a one-second icon animation on iconHandler.
 * Gateway events arrive in sdkCallback, which posts its UI work through that handler. Edits change
 * targetA and targetB only in memory until saveLinks sends them, and the activity closes once an
 * event shows the new A target. finish() is gated by checkUnsavedChanges, which compares the
 * targets against those captured at first load.
 */
package cn.calvito.ttlock.activity.link;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import com.huayilighting.smart.R;
import cn.calvito.ttlock.TTLockSDKManger;
import cn.calvito.ttlock.activity.BaseActivity;

import com.calvito.lskj_base.dialog.DeviceSelectDialog;
import com.calvito.lskj_base.listener.ResultCallback;
import com.calvito.lskj_base.ui.DeviceFinder;
import com.calvito.lskj_base.ui.DeviceNameUtils;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvito.lskj_base.view.BatteryView;

import java.util.ArrayList;

public class TTLockLinkActivity extends BaseActivity implements View.OnClickListener, LockAddDialog.DeviceRefreshListener {

    /**
     * True once the lock has been found on the gateway. It keeps the add-success branch of
     * sdkCallback from running after the lock is already known.
     */
    private boolean linked;
    private Button startConfigButton;
    private TextView refreshText;
    private ImageView topImage;
    private LinearLayout notConfigLayout;
    private LinearLayout configedLayout;
    private TextView lockNameText;
    private BatteryView batteryView;
    private TextView batteryValueText;
    private TextView lockALinkText;
    private TextView lockBLinkText;
    private Button okButton;
    private TextView lockAIconText;
    private TextView lockBIconText;
    private String lockName;
    private DeviceInfo currentDevice;
    /**
     * Snapshot of online devices taken when the add dialog registers its listener. sdkCallback
     * treats any online device that is not in it as the newly added lock.
     */
    private ArrayList<DeviceInfo> allDevices;
    /**
     * The side, "A" or "B", that the picker result is applied to. It is read when the picker
     * returns, not when it opens.
     */
    private String linkSide;
    private String targetA;
    private String targetB;
    /**
     * Targets as first read from the lock. checkUnsavedChanges compares them with the current
     * targetA and targetB.
     */
    private String originalTargetA;
    private String originalTargetB;
    private boolean savedLinksLoaded;
    private ImageView deleteAImage;
    private ImageView deleteBImage;
    private DeviceSelectDialog linkTargetPicker;
    private LockAddDialog addLockDialog;
    private int[] linkIcons = new int[]{R.drawable.tt_ic_lock_link_1, R.drawable.tt_ic_lock_link_2, R.drawable.tt_ic_lock_link_3};
    private int iconIndex = 0;
    /**
     * Set once the user has chosen to leave or to save. It lets finish() skip the unsaved-changes
     * prompt.
     */
    private boolean exitConfirmed;
    private AlertDialog unsavedChangesDialog;
    /**
     * While true, data-change events are taken as save confirmations instead of add confirmations.
     */
    private boolean savingInProgress;
    /**
     * Created in onCreate on the UI thread. It drives the top-icon animation through message 0 and
     * carries sdkCallback's UI work onto that thread.
     */
    private Handler iconHandler;

    /**
     * Registered in onCreate and unregistered in finish(), once the activity is really
     * closing, or in onDestroy.
     */
    BaseCallback sdkCallback = new BaseCallback() {
        @Override
        public void handleResult(Object obj, int type) {
            switch (type) {
                // a device that was not in the snapshot taken when adding started gets the lock's name
                case 114:
                case 14:
                    if (allDevices == null) {
                        break;
                    }
                    for (DeviceInfo d : DeviceFinder.getOnlineDevices()) {
                        if (!allDevices.contains(d)) {
                            // The new device is renamed to the last six characters of lockName, so
                            // "ABC_123456" gives "123456". lockName must be at least six
                            // characters long. Only the first unknown device is renamed, and then
                            // the method returns.
                            d.setName(lockName.substring(lockName.length() - 6, lockName.length()));
                            LanCommander.getInstance().sendSetName(d);
                            return;
                        }
                    }
                    break;
                // lock data changed: confirms a pending save, or that the lock was added
                case 1:
                case 116:
                    if (savingInProgress) {
                        DeviceInfo saved = DeviceFinder.findDeviceByName(lockName);
                        // Only target A is compared. The save counts as confirmed once the device
                        // found by lockName reports targetA in characters 2–6 of its control
                        // string, and until then the progress dialog stays up.
                        if ((saved != null) && (targetA.equals(saved.getControlStr32().substring(2, 6)))) {
                            iconHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    savingInProgress = false;
                                    dismissProgress();
                                    showToast(getString(R.string.save_success));
                                    // Both callers of saveLinks set exitConfirmed first, so this
                                    // finish() closes without prompting.
                                    finish();
                                }
                            });
                        }
                    } else {
                        currentDevice = DeviceFinder.findDeviceByName(lockName);
                        // Runs only while the lock is not yet linked, closes the add dialog if it
                        // is open, and hands the layout switch to refreshLockInfo.
                        if ((currentDevice != null) && (!linked)) {
                            iconHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (addLockDialog != null) {
                                        if (addLockDialog.isShowing()) {
                                            addLockDialog.dismiss();
                                        }
                                    }
                                    showToast(getString(R.string.tt_add_success));
                                    linked = true;
                                    refreshLockInfo();
                                }
                            });
                        }
                    }
                    break;
                // the lock may have been removed from the gateway
                case 115:
                    currentDevice = DeviceFinder.findDeviceByName(lockName);
                    // If linked is still true, the lock was present before, so a null lookup now
                    // means it has gone. refreshLockInfo then switches back to the not-configured
                    // layout.
                    if (linked && currentDevice == null) {
                        iconHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.delete_success));
                                refreshLockInfo();
                            }
                        });
                    }
                    break;
            }
        }
    };


    /**
     * Calls sendEnable for every device with status "03" that is still named "?".
     */
    private void handleUnnamedDevices() {
        for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
            DeviceInfo info = SdkApplication.getInstance().deviceList.get(i);
            if (info.getStatus().equals("03") && info.getName() != null) {
                if (info.getName().equals("?")) {
                    LanCommander.getInstance().sendEnable(info);
                }
            }
        }
    }

    /**
     * Fields are read from the control string by position: characters 2–6 are target A, 16–18 the
     * battery in hex, and 20–24 target B. "FFFF" in a target slot means no target is set. With no
     * device found, only the not-configured layout is shown.
     */
    private void refreshLockInfo() {
        this.currentDevice = DeviceFinder.findDeviceByName(lockName);
        if (this.currentDevice != null) {
            linked = true;
            String controlStr = currentDevice.getControlStr32();
            notConfigLayout.setVisibility(View.GONE);
            configedLayout.setVisibility(View.VISIBLE);
            lockNameText.setText(currentDevice.getName());
            try {
                // The battery is two hex digits, so "5A" gives 90 and "6E" gives 110, which is
                // clamped to 100. A parse failure is only logged and leaves the battery views as
                // they were.
                int power = Integer.parseInt(controlStr.substring(16, 18), 16);
                if (power > 100) {
                    power = 100;
                }
                batteryView.setPower(power);
                batteryValueText.setText("" + power);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.targetA = controlStr.substring(2, 6);
            if (targetA.equals("FFFF")) {
                lockALinkText.setText(R.string.not_set_joint_goals);
            } else {
                setLinkTarget("A", this.targetA,
                        DeviceNameUtils.getNameByCode(getApplicationContext(), this.targetA, getString(R.string.base_cant_find_link_target)));
            }
            this.targetB = controlStr.substring(20, 24);
            if (targetB.equals("FFFF")) {
                lockBLinkText.setText(R.string.not_set_joint_goals);
            } else {
                setLinkTarget("B", this.targetB,
                        DeviceNameUtils.getNameByCode(getApplicationContext(), this.targetB, getString(R.string.base_cant_find_link_target)));
            }
            // The baseline is captured only on the first successful lookup, so later refreshes
            // keep comparing against the values the screen opened with.
            if (!savedLinksLoaded) {
                originalTargetA = targetA;
                originalTargetB = targetB;
                savedLinksLoaded = true;
            }

            // Clearing any pending message 0 first keeps a single animation loop running however
            // often this method is called.
            this.iconHandler.removeMessages(0);
            this.iconHandler.sendEmptyMessageDelayed(0, 1000L);
        } else {
            this.linked = false;
            this.notConfigLayout.setVisibility(View.VISIBLE);
            this.configedLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        this.notConfigLayout = ((LinearLayout) findViewById(R.id.tt_llayout_not_config));
        this.configedLayout = ((LinearLayout) findViewById(R.id.tt_llayout_configed));
        this.topImage = ((ImageView) findViewById(R.id.tt_iv_link_top_img));
        this.lockNameText = ((TextView) findViewById(R.id.tt_tv_lock_name));
        this.batteryView = ((BatteryView) findViewById(R.id.tt_bv_lock));
        this.batteryValueText = ((TextView) findViewById(R.id.tt_tv_batter_value));
        this.lockALinkText = ((TextView) findViewById(R.id.tt_lock_a_link_txt));
        this.lockBIconText = ((TextView) findViewById(R.id.tt_tv_lock_b_icon_txt));
        this.lockBLinkText = ((TextView) findViewById(R.id.tt_lock_b_link_txt));
        this.startConfigButton = ((Button) findViewById(R.id.tt_btn_start_config));
        this.refreshText = ((TextView) findViewById(R.id.tt_tv_fresh_again));
        this.okButton = ((Button) findViewById(R.id.tt_lock_link_ok_btn));
        this.lockAIconText = ((TextView) findViewById(R.id.tt_tv_lock_a_icon_txt));
        this.deleteAImage = ((ImageView) findViewById(R.id.iv_ttlock_del_a));
        this.deleteBImage = ((ImageView) findViewById(R.id.iv_ttlock_del_b));
        this.startConfigButton.setOnClickListener(this);
        this.refreshText.setOnClickListener(this);
        this.lockALinkText.setOnClickListener(this);
        this.lockBLinkText.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.deleteAImage.setOnClickListener(this);
        this.deleteBImage.setOnClickListener(this);
    }

    /**
     * Sends both targets in one sendData command built in this order: device status, targetA,
     * "FFFF", sub, "XX", RGB characters 2–6, mode, targetB, "XXXX". Completion is not handled
     * here, since sdkCallback finishes the activity when the device reports the new A target. With
     * no device it only shows a hint.
     */
    private void saveLinks() {
        DeviceInfo device = this.currentDevice;
        if (device == null) {
            showToast(getString(R.string.hint_not_link_in_gateway));
            return;
        }
        savingInProgress = true;
        showProgress(getString(R.string.hint_saving_txt));
        String cmd = device.getStatus() + this.targetA + "FFFF" + device.getSub() + "XX" + device.getRGB().substring(2, 6) + device.getMode() + this.targetB + "XXXX";
        LanCommander.getInstance().sendData(device, cmd);
    }

    /**
     * side must be "A" or "B"; any other value does nothing. address must be at least
     * two characters long. An address starting with "02" has the leading digit stripped from its
     * display name.
     */
    public void setLinkTarget(String side, String address, String name) {
        switch (side) {
            case "A":
                if (!address.substring(0, 2).equals("02")) {
                    this.lockALinkText.setText(name);
                } else {
                    this.lockALinkText.setText(DeviceUtils.stripLeadingDigit(name));
                }
                // Only the in-memory target and the views change here, and nothing is sent until
                // saveLinks.
                this.targetA = address;
                this.lockAIconText.setTextColor(getResources().getColor(R.color.white));
                this.lockAIconText.setBackgroundResource(R.drawable.base_shape_btn_type_bind_switch_bg);
                this.deleteAImage.setVisibility(View.VISIBLE);
                break;
            case "B":
                if (!address.substring(0, 2).equals("02")) {
                    this.lockBLinkText.setText(name);
                } else {
                    this.lockBLinkText.setText(DeviceUtils.stripLeadingDigit(name));
                }
                this.targetB = address;
                this.lockBIconText.setTextColor(getResources().getColor(R.color.white));
                this.lockBIconText.setBackgroundResource(R.drawable.base_shape_btn_type_bind_switch_bg);
                deleteBImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns true when it has shown the prompt, which tells finish() not to close yet. There is
     * no prompt when no device is known or when both targets match the baseline. "Yes" closes
     * without saving, and "save" sends the links and leaves closing to sdkCallback.
     */
    public boolean checkUnsavedChanges() {
        boolean show;
        if ((currentDevice == null) || ((this.targetA.equals(originalTargetA)) && (this.targetB.equals(originalTargetB)))) {
            show = false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tt_tip_txt);
            builder.setMessage(R.string.hint_not_save_link);
            builder.setNegativeButton(R.string.tt_yes_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // exitConfirmed must be set before finish() runs, or finish() would call this
                    // method again and reopen the prompt.
                    exitConfirmed = true;
                    unsavedChangesDialog.dismiss();
                    finish();
                }
            });

            builder.setPositiveButton(getString(R.string.save_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitConfirmed = true;
                    saveLinks();
                    unsavedChangesDialog.dismiss();
                }
            });
            unsavedChangesDialog = builder.show();
            show = true;
        }
        return show;
    }

    @Override
    public void onRefreshDevices() {
        // The snapshot is taken before the safe reset, so devices that appear afterwards are seen
        // as new by sdkCallback.
        allDevices = DeviceFinder.getOnlineDevices();
        LanCommander.getInstance().sendSafeReset(SdkApplication.getInstance().currentGateway);
    }

    @Override
    public void finish() {
        // The listener is unregistered only when the activity really closes, so showing the prompt
        // leaves it registered.
        if (exitConfirmed || !checkUnsavedChanges()) {
            super.finish();
            MainServiceHelper.getInstance(this).unregisterListener(sdkCallback);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tt_btn_start_config) {
            // A new dialog is built on each press, and setRefreshListener immediately takes the
            // device snapshot and sends the safe reset.
            this.addLockDialog = new LockAddDialog(this);
            addLockDialog.setRefreshListener(this);
            addLockDialog.setCanceledOnTouchOutside(false);
            addLockDialog.show();
        } else if (id == R.id.tt_tv_fresh_again) {
            // Taps are ignored while a progress dialog is up, so refreshes don't stack. The lock
            // lookup runs 2000 ms after the gateway is notified.
            if ((progressDialog == null) || (!progressDialog.isShowing())) {
                showProgress(getString(R.string.hint_refeshing));
                if (SdkApplication.instance.currentGateway != null) {
                    LanCommander.getInstance().notifyGateway(SdkApplication.instance.currentGateway.getIp());
                }
                iconHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        refreshLockInfo();
                        if (currentDevice == null) {
                            showToast(getString(R.string.hint_not_link_in_gateway));
                        }
                    }
                }, 2000L);
            }
        } else if (id == R.id.tt_lock_a_link_txt) {
            linkSide = "A";
            linkTargetPicker = new DeviceSelectDialog(this, new ResultCallback() {
                @Override
                public void onResult(String address, String name) {
                    setLinkTarget(linkSide, address, name);
                }
            });
            linkTargetPicker.show();
        } else if (id == R.id.tt_lock_b_link_txt) {
            linkSide = "B";
            linkTargetPicker = new DeviceSelectDialog(this, new ResultCallback() {
                @Override
                public void onResult(String address, String name) {
                    setLinkTarget(linkSide, address, name);
                }
            });
            linkTargetPicker.show();
        } else if (id == R.id.tt_lock_link_ok_btn) {
            // Set before saving so that the finish() after a confirmed save skips the prompt.
            exitConfirmed = true;
            saveLinks();
        } else if (id == R.id.iv_ttlock_del_a) {
            // "FFFF" is the value refreshLockInfo reads as no target, and the cleared side is sent
            // only on save.
            targetA = "FFFF";
            lockALinkText.setText(R.string.not_set_joint_goals);
            deleteAImage.setVisibility(View.GONE);
        } else if (id == R.id.iv_ttlock_del_b) {
            targetB = "FFFF";
            lockBLinkText.setText(R.string.not_set_joint_goals);
            deleteBImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_lock_link_activity);
        setActionBarTitle(getString(R.string.tt_link_txt));
        this.lockName = TTLockSDKManger.getInstance().curKey.getLockName();
        MainServiceHelper.getInstance(this).registerListener(sdkCallback);
        // Message 0 moves iconIndex through 0, 1, 2 and back to 0 once a second while
        // currentDevice is set. Once currentDevice is null, the loop stops rescheduling itself.
        this.iconHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (currentDevice != null) {
                            iconIndex += 1;
                            if (iconIndex >= 3) {
                                iconIndex = 0;
                            }
                            topImage.setImageResource(linkIcons[iconIndex]);
                            iconHandler.sendEmptyMessageDelayed(0, 1000L);
                        }
                        break;
                }
            }
        };
        // Views must be bound before refreshLockInfo writes to them, and iconHandler must exist
        // before it, because refreshLockInfo sends message 0 to it.
        initViews();
        refreshLockInfo();
        handleUnnamedDevices();
    }

    @Override
    protected void onDestroy() {
        MainServiceHelper.getInstance(this).unregisterListener(sdkCallback);
        // Removes the icon loop and any pending posted runnables so that none of them touch views
        // after destruction.
        iconHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_link, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_del_link) {
            if (this.currentDevice == null) {
                ToastUtils.show(getString(R.string.hint_not_link_to_delete));
            } else {
                // currentDevice is cleared at once, which stops the icon loop and the
                // unsaved-changes check. The removal is confirmed later by the 115 branch of
                // sdkCallback, which shows the delete toast and switches layouts.
                LanCommander.getInstance().sendEnable(this.currentDevice);
                currentDevice = null;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
