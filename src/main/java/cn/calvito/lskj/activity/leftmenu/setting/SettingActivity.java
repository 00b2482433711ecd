/*
 * Drives the settings screen: SettingView binds the widgets, and this presenter wires their clicks
 * and check changes to navigation, cache clearing, sign-out and the floating voice ball. The
 * ball's on/off choice is kept in the "floatball_state" preference (0 on, 1 off).
 * setFloatBallEnabled applies it by starting or stopping a service loaded by class name, and asks
 * for microphone permission first when needed. Permission results come back through
 * permissionListener and, after a trip to system settings, through onRestart. onResume records
 * this activity in SessionManager, finish clears it, and SessionManager's show/hide callbacks keep
 * the checkbox and pending flag in step.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import cn.calvito.le_android_sdk.command.FirmwareCache;
import cn.calvito.lskj.activity.detils.feedback.FeedBackActivity;
import cn.calvito.lskj.activity.leftmenu.ShareAppActivity;
import cn.calvito.lskj.activity.leftmenu.about.AboutActivity;
import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.ToastHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueEntry;
import com.calvito.lskj_base.common.SessionManager;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class SettingActivity extends AppCompatActivityPresenter<SettingView>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SettingView.ClearCacheListener {
    /**
     * Resolved by name in initView; it stays null when the lookup throws ClassNotFoundException.
     */
    private Class floatBallServiceClass;
    /**
     * Looked up only when the voice-manage entry is tapped, so a missing class produces a toast
     * there instead of failing earlier.
     */
    private String voiceSettingClassName = "cn.calvito.voice.VoiceSettingActivity";

    /**
     * Set when the ball is being switched on, and cleared on switch-off or by SessionManager's
     * onHide. A later onResume that still finds it set rechecks whether the ball is shown.
     */
    private boolean floatBallPending = false;
    /**
     * Separates the first onResume, which reconciles the stored state with the session, from later
     * ones, which only handle a pending switch-on.
     */
    private boolean firstResume = true;

    /**
     * Last state the user asked for; reused when a permission grant, the overlay result or a
     * return from settings retries setFloatBallEnabled.
     */
    private boolean floatBallChecked;
    /**
     * Set once the always-denied dialog is shown, so that the next onRestart retries the switch a
     * single time.
     */
    private boolean waitingPermissionSetting;

    /**
     * Switching on writes 0 and starts the service only when RECORD_AUDIO is already granted;
     * otherwise it requests the permission under code 200 and leaves the checkbox untouched until
     * permissionListener retries. Switching off always writes 1, stops the service and unchecks
     * the box.
     */
    private void setFloatBallEnabled(boolean enabled) {
        if (enabled) {
            this.floatBallPending = true;
            boolean hasPermission = AndPermission.hasPermission(this, "android.permission.RECORD_AUDIO");
            if (hasPermission) {
                PreferenceHelper.getInstance().putValue("floatball_state", 0);
                startService(new Intent(this, this.floatBallServiceClass));
                viewDelegate.floatBallCheckBox.setChecked(enabled);
                return;
            }
            // The answer arrives in onRequestPermissionsResult, which hands it with this code to
            // permissionListener.
            AndPermission.with(this).requestCode(200).permission("android.permission.RECORD_AUDIO").send();
        } else {
            this.floatBallPending = false;
            PreferenceHelper.getInstance().putValue("floatball_state", 1);
            stopService(new Intent(this, this.floatBallServiceClass));
            viewDelegate.floatBallCheckBox.setChecked(enabled);
        }
    }

    @Override
    protected Class<SettingView> getDelegateClass() {
        return SettingView.class;
    }

    /**
     * Reconciles the checkbox and the voice-manage entry with whether the ball is actually shown.
     * Stored 0 but not shown, or stored 1, unchecks the box and hides the entry; stored 0 and
     * shown only reveals the entry; any other stored value changes nothing.
     */
    public void updateFloatBallState(boolean ballShown) {
        int storedState = PreferenceHelper.getInstance().getInt("floatball_state");
        if (storedState == 0 && !ballShown) {
            viewDelegate.floatBallCheckBox.setChecked(false);
            viewDelegate.voiceManageText.setVisibility(View.GONE);
        } else if (storedState == 1) {
            viewDelegate.floatBallCheckBox.setChecked(false);
            viewDelegate.voiceManageText.setVisibility(View.GONE);
        } else if (storedState == 0 && ballShown) {
            viewDelegate.voiceManageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reacts to request code 200 only. A grant retries setFloatBallEnabled with the requested
     * state, which now finds the permission and starts the service.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 200) {
                setFloatBallEnabled(floatBallChecked);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                // Only a permanent denial gets the dialog; an ordinary denial leaves the ball off
                // with no further action.
                if (AndPermission.hasAlwaysDeniedPermission(SettingActivity.this, deniedPermissions)) {
                    // The dialog can send the user to app settings under code 300; its negative
                    // button gives up by unchecking the box, writing 1 and stopping the service.
                    AndPermission.defaultSettingDialog(SettingActivity.this, 300)
                            .setTitle(R.string.lskj_not_record_right).setMessage(R.string.lskj_not_record_right_desc)
                            .setNegativeButton(R.string.i_konw, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    viewDelegate.floatBallCheckBox.setChecked(false);
                                    PreferenceHelper.getInstance().putValue("floatball_state", 1);
                                    SettingActivity.this.stopService(new Intent(SettingActivity.this, SettingActivity.this.floatBallServiceClass));
                                }
                            }).show();
                    // Set right after show() rather than in a button handler, so it stays set
                    // until the next onRestart, which then retries the switch.
                    SettingActivity.this.waitingPermissionSetting = true;
                }
            }
        }
    };

    @Override
    protected void initView() {
        viewDelegate.setContentLayout(R.layout.activity_setting);
        viewDelegate.initToolbar(getString(R.string.activity_setting_tilte));
        try {
            floatBallServiceClass = Class.forName("cn.calvito.voice.FloatBallService");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // SessionManager calls back here; onHide clears the pending flag so that a later onResume
        // skips the reconciliation.
        SessionManager.getInstance().setListener(new SessionManager.ToggleListener() {
            @Override
            public void onShow() {
                viewDelegate.floatBallCheckBox.setChecked(false);
            }

            @Override
            public void onHide() {
                floatBallPending = false;
            }
        });
    }

    @Override
    protected void initData() {
        viewDelegate.devicesText.setOnClickListener(this);
        viewDelegate.notifyWidgetText.setOnClickListener(this);
        viewDelegate.securityRecordText.setOnClickListener(this);
        viewDelegate.voiceManageText.setOnClickListener(this);
        viewDelegate.helpText.setOnClickListener(this);
        // The share entry is hidden for packages whose name contains "calvito.qm".
        if (!getPackageName().contains("calvito.qm")) {
            viewDelegate.shareText.setOnClickListener(this);
        } else {
            viewDelegate.shareText.setVisibility(View.GONE);
        }
        viewDelegate.aboutText.setOnClickListener(this);
        // Feedback and widget-notification entries are shown only for packages containing
        // "calvito.lskj". The feedback listener is attached either way.
        if (getPackageName().contains("calvito.lskj")) {
            viewDelegate.feedbackText.setVisibility(View.VISIBLE);
            viewDelegate.notifyWidgetText.setVisibility(View.VISIBLE);
        } else {
            viewDelegate.feedbackText.setVisibility(View.GONE);
            viewDelegate.notifyWidgetText.setVisibility(View.GONE);
        }
        viewDelegate.feedbackText.setOnClickListener(this);
        viewDelegate.signOutText.setOnClickListener(this);
        viewDelegate.clearCacheText.setOnClickListener(this);
        // Both checkboxes share onCheckedChanged, which tells them apart by view id.
        viewDelegate.floatBallCheckBox.setOnCheckedChangeListener(this);
        viewDelegate.voiceCheckBox.setOnCheckedChangeListener(this);
        // Lets the OK button of SettingView's clear-cache dialog reach onClearCache.
        viewDelegate.setClearCacheListener(this);
    }

    @Override
    public void onClearCache() {
        // Dismissed here because the dialog's OK handler only forwards to this listener.
        if (viewDelegate.clearCacheDialog.isShowing()) {
            viewDelegate.clearCacheDialog.dismiss();
        }
        FirmwareCache.clearAllCaches();
        ToastHelper.getInstance().showToast(this, R.string.clear_finish_txt);
    }

    /**
     * Shows the voice-manage entry exactly when the stored state is 0, whatever the session
     * reports; updateFloatBallState is the variant that also weighs whether the ball is shown.
     */
    public void updateVoiceManageVisibility() {
        boolean floatBallEnabled = PreferenceHelper.getInstance().getInt("floatball_state") == 0;
        if (floatBallEnabled) {
            viewDelegate.voiceManageText.setVisibility(View.VISIBLE);
        } else {
            viewDelegate.voiceManageText.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        SessionManager.appContext = null;
        SessionManager.getInstance().setListener(null);
    }

    /**
     * On API 23 and above, request code 100 brings the overlay-permission result. Without the
     * permission a toast reports failure; with it the requested state is applied. Every code still
     * reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //如果是悬浮窗权限，回调
        if (requestCode == 100 && Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtils.showToast(getString(R.string.lskj_setting_fail_no_right));
            } else {
                setFloatBallEnabled(floatBallChecked);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_floatball_cb:
                // Remembered so that permission callbacks can later retry with the same value.
                floatBallChecked = isChecked;
                // Undo the toggle; setFloatBallEnabled sets the final state
                viewDelegate.floatBallCheckBox.setChecked(!floatBallChecked);
                if (floatBallChecked) {
                    setFloatBallEnabled(floatBallChecked);
                } else {
                    setFloatBallEnabled(floatBallChecked);
                }
                // Runs straight after the request, so while a permission prompt is pending the
                // entry follows the old stored state.
                updateVoiceManageVisibility();
                break;
            case R.id.setting_btn_voice_cb:
                // The preference stores the inverse of the box: checked writes false, unchecked
                // writes true. SettingView reads it back inverted the same way.
                PreferenceHelper.getInstance().putValue("voice_btn_hint", isChecked ? false : true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_devices_txt:
                startActivity(new Intent(this, TypeSettingActivity.class));
                break;
            case R.id.setting_voice_manage_txt:
                // Opened by name; if the class is absent, the exception message is shown as a
                // toast.
                Class cls = null;
                try {
                    cls = Class.forName(voiceSettingClassName);
                    startActivity(new Intent(this, cls));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    com.calvito.lskj_base.ui.ToastUtils.showToast(e.getMessage());
                }
                break;
            case R.id.setting_help_txt:
                FlowerCollector.onEvent(this, AnalyticsEvents.help);
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.setting_about_txt:
                FlowerCollector.onEvent(this, AnalyticsEvents.about);
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_feedback_txt:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.setting_notify_widget_txt:
                startActivity(new Intent(this, NotifyWidgetSettingActivity.class));
                break;
            case R.id.setting_share_txt:
                // The share screen receives a fixed download page address in the "input_url"
                // extra.
                Intent intentShare = new Intent(this, ShareAppActivity.class);
                intentShare.putExtra("input_url", "http://appshare.example/download/app_downshow.html");
                startActivity(intentShare);
                break;
            case R.id.setting_sign_out_txt:
                // Sign-out posts a "login_out" event on the app bus, returns result 101 to the
                // caller and closes through finish, which also clears SessionManager state.
                FlowerCollector.onEvent(this, AnalyticsEvents.logout);
                EventBus.getInstance().post(new KeyValueEntry("login_out", null));
                setResult(101);
                finish();
                break;
            case R.id.setting_clear_cache_txt:
                viewDelegate.clearCacheDialog.show();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // AndPermission matches the request code and calls permissionListener's onSucceed or
        // onFailed.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retries once after the user returns from the settings page that the always-denied dialog
        // can open; if the permission is still missing, setFloatBallEnabled requests it again.
        if (waitingPermissionSetting) {
            waitingPermissionSetting = false;
            setFloatBallEnabled(floatBallChecked);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as SessionManager's context; finish clears it again.
        SessionManager.appContext = this;
        FlowerCollector.onResume(this);
        if (firstResume) {
            firstResume = false;
            // On the first resume, stored 1 hides the entry. Stored 0 that the session check
            // rejects clears the wake-up preference, unchecks the box and hides the entry.
            int stateCache = PreferenceHelper.getInstance().getInt("floatball_state");
            if (stateCache == 1) {
                viewDelegate.voiceManageText.setVisibility(View.GONE);
            } else {
                if (stateCache == 0 && !SessionManager.getInstance().check(true)) {
                    PreferenceHelper.getInstance().putValue("VOICE_BAIDU_WAKEUP", false);
                    viewDelegate.floatBallCheckBox.setChecked(false);
                    viewDelegate.voiceManageText.setVisibility(View.GONE);
                }
            }
        } else {
            // Later resumes act only when a switch-on was left pending, passing SessionManager's
            // check(false) result to updateFloatBallState.
            if (floatBallPending) {
                floatBallPending = false;
                updateFloatBallState(SessionManager.getInstance().check(false));
            }
        }
    }
}
