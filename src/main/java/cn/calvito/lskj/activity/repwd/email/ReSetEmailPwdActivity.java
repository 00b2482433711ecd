/*
 * Runs a two-step password reset by email. The first step takes an email address and a
 * verification code, and the second takes the new password twice; the submit button either
 * advances or submits, depending on step. Sending a code and resetting the password go either to
 * UserService or to the UserApi client, chosen by SdkApplication.useIoteServer. Both paths parse
 * the response and show a toast. A background thread drives a resend countdown by posting messages
 * to handler, which updates the code label on the main thread. The fields finished, codeCounting
 * and countdownRun are shared by that thread, the network callbacks and the handler, and together
 * decide when the countdown stops and the label resets.
 */
package cn.calvito.lskj.activity.repwd.email;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import cn.calvito.le_android_sdk.NET.UserApi;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.activity.login.LoginHistory;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.EmailValidator;
import cn.calvito.lskj.utils.ErrorUtils;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.service.user.UserService;

/**
 * 修改密码
 */
public class ReSetEmailPwdActivity extends AppCompatActivityPresenter<ResetEmailPwdView> implements View.OnClickListener {

    // 用户名称
    private String email;
    // 验证码
    private String code;
    // 用户新的登录密码
    private String newPassword;
    // 确认用户新的登录密码
    private String confirmPassword;

    /**
     * Values for step. The toolbar back arrow and the submit button both branch on them, and
     * STEP_DONE is only set once a reset has succeeded.
     */
    private final int STEP_EMAIL = 0;
    private final int STEP_CODE = 1;
    private final int STEP_DONE = 2;
    private int step = STEP_EMAIL;

    /**
     * Set by finish(). The countdown thread stops when it sees this flag, and the handler skips
     * label updates once it is true.
     */
    private boolean finished = false;
    // 验证码是否重新发送的倒计时
    private boolean codeCounting = false;


    // 重新发送验证码的倒计时秒数
    private int countdownSeconds = 120;

    // Incremented each time a countdown starts, so an older countdown thread can tell it is no longer current.
    private volatile int countdownRun = 0;

    /**
     * Used only when SdkApplication.useIoteServer is false.
     */
    private UserApi client;

    /**
     * Returns ResetEmailPwdView, whose bound widgets this activity reads through delegate.
     */
    @Override
    protected Class<ResetEmailPwdView> getDelegateClass() {
        return ResetEmailPwdView.class;
    }

    @Override
    protected void initView() {
        // Offers past login names as suggestions in the email field.
        client = new UserApi();
        delegate.phoneEdit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LoginHistory.getLoginHistory()));
    }

    @Override
    protected void initData() {
        // Sends taps on the resend label and on the submit button to onClick.
        delegate.setOnClickListeners(this, R.id.reset_pwd_get_code_txt, R.id.reset_pwd_btn);

        // On the email step the back arrow leaves the activity. On the password step it returns to
        // the email step and keeps the typed values. After success it does nothing.
        delegate.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (step) {
                    case STEP_EMAIL:
                        finish();
                        break;
                    case STEP_CODE:
                        showEmailStep();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reverses the view changes made when the first step passes. Email and code are read again
     * from the fields on the next submit, so nothing else needs resetting.
     */
    private void showEmailStep() {
        step = STEP_EMAIL;
        delegate.phoneEdit.setVisibility(View.VISIBLE);
        delegate.stepTwoLayout.setVisibility(View.VISIBLE);
        delegate.pwdOneLayout.setVisibility(View.GONE);
        delegate.pwdTwoLayout.setVisibility(View.GONE);
        delegate.submitButton.setText(getString(R.string.activity_reset_pwd_next));
    }


    @Override
    public void finish() {
        super.finish();

        // The flag is set and pending 100, 101 and 200 messages are dropped, so no countdown tick
        // touches the label after leaving. A message posted after this call is still delivered.
        finished = true;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_pwd_get_code_txt://获取验证码
                // codeCounting stays true from a valid send tap until the server rejects the
                // request, the request fails or the countdown runs out. Repeated taps during that
                // time send nothing.
                if (!codeCounting) {

                    email = delegate.phoneEdit.getText().toString().trim();
                    if (validateEmail()) {
                        codeCounting = true;

                        // The countdown starts before the request returns. A rejection or failure
                        // clears codeCounting and posts 101, so the label resets and the thread
                        // loop stops at its next check.
                        startCountdown();
                        if (SdkApplication.useIoteServer) {
                            UserService.sendResetCode(email, new HttpCallback2() {

                                @Override
                                public void onSuccess(String response) {
                                    ResponseMessage responseMessage = new Gson().fromJson(response, ResponseMessage.class);
                                    if (responseMessage.isSuccess()) {
                                        showToast(getString(R.string.reset_get_code_success));
                                    } else {
                                        showToast(responseMessage.getErrorMsg());
                                        codeCounting = false;
                                        handler.sendEmptyMessage(101);
                                    }
                                }

                                @Override
                                public void onFailure(AppException e) {
                                    codeCounting = false;
                                    showToast(getString(R.string.reset_get_code_fail) + e.toString());
                                    handler.sendEmptyMessage(101);
                                }
                            });
                        } else {
                            client.sendVerifyByEmail(email, 20, 1, new HttpCallback2() {
                                @Override
                                public void onSuccess(String response) {
                                    // This response is turned into an Error by ErrorUtils rather
                                    // than a ResponseMessage. Otherwise the success and failure
                                    // handling mirrors the branch above.
                                    cn.calvito.lskj.base.Error error = ErrorUtils.toError(response);
                                    if (!error.isOk()) {
                                        showToast(error.getMsg());
                                        codeCounting = false;
                                        handler.sendEmptyMessage(101);
                                    } else {
                                        showToast(getString(R.string.reset_get_code_success));
                                    }
                                }

                                @Override
                                public void onFailure(AppException e) {
                                    codeCounting = false;
                                    showToast(getString(R.string.reset_get_code_fail) + e.toString());
                                    handler.sendEmptyMessage(101);
                                }
                            });
                        }


                    }
                }
                break;
            case R.id.reset_pwd_btn:
                // 修改登录密码，并返回登录
                if (step == STEP_EMAIL) {
                    // 第一步点击，验证邮箱以及验证码
                    email = delegate.phoneEdit.getText().toString().trim();
                    // The code is only checked for being non-empty here. It is sent to the server
                    // together with the new password in the second step.
                    code = delegate.codeEdit.getText().toString().trim();
                    if (!validateEmail()) {
                        delegate.phoneEdit.requestFocus();
                        break;
                    }
                    if (TextUtils.isEmpty(code)) {
                        delegate.codeEdit.setError(getString(R.string.sign_up_code_is_empty));
                        delegate.codeEdit.requestFocus();
                        break;
                    }
                    // Setting step here makes the next tap skip this block and fall through to the
                    // password checks below.
                    step = STEP_CODE;
                    delegate.phoneEdit.setVisibility(View.GONE);
                    delegate.stepTwoLayout.setVisibility(View.GONE);
                    delegate.pwdOneLayout.setVisibility(View.VISIBLE);
                    delegate.pwdTwoLayout.setVisibility(View.VISIBLE);
                    delegate.submitButton.setText(getString(R.string.reset_pwd_finish));

                    delegate.newPwdEdit.requestFocus();
                    break;
                }
                // Unlike email and code, the passwords are not trimmed, so spaces count toward
                // length and must match.
                newPassword = delegate.newPwdEdit.getText().toString();
                confirmPassword = delegate.confirmPwdEdit.getText().toString();

                if (validatePasswords()) {

                    if (SdkApplication.useIoteServer) {
                        // UserService takes the password before the code, while the UserApi call
                        // below takes the code before the password.
                        UserService.resetPasswordByEmail(email, newPassword, code, new HttpCallback2() {
                            @Override
                            public void onSuccess(String response) {
                                ResponseMessage responseMessage = new Gson().fromJson(response, ResponseMessage.class);

                                if (responseMessage.isSuccess()) {
                                    if (codeCounting) {
                                        codeCounting = false;
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("login_user_name", email);
                                    intent.putExtra("login_password", newPassword);
                                    // Result code 101 carries the email and the new password back
                                    // to the calling activity as extras.
                                    setResult(101, intent);

                                    finished = true;
                                    finish();

                                    // finish() has already cleared the handler queue, so 200 is
                                    // posted after it. That way it still reaches the handler and
                                    // shows the success toast.
                                    handler.sendEmptyMessage(200);
                                } else {
                                    showToast(responseMessage.getErrorMsg());
                                }
                            }

                            @Override
                            public void onFailure(AppException e) {
                                showToast(e.getMessage());
                            }
                        });
                    } else {
                        client.resetPasswordByEmail(email, code, newPassword, new HttpCallback2() {

                            @Override
                            public void onSuccess(String response) {
                                cn.calvito.lskj.base.Error error = ErrorUtils.toError(response);

                                if (!error.isOk()) {

                                    showToast(error.getMsg());
                                } else {
                                    if (codeCounting) {
                                        codeCounting = false;
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("login_user_name", email);
                                    intent.putExtra("login_password", newPassword);
                                    setResult(101, intent);

                                    finished = true;
                                    finish();

                                    handler.sendEmptyMessage(200);
                                }
                            }

                            @Override
                            public void onFailure(AppException e) {
                                showToast(getString(R.string.reset_change_pwd_fail) + e.toString());
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 验证邮箱
     */
    private boolean validateEmail() {
        // An empty address and a malformed one set different errors on the field, and either
        // returns false. On the submit path the caller also requests focus.
        boolean valid = true;

        if (TextUtils.isEmpty(email)) {
            delegate.phoneEdit.setError(getString(R.string.hint_input_email));
            delegate.phoneEdit.setFocusable(true);
            valid = false;
        } else if (!EmailValidator.isValidEmail(email)) {
            delegate.phoneEdit.setError(getString(R.string.hint_email_error));
            delegate.phoneEdit.requestFocus();
            valid = false;
        }

        return valid;
    }

    /**
     * 验证密码
     */
    private boolean validatePasswords() {
        // Checks run in order and stop at the first failure, so only one error shows. The new
        // password must be 6 to 20 characters, so "abc12" (length 5) fails as too short before the
        // confirmation is checked.
        boolean valid = true;

        if (TextUtils.isEmpty(newPassword)) {
            delegate.newPwdEdit.setError(getString(R.string.reset_pwd1_is_empty));
            valid = false;
        } else if (newPassword.length() < 6) {
            delegate.newPwdEdit.setError(getString(R.string.reset_pwd1_is_too_short));
            valid = false;
        } else if (newPassword.length() > 20) {
            delegate.newPwdEdit.setError(getString(R.string.reset_pwd1_is_too_long));
            valid = false;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            delegate.confirmPwdEdit.setError(getString(R.string.reset_pwd2_is_empty));
            valid = false;
        } else if (!newPassword.equals(confirmPassword)) {
            delegate.confirmPwdEdit.setError(getString(R.string.reset_pwd_no_same));
            valid = false;
        }

        return valid;
    }

    /**
     * 启动重新发送验证码的倒计时
     */
    private void startCountdown() {
        // The grey background marks the resend label as busy, and handler case 101 restores the
        // blue one.
        delegate.getCodeText.setBackgroundResource(R.drawable.shape_bg_grey_right);

        // Incrementing countdownRun makes any older thread see run != countdownRun. That thread
        // then exits without posting 101, so only the newest countdown resets the label.
        final int run = ++countdownRun;
        Thread t = new Thread() {

            @Override
            public void run() {
                // Each tick posts 100, then waits one second. Starting at 120, the label shows 120
                // down to 0, then countdownSeconds reaches -1 and the loop ends, about 121 seconds
                // in all. Unless a newer countdown has started, 101 follows when the loop ends.
                while (!finished && codeCounting && run == countdownRun) {
                    while (!finished && codeCounting && run == countdownRun) {
                        handler.sendEmptyMessage(100);
                        SystemClock.sleep(1000);
                        // This is checked right after the sleep so that a superseded thread does
                        // not decrement the shared countdownSeconds.
                        if (run != countdownRun) {
                            break;
                        }
                        countdownSeconds--;
                        if (countdownSeconds < 0) {
                            codeCounting = false;
                            break;
                        }
                    }
                }
                if (run == countdownRun) {
                    handler.sendEmptyMessage(101);
                }
            }
        };
        t.start();
    }

    /**
     * Runs on the thread that created the activity. Message 100 shows the remaining seconds, 101
     * restores the send label and resets countdownSeconds, and 200 marks the reset done.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (!finished && delegate.getCodeText != null) {
                        delegate.getCodeText.setText(countdownSeconds + " s");
                    }
                    break;
                case 101:
                    if (!finished) {
                        // The reset happens here, not in startCountdown, so the next countdown
                        // starts from 120 only after 101 has been handled.
                        countdownSeconds = 120;

                        delegate.getCodeText.setText(getString(R.string.activity_sign_get_code));
                        delegate.getCodeText.setBackgroundResource(R.drawable.shape_bg_blue_right);
                    }
                    break;
                case 200:
                    step = STEP_DONE;
                    // 密码修改成功
                    showToast(getString(R.string.reset_change_pwd_success));
                    break;
                default:
                    break;
            }
        }
    };
}
