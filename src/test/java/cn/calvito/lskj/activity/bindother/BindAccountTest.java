/*
 * Tests binding a WeChat openid to a cloud account, and registering a new account bound to it,
 * under Robolectric's paused looper with the AccountScreens helpers. openBind builds
 * BindAccountActivity with a WeChat login type and a user carrying the test openid. openIdLogsIn
 * asks the cloud to authorise that openid, and it succeeds only once the binding is done. The
 * first test hands the bind result back to LoginActivity, which then enters Home. The second goes
 * through SignAndBindActivity and checks that its result is turned into the bind screen's own
 * result.
 */
package cn.calvito.lskj.activity.bindother;

import static cn.calvito.lskj.activity.AccountScreens.awaitStarted;
import static cn.calvito.lskj.activity.AccountScreens.click;
import static cn.calvito.lskj.activity.AccountScreens.error;
import static cn.calvito.lskj.activity.AccountScreens.open;
import static cn.calvito.lskj.activity.AccountScreens.type;
import static cn.calvito.lskj.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.lskj.activity.AccountScreens;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.activity.signup.SignAndBindActivity;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.utils.AccountUtils;
import cn.calvito.lskj.weixin.WeiXinUserInfo;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Binding a WeChat identity to an account, and registering an account bound to it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BindAccountTest {
    /**
     * Used both in the intent and in the cloud check, so the two always refer to the same
     * identity.
     */
    private static final String OPENID = "WX-OPENID-2";
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        // Fresh hosts for each test; stopped again after it.
        hosts = AccountScreens.start();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    private BindAccountActivity openBind() {
        WeiXinUserInfo user = new WeiXinUserInfo();
        user.setOpenID(OPENID);
        user.setNickname("小李");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindAccountActivity.class);
        intent.putExtra("LoginType", "WECHAT");
        intent.putExtra("WeChatUser", user);
        return open(BindAccountActivity.class, intent);
    }

    /** The openid now logs in on the cloud. */
    private boolean openIdLogsIn() {
        Hosts.Reply reply = new Hosts.Reply();
        // Login type 2 is passed as is; the call's reply is awaited, and the check holds once the
        // answer contains an access_token.
        AccountUtils.authorizeByOpenId(OPENID, 2, reply);
        return reply.await().contains("access_token");
    }

    @Test
    public void bindingToAnAccountHandsItsLoginBackToLogin() {
        // The account must exist on the cloud before binding; a 10-digit phone number is refused
        // first with the phone-format error.
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        BindAccountActivity bind = openBind();
        type(bind, R.id.bind_phone_edit, "1380013800");
        click(bind, R.id.bind_account_btn);
        assertEquals(bind.getString(R.string.sign_up_phone_error), String.valueOf(error(bind, R.id.bind_phone_edit)));

        type(bind, R.id.bind_phone_edit, Hosts.PHONE);
        type(bind, R.id.bind_pwd_edit, Hosts.PASSWORD);
        click(bind, R.id.bind_account_btn);
        // A successful bind finishes with result code 301, and the result intent is kept for
        // Login.
        assertTrue(waitFor(bind::isFinishing));
        assertEquals(301, shadowOf(bind).getResultCode());
        Intent result = shadowOf(bind).getResultIntent();
        assertTrue(openIdLogsIn());

        // Login takes the bound account's login from there and enters Home.
        LoginActivity login = open(LoginActivity.class);
        login.goBindAccount();
        // Login starts the bind screen for a result; handing back 301 with that intent makes it
        // log in and start HomeActivity.
        shadowOf(login).receiveResult(awaitStarted(login, BindAccountActivity.class), 301, result);
        assertNotNull(awaitStarted(login, HomeActivity.class));
    }

    @Test
    public void registeringABoundAccountWithItsSmsCode() {
        // UserInfo must already carry the openid and name, since registration binds the account
        // from there.
        UserInfo.getInstance().setWechat_openid(OPENID);
        UserInfo.getInstance().setName("小李");
        BindAccountActivity bind = openBind();
        click(bind, R.id.bind_no_have_txt);
        click(bind, R.id.bind_sign_up_btn);
        Intent started = awaitStarted(bind, SignAndBindActivity.class);
        // The sign-up button starts SignAndBindActivity with TYPE 2.
        assertEquals(2, started.getIntExtra("TYPE", 0));

        SignAndBindActivity signAndBind = open(SignAndBindActivity.class, started);
        type(signAndBind, R.id.sign_and_bind_phone_edit, Hosts.PHONE);
        click(signAndBind, R.id.sign_and_bind_get_code_txt);
        assertTrue(waitFor(() -> hosts.cloud.lastCodeSentTo(Hosts.PHONE) != null));
        // The cloud records the last code sent to the phone, and that code is typed back in.
        type(signAndBind, R.id.sign_and_bind_code_edit, hosts.cloud.lastCodeSentTo(Hosts.PHONE));
        type(signAndBind, R.id.sign_and_bind_pwd_edit, "12345");
        click(signAndBind, R.id.sign_and_bind_btn);
        // A 5-character password is refused with the too-short error and the screen stays open.
        assertEquals(signAndBind.getString(R.string.sign_up_pwd_is_too_short), String.valueOf(error(signAndBind, R.id.sign_and_bind_pwd_edit)));
        assertFalse(signAndBind.isFinishing());

        type(signAndBind, R.id.sign_and_bind_pwd_edit, Hosts.PASSWORD);
        click(signAndBind, R.id.sign_and_bind_btn);
        assertTrue(waitFor(signAndBind::isFinishing));
        // Registration finishes with code 101, and from then on the openid logs in.
        assertEquals(101, shadowOf(signAndBind).getResultCode());
        assertTrue(openIdLogsIn());

        shadowOf(bind).receiveResult(started, 101, shadowOf(signAndBind).getResultIntent());
        // Given the 101 result, the bind screen sets its own 301 result, with the phone as
        // login_user_name.
        assertEquals(301, shadowOf(bind).getResultCode());
        assertEquals(Hosts.PHONE, shadowOf(bind).getResultIntent().getStringExtra("login_user_name"));
    }
}
