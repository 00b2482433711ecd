/*
 * Runs the login screen. On start it replays a saved auto-login: a phone or email password, or a
 * QQ or WeChat openid. Otherwise it waits for a button in LoginView. Each login ends in an HTTP
 * callback that stores the token and login settings in PreferenceHelper, sets
 * MyApplication.loginMode and posts a code to handler. On the main thread, handler dismisses
 * dialogs and either opens HomeActivity or shows a failure dialog. Sign-up, password reset and
 * account binding are started for a result, and onActivityResult feeds their credentials or openid
 * back into the same login calls.
 */
package cn.calvito.lskj.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.calvito.le_android_sdk.NET.UserApi;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.JsonParser;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.bindother.BindAccountActivity;
import cn.calvito.lskj.activity.guide.GuideActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.activity.repwd.ReSetPwdActivity;
import cn.calvito.lskj.activity.repwd.email.ReSetEmailPwdActivity;
import cn.calvito.lskj.activity.signup.SignUpActivity;
import cn.calvito.lskj.activity.signup.email.SignUpEmailActivity;
import cn.calvito.lskj.base.Error;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.qq.QQBaseInfo;
import cn.calvito.lskj.qq.QQCallback;
import cn.calvito.lskj.qq.QQLogin;
import cn.calvito.lskj.qq.QQUserInfo;
import cn.calvito.lskj.utils.AccountUtils;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.EmailValidator;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.lskj.utils.ToastHelper;
import cn.calvito.lskj.weixin.WeiXinCallback;
import cn.calvito.lskj.weixin.WeiXinHelper;
import cn.calvito.lskj.weixin.WeiXinUserInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.service.bean.UserBean;
import com.quanofen.service.user.UserService;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueItem;
import com.calvito.lskj_base.ui.NetworkUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;
import com.tencent.tauth.Tencent;

public class LoginActivity extends AppCompatActivityPresenter<LoginView> implements View.OnClickListener, LoginView.LoginEventListener {
    /**
     * Shown when the server knows no account for a fresh QQ or WeChat profile; its OK button opens
     * BindAccountActivity through goBindAccount.
     */
    public Dialog unbindAccountDialog;
    /**
     * Shown by msgLoginFail; its OK button calls enterLanMode, and setLoginFailMessage can replace
     * its title with the server's error text.
     */
    public Dialog loginFailDialog;
    /**
     * Hint spinner shown while QQ authorises; hidden by msgHideThirdPartyDialog or by code 101.
     */
    public Dialog thirdPartyLoadingDialog;
    /**
     * Shown by msgShowNetworkDialog instead of loginFailDialog when the network type is not 1; its
     * OK button calls enterOfflineMode.
     */
    public Dialog networkErrorDialog;
    /**
     * Last entered or saved credentials; onClick refreshes them from the fields and initView from
     * preferences.
     */
    private String userName;
    private String password;
    private UserApi loginRequest;
    private PreferenceHelper preferences;
    private Dialog progressDialog;
    private QQUserInfo qqUserInfo;
    private WeiXinUserInfo weiXinUserInfo;
    /**
     * Written on every requestThirdPartyLogin call and read by goBindAccount to choose which
     * profile to send.
     */
    private int loginType; //登录类型， 1表示qq，2表示微信
    /**
     * Message codes for handler; network callbacks only post these codes, so dialog work and
     * navigation run on the thread that created handler.
     */
    private final int msgLoginOk = 0;
    private final int msgLoginFail = 1;
    private final int msgHideThirdPartyDialog = 2;
    private final int msgHideLoadingDialog = 3;
    private final int msgShowUnbindDialog = 4;
    private final int msgShowNetworkDialog = 5;
    /**
     * Blocks a second login from the button while one is pending; cleared by the failure paths and
     * by the shared phone callback when it returns.
     */
    private boolean loggingIn = false;
    /**
     * Dialog steps are skipped once activityFinished is set, so a message that arrives after
     * finish() does not touch a closing window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case msgLoginOk:
                    if (!activityFinished && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Picks the analytics event by mode: 2 is set by LAN, offline and visitor
                    // entry, 1 by phone login; any other value, such as 3 or 4 from QQ or WeChat,
                    // counts as an authorised login.
                    if (MyApplication.loginMode == 2) {
                        FlowerCollector.onEvent(LoginActivity.this, AnalyticsEvents.lanLogin);
                    } else if (MyApplication.loginMode == 1) {
                        FlowerCollector.onEvent(LoginActivity.this, AnalyticsEvents.phoneLogin);
                    } else {
                        FlowerCollector.onEvent(LoginActivity.this, AnalyticsEvents.authorizeLogin);
                    }
                    goHome();
                    break;
                case msgLoginFail:
                    if (!activityFinished && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Checked for null because an auto-login started in initView can fail before
                    // this dialog is built.
                    if (loginFailDialog != null && !activityFinished) {
                        loginFailDialog.show();
                    }
                    break;
                case msgHideThirdPartyDialog:
                    if (!activityFinished && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!activityFinished && thirdPartyLoadingDialog.isShowing()) {
                        thirdPartyLoadingDialog.dismiss();
                    }
                    break;
                case msgHideLoadingDialog:
                    if (!activityFinished && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case msgShowUnbindDialog:
                    if (unbindAccountDialog != null && !activityFinished) {
                        unbindAccountDialog.show();
                    }
                    break;
                case msgShowNetworkDialog:
                    if (!activityFinished && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (networkErrorDialog != null && !activityFinished) {
                        networkErrorDialog.show();
                    }
                    break;
                // Code 101 hides only the third-party spinner and leaves progressDialog as it is.
                case 101:
                    if (!activityFinished && thirdPartyLoadingDialog.isShowing()) {
                        thirdPartyLoadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set from the HasHome intent extra; when true, goHome finishes without starting another
     * HomeActivity.
     */
    private boolean fromHome = false;
    /**
     * Set in finish() and read by handler to skip dialog calls.
     */
    private Boolean activityFinished = false;

    /**
     * The timeout toast is chosen when the message contains "timeout" in any letter case, for
     * example "Connect TIMEOUT". Anything else, including a null message, gets the generic network
     * toast. Then loggingIn is cleared and the fail or network dialog is queued.
     */
    private void onLoginNetworkError(AppException e) {
        if (e.getMessage() != null && e.getMessage().toLowerCase().contains("timeout")) {
            ToastHelper.getInstance().showToast(getApplication(), R.string.time_out_txt);
        } else {
            ToastHelper.getInstance().showToast(getApplication(), R.string.net_error_plz_again);
        }
        loggingIn = false;
        showLoginFailDialog();
    }

    /**
     * Server refusal: the error's msg becomes the fail dialog's title before the dialog is queued.
     */
    private void onLoginError(Error error) {
        loggingIn = false;
        setLoginFailMessage(error.getMsg());
        showLoginFailDialog();
    }

    /**
     * 第三方登录请求
     *
     * @param openId QQ的是unionID
     */
    private void requestThirdPartyLogin(String openId, final int type) {
        // Stored before the request so that goBindAccount sends the matching profile if the server
        // reports no linked account.
        loginType = type;
        try {
            // A transport error closes both spinners and shows the fail dialog at once, without
            // the network-type check in showLoginFailDialog.
            AccountUtils.authorizeByOpenId(openId, type, new HttpCallback2() {
                @Override
                public void onError(AppException e) {
                    handler.sendEmptyMessage(msgHideThirdPartyDialog);
                    handler.sendEmptyMessage(msgLoginFail);
                }

                @Override
                public void onSuccess(String response) {
                    Error error = ErrorUtils.toError(response);
                    if (error.isOk()) {
                        // The access_token field of the response becomes the account key; the AES
                        // key fetch runs on its own thread, so the callback goes on without
                        // waiting for it.
                        String accessToken = (String) JsonParser.parse(response).get("access_token");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AesPacketHelper.fetchKeys(MyApplication.instance, accessToken);
                            }
                        }).start();

                        DeviceUtils.loadUserProfile();
                        MyApplication.instance.setAccountKey(accessToken);
                        // The openid is saved under a provider-specific key, so initView can
                        // replay this login on the next start; loginMode becomes 3 for QQ and 4
                        // for WeChat.
                        if (type == 1) {
                            preferences.putValue("auto_login", true);
                            preferences.putValue("login_auto_type", "QQ");
                            preferences.putValue("login_qq_openid", openId);
                            MyApplication.loginMode = 3;
                        } else {
                            preferences.putValue("auto_login", true);
                            preferences.putValue("login_auto_type", "WECHAT");
                            preferences.putValue("login_wechat_openid", openId);
                            MyApplication.loginMode = 4;
                        }
                        // msgLoginOk runs 500 ms later, dismisses progressDialog, records the
                        // event and calls goHome.
                        handler.sendEmptyMessageDelayed(msgLoginOk, 500);
                    } else if ((type == 1 ? qqUserInfo : weiXinUserInfo) == null) {
                        // A saved openid that no account knows any more: no fresh profile to bind.
                        handler.sendEmptyMessage(msgHideThirdPartyDialog);
                        handler.sendEmptyMessage(msgLoginFail);
                    } else {
                        // A fresh profile exists but has no account: offer sign-up and binding,
                        // then close the spinners.
                        handler.sendEmptyMessage(msgShowUnbindDialog);
                        handler.sendEmptyMessage(msgHideThirdPartyDialog);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the backend by build. With versionCode 2 and useIoteServer, UserService.loginByEmail
     * is called and its reply is parsed as a ResponseMessage with Gson. With versionCode 2
     * otherwise, UserApi.login is called with 20. Any other version calls loginWithUserInfo. The
     * last two share httpCallback.
     */
    private void loginByPhone(final String phone, final String password) {
        HttpCallback2 httpCallback = new HttpCallback2() {
            @Override
            public void onError(AppException e) {
                onLoginNetworkError(e);
            }

            @Override
            public void onSuccess(String response) {
                Error error = ErrorUtils.toError(response);
                if (error.isOk()) {
                    onPhoneLoginSuccess(response, phone, password);
                } else {
                    onLoginError(error);
                }
                // Cleared on both outcomes so the button works again; onLoginError has already
                // cleared it on failure.
                loggingIn = false;
            }
        };
        if (MyApplication.versionCode == 2) {
            if (SdkApplication.useIoteServer) {
                UserService.loginByEmail(phone, password, new HttpCallback2() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil2.logError("登录成功：");
                        Gson gson = new Gson();
                        ResponseMessage responseMessage = gson.fromJson(response, ResponseMessage.class);
                        if (responseMessage.isSuccess()) {
                            // The result is turned into a string and parsed as a UserBean. Its
                            // token becomes the account key and its uid is kept in MyApplication
                            // and under key_login_user_uid.
                            UserBean userBean = gson.fromJson(responseMessage.getResult().toString(), UserBean.class);
                            MyApplication.instance.setAccountKey(userBean.getToken());
                            MyApplication.instance.lastMessage = userBean.getUid();
                            preferences.putValue("key_login_user_uid", userBean.getUid());
                            preferences.putValue("login_token", userBean.getToken());
                            UserInfo userInfo = UserInfo.getInstance();
                            userInfo.setName(phone);
                            userInfo.setLoginame(phone);
                            preferences.putValue("auto_login", true);
                            preferences.putValue("login_auto_type", "PHONE");
                            preferences.putValue("login_user_name", phone);
                            preferences.putValue("login_password", password);
                            // Adds the name to the three-slot history that feeds the account
                            // field's suggestions.
                            LoginHistory.saveLoginHistory(phone);
                            MyApplication.loginMode = 1;
                            handler.sendEmptyMessageDelayed(msgLoginOk, 1000);
                            EventBus.getInstance().post(new KeyValueItem("login_in", null));
                        } else {
                            // The server said no: toast its message, then go through the same fail
                            // or network dialog choice as other failures.
                            ToastUtils.showToast(responseMessage.getErrorMsg());
                            loggingIn = false;
                            showLoginFailDialog();
                        }
                    }

                    @Override
                    public void onError(AppException e) {
                        LogUtil2.logError("登录成功：" + e.getMessage());
                        onLoginNetworkError(e);
                    }

                });
            } else {
                new UserApi().login(phone, password, 20, httpCallback);
            }
        } else {
            new UserApi().loginWithUserInfo(phone, password, httpCallback);
        }
    }

    /**
     * Reads access_token and starts the AES key fetch on a background thread. It saves the
     * credentials with auto-login type PHONE so initView can replay them, and records the name in
     * LoginHistory. Then it posts msgLoginOk after 1000 ms and a login_in event on EventBus.
     */
    private void onPhoneLoginSuccess(String response, final String phone, final String password) {
        String accessToken = (String) JsonParser.parse(response).get("access_token");
        new Thread(new Runnable() {
            @Override
            public void run() {
                AesPacketHelper.fetchKeys(MyApplication.instance, accessToken);
            }
        }).start();
        MyApplication.instance.setAccountKey(accessToken);
        preferences.putValue("login_token", accessToken);
        preferences.putValue("auto_login", true);
        preferences.putValue("login_auto_type", "PHONE");
        preferences.putValue("login_user_name", phone);
        preferences.putValue("login_password", password);
        LoginHistory.saveLoginHistory(phone);
        AccountUtils.reportPhoneLog(phone);
        DeviceUtils.loadUserProfile();
        MyApplication.loginMode = 1;
        handler.sendEmptyMessageDelayed(msgLoginOk, 1000);
        EventBus.getInstance().post(new KeyValueItem("login_in", null));
    }

    private void goHome() {
        // first_home is set each time this screen leaves for home, whether or not it starts
        // HomeActivity.
        preferences.putValue("first_home", true);
        if (!fromHome) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        }
        // finish() also sets activityFinished, so later handler messages skip their dialogs.
        finish();
    }

    private void showLoginFailDialog() {
        // Network type 1 gets loginFailDialog with its LAN option; any other type gets
        // networkErrorDialog with its offline option. Both arrive after 500 ms.
        if (NetworkUtils.getNetworkType(this) == 1) {
            handler.sendEmptyMessageDelayed(msgLoginFail, 500);
        } else {
            handler.sendEmptyMessageDelayed(msgShowNetworkDialog, 500);
        }
    }

    @Override
    protected Class<LoginView> getDelegateClass() {
        return LoginView.class;
    }

    /**
     * Requires loginFailDialog to have been built in initView; it writes into the title view of
     * the two-button layout.
     */
    public void setLoginFailMessage(String loginFailMessage) {
        ((TextView) loginFailDialog.findViewById(R.id.dialog_two_btn_title)).setText(loginFailMessage);
    }

    @Override
    protected void initView() {
        // preferences and progressDialog must be set before the auto-login below, because it shows
        // progressDialog and its callbacks write to preferences.
        loginRequest = new UserApi();
        preferences = PreferenceHelper.getInstance();
        progressDialog = DialogUtils.createLoadingDialog(this, getString(R.string.login_dialog_title));
        // Read before the auto-login so that goHome knows whether to start HomeActivity.
        fromHome = getIntent().getBooleanExtra("HasHome", false);
        // auto_login is written by every successful phone, QQ or WeChat login. login_auto_type
        // picks which stored identity to replay, and any value other than QQ or WECHAT is treated
        // as a phone login.
        if ((Boolean) preferences.getValue("auto_login", "Boolean")) {
            String autoType = (String) preferences.getValue("login_auto_type", "String");
            if ("QQ".equals(autoType)) {
                progressDialog.show();
                requestThirdPartyLogin((String) preferences.getValue("login_qq_openid", "String"), 1);
            } else if ("WECHAT".equals(autoType)) {
                progressDialog.show();
                requestThirdPartyLogin((String) preferences.getValue("login_wechat_openid", "String"), 2);
            } else {
                userName = (String) preferences.getValue("login_user_name", "String");
                password = (String) preferences.getValue("login_password", "String");
                // The fields are filled so that the saved credentials stay visible if the replayed
                // login fails.
                delegate.phoneEdit.setText(userName);
                delegate.pwdEdit.setText(password);
                progressDialog.show();
                loginByPhone(userName, password);
            }
        }
        // The dialogs are built after the auto-login has started; its replies arrive later through
        // handler.
        unbindAccountDialog = DialogUtils.createTwoButtonDialog(LoginActivity.this,
                getString(R.string.dialog_unbind_account_title),
                getString(R.string.dialog_unbind_account_content), getString(R.string.dialog_canlce_txt),
                getString(R.string.dialog_sign_and_bind));
        unbindAccountDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBindAccount();
                        unbindAccountDialog.dismiss();
                    }
                });
        loginFailDialog = DialogUtils.createTwoButtonDialog(LoginActivity.this,
                getString(R.string.dialog_login_fial_title),
                getString(R.string.hint_is_in_lan), getString(R.string.dialog_canlce_txt),
                getString(R.string.hint_in_lan));
        loginFailDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                enterLanMode();
                loginFailDialog.dismiss();
            }
        });
        thirdPartyLoadingDialog = DialogUtils.createHintDialog(LoginActivity.this, getString(R.string.hint_get_pre));
        networkErrorDialog = DialogUtils.createTwoButtonDialog(LoginActivity.this,
                getString(R.string.dialog_login_fial_title),
                getString(R.string.hint_check_your_net), getString(R.string.dialog_canlce_txt),
                getString(R.string.hint_in_home));
        networkErrorDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterOfflineMode();
                networkErrorDialog.dismiss();
            }
        });
        // The suggestion list is read once here, so a name saved during this visit appears only on
        // the next start.
        delegate.phoneEdit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LoginHistory.getLoginHistory()));
    }

    @Override
    protected void initData() {
        // Routes the listed buttons to onClick.
        delegate.setOnClickListener(this, R.id.login_enter_btn, R.id.toolbar_sign_up_txt, R.id.login_forget_pwd_txt,
                R.id.login_wechat_img, R.id.login_qq_img, R.id.login_visitor_enter_btn);
        // The toolbar's back arrow returns to GuideActivity and closes this screen.
        delegate.toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(LoginActivity.this, GuideActivity.class));
                        finish();
                    }
                }
        );
        delegate.setListener(this);
    }

    /**
     * Starts the QQ login only when no Tencent session is valid; with a valid session it just
     * hides the spinner. On success the profile fills UserInfo, gender "男" becomes sex "0" and any
     * other value "1", and the openid is sent to requestThirdPartyLogin with type 1.
     */
    private void loginWithQq() {
        QQLogin.initTencent(this);
        if (!QQLogin.getTencent(this).isSessionValid()) {
            QQLogin.login(this, new QQCallback() {
                @Override
                public void onResult(Object result) {
                    // Any status without "success" hides the spinners and ends the attempt.
                    if (((QQBaseInfo) result).status.contains("success")) {
                        QQUserInfo info = (QQUserInfo) result;
                        qqUserInfo = info;
                        UserInfo userInfo = UserInfo.getInstance();
                        userInfo.setQq_openid(info.getOpenID());
                        userInfo.setName(info.getNickname());
                        if (info.getGender().equals("男")) {
                            userInfo.setSex("0");
                        } else {
                            userInfo.setSex("1");
                        }
                        userInfo.setIcon_url(info.getFigureurl());
                        preferences.putValue("user_icon_url", info.getFigureurl());
                        LoginActivity.this.requestThirdPartyLogin(info.getOpenID(), 1);
                    } else {
                        handler.sendEmptyMessage(msgHideThirdPartyDialog);
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(msgHideThirdPartyDialog);
        }
    }

    /**
     * The callback is registered with WeiXinHelper before WeiXinHelper.login; if login returns
     * false, the spinners are hidden at once. On success, sex 1 maps to "0" and any other value to
     * "1". The refresh token is kept in UserInfo, and the openid goes to requestThirdPartyLogin
     * with type 2.
     */
    private void loginWithWeChat() {
        WeiXinCallback<WeiXinUserInfo> callback = new WeiXinCallback<WeiXinUserInfo>() {
            @Override
            public void onSuccess(WeiXinUserInfo result) {
                weiXinUserInfo = result;
                handler.sendEmptyMessage(100);
                UserInfo userInfo = UserInfo.getInstance();
                userInfo.setName(result.getNickname());
                userInfo.setWechat_openid(result.getOpenID());
                userInfo.setWechat_refresh_token(result.getRefresh_token());
                if (result.sex == 1) {
                    userInfo.setSex("0");
                } else {
                    userInfo.setSex("1");
                }
                userInfo.setIcon_url(result.getHeadimgurl());

                preferences.putValue("user_icon_url", result.getHeadimgurl());
                LoginActivity.this.requestThirdPartyLogin(result.getOpenID(), 2);
            }

            @Override
            public void onError(String error) {
                handler.sendEmptyMessage(msgHideThirdPartyDialog);
            }
        };
        WeiXinHelper.getApi(getApplicationContext());
        WeiXinHelper.setCallback(callback);
        if (!WeiXinHelper.login(LoginActivity.this)) {
            handler.sendEmptyMessage(msgHideThirdPartyDialog);
        }
    }

    /**
     * Sends the stored profile of the provider named by loginType. Request code 200 is shared with
     * sign-up, so onActivityResult handles both results together.
     */
    public void goBindAccount() {
        Intent intent = new Intent(LoginActivity.this, BindAccountActivity.class);
        if (loginType == 1) {
            intent.putExtra("LoginType", "QQ");
            intent.putExtra("QQUser", qqUserInfo);
        } else {
            intent.putExtra("LoginType", "WECHAT");
            intent.putExtra("WeChatUser", weiXinUserInfo);
        }
        startActivityForResult(intent, 200);
    }

    /**
     * Sets loginMode 2 and posts msgLoginOk with no delay, so home opens with the mode-2 analytics
     * event.
     */
    public void enterLanMode() {
        MyApplication.loginMode = 2;
        handler.sendEmptyMessage(msgLoginOk);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish(); handler reads it to stop showing or dismissing dialogs.
        activityFinished = true;
    }

    /**
     * Sets the same mode 2 and message as enterLanMode.
     */
    public void enterOfflineMode() {
        MyApplication.loginMode = 2;
        handler.sendEmptyMessage(msgLoginOk);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes from password reset and request 200 from sign-up or binding; any other
        // code goes to Tencent for the QQ login flow.
        switch (requestCode) {
            case 100:
                // Result 101 carries new credentials, which are shown and logged in with at once.
                if (resultCode == 101) {
                    delegate.phoneEdit.setText(data.getStringExtra("login_user_name"));
                    delegate.pwdEdit.setText(data.getStringExtra("login_password"));
                    progressDialog.show();
                    loginByPhone(data.getStringExtra("login_user_name"), data.getStringExtra("login_password"));
                }
                break;
            case 200:
                if (resultCode == 201) {
                    delegate.phoneEdit.setText(data.getStringExtra("login_user_name"));
                    delegate.pwdEdit.setText(data.getStringExtra("login_password"));
                    progressDialog.show();
                    loginByPhone(data.getStringExtra("login_user_name"), data.getStringExtra("login_password"));
                }
                // Result 301 logs in with the returned credentials when both are non-empty.
                // Otherwise it replays the openid kept in UserInfo, QQ when TYPE is "QQ" and
                // WeChat for any other value.
                if (resultCode == 301) {
                    // Checked first so the dialog is not shown twice.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    String userName = data.getStringExtra("login_user_name"), password = data.getStringExtra("login_password");
                    if (userName != null & password != null & !TextUtils.isEmpty(userName) & !TextUtils
                            .isEmpty(password)) {
                        loginByPhone(userName, password);
                    } else if (data.getStringExtra("TYPE").equals("QQ")) {
                        requestThirdPartyLogin(UserInfo.getInstance().getQq_openid(), 1);
                    } else {
                        requestThirdPartyLogin(UserInfo.getInstance().getWechat_openid(), 2);
                    }
                }
                break;
            default:
                Tencent.onActivityResultData(requestCode, resultCode, data, QQLogin.oauthListener);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_enter_btn:
                // The account is trimmed but the password is not, so spaces in a password are sent
                // as typed.
                userName = delegate.phoneEdit.getText().toString().trim();
                password = delegate.pwdEdit.getText().toString();
                if (!TextUtils.isEmpty(userName)) {
                    // versionCode 2 builds log in with an email address, so the account must pass
                    // EmailValidator.
                    if (MyApplication.versionCode == 2) {
                        if (!EmailValidator.isValid(userName)) {
                            delegate.phoneEdit.setError(getString(R.string.hint_email_error));
                            delegate.phoneEdit.requestFocus();
                            break;
                        }
                    }
                    if (password.equals("")) {
                        delegate.pwdEdit.setError(getString(R.string.pwd_cant_empty));
                        break;
                    }
                    // A press while loggingIn is set is ignored.
                    if (!loggingIn) {
                        progressDialog.show();
                        loggingIn = true;
                        loginByPhone(userName, password);
                    }
                } else {
                    delegate.phoneEdit.setError(getString(R.string.account_cant_empty));
                    delegate.phoneEdit.requestFocus();
                }
                break;
            case R.id.login_forget_pwd_txt:
                // Both reset screens use request code 100, whose result 101 triggers a phone login
                // in onActivityResult.
                startActivityForResult(MyApplication.versionCode == 2 ? new Intent(LoginActivity.this, ReSetEmailPwdActivity.class) : new Intent(LoginActivity.this, ReSetPwdActivity.class),
                        100);
                break;
            case R.id.login_visitor_enter_btn:
                // Visitor entry: loginMode is set to 2 before the message, posted 250 ms ahead,
                // runs goHome.
                handler.sendEmptyMessageDelayed(msgLoginOk, 250);
                MyApplication.loginMode = 2;
                break;
            case R.id.login_wechat_img:
                loginWithWeChat();
                FlowerCollector.onEvent(LoginActivity.this, AnalyticsEvents.authorizeLogin);
                break;
            case R.id.login_qq_img:
                // Only the QQ path shows the hint spinner; loginWithQq and the login callbacks
                // hide it again.
                thirdPartyLoadingDialog.show();
                loginWithQq();
                FlowerCollector.onEvent(LoginActivity.this, AnalyticsEvents.authorizeLogin);
                break;
            case R.id.toolbar_sign_up_txt:
                // Both sign-up screens use request code 200, the same as binding, and are handled
                // by its result codes 201 and 301.
                startActivityForResult(MyApplication.versionCode == 2 ? new Intent(LoginActivity.this, SignUpEmailActivity.class) : new Intent(LoginActivity.this, SignUpActivity.class),
                        200);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismisses every dialog that is still showing before the window goes; any exception
        // thrown while doing so is ignored.
        try {
            if (loginFailDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (loginFailDialog != null && loginFailDialog.isShowing()) {
                loginFailDialog.dismiss();
            }
            if (thirdPartyLoadingDialog != null && thirdPartyLoadingDialog.isShowing()) {
                thirdPartyLoadingDialog.dismiss();
            }
            if (unbindAccountDialog != null && unbindAccountDialog.isShowing()) {
                unbindAccountDialog.dismiss();
            }
            if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
                networkErrorDialog.dismiss();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // FlowerCollector's pause and resume calls are paired with the activity lifecycle.
        FlowerCollector.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);
    }
}
