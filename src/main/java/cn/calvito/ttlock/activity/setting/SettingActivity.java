/*
 * Settings screen for the lock key currently selected in TTLockSDKManger. It shows the key's lock
 * number, alias and admin keypad password, and lets an admin rename the lock, change the admin
 * password or delete the lock. A rename goes straight to the server through SetLockNameTask. A
 * password change first runs over Bluetooth through the shared bleSession; only when
 * onOperationSuccess reports SET_ADMIN_KEYBOARD_PASSWORD does SetAdminPwdTask send the new value
 * to the server. An admin delete resets the lock over Bluetooth, and the deleteRequested flag
 * links onOperationSuccess with the dismissProgress override, so a progress dismissal without a
 * success offers retry or forced delete.
 */
package cn.calvito.ttlock.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.ttlock.TTLockSDKManger;
import cn.calvito.ttlock.activity.BaseActivity;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.enumtype.Operation;
import cn.calvito.ttlock.model.Key;

import com.calvito.lskj_base.ui.ToastUtils;
import com.huayilighting.smart.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    Button deleteButton;

    LinearLayout nameLayout;

    LinearLayout adminPwdLayout;

    LinearLayout upgradeLayout;

    LinearLayout openLockRemindLayout;

    TextView lockNameView;
    TextView adminPwdView;
    TextView lockNumView;

    /**
     * Holds only the most recently opened input dialog; each show*Dialog call replaces it, and the
     * button listeners dismiss whatever this field holds at click time.
     */
    private Dialog dialog;
    /**
     * Snapshot of TTLockSDKManger.curKey taken in refreshLockInfo and used for the admin checks,
     * while the network and Bluetooth calls read curKey directly.
     */
    private Key currentKey;
    /**
     * Kept in a field so the async result handlers, which run after the dialog is gone, can write
     * the accepted value into the view and the key.
     */
    private String newPwd;
    private String newName;

    /**
     * True from the start of an admin reset until it succeeds or the failure dialog appears;
     * dismissProgress reads it to tell a failed delete from an ordinary progress dismissal.
     */
    private boolean deleteRequested;

    /**
     * 显示修改锁名称dialog
     */
    public void showNameDialog() {
        // Title and input type are set on each call because both dialogs share the dialog_input
        // layout.
        dialog = new Dialog(this, R.style.BaseCustomDialog);
        dialog.setContentView(R.layout.dialog_input);
        final EditText name = (EditText) dialog.findViewById(R.id.et_dialog_content);
        name.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView mTvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        mTvTitle.setText(R.string.hint_input_new_name);
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = name.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.showToast(R.string.hint_input_new_name);
                } else if (newName.getBytes().length > 20) {
                    ToastUtils.showToast(R.string.tt_hint_name_too_long);
                } else {
                    // Progress stays up until the result handler of SetLockNameTask dismisses it.
                    showProgress(getString(R.string.hint_editing));
                    new SetLockNameTask().execute(new String[]{newName});
                    dialog.dismiss();

                }
            }
        });
        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public void showAdminPwdDialog() {
        dialog = new Dialog(this, R.style.BaseCustomDialog);
        dialog.setContentView(R.layout.dialog_input);
        final EditText pwd = (EditText) dialog.findViewById(R.id.et_dialog_content);
        pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView mTvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        mTvTitle.setText(R.string.hint_input_new_admin_pwd);
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPwd = pwd.getText().toString().trim();
                // The accepted length is 4 to 9, so "123" fails the first test and "1234567890"
                // fails the second; the numeric input type limits the keyboard to digits.
                if (newPwd.length() < 4) {
                    showToast(getString(R.string.pwd_not_less_4_letters));
                } else if (newPwd.length() > 9) {
                    showToast(getString(R.string.hint_pwd_not_more_than_9));
                } else {
                    showProgress(getString(R.string.hint_editing));
                    dialog.dismiss();
                    // Nothing is sent to the server here; the session fields tell the Bluetooth
                    // callback what to do, and the server update waits for onOperationSuccess.
                    TTLockSDKManger.getInstance().mTTLockAPI.connect(TTLockSDKManger.getInstance().curKey.getLockMac());
                    TTLockSDKManger.getInstance().bleSession.setOperation(Operation.SET_ADMIN_KEYBOARD_PASSWORD);
                    TTLockSDKManger.getInstance().bleSession.setPassword(newPwd);
                    TTLockSDKManger.getInstance().bleSession.setLockmac(TTLockSDKManger.getInstance().curKey.getLockMac());
                }
            }

        });
        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 删除锁
     */
    public void deleteLock() {
        // Only an admin resets the lock itself; other users just drop their own key through
        // deleteCurKey, with no progress or Bluetooth step.
        if (currentKey.isAdmin()) {
            showProgress(getString(R.string.hint_deleting));
            Key key = TTLockSDKManger.getInstance().curKey;
            TTLockSDKManger.getInstance().bleSession.setOperation(Operation.RESET_LOCK);
            TTLockSDKManger.getInstance().bleSession.setLockmac(key.getLockMac());
            TTLockSDKManger.getInstance().mTTLockAPI.connect(key.getLockMac());
            // If progress is dismissed before onOperationSuccess clears this flag, dismissProgress
            // treats the delete as failed.
            deleteRequested = true;
        } else {
            TTLockSDKManger.getInstance().deleteCurKey();
        }
    }

    /**
     * Reached through runOnUiThread from onOperationSuccess; RESULT_OK tells the calling activity
     * that the lock is gone.
     */
    public void onDeleteSuccess() {
        dismissProgress();
        showToast(getString(R.string.delete_success));
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Taps on the name or password rows do nothing for non-admins; refreshLockInfo also hides
        // the password row for them.
        if (view.getId() == R.id.llayout_name) {
            if (currentKey.isAdmin()) {
                showNameDialog();
            }
        } else if (view.getId() == R.id.llayout_admin_pwd) {
            if (currentKey.isAdmin()) {
                showAdminPwdDialog();
            }
        } else if (view.getId() == R.id.tt_btn_setting_delete_lock) {
            deleteLock();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_setting);
        setActionBarTitle(getString(R.string.tt_setting));

        deleteButton = (Button) findView(R.id.tt_btn_setting_delete_lock);
        nameLayout = (LinearLayout) findView(R.id.llayout_name);
        adminPwdLayout = (LinearLayout) findView(R.id.llayout_admin_pwd);
        upgradeLayout = (LinearLayout) findView(R.id.llayout_lock_upgrade);
        openLockRemindLayout = (LinearLayout) findView(R.id.llayout_open_lock_remind);
        lockNameView = (TextView) findView(R.id.tv_setting_lock_name);
        adminPwdView = (TextView) findView(R.id.tv_setting_lock_admin_pwd);
        lockNumView = (TextView) findView(R.id.tv_lock_num);

        nameLayout.setOnClickListener(this);
        adminPwdLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Must run after the views are bound, since it writes into them.
        refreshLockInfo();
    }

    private void refreshLockInfo() {
        // Reads curKey on every call, so the manager must already hold a selected key.
        currentKey = TTLockSDKManger.getInstance().curKey;
        if (!currentKey.isAdmin()) {
            adminPwdLayout.setVisibility(View.GONE);
        }
        // lockNumView shows the lock's name while lockNameView shows the alias, which is the value
        // the rename flow updates.
        lockNumView.setText(currentKey.getLockName());
        lockNameView.setText(currentKey.getLockAlias());
        adminPwdView.setText(currentKey.getAdminKeyboardPwd());
    }

    /**
     * Server half of the password change, started only after the Bluetooth step succeeded; it runs
     * TTLockApi.resetPassword off the UI thread and handles the reply on it.
     */
    class SetAdminPwdTask extends AsyncTask {
        protected String sendPwdRequest(String... pwds) {

            return TTLockApi.resetPassword(TTLockSDKManger.getInstance().curKey.getLockId(), pwds[0]);
        }

        protected void handleSetPwdResult(String result) {
            dismissProgress();
            // A reply containing "none error message" counts as success, and anything else is
            // appended to the failure text; the view and the in-memory curKey take newPwd only on
            // success.
            if (result.contains("none error message")) {
                showToast(getString(R.string.edit_success));
                adminPwdView.setText(newPwd);
                TTLockSDKManger.getInstance().curKey.setAdminKeyboardPwd(newPwd);

            } else {
                showToast(getString(R.string.edit_fail) + result);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendPwdRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleSetPwdResult((String) o);
        }
    }

    /**
     * Sends the new alias with the lock id through TTLockApi.registerUser in the background, then
     * updates lockNameView and the alias of curKey on the same success test that SetAdminPwdTask
     * uses.
     */
    class SetLockNameTask extends AsyncTask {
        protected String sendNameRequest(String... nameStr) {

            return TTLockApi.registerUser(TTLockSDKManger.getInstance().curKey.getLockId(), nameStr[0]);
        }

        protected void handleSetNameResult(String result) {
            dismissProgress();
            if (result.contains("none error message")) {
                showToast(getString(R.string.edit_success));
                lockNameView.setText(newName);
                TTLockSDKManger.getInstance().curKey.setLockAlias(newName);

            } else {
                showToast(getString(R.string.edit_fail) + result);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendNameRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleSetNameResult((String) o);
        }
    }

    @Override
    public void onOperationFailed(Operation operation, String message) {
        // Failure handling is left entirely to BaseActivity.
        super.onOperationFailed(operation, message);

    }

    @Override
    public void dismissProgress() {
        super.dismissProgress();
        if (deleteRequested) {// 删除锁操作失败
            // Asked once per attempt: the disconnect that follows dismisses progress again.
            deleteRequested = false;
            // Retry calls deleteLock again, which sets the flag anew; forced delete calls
            // deleteCurKey and skips the Bluetooth reset.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tt_delete_fail);
            builder.setMessage(R.string.tt_hint_delete_lock_fail);
            builder.setPositiveButton(R.string.tt_try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 重试
                    dialog.dismiss();
                    deleteLock();
                }
            });

            builder.setNegativeButton(R.string.tt_mandatory_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 强制删除
                    dialog.dismiss();
                    TTLockSDKManger.getInstance().deleteCurKey();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onOperationSuccess(Operation operation) {
        // Must be cleared before super and onDeleteSuccess call dismissProgress, or the failure
        // dialog would open after a successful delete.
        if (operation == Operation.RESET_LOCK) {
            deleteRequested = false;
        }
        super.onOperationSuccess(operation);
        if (operation == Operation.RESET_LOCK) {// 删除锁成功
            // onDeleteSuccess touches views and finishes the activity, so it is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDeleteSuccess();
                }
            });
        } else if (operation == Operation.SET_ADMIN_KEYBOARD_PASSWORD) {// 管理密码修改成功
            // The Bluetooth change is done, so newPwd is now recorded on the server.
            new SetAdminPwdTask().execute(new String[]{newPwd});
        }
    }
}
