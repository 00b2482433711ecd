/*
 * Drives the phone sign-up screen and its QQ and WeChat shortcuts. onClick validates input and
 * either requests an SMS code or registers the phone. A code request starts a one-second countdown
 * thread that posts ticks to the handler; a registration leads to message 200, which returns the
 * phone and password under result code 201. The social buttons fill UserInfo from the third-party
 * profile when needed and open BindAccountActivity with request code 100. A 301 result from that
 * screen is passed up along with the login type. The thread, the HTTP callbacks and the handler
 * share codeTimerRunning, countdownSeconds and finished.
 */
package cn.calvito.lskj.activity.signup;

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
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.bindother.BindAccountActivity;
import cn.calvito.lskj.activity.guide.GuideActivity;
import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.qq.QQBaseInfo;
import cn.calvito.lskj.qq.QQCallback;
import cn.calvito.lskj.qq.QQLogin;
import cn.calvito.lskj.qq.QQUserInfo;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.lskj.utils.UserUtils;
import cn.calvito.lskj.weixin.WeiXinCallback;
import cn.calvito.lskj.weixin.WeiXinHelper;
import cn.calvito.lskj.weixin.WeiXinUserInfo;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.tencent.tauth.Tencent;

public class SignUpActivity extends AppCompatActivityPresenter<SignUpPhoneView> implements View.OnClickListener {
    /**
     * Created in initView. onActivityResult shows it for request codes other than 100, and the
     * first QQ login branch dismisses it when its callback returns.
     */
    private Dialog loadingDialog;

    /**
     * Either "QQ" or "WECHAT", set by the social buttons and passed back as TYPE when binding ends
     * with result 301; it is null if neither button was tapped.
     */
    private String loginType;

    private String phone;
    private String code;
    private String password;

    /**
     * Guards against a second code request while one is counting down; cleared when the countdown
     * passes zero, when the request fails, or after registration succeeds.
     */
    private boolean codeTimerRunning = false;
    private int countdownSeconds = 120;

    /**
     * The current countdown thread; an older thread compares itself against this after each sleep
     * and returns once it has been replaced.
     */
    private volatile Thread countdownThread;

    private PreferenceHelper appHelper;

    private UserApi apiClient;

    /**
     * Set by finish(); it ends the countdown loop and stops the handler from touching views after
     * the screen closes.
     */
    private boolean finished = false;

    /**
     * Branches on the result of QQLogin.getTencent(this).a(). When it is false, a full QQ login
     * runs; on a success status it copies the open id, nickname, sex and avatar URL into UserInfo,
     * then opens BindAccountActivity. When it is true, the user info is fetched and
     * BindAccountActivity opens without updating UserInfo. Both paths use request code 100, so
     * onActivityResult handles the outcome.
     */
    private void loginWithQq() {
        if (!QQLogin.getTencent(this).a()) {
            QQLogin.login(this, new QQCallback() {

                @Override
                public void onResult(Object bean) {
                    // The same callback object is cast to QQBaseInfo for the status and to
                    // QQUserInfo for the profile, so the login must deliver a QQUserInfo or the
                    // cast throws.
                    QQBaseInfo baseInfo = (QQBaseInfo) bean;
                    // Dismissed before the status check, so the dialog closes on both success and
                    // failure.
                    loadingDialog.dismiss();
                    if (baseInfo.status.contains("success")) {
                        UserInfo sharedInstance = UserInfo.getInstance();
                        QQUserInfo qqUserInfo = (QQUserInfo) bean;
                        sharedInstance.setQq_openid(qqUserInfo.getOpenID());
                        sharedInstance.setName(qqUserInfo.getNickname());
                        // Sex is stored as "0" when the gender string equals the fixed value
                        // compared here, and as "1" for anything else.
                        if (qqUserInfo.getGender().equals("男")) {
                            sharedInstance.setSex("0");
                        } else {
                            sharedInstance.setSex("1");
                        }
                        sharedInstance.setIcon_url(qqUserInfo.getFigureurl());
                        Intent intent = new Intent(SignUpActivity.this, BindAccountActivity.class);
                        intent.putExtra("LoginType", "QQ");
                        intent.putExtra("QQUser", (QQUserInfo) bean);
                        startActivityForResult(intent, 100);
                    }
                }
            });
        } else {
            QQLogin.getUserInfo(this, new QQCallback() {
                @Override
                public void onResult(final Object bean) {
                    QQBaseInfo baseInfo = (QQBaseInfo) bean;
                    if (baseInfo.status.contains("success")) {
                        Intent intent = new Intent(SignUpActivity.this, BindAccountActivity.class);
                        intent.putExtra("LoginType", "QQ");
                        intent.putExtra("QQUser", (QQUserInfo) bean);
                        startActivityForResult(intent, 100);
                    }
                }
            });
        }
    }

    /**
     * Initialises the WeiXinHelper API and sets the callback before calling login, so the result
     * reaches weiXinCallback. On success the callback posts 300 for a toast, copies the nickname,
     * open id, refresh token, sex and avatar URL into UserInfo, opens BindAccountActivity with
     * request code 100 and sets MyApplication.loginMode to 4. On failure it posts 301.
     */
    private void loginWithWeChat() {
        WeiXinCallback<WeiXinUserInfo> weiXinCallback = new WeiXinCallback<WeiXinUserInfo>() {

            @Override
            public void onSuccess(WeiXinUserInfo result) {
                handler.sendEmptyMessage(300);
                UserInfo sharedInstance = UserInfo.getInstance();
                sharedInstance.setName(result.getNickname());
                sharedInstance.setWechat_openid(result.getOpenID());
                sharedInstance.setWechat_refresh_token(result.getRefresh_token());
                // Sex code 1 maps to "0"; any other code, such as 0 or 2, maps to "1".
                if (result.sex == 1) {
                    sharedInstance.setSex("0");
                } else {
                    sharedInstance.setSex("1");
                }
                sharedInstance.setIcon_url(result.getHeadimgurl());
                Intent intent = new Intent(SignUpActivity.this, BindAccountActivity.class);
                intent.putExtra("LoginType", "WECHAT");
                intent.putExtra("WeChatUser", result);
                startActivityForResult(intent, 100);
                MyApplication.loginMode = 4;
            }

            @Override
            public void onFailure(String error) {
                handler.sendEmptyMessage(301);
            }
        };
        WeiXinHelper.getApi(getApplicationContext());
        WeiXinHelper.setCallback(weiXinCallback);
        WeiXinHelper.login(this);
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main thread's Looper.
     * 100 and 101 are a countdown tick and a button reset, 200 returns the phone and password
     * under result code 201 and closes the screen, and 300 and 301 toast the outcome of a
     * third-party login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (!finished) {
                        delegate.getCodeText.setText(countdownSeconds + " s");
                    }
                    break;
                case 101:
                    if (!finished) {
                        countdownSeconds = 120;
                        delegate.getCodeText.setText(getString(R.string.activity_sign_get_code));
                        delegate.getCodeText.setBackgroundResource(R.drawable.shape_bg_blue_right);
                    }
                    break;
                case 200:
                    Intent intent = new Intent();
                    intent.putExtra("login_user_name", phone);
                    intent.putExtra("login_password", password);
                    setResult(201, intent);
                    SignUpActivity.this.finish();
                    break;
                case 300:
                    showToast(getString(R.string.hint_other_login_succee));
                    break;
                case 301:
                    showToast(getString(R.string.hint_other_login_fail));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Greys the button and starts a thread that ticks once per second until countdownSeconds drops
     * below zero, codeTimerRunning is cleared or finished is set; it then posts 101 once. Storing
     * the thread in countdownThread lets a newer call retire it: after its sleep, the old thread
     * sees that it is no longer current and returns without decrementing. Example: from 120 the
     * label runs from "120 s" down to "0 s", the counter reaches -1, and 101 restores the label
     * and resets the counter to 120.
     */
    private void startCountdown() {
        delegate.getCodeText.setBackgroundResource(R.drawable.shape_bg_grey_right);
        countdownThread = new Thread() {
            public void run() {
                while (!finished && codeTimerRunning) {
                    while (codeTimerRunning && !finished) {
                        handler.sendEmptyMessage(100);
                        SystemClock.sleep(1000);
                        if (countdownThread != this) {
                            return;
                        }
                        countdownSeconds--;
                        if (countdownSeconds < 0) {
                            codeTimerRunning = false;
                            break;
                        }
                    }
                    handler.sendEmptyMessage(101);
                }
            }
        };
        countdownThread.start();
    }

    @Override
    protected Class<SignUpPhoneView> getDelegateClass() {
        return SignUpPhoneView.class;
    }

    @Override
    protected void initView() {
        loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.hint_getting_right));

        apiClient = new UserApi();
        appHelper = PreferenceHelper.getInstance();
    }

    @Override
    protected void initData() {
        // Routes the login link, the get-code text, the submit button and both social icons to
        // onClick.
        delegate.setOnClickListeners(this, R.id.sign_up_toolbar_login_txt, R.id.sign_up_get_code_txt, R.id.sign_up_btn, R.id.sign_up_wechat_img, R.id.sign_up_qq_img);

        // The toolbar navigation icon opens GuideActivity and closes this screen.
        delegate.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignUpActivity.this, GuideActivity.class));
                finish();
            }
        });
    }

    /**
     * finished is set after super.finish() so that the countdown thread and any queued handler
     * messages leave the closing views alone.
     */
    @Override
    public void finish() {
        super.finish();
        finished = true;
    }

    /**
     * Request 100 comes from the bind screen. Only result 301 is forwarded: the returned login
     * name and password, plus loginType as TYPE, go into a 301 result and this screen closes.
     * Other results leave the screen open. Any other request code shows the loading dialog. Every
     * result is also passed to Tencent.onActivityResultData with QQLogin.oauthListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLogin.oauthListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up_get_code_txt:// 获取验证码按钮
                // The countdown starts before the request so that repeat taps are ignored at once.
                // A transport error or a not-OK reply clears the flag and posts 101 to unlock the
                // button.
                if (!codeTimerRunning) {
                    phone = delegate.phoneEdit.getText().toString().trim();
                    // Only the length is checked: exactly 11 characters, whatever they are.
                    if (TextUtils.isEmpty(phone)) {
                        delegate.phoneEdit.setError(getString(R.string.sign_up_phone_is_empty));
                        delegate.phoneEdit.requestFocus();
                    } else if (phone.length() != 11) {
                        delegate.phoneEdit.setError(getString(R.string.sign_up_phone_error));
                        delegate.phoneEdit.requestFocus();
                    } else {
                        codeTimerRunning = true;
                        startCountdown();
                        apiClient.sendValidMessage(phone, 20, 0, new HttpCallback2() {

                            @Override
                            public void onSuccess(String string) {
                                cn.calvito.lskj.base.Error result = ErrorUtils.toError(string);
                                if (result.isOk()) {
                                    showToast(getString(R.string.sign_up_get_code_success));
                                } else {
                                    showToast(result.getMsg());
                                    codeTimerRunning = false;
                                    handler.sendEmptyMessage(101);
                                }
                            }

                            @Override
                            public void onError(AppException e) {
                                showToast(getString(R.string.sign_up_get_code_fail));
                                codeTimerRunning = false;
                                handler.sendEmptyMessage(101);
                            }
                        });
                    }
                }
                break;
            case R.id.sign_up_btn:// 用户注册按钮
                // Reports only the first failing check and focuses that field: empty phone, phone
                // not 11 characters long, empty code, empty password, password shorter than 6
                // characters. For example, a 5-character password stops at the last check.
                phone = delegate.phoneEdit.getText().toString().trim();
                code = delegate.codeEdit.getText().toString().trim();
                password = delegate.pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    delegate.phoneEdit.setError(getString(R.string.sign_up_phone_is_empty));
                    delegate.phoneEdit.requestFocus();
                } else if (phone.length() != 11) {
                    delegate.phoneEdit.setError(getString(R.string.sign_up_phone_error));
                    delegate.phoneEdit.requestFocus();
                } else if (TextUtils.isEmpty(code)) {
                    delegate.codeEdit.setError(getString(R.string.sign_up_code_is_empty));
                    delegate.codeEdit.requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                    delegate.pwdEdit.setError(getString(R.string.sign_up_pwd_is_empty));
                    delegate.pwdEdit.requestFocus();
                } else if (password.length() < 6) {
                    delegate.pwdEdit.setError(getString(R.string.sign_up_pwd_is_too_short));
                    delegate.pwdEdit.requestFocus();
                } else {
                    // Registration goes through UserApi with the same user type 20 that the code
                    // request passes.
                    apiClient.registerByPhone(phone, code, password, 20, new HttpCallback2() {
                        @Override
                        public void onError(AppException e) {
                            showToast(getString(R.string.sign_up_fail) + e.toString());
                        }

                        @Override
                        public void onSuccess(String string) {
                            cn.calvito.lskj.base.Error result = ErrorUtils.toError(string);
                            if (result.isOk()) {
                                showToast(getString(R.string.sign_up_success));
                                // Clearing the flag ends the countdown thread's loop at its next
                                // check.
                                if (codeTimerRunning) {
                                    codeTimerRunning = false;
                                }
                                // Message 200 runs 500 ms later and then closes the screen with
                                // result 201.
                                handler.sendEmptyMessageDelayed(200, 500);
                                UserUtils.reportDevUser(phone);
                                FlowerCollector.onEvent(SignUpActivity.this, AnalyticsEvents.phoneRegister);
                            } else {
                                showToast(result.getMsg());
                            }
                        }
                    });
                }
                break;
            case R.id.sign_up_wechat_img:// 微信登录按钮
                loginType = "WECHAT";
                if (UserInfo.getInstance().getWechat_openid().equals("")) {// 未绑定直接绑定并登录
                    loginWithWeChat();
                } else {
                    // With an open id already stored, the saved WeiXinUserInfo instance goes to
                    // the bind screen without a new login, under the same request code 100.
                    Intent intent = new Intent(SignUpActivity.this, BindAccountActivity.class);
                    intent.putExtra("LoginType", "WECHAT");
                    intent.putExtra("WeChatUser", WeiXinUserInfo.getInstance());
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.sign_up_qq_img:// QQ登录按钮
                loginType = "QQ";
                loginWithQq();
                break;
            case R.id.sign_up_toolbar_login_txt:
                // Switching to login opens LoginActivity and closes this screen.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with FlowerCollector.onPause below.
        FlowerCollector.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPause(this);
    }

}
