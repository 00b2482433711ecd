/*
 * Walks through account sign-up from the Login screen with the AccountScreens helpers and the
 * hosts' cloud, which issues the verification codes and records them. Login starts the phone or
 * the e-mail sign-up screen depending on MyApplication.versionCode. signUp fills in the code and
 * password, checks the strength labels and the too-short rule, and returns the 201 result. Login
 * then receives that result, logs in and reaches Home. The QQ test instead follows sign-up's
 * hand-off to the bind screen and the 301 result passed back; with the looper paused, the helpers
 * wait for each started screen, toast or finish.
 */
package cn.calvito.lskj.activity.signup;

import static cn.calvito.lskj.activity.AccountScreens.awaitStarted;
import static cn.calvito.lskj.activity.AccountScreens.click;
import static cn.calvito.lskj.activity.AccountScreens.error;
import static cn.calvito.lskj.activity.AccountScreens.open;
import static cn.calvito.lskj.activity.AccountScreens.toast;
import static cn.calvito.lskj.activity.AccountScreens.type;
import static cn.calvito.lskj.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.AccountScreens;
import cn.calvito.lskj.activity.bindother.BindAccountActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.activity.signup.email.SignUpEmailActivity;
import cn.calvito.lskj.qq.QQLogin;
import cn.calvito.lskj.qq.QQUserInfo;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Signing up by phone or e-mail from Login, then logging in with the new account. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignUpTest {
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        hosts = AccountScreens.start();
    }

    @After
    public void stop() {
        // signInOpenId is static and set by the QQ test, so it is cleared here to keep it from
        // carrying into the next test.
        Tencent.signInOpenId = null;
        hosts.stop();
    }

    /** Opens sign-up from Login's toolbar; gives the intent Login sent. */
    private Intent signUpFrom(LoginActivity login, Class<? extends Activity> screen) {
        click(login, R.id.toolbar_sign_up_txt);
        // Returns the intent Login started for that screen; the caller opens the screen with it
        // and later hands the same intent back with the result.
        return awaitStarted(login, screen);
    }

    /** Code, password and sign-up on an open sign-up screen for this account; gives its result. */
    private Intent signUp(Activity signUp, String account) {
        type(signUp, R.id.sign_up_phone_edit, account);
        click(signUp, R.id.sign_up_get_code_txt);
        // The code goes to the account typed in the first field; the cloud records it, and the
        // test reads it back instead of knowing it in advance.
        assertTrue(waitFor(() -> hosts.cloud.lastCodeSentTo(account) != null));
        assertTrue(waitFor(() -> signUp.getString(R.string.sign_up_get_code_success).equals(toast())));
        type(signUp, R.id.sign_up_code_edit, hosts.cloud.lastCodeSentTo(account));
        type(signUp, R.id.sign_up_pwd_edit, "abc12");
        // "abc12" rates easy and is rejected as too short on sign-up, before the password below is
        // accepted.
        assertEquals(signUp.getString(R.string.activity_sign_up_pwd_easy), ((TextView) signUp.findViewById(R.id.sign_up_pwd_stats_txt)).getText().toString());
        click(signUp, R.id.sign_up_btn);
        assertEquals(signUp.getString(R.string.sign_up_pwd_is_too_short), String.valueOf(error(signUp, R.id.sign_up_pwd_edit)));

        type(signUp, R.id.sign_up_pwd_edit, Hosts.PASSWORD);
        assertEquals(signUp.getString(R.string.activity_sign_up_pwd_normal), ((TextView) signUp.findViewById(R.id.sign_up_pwd_stats_txt)).getText().toString());
        click(signUp, R.id.sign_up_btn);
        assertTrue(waitFor(signUp::isFinishing));
        // 201 is the result code the tests below pass back to Login as a finished sign-up.
        assertEquals(201, shadowOf(signUp).getResultCode());
        return shadowOf(signUp).getResultIntent();
    }

    @Test
    public void byPhoneThenLoginWithTheNewAccount() {
        LoginActivity login = open(LoginActivity.class);
        Intent toSignUp = signUpFrom(login, SignUpActivity.class);
        SignUpActivity signUp = open(SignUpActivity.class, toSignUp);
        type(signUp, R.id.sign_up_phone_edit, "1380013800");
        click(signUp, R.id.sign_up_get_code_txt);
        // A ten-digit number is rejected with the phone error.
        assertEquals(signUp.getString(R.string.sign_up_phone_error), String.valueOf(error(signUp, R.id.sign_up_phone_edit)));

        Intent result = signUp(signUp, Hosts.PHONE);
        // Delivers sign-up's result to Login as Android would on return; Login then logs in with
        // it and opens Home.
        shadowOf(login).receiveResult(toSignUp, 201, result);
        assertNotNull(awaitStarted(login, HomeActivity.class));
        assertEquals(Hosts.PHONE, PreferenceHelper.getInstance().getString("login_user_name"));
    }

    @Test
    public void byEMailInTheEMailEdition() {
        // versionCode 2 makes Login start the e-mail sign-up screen, which uses the same field
        // ids, so signUp works on it unchanged.
        MyApplication.versionCode = 2;
        LoginActivity login = open(LoginActivity.class);
        Intent toSignUp = signUpFrom(login, SignUpEmailActivity.class);
        Intent result = signUp(open(SignUpEmailActivity.class, toSignUp), "wang@example.com");
        // The code for an e-mail account goes through the cloud's e-mail verification path.
        assertTrue(hosts.cloud.requestedPaths().contains("/IOTServer/user/sendverifybyemail"));

        shadowOf(login).receiveResult(toSignUp, 201, result);
        assertNotNull(awaitStarted(login, HomeActivity.class));
        assertEquals("wang@example.com", PreferenceHelper.getInstance().getString("login_user_name"));
    }

    @Test
    public void qqButtonLeadsToBindWithTheQqUser() {
        QQLogin.tencent = null;
        // These static values are what the QQ sign-in yields in this test; the open id must reach
        // the bind screen.
        Tencent.signInOpenId = "QQ-OPENID-5";
        Tencent.signInNickname = "小赵";
        Tencent.signInGender = "女";
        SignUpActivity signUp = open(SignUpActivity.class);
        click(signUp, R.id.sign_up_qq_img);
        Intent bind = awaitStarted(signUp, BindAccountActivity.class);
        assertEquals("QQ", bind.getStringExtra("LoginType"));
        assertEquals("QQ-OPENID-5", ((QQUserInfo) bind.getSerializableExtra("QQUser")).getOpenID());

        Intent bound = new Intent().putExtra("login_user_name", Hosts.PHONE).putExtra("login_password", Hosts.PASSWORD);
        // Bind's 301 result, with the account it bound, passes straight through: sign-up finishes
        // with 301 and marks the login type as QQ.
        shadowOf(signUp).receiveResult(bind, 301, bound);
        assertEquals(301, shadowOf(signUp).getResultCode());
        assertEquals("QQ", shadowOf(signUp).getResultIntent().getStringExtra("TYPE"));
    }
}
