/*
 * Covers password resets. From Login's forgot-password link, ReSetPwdActivity resets by SMS code
 * and ReSetEmailPwdActivity by e-mail code in the e-mail edition; Account changes the password
 * through ReSetPedByPwdActivity. reset drives a reset screen through its code step and its
 * password step, checks that mismatched passwords are refused, and returns the screen's result
 * intent. resetFromLogin hands that result to Login with code 101 and expects Login to log in with
 * the new password. cloudTakes checks the cloud side by logging in through UserApi directly,
 * outside any screen.
 */
package cn.calvito.lskj.activity.repwd;

import static cn.calvito.lskj.activity.AccountScreens.awaitStarted;
import static cn.calvito.lskj.activity.AccountScreens.click;
import static cn.calvito.lskj.activity.AccountScreens.error;
import static cn.calvito.lskj.activity.AccountScreens.open;
import static cn.calvito.lskj.activity.AccountScreens.toast;
import static cn.calvito.lskj.activity.AccountScreens.type;
import static cn.calvito.lskj.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.NET.UserApi;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.AccountScreens;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.activity.leftmenu.account.AccountActivity;
import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.activity.repwd.email.ReSetEmailPwdActivity;
import cn.calvito.lskj.base.UserInfo;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Resetting the password by SMS or e-mail code from Login, and changing it from Account. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ResetPasswordTest {
    /**
     * The password every test sets; reset also types it with a trailing x to force a mismatch.
     */
    private static final String NEW_PASSWORD = "newpass99";
    /**
     * Fresh for each test; users are added inside the tests because the accounts differ.
     */
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        hosts = AccountScreens.start();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /** The account's password on the cloud is now this one. */
    private boolean cloudTakes(String account, String password) {
        Hosts.Reply reply = new Hosts.Reply();
        new UserApi().loginWithUserInfo(account, password, reply);
        // The answer counts as a successful login when its text contains access_token.
        return reply.await().contains("access_token");
    }

    /** Both steps of a reset screen: code, then the new password twice; gives its result. */
    private Intent reset(Activity reset, String account) {
        type(reset, R.id.reset_pwd_phone_edit, account);
        click(reset, R.id.reset_pwd_get_code_txt);
        // The code is read from what the cloud last sent to this account and typed back as a user
        // would.
        assertTrue(waitFor(() -> hosts.cloud.lastCodeSentTo(account) != null));
        type(reset, R.id.reset_pwd_code_edit, hosts.cloud.lastCodeSentTo(account));
        // The same button serves both steps: this tap submits the code, and the later taps submit
        // the new passwords.
        click(reset, R.id.reset_pwd_btn);
        type(reset, R.id.reset_pwd_new_pwd1_edit, NEW_PASSWORD);
        // The second field differs by a trailing x, so the screen must refuse with
        // reset_pwd_no_same and stay open.
        type(reset, R.id.reset_pwd_new_pwd2_edit, NEW_PASSWORD + "x");
        click(reset, R.id.reset_pwd_btn);
        assertEquals(reset.getString(R.string.reset_pwd_no_same), String.valueOf(error(reset, R.id.reset_pwd_new_pwd2_edit)));
        assertFalse(reset.isFinishing());

        type(reset, R.id.reset_pwd_new_pwd2_edit, NEW_PASSWORD);
        click(reset, R.id.reset_pwd_btn);
        assertTrue(waitFor(reset::isFinishing));
        // The screen finishes with result code 101, the value resetFromLogin passes back to Login.
        assertEquals(101, shadowOf(reset).getResultCode());
        // The reset is confirmed on the cloud, not only by the screen's result.
        assertTrue(cloudTakes(account, NEW_PASSWORD));
        return shadowOf(reset).getResultIntent();
    }

    private void resetFromLogin(Class<? extends Activity> screen, String account) {
        hosts.cloud.addUser(account, Hosts.PASSWORD);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_forget_pwd_txt);
        Intent toReset = awaitStarted(login, screen);
        Intent result = reset(open(screen, toReset), account);

        // Both screens were built separately, so the reset screen's result is handed to Login
        // explicitly, as if it had returned.
        shadowOf(login).receiveResult(toReset, 101, result);
        assertNotNull(awaitStarted(login, HomeActivity.class));
        // After logging in with the new password, Login stores it under login_password.
        assertEquals(NEW_PASSWORD, PreferenceHelper.getInstance().getString("login_password"));
    }

    @Test
    public void bySmsCodeThenLoggedInWithTheNewPassword() {
        resetFromLogin(ReSetPwdActivity.class, Hosts.PHONE);
    }

    @Test
    public void byEMailCodeInTheEMailEdition() {
        // The static versionCode 2 makes the forgot-password link start the e-mail reset screen.
        MyApplication.versionCode = 2;
        resetFromLogin(ReSetEmailPwdActivity.class, "zhao@example.com");
        assertTrue(hosts.cloud.requestedPaths().contains("/IOTServer/user/changepasswordbyemail"));
    }

    @Test
    public void changedFromTheOldOneInAccountThenLoggedInAgain() {
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone_edit, Hosts.PHONE);
        type(login, R.id.login_pwd_edit, Hosts.PASSWORD);
        click(login, R.id.login_enter_btn);
        awaitStarted(login, HomeActivity.class);
        // Waits for the profile so that Account opens with the user's login name loaded.
        assertTrue(waitFor(() -> Hosts.PHONE.equals(UserInfo.getInstance().getLoginame())));
        // Kept to show below that the password change replaces the account key.
        String firstToken = MyApplication.instance.getAccountKey();

        AccountActivity account = open(AccountActivity.class);
        click(account, R.id.account_change_pwd_llayout);
        ReSetPedByPwdActivity change = open(ReSetPedByPwdActivity.class, awaitStarted(account, ReSetPedByPwdActivity.class));
        type(change, R.id.reset_old_pwd_edit, "not-the-old-one");
        type(change, R.id.reset_new_pwd_edit, NEW_PASSWORD);
        type(change, R.id.reset_new_pwd_edit2, NEW_PASSWORD);
        click(change, R.id.reset_pwd_btn);
        // A wrong old password is refused on its field; the new-password fields stay filled, so
        // only the old one is retyped.
        assertEquals(change.getString(R.string.hint_old_pwd_error), String.valueOf(error(change, R.id.reset_old_pwd_edit)));

        type(change, R.id.reset_old_pwd_edit, Hosts.PASSWORD);
        click(change, R.id.reset_pwd_btn);
        assertTrue(waitFor(change::isFinishing));
        assertEquals(change.getString(R.string.activity_reset_success), toast());
        assertTrue(cloudTakes(Hosts.PHONE, NEW_PASSWORD));
        assertEquals(NEW_PASSWORD, PreferenceHelper.getInstance().getString("login_password"));
        // The account key after the change no longer equals the one from the first login.
        assertNotEquals(firstToken, MyApplication.instance.getAccountKey());
    }
}
