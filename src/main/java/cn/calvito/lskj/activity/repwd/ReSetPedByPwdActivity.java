/*
 * Lets a signed-in user change their password by entering the old password once and the new one
 * twice. A click on submit checks the fields locally, then changePassword calls the server. On
 * success, loginAfterReset logs in again with the new password, stores the returned access token
 * and the credentials, and only then closes the screen. The network callbacks report progress to
 * the main-thread handler by message code, and the handler dismisses the loading dialog.
 */
package cn.calvito.lskj.activity.repwd;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.calvito.le_android_sdk.NET.UserApi;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.command.JsonUtils;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;

/**
 * 通过密码修改密码
 */
public class ReSetPedByPwdActivity extends AppCompatActivityPresenter<ReSetPedByPwdView> {
    private PreferenceHelper prefs;
    /**
     * Codes sent from the callbacks: 200 means the follow-up login succeeded, so a toast is shown
     * and the screen closes. 101 (change failed) and 201 (login failed) only dismiss the loading
     * dialog, so the error dialog and the form stay open for another try.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    showToast(getString(R.string.activity_reset_success));
                    viewDelegate.loadingDialog.dismiss();
                    finish();
                    break;
                case 101:
                    viewDelegate.loadingDialog.dismiss();
                    break;
                case 201:
                    viewDelegate.loadingDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 修改密码
     *
     * @param pwd1       第一个密码
     * @param oldPassord 旧密码
     */
    private void changePassword(final String pwd1, final String oldPassord) {
        // The loading dialog stays up across both requests and is dismissed only when a 101, 200
        // or 201 message reaches the handler.
        viewDelegate.loadingDialog.show();
        UserApi userApi = new UserApi();
        userApi.changePassword(MyApplication.instance.getAccountKey(), pwd1, oldPassord, new HttpCallback2() {
            @Override
            public void onError(AppException e) {
                // Every transport error is shown with the same fixed text, whatever the exception
                // holds.
                viewDelegate.errorDialog = DialogUtils.createHintDialog(ReSetPedByPwdActivity.this, "Time Out");
                viewDelegate.errorDialog.show();
                handler.sendEmptyMessage(101);
            }

            @Override
            public void onSuccess(String s) {
                // The raw response is turned into an Error object, and its isOk result decides
                // whether the server accepted the change.
                cn.calvito.lskj.base.Error error = ErrorUtils.toError(s);
                if (error.isOk()) {
                    // The follow-up login uses the name from the UserInfo singleton and the
                    // password just set, so the session is rebuilt with the new credentials.
                    handler.sendEmptyMessage(100);
                    //登录
                    loginAfterReset(UserInfo.getInstance().getLoginame(), pwd1);
                } else {
                    handler.sendEmptyMessage(101);
                    viewDelegate.errorDialog = DialogUtils.createHintDialog(ReSetPedByPwdActivity.this, error.getMsg());
                    viewDelegate.errorDialog.show();
                }
            }
        });
    }

    /**
     * 修改完成登录
     */
    private void loginAfterReset(final String userName, final String pwd) {
        UserApi userApi = new UserApi();
        userApi.loginWithUserInfo(userName, pwd, new HttpCallback2() {
            @Override
            public void onError(AppException e) {
                handler.sendEmptyMessage(201);
                viewDelegate.errorDialog = DialogUtils.createHintDialog(ReSetPedByPwdActivity.this, "Time Out");
                viewDelegate.errorDialog.show();
            }

            @Override
            public void onSuccess(String s) {
                cn.calvito.lskj.base.Error error = ErrorUtils.toError(s);
                if (error.isOk()) {
                    handler.sendEmptyMessage(200);
                    // The access token is read from the login response under the access_token key
                    // and becomes the account key for later requests.
                    final String accessToken = (String) JsonUtils.parse(s).get("access_token");

                    // AES packet setup with the new token runs on its own thread, so the callback
                    // does not wait for it; the account key and preferences are set right after
                    // that thread starts.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AesPacketHelper.init(MyApplication.instance, accessToken);
                        }
                    }).start();
                    MyApplication.instance.setAccountKey(accessToken);
                    // The user name, new password and auto_login flag are saved; the old-password
                    // check in initData reads this same login_password entry.
                    prefs.putValue("login_user_name", userName);
                    prefs.putValue("login_password", pwd);
                    prefs.putValue("auto_login", true);

                } else {
                    handler.sendEmptyMessage(201);
                    viewDelegate.errorDialog = DialogUtils.createHintDialog(ReSetPedByPwdActivity.this, error.getMsg());
                    viewDelegate.errorDialog.show();
                }
            }
        });
    }

    @Override
    protected Class<ReSetPedByPwdView> getDelegateClass() {
        return ReSetPedByPwdView.class;
    }

    @Override
    protected void initView() {
        viewDelegate.setLayout(R.layout.activity_reset_pwd_by_pwd);
        viewDelegate.setTitle(getString(R.string.activity_reset_pwd_btn_txt));

        // prefs must be set here, before any click, because loginAfterReset writes to it.
        prefs = PreferenceHelper.getInstance();
    }

    @Override
    protected void initData() {
        viewDelegate.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, which gets focus and an
                // inline error: old password empty, new password empty, confirmation empty,
                // confirmation different, then old password not equal to the value stored under
                // login_password. The server is called only when all of them pass.
                String oldPassord = viewDelegate.oldPwdEdit.getText().toString();
                String pwd1 = viewDelegate.newPwdEdit.getText().toString();
                String pwd2 = viewDelegate.confirmPwdEdit.getText().toString();

                if (TextUtils.isEmpty(oldPassord)) {
                    viewDelegate.oldPwdEdit.requestFocus();
                    viewDelegate.oldPwdEdit.setError(getString(R.string.activity_reset_error_no_pwd));
                } else if (TextUtils.isEmpty(pwd1)) {
                    viewDelegate.newPwdEdit.requestFocus();
                    viewDelegate.newPwdEdit.setError(getString(R.string.activity_reset_error_no_pwd));
                } else if (TextUtils.isEmpty(pwd2)) {
                    viewDelegate.confirmPwdEdit.requestFocus();
                    viewDelegate.confirmPwdEdit.setError(getString(R.string.hint_input_pwd_again));
                } else if (!pwd2.equals(pwd1)) {
                    viewDelegate.confirmPwdEdit.requestFocus();
                    viewDelegate.confirmPwdEdit.setError(getString(R.string.hint_pew_not_same));
                } else if (!oldPassord.equals(PreferenceHelper.getInstance().getValue("login_password", "String"))) {
                    viewDelegate.oldPwdEdit.requestFocus();
                    viewDelegate.oldPwdEdit.setError(getString(R.string.hint_old_pwd_error));
                } else {
                    changePassword(pwd1, oldPassord);
                }
            }

        });
    }
}
