/*
 * Completes registration for a user who arrived through a QQ or WeChat login: it collects a phone
 * number, an SMS verification code and a password, then registers that phone together with the
 * stored open id. initView picks the open id and its query key from the TYPE extra, and onClick
 * routes the two clickable views to sendVerifyCode or validateAndRegister. Requesting a code
 * starts a one-second countdown thread that posts messages to the handler, which redraws the code
 * button. The thread, the HTTP callbacks and the handler all share codeTimerRunning,
 * countdownSeconds, countdownGeneration and finished. A successful registration becomes message
 * 200, which returns the phone and password to the caller under result code 101 and closes the
 * screen.
 */
package cn.calvito.lskj.activity.signup;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import cn.calvito.le_android_sdk.NET.UserApi;
import cn.calvito.le_android_sdk.NET.http.RequestManager;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.NET.http.entity.Request;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.ErrorUtils;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SignAndBindActivity extends AppCompatActivityPresenter<SignAndBindView> implements View.OnClickListener {

    /**
     * Read from the input fields on each click; phone and password are also handed back to the
     * caller after a successful registration.
     */
    private String phone;
    private String code;
    private String password;

    private int loginType;
    private String openId;
    /**
     * Query parameter name for openId in the register URL; initView always overwrites this
     * default.
     */
    private String openIdKey = "qq_openid";

    /**
     * Set when a code request starts and checked by sendVerifyCode to ignore repeat taps; cleared
     * when the countdown passes zero, when the code request fails, or after registration succeeds.
     */
    private volatile boolean codeTimerRunning;
    /**
     * Incremented each time a countdown starts. A countdown thread stops once it no longer matches.
     */
    private volatile int countdownGeneration;
    /**
     * Decremented by the countdown thread and shown on the code button; message 101 resets it to
     * 120.
     */
    private int countdownSeconds = 120;

    private UserApi apiClient;
    /**
     * Set by finish() and by message 200; it ends the countdown loop and makes the handler skip
     * view updates once the screen is closing.
     */
    private volatile boolean finished = false;

    /**
     * Builds the register GET URL from the fields set by validateAndRegister plus the name, sex
     * and open id held in UserInfo, with usertype fixed at 20. If encoding throws, the trace is
     * printed, no request is sent and listener is never called.
     */
    public void register(HttpCallback2 listener) {
        try {
            String name = URLEncoder.encode(UserInfo.getInstance().getName(), "UTF-8");
            // the password is user input and may contain URL-reserved characters
            String encodedPassword = password == null ? null : URLEncoder.encode(password, "UTF-8");
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(ServerUrls.baseUrl + "IOTServer/user/register?phonecode=" + phone + "&password=" + encodedPassword + "&verify=" + code + "&usertype=" + 20 + "&" + openIdKey + "=" + openId + "&sex=" + UserInfo.getInstance().getSex() + "&name=" + name);
            sendRequest(urlBuilder.toString(), listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the URL in a GET Request with the given callback and submits it to the shared
     * RequestManager, which reports the outcome through that callback.
     */
    private void sendRequest(String url, HttpCallback<?> callback) {
        Request request = new Request(url, Request.RequestMethod.GET);
        request.setCallback(callback);
        RequestManager.getInstance().submit(request);
    }

    @Override
    protected Class<SignAndBindView> getDelegateClass() {
        return SignAndBindView.class;
    }

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_sign_and_bind);
        delegate.setTitle(getString(R.string.activity_sign_and_bind_head));

        apiClient = new UserApi();
        // A missing TYPE extra falls back to 1.
        loginType = getIntent().getIntExtra("TYPE", 1);
        // Type 1 reads the QQ open id; any other value, such as 2, reads the WeChat one and
        // switches the query key to match.
        if (loginType == 1) {
            openId = UserInfo.getInstance().getQq_openid();
            openIdKey = "qq_openid";
        } else {
            openId = UserInfo.getInstance().getWechat_openid();
            openIdKey = "wechat_openid";
        }
    }

    @Override
    protected void initData() {
        delegate.getCodeText.setOnClickListener(this);
        delegate.submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_and_bind_get_code_txt:
                sendVerifyCode();
                break;
            case R.id.sign_and_bind_btn:
                validateAndRegister();
                break;
            default:
                break;
        }
    }

    /**
     * Greys the button and starts a background thread that ticks once per second. Each call
     * increments countdownGeneration and captures the new value, so a thread left over from an
     * earlier request returns after its next sleep instead of decrementing countdownSeconds
     * alongside the new thread. Example: from 120 the thread posts 100 to show "120 s", sleeps,
     * and decrements to 119. After the tick showing "0 s" it decrements to -1, clears
     * codeTimerRunning and posts 101 to restore the button.
     */
    private void startCountdown() {
        delegate.getCodeText.setBackgroundResource(R.drawable.shape_bg_grey_right);
        final int generation = ++countdownGeneration;
        new Thread() {
            @Override
            public void run() {
                while (!finished && codeTimerRunning && generation == countdownGeneration) {
                    // The inner loop also ends when codeTimerRunning is cleared elsewhere; 101 is
                    // then posted once, and the outer loop stops because the flag is false.
                    while (codeTimerRunning && !finished) {
                        handler.sendEmptyMessage(100);
                        SystemClock.sleep(1000);
                        // Checked after the sleep, so a superseded thread never decrements the
                        // shared counter or posts 101.
                        if (generation != countdownGeneration) {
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
        }.start();
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main thread's Looper
     * and every view update below runs on the UI thread. 100 is a countdown tick, 101 resets the
     * button, 200 finishes a successful registration and 201 reports a reply that contained
     * "error".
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
                    // Set before finish() so that remaining ticks stop touching views right away.
                    finished = true;
                    FlowerCollector.onEvent(SignAndBindActivity.this, AnalyticsEvents.authorizeRegister);
                    showToast(getString(R.string.sign_up_success));
                    Intent intent = new Intent();
                    intent.putExtra("login_user_name", phone);
                    intent.putExtra("login_password", password);
                    // Hands the phone and the plain password back to the caller under result code
                    // 101.
                    setResult(101, intent);
                    SignAndBindActivity.this.finish();
                    break;
                case 201:
                    showToast(getString(R.string.sign_up_error));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ignored while a countdown runs. The phone must be non-empty and exactly 11 characters long.
     * The countdown starts before the SMS request so that the button locks at once. A transport
     * error, or a reply that ErrorUtils marks as not OK, clears the flag and posts 101 to unlock
     * the button.
     */
    private void sendVerifyCode() {
        if (!codeTimerRunning) {
            phone = delegate.phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                delegate.phoneEdit.setError(getString(R.string.sign_up_phone_is_empty));
            } else if (phone.length() != 11) {
                delegate.phoneEdit.setError(getString(R.string.sign_up_phone_error));
            } else {
                codeTimerRunning = true;
                startCountdown();
                apiClient.sendValidMessage(phone, 20, 0, new HttpCallback2() {
                    @Override
                    public void onError(AppException e1) {
                        showToast(getString(R.string.sign_up_get_code_fail));
                        codeTimerRunning = false;
                        handler.sendEmptyMessage(101);
                    }

                    @Override
                    public void onSuccess(String resultJson) {
                        cn.calvito.lskj.base.Error inputError = ErrorUtils.toError(resultJson);
                        if (!inputError.isOk()) {
                            showToast(inputError.getMsg());
                            codeTimerRunning = false;
                            handler.sendEmptyMessage(101);
                        } else {
                            showToast(getString(R.string.sign_up_get_code_success));
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads all three fields and reports only the first failing check: empty phone, phone not 11
     * characters long, empty code, empty password, password shorter than 6 characters. For
     * example, a 7-character phone stops at the length check and nothing is sent.
     */
    private void validateAndRegister() {
        phone = delegate.phoneEdit.getText().toString().trim();
        code = delegate.codeEdit.getText().toString().trim();
        password = delegate.passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            delegate.phoneEdit.setError(getString(R.string.sign_up_phone_is_empty));
        } else if (phone.length() != 11) {
            delegate.phoneEdit.setError(getString(R.string.sign_up_phone_error));
        } else if (TextUtils.isEmpty(code)) {
            delegate.codeEdit.setError(getString(R.string.sign_up_code_is_empty));
        } else if (TextUtils.isEmpty(password)) {
            delegate.passwordEdit.setError(getString(R.string.sign_up_pwd_is_empty));
        } else if (password.length() < 6) {
            delegate.passwordEdit.setError(getString(R.string.sign_up_pwd_is_too_short));
        } else {
            register(new HttpCallback2() {
                @Override
                public void onError(AppException e1) {
                    showToast(getString(R.string.sign_up_fail) + e1.toString());
                }

                @Override
                public void onSuccess(String resultJson) {
                    // A reply whose text contains "error" anywhere goes straight to message 201.
                    // Otherwise ErrorUtils decides, and a not-OK reply shows its own message
                    // instead.
                    if (!resultJson.contains("error")) {
                        cn.calvito.lskj.base.Error inputError = ErrorUtils.toError(resultJson);
                        if (!inputError.isOk()) {
                            showToast(inputError.getMsg());
                        } else {
                            // Clearing the flag ends the countdown thread's loop before message
                            // 200 closes the screen.
                            if (codeTimerRunning) {
                                codeTimerRunning = false;
                            }
                            handler.sendEmptyMessage(200);
                        }
                    } else {
                        handler.sendEmptyMessage(201);
                    }
                }
            });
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

    /**
     * finished is set after super.finish() so that a running countdown thread and any queued
     * handler messages stop updating the closing views.
     */
    @Override
    public void finish() {
        super.finish();
        finished = true;
    }
}
