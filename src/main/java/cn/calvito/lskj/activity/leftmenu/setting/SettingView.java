/*
 * Binds the settings screen's widgets and sets their starting state from preferences, permissions
 * and MyApplication flags, leaving all click and check handling to SettingActivity, which reads
 * these public fields. It also builds the clear-cache confirmation dialog. The dialog's OK button
 * reports back through the nested ClearCacheListener interface that the activity registers.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import android.app.Dialog;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.yanzhenjie.permission.AndPermission;

public class SettingView extends BaseDetailView {
    public TextView helpText;
    public TextView aboutText;
    public TextView shareText;
    public TextView signOutText;
    public TextView clearCacheText;
    /**
     * Created in bindViews; SettingActivity shows it, and dismisses it in onClearCache.
     */
    public Dialog clearCacheDialog;
    public TextView notifyWidgetText;
    public TextView devicesText;
    public CheckBox floatBallCheckBox;
    public LinearLayout voiceLayout;
    public CheckBox voiceCheckBox;
    public TextView voiceManageText;
    public TextView securityRecordText;
    public TextView feedbackText;
    /**
     * Set by SettingActivity; while it is null, the dialog's OK button does nothing.
     */
    public ClearCacheListener clearCacheListener;

    @Override
    protected void bindViews(View view) {
        this.devicesText = (TextView) view.findViewById(R.id.setting_devices_txt);
        this.notifyWidgetText = (TextView) view.findViewById(R.id.setting_notify_widget_txt);
        this.securityRecordText = (TextView) view.findViewById(R.id.setting_security_record_txt);
        this.voiceManageText = (TextView) view.findViewById(R.id.setting_voice_manage_txt);
        this.helpText = (TextView) view.findViewById(R.id.setting_help_txt);
        this.aboutText = (TextView) view.findViewById(R.id.setting_about_txt);
        this.feedbackText = (TextView) view.findViewById(R.id.setting_feedback_txt);
        this.shareText = (TextView) view.findViewById(R.id.setting_share_txt);
        this.signOutText = (TextView) view.findViewById(R.id.setting_sign_out_txt);
        this.clearCacheText = (TextView) view.findViewById(R.id.setting_clear_cache_txt);
        this.floatBallCheckBox = (CheckBox) view.findViewById(R.id.setting_floatball_cb);
        this.voiceLayout = (LinearLayout) view.findViewById(R.id.setting_llayout_voice);
        this.voiceCheckBox = (CheckBox) view.findViewById(R.id.setting_btn_voice_cb);
        // The stored flag is the inverse of the checkbox, matching how SettingActivity writes it.
        boolean hint = !((Boolean) PreferenceHelper.getInstance().getValue("voice_btn_hint", "Boolean")).booleanValue();
        this.voiceCheckBox.setChecked(hint);
        if (MyApplication.hideDeviceTypeSetting) {
            this.devicesText.setVisibility(View.GONE);
        }
        int state;
        if (MyApplication.hideVoiceSetting) {
            this.voiceLayout.setVisibility(View.GONE);
        } else {
            state = ((Integer) PreferenceHelper.getInstance().getValue("floatball_state", "Integer")).intValue();
            // On API 23 and above, the box is checked only if the stored state is 0 and both the
            // overlay and RECORD_AUDIO permissions are held. Missing either forces the stored
            // state to 1, so an enabled ball whose permission was revoked shows as off. Older
            // versions follow the stored state alone.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(this.activity) && AndPermission.hasPermission(this.activity, "android.permission.RECORD_AUDIO")) {
                    CheckBox checkBox = this.floatBallCheckBox;
                    if (state == 0) {
                        hint = true;
                    } else {
                        hint = false;
                    }
                    checkBox.setChecked(hint);
                } else {
                    PreferenceHelper.getInstance().putValue("floatball_state", Integer.valueOf(1));
                    this.floatBallCheckBox.setChecked(false);
                }
            } else {
                CheckBox checkBox = this.floatBallCheckBox;
                if (state == 0) {
                    hint = true;
                } else {
                    hint = false;
                }
                checkBox.setChecked(hint);
            }
        }
        // Login mode 2 relabels the sign-out row as login; any other mode keeps sign-out, drawn in
        // red.
        if (MyApplication.loginMode != 2) {
            this.signOutText.setTextColor(this.activity.getResources().getColor(R.color.red));
        } else {
            this.signOutText.setText(this.activity.getString(R.string.login_txt));
        }
        TextView textView = this.voiceManageText;
        // 0 and 8 are View.VISIBLE and View.GONE, so the entry shows only when the speech SDK flag
        // is set; SettingActivity may hide it again based on the float-ball state.
        if (MyApplication.speechSdkFound) {
            state = 0;
        } else {
            state = 8;
        }
        textView.setVisibility(state);
        this.clearCacheDialog = DialogUtils.createTwoButtonDialogByRes(this.activity, R.string.hint_title, R.string.dialog_ask_clear_cache_txt, R.string.dialog_canlce_txt, R.string.dialog_ok);
        // Only the OK button is wired here; it forwards to the listener without closing the dialog
        // itself.
        this.clearCacheDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingView.this.clearCacheListener != null) {
                    SettingView.this.clearCacheListener.onClearCache();
                }
            }
        });
    }

    public void setClearCacheListener(ClearCacheListener clearCacheListener) {
        this.clearCacheListener = clearCacheListener;
    }

    /**
     * Implemented by SettingActivity, which clears the firmware caches when called.
     */
    public interface ClearCacheListener {
        void onClearCache();
    }
}
