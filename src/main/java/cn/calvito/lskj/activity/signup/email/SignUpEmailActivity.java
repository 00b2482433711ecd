/*
 * Runs the e-mail sign-up screen. It validates the e-mail, code and password typed into
 * SignUpEmailView and asks one of two backends, chosen by SdkApplication.useIoteServer, to send a
 * code or register the account. After a successful registration it hands the e-mail and password
 * back to its caller with result 201. Requesting a code starts a background thread that counts
 * down from 120 seconds, posting messages to a Handler that updates the get-code label. The
 * counting flag blocks repeat requests, and the finished flag, set in finish(), stops both the
 * thread and further label updates. The WeChat and QQ buttons obtain a third-party profile and
 * open BindAccountActivity with request code 100, whose result 301 is forwarded to this screen's
 * caller.
 */
package cn.calvito.lskj.activity.signup.email;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import cn.calvito.le_android_sdk.NET.UserApi;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.bindother.BindAccountActivity;
import cn.calvito.lskj.activity.guide.GuideActivity;
import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.base.Error;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.qq.QQBaseInfo;
import cn.calvito.lskj.qq.QQCallback;
import cn.calvito.lskj.qq.QQLogin;
import cn.calvito.lskj.qq.QQUserInfo;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.EmailValidator;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.lskj.weixin.WeiXinCallback;
import cn.calvito.lskj.weixin.WeiXinHelper;
import cn.calvito.lskj.weixin.WeiXinUserInfo;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.service.user.UserService;
import com.calvito.lskj_base.ui.PreferenceHelper;

public class SignUpEmailActivity extends AppCompatActivityPresenter<SignUpEmailView> implements View.OnClickListener {
    /**
     * Created in initView. It is shown for any activity result whose request code is not 100, and
     * the first QQ login callback dismisses it.
     */
    private Dialog loadingDialog;
    private UserApi registerApi;

    /**
     * Last values read from the form. Message 200 sends email and password back to the caller.
     */
    private String email;
    private String code;
    private String password;
    /**
     * Set by the WeChat or QQ button and forwarded as TYPE when a bind result of 301 is passed
     * back.
     */
    private String loginType;
    /**
     * True from a valid code request until the countdown ends, a send fails or registration
     * succeeds. While it is true, further get-code taps are ignored and the countdown thread keeps
     * looping.
     */
    private boolean counting = false;
    private PreferenceHelper sdkHelper;
    /**
     * Set after super.finish(). The countdown thread and handler messages 100 and 101 check it, so
     * the label of a closed screen is not changed.
     */
    private boolean finished = false;

    /**
     * Greys the get-code label, then starts a thread that posts 100 once a second and decrements
     * countdownSeconds until the value drops below 0, after which it posts 101. Starting from 120,
     * the label shows 120 s down to 0 s, about 121 seconds in all. The caller must set counting to
     * true first; otherwise the thread exits at once without posting anything and the label stays
     * grey.
     */
    private void startCountdown(){
        delegate.getCodeText.setBackgroundResource(R.drawable.shape_bg_grey_right);
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The inner loop always exits with counting false, so normally the outer loop runs
                // once and posts a single 101. A thread replaced by a newer countdown returns.
                while (!finished && counting && countdownThread == this) {
                    while (counting && countdownThread == this && !finished) {
                        handler.sendEmptyMessage(100);
                        SystemClock.sleep(1000);
                        // A newer countdown may have started while this thread slept, for example
                        // after a failed send cleared counting and the user tapped again.
                        // Returning here keeps this thread from also decrementing the shared
                        // counter.
                        if (countdownThread != this) {
                            return;
                        }
                        countdownSeconds--;
                        if (countdownSeconds < 0) {
                            counting = false;
                            break;
                        }
                    }
                    handler.sendEmptyMessage(101);
                }
            }
        };
        // Assigned before start, so the new thread's first loop check already sees itself as the
        // current countdown.
        countdownThread = thread;
        thread.start();
    }
    /**
     * The thread of the latest countdown. Older countdown threads stop when they see it changed.
     */
    private volatile Thread countdownThread;
    /**
     * Read and written by both the countdown thread and the handler. It is reset to 120 only when
     * message 101 is handled.
     */
    private int countdownSeconds = 120;

    /**
     * Message codes: 100 shows the remaining seconds; 101 resets the counter and the label; 200
     * returns the form's e-mail and password with result 201 and closes the screen; 300 and 301
     * show a toast for the WeChat login outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Messages posted before finish() can still arrive afterwards, so label
                    // changes are skipped once finished is set.
                    if (!finished){
                        delegate.getCodeText.setText(countdownSeconds + " s");
                    }
                    break;
                case 101:
                    if (!finished){
                        countdownSeconds = 120;
                        delegate.getCodeText.setText(getString(R.string.activity_sign_get_code));
                        delegate.getCodeText.setBackgroundResource(R.drawable.shape_bg_blue_right);
                    }
                    break;
                case 200:
                    // Posted 500 ms after a successful registration. It carries the e-mail and
                    // password under login_user_name and login_password.
                    Intent intent = new Intent();
                    intent.putExtra("login_user_name", email);
                    intent.putExtra("login_password", password);
                    setResult(201, intent);
                    finish();
                    break;
                case 300:
                    showToast(getString(R.string.hint_other_login_succee));
                    break;
                case 301:
                    showToast(getString(R.string.hint_other_login_fail));
                    break;
            }
        }
    };

    /**
     * When the check on the Tencent instance is false, it calls QQLogin.login, which first fills
     * the UserInfo singleton from the returned profile. Otherwise it fetches the profile with
     * QQLogin.getUserInfo and leaves UserInfo untouched. Either way, only a status containing
     * "success" goes on to open the bind screen with request code 100.
     */
    private void qqLogin() {
        if (!QQLogin.getTencent(this).a()) {
            QQLogin.login(this, new QQCallback() {
                @Override
                public void onResult(Object o) {
                    QQBaseInfo qqBaseInfo = (QQBaseInfo) o;
                    // The loading dialog is dismissed for every login result, successful or not.
                    loadingDialog.dismiss();
                    if (qqBaseInfo.status.contains("success")) {
                        // The same result object is cast again to QQUserInfo, so a successful
                        // result must be a QQUserInfo.
                        QQUserInfo qqUserInfo = (QQUserInfo) o;
                        UserInfo userInfo = UserInfo.getInstance();
                        userInfo.setQq_openid(qqUserInfo.getOpenID());
                        userInfo.setName(qqUserInfo.getNickname());
                        // The male gender text maps to "0"; any other text, including an empty
                        // one, maps to "1".
                        if (qqUserInfo.getGender().equals("男")) {
                            userInfo.setSex("0");
                        } else {
                            userInfo.setSex("1");
                        }
                        userInfo.setIcon_url(qqUserInfo.getFigureurl());
                        Intent intent = new Intent(SignUpEmailActivity.this, BindAccountActivity.class);
                        intent.putExtra("LoginType", "QQ");
                        intent.putExtra("QQUser", (QQUserInfo) o);
                        startActivityForResult(intent, 100);
                    }
                }
            });
        } else {
            QQLogin.getUserInfo(this, new QQCallback() {
                @Override
                public void onResult(Object o) {
                    QQBaseInfo qqBaseInfo = (QQBaseInfo) o;
                    if (qqBaseInfo.status.contains("success")) {
                        Intent intent = new Intent(SignUpEmailActivity.this, BindAccountActivity.class);
                        intent.putExtra("LoginType", "QQ");
                        intent.putExtra("QQUser", (QQUserInfo) o);
                        startActivityForResult(intent, 100);
                    }
                }
            });
        }
    }

    /**
     * On success, the callback copies the WeChat profile into the UserInfo singleton and opens
     * BindAccountActivity with request 100. On failure it posts 301 so a toast is shown. The
     * callback is handed to WeiXinHelper before login is started.
     */
    private void wechatLogin() {
        WeiXinCallback weiXinCallback = new WeiXinCallback<WeiXinUserInfo>() {
            @Override
            public void onSuccess(WeiXinUserInfo weiXinBaseInfo) {
                handler.sendEmptyMessage(300);
                UserInfo userInfo = UserInfo.getInstance();
                userInfo.setName(weiXinBaseInfo.getNickname());
                userInfo.setWechat_openid(weiXinBaseInfo.getOpenID());
                userInfo.setWechat_refresh_token(weiXinBaseInfo.getRefresh_token());
                // Sex 1 is stored as "0" and any other value as "1", the same coding the QQ path
                // uses for male and not male.
                if (weiXinBaseInfo.sex == 1) { // 男
                    userInfo.setSex("0");
                } else {
                    userInfo.setSex("1");
                }
                userInfo.setIcon_url(weiXinBaseInfo.getHeadimgurl());
                Intent intent = new Intent(SignUpEmailActivity.this, BindAccountActivity.class);
                intent.putExtra("LoginType", "WECHAT");
                intent.putExtra("WeChatUser", weiXinBaseInfo);
                startActivityForResult(intent, 100);
                //标记绑定微信或qq是哪个活动进行的
                MyApplication.loginMode = 4;
            }

            @Override
            public void onFailure(String msg) {
                handler.sendEmptyMessage(301);
            }

        };
        WeiXinHelper.getApi(this.getApplicationContext());
        WeiXinHelper.setCallback(weiXinCallback);
        // 登陆
        WeiXinHelper.login(this);
    }

    @Override
    protected Class<SignUpEmailView> getDelegateClass() {
        return SignUpEmailView.class;
    }

    @Override
    protected void initView() {
        // The dialog, the UserApi used when useIoteServer is off, and the preference helper are
        // all created here before initData wires up the clicks.
        loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.hint_getting_right));
        registerApi = new UserApi();
        sdkHelper = PreferenceHelper.getInstance();
    }

    @Override
    protected void initData() {
        // Routes the login link, the get-code label, the sign-up button and both third-party icons
        // to onClick.
        delegate.setClickListeners(this, R.id.sign_up_toolbar_login_txt, R.id.sign_up_get_code_txt,
                R.id.sign_up_btn, R.id.sign_up_wechat_img, R.id.sign_up_qq_img);

        // The toolbar's back arrow opens GuideActivity and then closes this screen.
        delegate.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignUpEmailActivity.this, GuideActivity.class));
                finish();
            }
        });

    }

    @Override
    public void finish() {
        // finished is set after super.finish(). The countdown thread then stops at its next check,
        // and the handler skips label updates.
        super.finish();
        finished = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the bind screen. Its result 301 is passed on to this screen's caller with
        // the login type and the credentials the bind screen returned, and this screen closes. Any
        // other request code shows the loading dialog, which the QQ login callback in qqLogin
        // dismisses.
        if (requestCode == 100) {
            if (resultCode == 301) {
                Intent intent = new Intent();
                intent.putExtra("TYPE", loginType);
                intent.putExtra("login_user_name", data.getStringExtra("login_user_name"));
                intent.putExtra("login_password", data.getStringExtra("login_password"));
                setResult(301, intent);
                finish();
            }
        } else {
            loadingDialog.show();
        }

        //qq登录回调
        com.tencent.tauth.c.a(requestCode, resultCode, data, QQLogin.oauthListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up_wechat_img:
                loginType = "WECHAT";
                // An empty stored WeChat openid means a full WeChat login is run. Otherwise the
                // cached WeiXinUserInfo goes straight to the bind screen.
                if (UserInfo.getInstance().getWechat_openid().equals("")) {
                    wechatLogin();
                } else {
                    Intent intent = new Intent(this, BindAccountActivity.class);
                    intent.putExtra("LoginType", "WECHAT");
                    intent.putExtra("WeChatUser", WeiXinUserInfo.getInstance());
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.sign_up_qq_img:
                loginType = "QQ";
                qqLogin();
                break;
            case R.id.sign_up_toolbar_login_txt:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.sign_up_get_code_txt:
                // Ignored while a countdown runs, so only one code request is made per countdown.
                if (counting) {
                    break;
                }
                email = delegate.emailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    delegate.emailEdit.setError(getString(R.string.hint_input_email));
                    delegate.emailEdit.requestFocus();
                    break;
                }
                if (!EmailValidator.isValid(email)) {
                    delegate.emailEdit.setError(getString(R.string.hint_email_error));
                    delegate.emailEdit.requestFocus();
                    break;
                }
                // counting is set and the countdown started before the request is sent, so taps
                // during the request are ignored. Each failure path below clears counting and
                // posts 101 to restore the label and reset the counter.
                counting = true;
                startCountdown();
                // useIoteServer chooses the backend. UserService replies with JSON that Gson
                // parses into a ResponseMessage; UserApi replies with text read by
                // ErrorUtils.toError.
                if (SdkApplication.useIoteServer){
                    UserService.sendRegisterCode(email, new HttpCallback2() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtil2.logError("sendEmailCode:"+s);
                            Gson gson = new Gson();
                            ResponseMessage responseMessage = gson.fromJson(s, ResponseMessage.class);
                            if (responseMessage.isSuccess()){
                                showToast(getString(R.string.sign_up_get_code_success));
                            }else{
                                showToast(responseMessage.getErrorMsg());
                                counting = false;
                                handler.sendEmptyMessage(101);
                            }
                        }

                        @Override
                        public void onFailure(AppException e) {
                            showToast(e.getMessage());
                            counting = false;
                            handler.sendEmptyMessage(101);
                        }
                    });
                }else {
                    registerApi.sendVerifyByEmail(email, 20, 0, new HttpCallback2() {
                        @Override
                        public void onSuccess(String data) {
                            Error error = ErrorUtils.toError(data);
                            if (!error.isOk()) {
                                showToast(error.getMsg());
                                counting = false;
                                handler.sendEmptyMessage(101);
                            } else {
                                showToast(getString(R.string.sign_up_get_code_success));
                            }
                        }

                        @Override
                        public void onFailure(AppException error) {
                            showToast(getString(R.string.sign_up_get_code_fail));
                            counting = false;
                            handler.sendEmptyMessage(101);
                        }
                    });
                }

                break;
            case R.id.sign_up_btn:
                // Reads and trims all three fields, then checks them in order: e-mail present and
                // valid, code present, password present and at least 6 characters. The first
                // failure marks its field, focuses it and stops. For example, the password " abc12
                // " trims to 5 characters and is rejected.
                email = delegate.emailEdit.getText().toString().trim();
                code = delegate.codeEdit.getText().toString().trim();
                password = delegate.pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    delegate.emailEdit.setError(getString(R.string.hint_input_email));
                    delegate.emailEdit.requestFocus();
                    break;
                }
                if (!EmailValidator.isValid(email)) {
                    delegate.emailEdit.setError(getString(R.string.hint_email_error));
                    delegate.emailEdit.requestFocus();
                    break;
                }
                if (TextUtils.isEmpty(code)) {
                    delegate.codeEdit.setError(getString(R.string.sign_up_code_is_empty));
                    delegate.codeEdit.requestFocus();
                    break;
                }
                if (TextUtils.isEmpty(password)) {
                    delegate.pwdEdit.setError(getString(R.string.sign_up_pwd_is_empty));
                    delegate.pwdEdit.requestFocus();
                    break;
                }
                if (password.length() < 6) {
                    delegate.pwdEdit.setError(getString(R.string.sign_up_pwd_is_too_short));
                    delegate.pwdEdit.requestFocus();
                    break;
                }

                if (SdkApplication.useIoteServer){
                    UserService.registerByEmail(email, password, code, new HttpCallback2() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtil2.logError("registerByEmail 1："+s);
                            Gson gson = new Gson();
                            ResponseMessage responseMessage = gson.fromJson(s, ResponseMessage.class);
                            if (responseMessage.isSuccess()) {
                                showToast(getString(R.string.sign_up_success));
                                // Clearing counting ends the countdown thread after its current
                                // sleep, and message 200 returns the credentials 500 ms later.
                                if (counting) {
                                    counting = false;
                                }
                                handler.sendEmptyMessageDelayed(200, 500);
                            } else {
                                showToast(responseMessage.getErrorMsg());
                            }
                        }

                        @Override
                        public void onFailure(AppException e) {
                            // A failed registration leaves counting untouched, so a running
                            // countdown goes on.
                            showToast(getString(R.string.sign_up_fail) + e.toString());
                        }
                    });
                }else{
                    // Same success handling as the UserService branch, but the reply is read with
                    // ErrorUtils.toError instead of Gson.
                    registerApi.registerByEmail(email, code, password, 20, new HttpCallback2() {
                        @Override
                        public void onSuccess(String data) {
                            Error error = ErrorUtils.toError(data);
                            if (!error.isOk()) {
                                showToast(error.getMsg());
                            } else {
                                showToast(getString(R.string.sign_up_success));
                                if (counting) {
                                    counting = false;
                                }
                                handler.sendEmptyMessageDelayed(200, 500);
                            }
                        }

                        @Override
                        public void onFailure(AppException error) {
                            showToast(getString(R.string.sign_up_fail) + error.toString());
                        }
                    });
                }

                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the FlowerCollector.onResume call below, so each visible period of the
        // screen is reported as a resume followed by a pause.
        FlowerCollector.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);
    }
}
