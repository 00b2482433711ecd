/*
 * Runs a two-step password recovery by phone: first a phone number and an SMS code, then a new
 * password entered twice, after which all of them go to the server. The step field records which
 * step is visible and drives both the main button and the toolbar back arrow. Requesting a code
 * starts a one-second countdown on a background thread, which posts messages to the main-thread
 * handler to update the get-code label. The volatile flags and the countdownRun counter stop that
 * thread when a request fails, the screen closes or a newer countdown starts.
 */
package cn.calvito.lskj.activity.repwd;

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
import cn.calvito.lskj.activity.login.LoginHistory;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.ErrorUtils;

import com.huayilighting.smart.R;

/**
 * 找回密码页面
 */
public class ReSetPwdActivity extends AppCompatActivityPresenter<ReSetPwdView> implements View.OnClickListener {


    private UserApi api;
    /**
     * stepDone is set only by handler message 200 after a successful reset, and the back arrow
     * ignores it.
     */
    private final int stepPhone = 0, stepCode = 1, stepDone = 2;  //阶段，输入手机号码，输入验证码和设置密码，完成

    private int step = stepPhone;

    /**
     * These fields are written from clicks and callbacks and read by the countdown thread, hence
     * volatile. finished stops label updates once the screen closes. counting is true from a code
     * request until the countdown runs out or a request clears it.
     */
    private volatile boolean finished = false, counting = false;
    /**
     * Seconds left before another code may be requested; the countdown thread decrements it and
     * message 101 resets it to 120.
     */
    private volatile int countdown = 120;
    private String phone, code, newPwd, confirmPwd;


    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            // Message 100 shows the remaining seconds on the get-code label. Message 101 restores
            // the label text, the blue background and the 120-second count. Message 200 marks the
            // flow done and shows a toast. Messages 100 and 101 do nothing once finished is set.
            switch (msg.what) {
                case 100:
                    if (!finished && viewDelegate.getCodeText != null) {
                        viewDelegate.getCodeText.setText(countdown + " s");
                    }
                    break;
                case 101:
                    if (!finished) {
                        countdown = 120;
                        viewDelegate.getCodeText.setText(getString(R.string.activity_sign_get_code));
                        viewDelegate.getCodeText.setBackgroundResource(R.drawable.shape_bg_blue_right);
                    }
                    break;
                case 200:

                    step = stepDone;
                    showToast(getString(R.string.reset_change_pwd_success));

                    break;
            }
        }
    };

    /**
     * 显示步骤1
     */
    private void showPhoneStep() {

        // Going back to the first step does not clear the phone, code or password fields.
        step = stepPhone;

        viewDelegate.phoneEdit.setVisibility(View.VISIBLE);
        viewDelegate.stepTwoLayout.setVisibility(View.VISIBLE);
        viewDelegate.pwdOneLayout.setVisibility(View.GONE);
        viewDelegate.pwdTwoLayout.setVisibility(View.GONE);

        viewDelegate.nextButton.setText(getString(R.string.activity_reset_pwd_next));

    }

    private boolean checkPhone() {
        // After trimming, the phone number must be non-empty and exactly 11 characters; a
        // 10-character entry fails the length check.
        if (TextUtils.isEmpty(phone)) {
            viewDelegate.phoneEdit.setError(getString(R.string.sign_up_phone_is_empty));
            viewDelegate.phoneEdit.setFocusable(true);
            return false;
        } else if (phone.length() != 11) {
            viewDelegate.phoneEdit.setError(getString(R.string.sign_up_phone_error));
            viewDelegate.phoneEdit.setFocusable(true);
            return false;
        }

        return true;
    }

    private boolean checkPassword() {

        // The new password must be 6 to 20 characters, and the confirmation must be non-empty and
        // equal to it. The first rule that fails sets its error and stops the checks: a
        // 5-character password fails at length < 6 even if the confirmation matches.
        if (TextUtils.isEmpty(newPwd)) {
            viewDelegate.newPwdEdit.setError(getString(R.string.reset_pwd1_is_empty));
            return false;
        } else if (newPwd.length() < 6) {
            viewDelegate.newPwdEdit.setError(getString(R.string.reset_pwd1_is_too_short));
            return false;
        } else if (newPwd.length() > 20) {
            viewDelegate.newPwdEdit.setError(getString(R.string.reset_pwd1_is_too_long));
            return false;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            viewDelegate.confirmPwdEdit.setError(getString(R.string.reset_pwd2_is_empty));
            return false;
        } else if (!newPwd.equals(confirmPwd)) {
            viewDelegate.confirmPwdEdit.setError(getString(R.string.reset_pwd_no_same));
            return false;
        }
        return true;
    }

    // Incremented each time a countdown starts, so an older countdown thread can tell it is no longer current.
    private volatile int countdownRun = 0;

    /**
     * run captures this countdown's number. If another countdown starts, countdownRun moves past
     * run, so this thread stops at its next check and sends no 101 that could reset the newer
     * countdown's label.
     */
    private void startCountdown() {
        viewDelegate.getCodeText.setBackgroundResource(R.drawable.shape_bg_grey_right);
        final int run = ++countdownRun;

        new Thread() {

            @Override
            public void run() {
                // Each pass posts 100 to show the current value, sleeps one second, then
                // decrements. From 120 the label reads 120 s down to 0 s. The decrement after 0
                // gives -1, which clears counting and ends the loop after about 121 seconds.
                while (!finished && counting && run == countdownRun) {
                    while (counting && !finished && run == countdownRun) {
                        handler.sendEmptyMessage(100);
                        SystemClock.sleep(1000);
                        if (!counting || finished || run != countdownRun) {
                            break;
                        }
                        countdown--;
                        if (countdown < 0) {
                            counting = false;
                            break;
                        }
                    }
                }
                // Only the current countdown restores the label with 101, whether it ran out or
                // stopped because counting turned false.
                if (run == countdownRun) {
                    handler.sendEmptyMessage(101);
                }

            }
        }.start();
    }

    @Override
    protected Class<ReSetPwdView> getDelegateClass() {
        return ReSetPwdView.class;
    }

    @Override
    protected void initView() {
        api = new UserApi();
        // Earlier login names from LoginHistory are offered as suggestions for the phone field.
        viewDelegate.phoneEdit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                LoginHistory.getLoginHistory()));


    }

    @Override
    protected void initData() {
        viewDelegate.setOnClickListener(this, R.id.reset_pwd_get_code_txt, R.id.reset_pwd_btn);

        viewDelegate.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns from the password step to the phone step, closes the
                // screen from the phone step, and does nothing in stepDone.
                switch (step) {
                    case stepCode:
                        showPhoneStep();
                        break;

                    case stepPhone:

                        finish();
                        break;
                }

            }
        });

    }

    //重写finish方法
    @Override
    public void finish() {
        // finished is set so the countdown thread and the handler stop touching the views, and any
        // queued messages are dropped.
        super.finish();

        finished = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_pwd_btn:


                // In the first step the phone and code are checked only locally; the code reaches
                // the server only with the reset request in the second step.
                if (step == stepPhone) {

                    phone = viewDelegate.phoneEdit.getText().toString().trim();
                    code = viewDelegate.codeEdit.getText().toString().trim();

                    if (!checkPhone()) {

                        viewDelegate.phoneEdit.requestFocus();
                        return;
                    } else {
                        if (TextUtils.isEmpty(code)) {
                            viewDelegate.codeEdit.setError(getString(R.string.sign_up_code_is_empty));
                            viewDelegate.codeEdit.requestFocus();

                            return;
                        }
                    }

                    step = stepCode;
                    viewDelegate.phoneEdit.setVisibility(View.GONE);
                    viewDelegate.stepTwoLayout.setVisibility(View.GONE);
                    viewDelegate.pwdOneLayout.setVisibility(View.VISIBLE);
                    viewDelegate.pwdTwoLayout.setVisibility(View.VISIBLE);

                    viewDelegate.nextButton.setText(getString(R.string.reset_pwd_finish));
                    viewDelegate.newPwdEdit.requestFocus();
                } else {
                    newPwd = viewDelegate.newPwdEdit.getText().toString();
                    confirmPwd = viewDelegate.confirmPwdEdit.getText().toString();

                    if (checkPassword()) {
                        //重置密码的接口
                        api.resetPasswordByPhone(phone, code, newPwd, new HttpCallback2() {
                            @Override
                            public void onError(AppException e) {
                                showToast(getString(R.string.reset_change_pwd_fail) + e.toString());
                            }

                            @Override
                            public void onSuccess(String s) {
                                cn.calvito.lskj.base.Error error = ErrorUtils.toError(s);
                                if (error.isOk()) {


                                    // Clearing counting stops the countdown thread at its next
                                    // check.
                                    if (counting) {
                                        counting = false;
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("login_user_name", phone);
                                    intent.putExtra("login_password", newPwd);
                                    // The result is set before finish, so the caller receives the
                                    // phone as login name and the new password under result code
                                    // 101.
                                    setResult(101, intent);

                                    finished = true;
                                    // finish clears the handler queue, and message 200 is posted
                                    // after it, so the clear does not remove it.
                                    finish();

                                    handler.sendEmptyMessage(200);

                                } else {
                                    showToast(error.getMsg());
                                }
                            }
                        });
                    }
                }

                break;
            case R.id.reset_pwd_get_code_txt:
                // A new code can be requested only while no countdown runs. counting must be true
                // before startCountdown, or the thread's loop exits at once.
                if (!counting) {
                    phone = viewDelegate.phoneEdit.getText().toString().trim();
                    if (!checkPhone()) {
                        return;
                    }
                    counting = true;

                    startCountdown();

                    // The countdown starts before the server replies. If sending fails, counting
                    // is cleared and 101 resets the label so the user can ask again.
                    api.sendValidMessage(phone, 20, 1, new HttpCallback2() {
                        @Override
                        public void onError(AppException e) {
                            counting = false;
                            showToast(getString(R.string.reset_get_code_fail) + e.toString());
                            handler.sendEmptyMessage(101);
                        }

                        @Override
                        public void onSuccess(String s) {
                            cn.calvito.lskj.base.Error error = ErrorUtils.toError(s);
                            if (error.isOk()) {
                                showToast(getString(R.string.reset_get_code_success));
                            } else {
                                showToast(error.getMsg());
                                counting = false;
                                handler.sendEmptyMessage(101);
                            }
                        }
                    });
                }


                break;
        }
    }
}
