/*
 * Runs the login screen, which offers account and password login, QQ or WeChat openid login, guest
 * entry, and automatic login from stored preferences when the screen is built. Network and SDK
 * callbacks leave the dialogs alone and instead post message codes to `handler`, which runs on the
 * main thread. There it closes the progress or loading dialog, shows the fail, unbind or
 * network-error dialog, or logs an analytics event for the current `MyApplication.loginMode` and
 * enters home. A successful login puts the access token in the SDK, refreshes the AES key on a
 * background thread and writes the auto-login preferences that `initView` reads the next time.
 * Results from sign-up, password reset and account binding come back through `onActivityResult`,
 * which passes them into the same login paths.
 */
package cn.calvito.lskj.activity.login.email;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.calvito.le_android_sdk.NET.HttpApi;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.command.ResponseParser;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.bindother.BindAccountActivity;
import cn.calvito.lskj.activity.guide.GuideActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.activity.login.LoginHistory;
import cn.calvito.lskj.activity.repwd.ReSetPwdActivity;
import cn.calvito.lskj.activity.signup.SignUpActivity;
import cn.calvito.lskj.activity.signup.email.SignUpEmailActivity;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.qq.QQBaseInfo;
import cn.calvito.lskj.qq.QQCallback;
import cn.calvito.lskj.qq.QQLogin;
import cn.calvito.lskj.qq.QQUserInfo;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.lskj.utils.ToastHelper;
import cn.calvito.lskj.utils.UserApi;
import cn.calvito.lskj.weixin.WeiXinCallback;
import cn.calvito.lskj.weixin.WeiXinHelper;
import cn.calvito.lskj.weixin.WeiXinUserInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueItem;
import com.calvito.lskj_base.ui.NetworkUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;

/**
 * Presenter for the `LoginEmailView` delegate, which it reaches through `delegate`; it receives
 * the clicks for the buttons bound in `initData`.
 */
public class LoginEmailActivity extends AppCompatActivityPresenter<LoginEmailView> implements View.OnClickListener ,LoginEmailView.ViewListener{
    /**
     * Message codes that `handler` switches on; `HIDE_LOADING_AREA_POP_DIALOG` (101) is one more
     * case in the same switch, so a new code must not reuse 0 to 5 or 101.
     */
    private final int MSG_LOGIN_DONE = 0;
    private final int MSG_SHOW_FAIL = 1;
    private final int MSG_HIDE_LOADING = 2;
    private final int MSG_HIDE_PROGRESS = 3;
    private final int MSG_SHOW_UNBIND = 4;
    private final int MSG_SHOW_NET_ERROR = 5;
    /**
     * Blocks a second button-started password login while one is running; the login button sets
     * it, and both callbacks of `loginWithPassword` clear it.
     */
    private boolean loggingIn = false;
    /**
     * Credentials last typed by the user or restored from preferences during auto-login.
     */
    private String userName;
    private String password;
    private PreferenceHelper prefs;
    private HttpApi httpClient;
    private Dialog progressDialog;
    public Dialog loginFailDialog;
    public Dialog unbindDialog;
    public Dialog networkErrorDialog;
    public Dialog loadingDialog;
    /**
     * Every case checks `finished` before touching a dialog, so a message that arrives after
     * `finish()` shows or dismisses nothing, although `MSG_LOGIN_DONE` still calls `enterHome`.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The analytics event is chosen by the mode set before this message is handled: 2
                // (guest) logs lanLogin, 1 (password) logs phoneLogin, and any other value, such
                // as 3 for QQ or 4 for WeChat, logs authorizeLogin.
                case MSG_LOGIN_DONE:
                    if (!finished) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if (MyApplication.loginMode == 2) {
                        FlowerCollector.onEvent(LoginEmailActivity.this, AnalyticsEvents.lanLogin);
                    } else if (MyApplication.loginMode == 1) {
                        FlowerCollector.onEvent(LoginEmailActivity.this, AnalyticsEvents.phoneLogin);
                    } else
                        FlowerCollector.onEvent(LoginEmailActivity.this, AnalyticsEvents.authorizeLogin);
                    enterHome();
                    break;
                // Login failed while the network was of type 1, as `showFailureDialog` decides;
                // this dialog's confirm button enters as a guest.
                case MSG_SHOW_FAIL:
                    if (!finished) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if (loginFailDialog != null && !finished) {
                        loginFailDialog.show();
                    }
                    break;
                // Closes both the login progress dialog and the third-party loading dialog,
                // because either of them may be showing when a QQ or WeChat attempt ends.
                case MSG_HIDE_LOADING:
                    if (!finished) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if (!finished) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
                case MSG_HIDE_PROGRESS:
                    if (!finished) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                // The server rejected the openid; this dialog's confirm button opens account
                // binding through `openBindAccount`.
                case MSG_SHOW_UNBIND:
                    if (unbindDialog != null && !finished) {
                        unbindDialog.show();
                    }
                    break;
                // Login failed on any other network type; this dialog's confirm button also enters
                // as a guest.
                case MSG_SHOW_NET_ERROR:
                    if (!finished) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if (networkErrorDialog != null && !finished) {
                        networkErrorDialog.show();
                    }
                    break;
                // Sent by `loginThirdParty` on failure; it closes only the loading dialog, because
                // `MSG_SHOW_FAIL` already dismisses the progress dialog.
                case HIDE_LOADING_AREA_POP_DIALOG:
                    if (!finished) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Set by the `finish()` override; `handler` and nothing else reads it.
     */
    private Boolean finished = false;
    /**
     * Comes from the "HasHome" extra; when it is true, `enterHome` only finishes this screen and
     * does not start a new HomeActivity.
     */
    private boolean hasHomeActivity = false;
    private QQUserInfo qqUserInfo;
    private WeiXinUserInfo weiXinUserInfo;
    /**
     * 1 for QQ and 2 for WeChat, recorded by `loginThirdParty`; `openBindAccount` uses it to
     * decide which user info to send.
     */
    private int loginType;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The user name is trimmed, but the password is used exactly as typed. The checks run
            // in order, so only the first empty field gets the error and the focus.
            case R.id.login_enter_btn:
                // 帐号登录
                userName = delegate.accountEdit.getText().toString().trim();
                password = delegate.passwordEdit.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    delegate.accountEdit.setError(getString(R.string.account_cant_empty));
                    delegate.accountEdit.requestFocus();
                } else {
                    if (password.equals("")) {
                        delegate.passwordEdit.setError(getString(R.string.pwd_cant_empty));
                        delegate.passwordEdit.requestFocus();
                    } else {
                        // The progress dialog is shown before the request; a `handler` message or
                        // `onActivityResult` path dismisses it later.
                        if (!loggingIn) {
                            progressDialog.show();
                            loggingIn = true;
                            loginWithPassword(userName, password);
                        }
                    }
                }
                break;
            case R.id.login_forget_pwd_txt:
                // 忘记密码
                startActivityForResult(new Intent(LoginEmailActivity.this,
                        ReSetPwdActivity.class), 100);
                break;
            // The loading dialog is shown before the QQ SDK flow starts; a cancelled or
            // unsuccessful result hides it through `MSG_HIDE_LOADING`.
            case R.id.login_qq_img:
                // qq登陆和授权
                loadingDialog.show();
                loginWithQq();
                FlowerCollector.onEvent(this, AnalyticsEvents.authorizeLogin);
                break;
            case R.id.login_wechat_img:
                // 微信
                loginWithWeChat();
                FlowerCollector.onEvent(this, AnalyticsEvents.authorizeLogin);
                break;
            case R.id.toolbar_sign_up_txt:
                // 注册账户
                Intent intent;
                // A `versionCode` of 2 opens email sign-up, and any other value opens phone
                // sign-up. Request code 200 is shared with account binding, and `onActivityResult`
                // tells the two apart by result code 201 or 301.
                if (MyApplication.versionCode == 1)
                    intent = new Intent(LoginEmailActivity.this, SignUpActivity.class);
                else {
                    if (MyApplication.versionCode == 2)
                        intent = new Intent(LoginEmailActivity.this, SignUpEmailActivity.class);
                    else
                        intent = new Intent(LoginEmailActivity.this, SignUpActivity.class);
                }
                startActivityForResult(intent, 200);
                break;
            case R.id.login_visitor_enter_btn:
                // 进入游客模式
                handler.sendEmptyMessageDelayed(MSG_LOGIN_DONE, 250);
                MyApplication.loginMode = 2;
                break;
            default:
                break;
        }
    }

    @Override
    protected Class<LoginEmailView> getDelegateClass() {
        return LoginEmailView.class;
    }

    /**
     * 第三方登录
     *
     * @param openid
     * @param type   1是QQ，2是微信
     */
    private void loginThirdParty(final String openid, int type) {
        // Recorded before the request so that the unbind dialog, which opens on an unbound openid,
        // knows which platform's user info to pass on.
        loginType = type;

        try {
            UserApi.authorizeByOpenId(openid, type,
                    new HttpCallback2() {

                        @Override
                        public void onSuccess(String response) {

                            cn.calvito.lskj.base.Error error = ErrorUtils.toError(response);
                            // When the response is ok, its `access_token` becomes the session
                            // token; any other response is treated as an openid with no bound
                            // account.
                            if (error.isOk()) {
                                final String accessToken = (String) ResponseParser
                                        .parse(response).get("access_token");

                                // The key update runs off the main thread, and the
                                // `setAccessToken` call below does not wait for it to finish.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AesPacketHelper.updateKey(MyApplication.sdk, accessToken);
                                    }
                                }).start();
                                DeviceUtils.loadUserProfile();
                                MyApplication.sdk.setAccessToken(accessToken);
                                // Only a type of 1 counts as QQ; any other value is stored as
                                // WeChat. The openid and type saved here are what `initView` uses
                                // to log in automatically on the next launch.
                                if (type == 1) {
                                    prefs.putValue("auto_login", true);
                                    prefs.putValue("login_auto_type", "QQ");
                                    prefs.putValue("login_qq_openid", openid);
                                    MyApplication.loginMode = 3;
                                } else {
                                    prefs.putValue("auto_login", true);
                                    prefs.putValue("login_auto_type", "WECHAT");
                                    prefs.putValue("login_wechat_openid", openid);
                                    MyApplication.loginMode = 4;
                                }
                                // Waits 500 ms before entering home; `MSG_LOGIN_DONE` also
                                // dismisses the progress dialog.
                                handler.sendEmptyMessageDelayed(MSG_LOGIN_DONE, 500);
                            } else {
                                handler.sendEmptyMessage(MSG_SHOW_UNBIND);
                                handler.sendEmptyMessage(MSG_HIDE_LOADING);
                            }
                        }

                        @Override
                        public void onFailure(AppException arg0) {
                            handler.sendEmptyMessage(MSG_SHOW_FAIL);
                            handler.sendEmptyMessage(HIDE_LOADING_AREA_POP_DIALOG);
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used by the login button, auto-login, and the reset, sign-up and binding results. Each call
     * creates its own `HttpApi`, and the callbacks use the `name` and `password` passed in, not
     * the fields.
     */
    private void loginWithPassword(final String name, final String password) {
        new HttpApi().loginWithUserInfo(name, password, new HttpCallback2() {

            @Override
            public void onFailure(AppException error) {
                // A failure whose message contains "timeout" in any letter case gets the timeout
                // toast; every other failure, including one with a null message, gets the generic
                // network toast.
                if (error.getMessage()!=null&&error.getMessage().toLowerCase().contains("timeout")){
                    ToastHelper.getInstance().showToast(getApplication(), R.string.time_out_txt);
                }else {
                    ToastHelper.getInstance().showToast(getApplication(), R.string.net_error_plz_again);
                }
                loggingIn = false;
                // The choice between the fail dialog and the network-error dialog depends on the
                // network type and is made in `showFailureDialog`.
                showFailureDialog();
            }

            @Override
            public void onSuccess(String response) {
                cn.calvito.lskj.base.Error error = ErrorUtils
                        .toError(response);
                if (error.isOk()) { // 账号登录
                    final String accessToken = (String) ResponseParser.parse(response).get("access_token");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AesPacketHelper.updateKey(MyApplication.sdk, accessToken);
                        }
                    }).start();
                    MyApplication.sdk.setAccessToken(accessToken);
                    // The user name and password are stored with type "PHONE"; because of this,
                    // the final branch in `initView` logs in again automatically.
                    prefs.putValue("auto_login", true);
                    prefs.putValue("login_auto_type", "PHONE");
                    prefs.putValue("login_user_name", name);
                    prefs.putValue("login_password", password);

                    // 保存登陆历史
                    LoginHistory.saveLoginHistory(name);

                    UserApi.reportPhoneLog(name);
                    DeviceUtils.loadUserProfile();
                    MyApplication.loginMode = 1;
                    // `loginMode` is set before the 1000 ms delayed message is handled, so
                    // `handler` logs phoneLogin.
                    handler.sendEmptyMessageDelayed(MSG_LOGIN_DONE, 1000);
                    EventBus.getInstance().post(new KeyValueItem("login_in", null));
                    loggingIn = false;

                } else {
                    loggingIn = false;
                    // The server's message becomes the title of the fail dialog before
                    // `showFailureDialog` schedules that dialog to appear.
                    showLoginFailMsg(error.getMsg());
                    showFailureDialog();
                }
            }

        });
    }

    /**
     * When `hasHomeActivity` is set, the existing home screen is reached simply by finishing; the
     * transition override runs in either case.
     */
    private void enterHome() {
        if (!hasHomeActivity) {
            Intent intent = new Intent(LoginEmailActivity.this,
                    HomeActivity.class);
            startActivity(intent);
        }
        finish();
        this.overridePendingTransition(R.anim.activity_out, R.anim.activity_in);
    }

    /**
     * Needs `initView` to have created `loginFailDialog`; the title view is the
     * `dialog_two_btn_title` of the two-button layout.
     */
    public void showLoginFailMsg(String msg) {
        TextView tv = (TextView) loginFailDialog
                .findViewById(R.id.dialog_two_btn_title);
        tv.setText(msg);
    }

    private void showFailureDialog() {
        // Network type 1 leads to the fail dialog, and any other type leads to the network-error
        // dialog; both are posted 500 ms later.
        if (NetworkUtils.getNetworkType(this) == 1) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_FAIL, 500);
        } else {
            handler.sendEmptyMessageDelayed(MSG_SHOW_NET_ERROR, 500);
        }
    }

    @Override
    protected void initView() {
        httpClient = new HttpApi();
        prefs = PreferenceHelper.getInstance();

        progressDialog = DialogUtils.createLoadingDialog(this,
                getString(R.string.login_dialog_title));
        hasHomeActivity = getIntent().getBooleanExtra("HasHome", false);

        // The second argument of `getValue` names the type to read, and the result is cast to
        // match.
        String autoType = (String) prefs.getValue("login_auto_type", "String");
        if ((Boolean) prefs.getValue("auto_login", "Boolean") && "QQ".equals(autoType)) {
            progressDialog.show();
            loginThirdParty((String) prefs.getValue("login_qq_openid", "String"), 1);
        } else if ((Boolean) prefs.getValue("auto_login", "Boolean") && "WECHAT".equals(autoType)) {
            progressDialog.show();
            loginThirdParty((String) prefs.getValue("login_wechat_openid", "String"), 2);
        } else if ((Boolean) prefs.getValue("auto_login", "Boolean")) {
            userName = (String) prefs.getValue("login_user_name", "String");
            password = (String) prefs.getValue("login_password", "String");

            delegate.accountEdit.setText(userName);
            delegate.passwordEdit.setText(password);

            progressDialog.show();

            loginWithPassword(userName, password);
        }
        // The unbind dialog's confirm button opens account binding and then closes the dialog.
        unbindDialog = DialogUtils.createTwoButtonDialog(this,
                getString(R.string.dialog_unbind_account_title),
                getString(R.string.dialog_unbind_account_content),
                getString(R.string.dialog_canlce_txt),
                getString(R.string.dialog_sign_and_bind));
        View closeDialog = unbindDialog.findViewById(R.id.dialog_two_btn_ok);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBindAccount();
                unbindDialog.dismiss();
            }
        });

        // The fail dialog's confirm button enters the app as a guest.
        loginFailDialog = DialogUtils.createTwoButtonDialog(this,
                getString(R.string.dialog_login_fial_title),
                getString(R.string.hint_is_in_lan),
                getString(R.string.dialog_canlce_txt),
                getString(R.string.hint_in_lan));
        View loginFailDialogBtn = loginFailDialog.findViewById(R.id.dialog_two_btn_ok);
        loginFailDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterAsGuest();
                loginFailDialog.dismiss();
            }
        });


        // A hint dialog used as the loading indicator for QQ and WeChat login.
        loadingDialog = DialogUtils.createHintDialog(this, getString(R.string.hint_get_pre));
        networkErrorDialog = DialogUtils.createTwoButtonDialog(this,
                getString(R.string.dialog_login_fial_title),
                getString(R.string.hint_check_your_net),
                getString(R.string.dialog_canlce_txt),
                getString(R.string.hint_in_home));
        View networkerror = networkErrorDialog.findViewById(R.id.dialog_two_btn_ok);
        networkerror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterAsGuestAfterNetError();
                networkErrorDialog.dismiss();
            }
        });

        // Fills the account field's suggestions with the saved login history.
        delegate.accountEdit.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, LoginHistory.getLoginHistory()));
    }

    @Override
    protected void initData() {
        // Sends the six button ids to `onClick`; every id must also be registered in
        // `LoginEmailView.bindViews`.
        delegate.bindClicks(this, R.id.login_enter_btn, R.id.toolbar_sign_up_txt,
                R.id.login_forget_pwd_txt, R.id.login_wechat_img,
                R.id.login_qq_img, R.id.login_visitor_enter_btn);

        // The toolbar's back button goes to GuideActivity and closes this screen.
        delegate.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginEmailActivity.this, GuideActivity.class));
                finish();
            }
        });

        delegate.setListener(this);
    }

    /**
     * Sends the QQ or WeChat user info captured by the login callbacks. The result comes back
     * under request 200 with result code 301.
     */
    public void openBindAccount() {
        Intent intent = new Intent(LoginEmailActivity.this, BindAccountActivity.class);
        if (loginType == 1) {
            intent.putExtra("LoginType", "QQ");
            intent.putExtra("QQUser", qqUserInfo);
        } else {
            intent.putExtra("LoginType", "WECHAT");
            intent.putExtra("WeChatUser", weiXinUserInfo);
        }
        startActivityForResult(intent, 200);
    }

    private void loginWithQq() {

        // 登陆和获取用户信息。调用openid授权登陆。

        QQLogin.initTencent(this);
        // The QQ login flow starts only when this check on the `getTencent` instance is false;
        // otherwise the loading dialog is simply hidden.
        if (!QQLogin.getTencent(this).a()) {
            QQLogin.login(this, new QQCallback() {

                @Override
                public void onResult(Object o) {
                    QQBaseInfo baseinfo = (QQBaseInfo) o;
                    // The same result object is treated as a `QQBaseInfo` for its status and as a
                    // `QQUserInfo` for the profile data.
                    if (baseinfo.status.contains("success")) {
                        QQUserInfo user = (QQUserInfo) o;
                        qqUserInfo = user;
                        UserInfo usernew = UserInfo.getInstance();
                        usernew.setQq_openid(user.getOpenID());
                        usernew.setName(user.getNickname());
                        // A gender of "男" maps to sex "0" and anything else to "1", which is the
                        // same encoding the WeChat path uses.
                        if (user.getGender().equals("男"))
                            usernew.setSex("0");
                        else
                            usernew.setSex("1");
                        usernew.setIcon_url(user.getFigureurl());
                        prefs.putValue("user_icon_url", user.getFigureurl());
                        // The profile, including the openid, is saved in the `UserInfo` singleton,
                        // and binding later falls back to that stored openid.
                        loginThirdParty(user.getOpenID(), 1);
                    } else {
                        handler.sendEmptyMessage(MSG_HIDE_LOADING);
                    }

                }
            });
        } else {
            handler.sendEmptyMessage(MSG_HIDE_LOADING);
        }

    }

    private void loginWithWeChat() {
        WeiXinCallback listener = new WeiXinCallback<WeiXinUserInfo>() {
            @Override
            public void onSuccess(WeiXinUserInfo info) {
                weiXinUserInfo = info;
                handler.sendEmptyMessage(100);
                UserInfo usernew = UserInfo.getInstance();
                usernew.setName(info.getNickname());
                usernew.setWechat_openid(info.getOpenID());
                usernew.setWechat_refresh_token(info.getRefresh_token());
                // WeChat sex 1 maps to "0" and any other value to "1", matching the QQ mapping.
                if (info.sex == 1) {
                    usernew.setSex("0");
                } else {
                    usernew.setSex("1");
                }
                usernew.setIcon_url(info.getHeadimgurl());
                prefs.putValue("user_icon_url", info.getHeadimgurl());
                // Before the openid login starts, the refresh token and profile are stored in
                // `UserInfo` and the avatar URL in preferences.
                loginThirdParty(info.getOpenID(), 2);
            }

            @Override
            public void onFailure(String reason) {
                handler.sendEmptyMessage(MSG_HIDE_LOADING);
            }
        };

        WeiXinHelper.getApi(this.getApplicationContext());
        WeiXinHelper.setCallback(listener);

        // A false return hides the loading dialog, because no callback will arrive to do it.
        boolean hasInstall = WeiXinHelper.login(this);

        if (!hasInstall) {
            handler.sendEmptyMessage(MSG_HIDE_LOADING);
        }
    }

    /**
     * Confirm action of the fail dialog; it sets guest mode before posting, so the handler logs
     * lanLogin.
     */
    public void enterAsGuest() {
        MyApplication.loginMode = 2;
        handler.sendEmptyMessage(MSG_LOGIN_DONE);
    }

    public void finish() {
        // `finished` is set after `super.finish()`, and every later `handler` message reads it.
        super.finish();
        finished = true;
    }

    /**
     * Confirm action of the network-error dialog; it has the same effect as `enterAsGuest`.
     */
    public void enterAsGuestAfterNetError() {
        MyApplication.loginMode = 2;
        handler.sendEmptyMessage(MSG_LOGIN_DONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is password reset (result 101). Request 200 is sign-up (result 201) or
        // binding (result 301). All three results log in again with the returned credentials, or
        // for binding possibly with the stored openid.
        switch (requestCode) {
            case 100:
                if (resultCode == 101) { // 修改密码成功
                    delegate.accountEdit.setText(data
                            .getStringExtra("login_user_name"));
                    delegate.passwordEdit.setText(data.getStringExtra("login_password"));
                    progressDialog.show();
                    loginWithPassword(data.getStringExtra("login_user_name"),
                            data.getStringExtra("login_password"));
                }
                break;
            case 200:
                if (resultCode == 201) { // 注册成功
                    delegate.accountEdit.setText(data
                            .getStringExtra("login_user_name"));
                    delegate.passwordEdit.setText(data.getStringExtra("login_password"));
                    progressDialog.show();
                    loginWithPassword(data.getStringExtra("login_user_name"),
                            data.getStringExtra("login_password"));
                }
                if (resultCode == 301) { // 绑定账号成功
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    String username = data.getStringExtra("login_user_name");
                    String pwd = data.getStringExtra("login_password");
                    // When binding returns credentials, the user logs in with them. Otherwise the
                    // "TYPE" extra chooses the QQ or WeChat openid saved in `UserInfo` by the
                    // earlier login callback.
                    if (username != null & pwd != null
                            & !TextUtils.isEmpty(username)
                            & !TextUtils.isEmpty(pwd)) {
                        loginWithPassword(username, pwd);
                    } else {
                        if (data.getStringExtra("TYPE").equals("QQ"))
                            loginThirdParty(UserInfo.getInstance().getQq_openid(), 1);
                        else
                            loginThirdParty(UserInfo.getInstance().getWechat_openid(), 2);
                    }
                }
                break;
            default:
                // Request codes other than 100 and 200 are passed, together with
                // `QQLogin.oauthListener`, to this call.
                com.tencent.tauth.c.a(requestCode, resultCode, data,
                        QQLogin.oauthListener);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Each showing dialog is dismissed before the activity is destroyed, and any exception
        // thrown along the way is ignored.
        try {
            if (loginFailDialog != null) {
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            if (loginFailDialog != null) {
                if (loginFailDialog.isShowing())
                    loginFailDialog.dismiss();
            }
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            if (unbindDialog != null) {
                if (unbindDialog.isShowing()) {
                    unbindDialog.dismiss();
                }
            }
            if (networkErrorDialog != null) {
                if (networkErrorDialog.isShowing()) {
                    networkErrorDialog.dismiss();
                }
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics session here and resumes it in `onResume`, so the two calls stay
        // paired across the activity lifecycle.
        FlowerCollector.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);
    }

    /**
     * Also posted by `loginThirdParty` on failure, so it must not equal any of the private codes 0
     * to 5.
     */
    public final static int HIDE_LOADING_AREA_POP_DIALOG = 101; // 关闭提示对话框
}
