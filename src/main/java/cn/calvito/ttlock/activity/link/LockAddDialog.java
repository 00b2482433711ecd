/*
 * Runs a two-step dialog for adding a lock. Step one shows the admin keyboard password as a row of
 * black character cells, and the add button switches to step two. Any dismiss sends a reset to the
 * current gateway and returns the view to step one. Attaching a refresh listener fires it at once,
 * so the owner can take a device snapshot when it wires up the dialog.
 */
package cn.calvito.ttlock.activity.link;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.common.SdkApplication;
import com.huayilighting.smart.R;
import cn.calvito.ttlock.TTLockSDKManger;

import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.ToastUtils;

public class LockAddDialog extends Dialog implements View.OnClickListener {

    private LinearLayout step1Layout;
    private LinearLayout step2Layout;
    private Button addLockButton;
    private Button cancelButton;
    private LinearLayout pwdContainer;
    /**
     * Whether step two is showing. onClick uses it to decide whether the add button advances or
     * closes, and dismiss clears it so a reused dialog starts at step one.
     */
    private boolean stepTwoShown;
    private DeviceRefreshListener refreshListener;
    private TextView adminPwdHint;

    public LockAddDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
    }

    public LockAddDialog(@NonNull Context context) {
        this(context, R.style.BaseCustomDialog);
    }

    private void initViews() {
        View v = View.inflate(getContext(), R.layout.tt_dialog_add_lock, null);
        setContentView(v);
        this.step1Layout = ((LinearLayout) v.findViewById(R.id.tt_llayout_add_lock_step_1));
        this.pwdContainer = ((LinearLayout) v.findViewById(R.id.tt_llayout_config_pwd));
        this.step2Layout = ((LinearLayout) v.findViewById(R.id.tt_llayout_add_lock_step_2));
        this.adminPwdHint = ((TextView) v.findViewById(R.id.tt_hint_admin_pwd));
        this.addLockButton = ((Button) v.findViewById(R.id.tt_btn_add_lock));
        this.cancelButton = ((Button) v.findViewById(R.id.tt_btn_add_lock_cancel));

        /******适配 Dialog 大小设置*********/
        android.view.WindowManager.LayoutParams para = getWindow().getAttributes();
        // The dialog is eleven twelfths of the screen width, so 1080 px gives 990 px, and its
        // height follows the content.
        para.width = (int) (DensityUtils.getScreenWidth(getContext()) * 11.0F / 12.0F);
        para.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(para);
        /*******适配 Dialog 大小设置 end*****/

        this.addLockButton.setOnClickListener(this);
        this.adminPwdHint.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // Every password cell shares this one LayoutParams object: 22 dp square with a 2 dp gap on
        // the left.
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(DensityUtils.dp2px(getContext(), 22.0F),
                DensityUtils.dp2px(getContext(), 22.0F));
        rp.setMargins(DensityUtils.dp2px(getContext(), 2.0F), 0, 0, 0);

        // Each character of the admin password becomes its own cell, so a six-character password
        // yields six cells and an empty one adds none.
        String pwd = TTLockSDKManger.getInstance().curKey.getAdminKeyboardPwd();
        for (int i = 0; i < pwd.length(); i++) {
            TextView t = new TextView(getContext());
            t.setLayoutParams(rp);
            t.setTextColor(getContext().getResources().getColor(R.color.white));
            t.setBackgroundColor(Color.BLACK);
            t.setGravity(Gravity.CENTER);
            t.setTextSize(14.0F);
            t.setText(pwd.substring(i, i + 1));
            this.pwdContainer.addView(t);
        }
    }

    public void setRefreshListener(DeviceRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // The listener is called as soon as it is registered, not on a later event. A null
        // listener is only stored.
        if (this.refreshListener != null) {
            this.refreshListener.onRefreshDevices();
        }
    }


    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss path, including the add button's second press and the cancel
        // button, after the window itself has been dismissed.
        LanCommander.getInstance().sendReset(SdkApplication.getInstance().currentGateway);
        this.stepTwoShown = false;
        this.step1Layout.setVisibility(View.VISIBLE);
        this.step2Layout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tt_btn_add_lock) {
            if (!this.stepTwoShown) {
                stepTwoShown = true;
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.VISIBLE);
                // From here a second press of the same button takes the else branch and dismisses.
                this.addLockButton.setText(R.string.tt_cancel_txt);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.tt_hint_admin_pwd) {
            // The password is read again from the SDK manager on each tap rather than taken from
            // the cells built in initViews.
            ToastUtils.show(getContext().getString(R.string.tt_curren_admin_pwd)
                    + TTLockSDKManger.getInstance().curKey.getAdminKeyboardPwd());
        } else if (v.getId() == R.id.tt_btn_add_lock_cancel) {
            dismiss();
        }
    }

    public interface DeviceRefreshListener {
        void onRefreshDevices();
    }
}
