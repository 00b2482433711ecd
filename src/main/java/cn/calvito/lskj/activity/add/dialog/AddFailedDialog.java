/*
 * Failure dialog shown after an unsuccessful add, tied to the activity that opened it. `show`
 * inflates the layout, binds three clickable views, creates a non-cancelable `AlertDialog` and
 * installs a dismiss listener that finishes the owning activity while `finishOnDismiss` is true.
 * Each click sets that flag before any dismissal. OK restarts `AddDeviceActivity` with a fresh
 * baseline, help opens `HelpActivity` with a URL extra and leaves the dialog up, and cancel
 * dismisses it and finishes the owner.
 */
package cn.calvito.lskj.activity.add.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import cn.calvito.lskj.activity.add.device.AddDeviceActivity;
import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;

import com.huayilighting.smart.R;

public class AddFailedDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    /**
     * Read by the dismiss listener; `true` by default so a dismissal finishes the owning activity
     * unless a click cleared it first.
     */
    private boolean finishOnDismiss = true;

    public AddFailedDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void bindListeners(View mMenuView) {
        mMenuView.findViewById(R.id.btn_ok).setOnClickListener(this);
        mMenuView.findViewById(R.id.tv_add_device_faild_need_help).setOnClickListener(this);
        mMenuView.findViewById(R.id.tv_add_device_faild_cancle).setOnClickListener(this);

    }

    @Override
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View mMenuView = LayoutInflater.from(context).inflate(R.layout.dialog_add_device_failed, null);
        builder.setView(mMenuView);
        bindListeners(mMenuView);
        dialog = builder.create();
        // With cancel disabled, back and outside touches cannot dismiss the dialog, so only the
        // bound views control the flag and the activity's fate.
        dialog.setCancelable(false);
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishOnDismiss) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ok:
                // Cleared before `dismiss` so the listener does not finish the activity; this
                // method then starts a new `AddDeviceActivity` and finishes the old one itself.
                finishOnDismiss = false;
                dismiss();
                Intent intent = new Intent(activity, AddDeviceActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            case R.id.tv_add_device_faild_need_help:
                // The dialog stays up; with the flag cleared, a dismissal that is not made through
                // cancel will not finish the activity.
                finishOnDismiss = false;
                Intent intent_help = new Intent(context, HelpActivity.class);
                intent_help.putExtra("URL", "http://api.vendor-help.example/gateway.php?id=4");
                context.startActivity(intent_help);
                break;
            case R.id.tv_add_device_faild_cancle:
                // Set back to `true` because a help click may have cleared it, so cancel always
                // finishes the activity.
                finishOnDismiss = true;
                dismiss();
                break;
            default:
                break;
        }
    }

}
