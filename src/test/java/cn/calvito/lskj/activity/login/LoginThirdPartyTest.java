/*
 * Checks LoginActivity's QQ and WeChat entries. The tests put an open id on the static
 * signInOpenId field of Tencent or WXAPIFactory and link it, or leave it unlinked, to the phone
 * account on hosts.cloud. They then tap the button and follow what the screen starts. A linked QQ
 * id logs in and is saved for auto-login. An unlinked WeChat id passes through WXEntryActivity and
 * the unbound-account dialog to BindAccountActivity. Saved QQ auto-login preferences log in as
 * soon as Login opens.
 */
package cn.calvito.lskj.activity.login;

import static cn.calvito.lskj.activity.AccountScreens.awaitStarted;
import static cn.calvito.lskj.activity.AccountScreens.click;
import static cn.calvito.lskj.activity.AccountScreens.open;
import static cn.calvito.lskj.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.AccountScreens;
import cn.calvito.lskj.activity.bindother.BindAccountActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.weixin.WeiXinUserInfo;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;
import com.huayilighting.smart.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Logging in with QQ or WeChat through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginThirdPartyTest {
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        hosts = AccountScreens.start();
        // The user that open ids are linked to in each test that needs one.
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
    }

    @After
    public void stop() {
        Tencent.signInOpenId = null;
        // Both ids are static, so both are cleared to keep one test's value out of the next.
        WXAPIFactory.signInOpenId = null;
        hosts.stop();
    }

    @Test
    public void boundQqUserLogsIn() {
        // Linking QQ-OPENID-1 to the phone account lets the cloud resolve the id Tencent answers
        // with to an existing user; the third argument is passed as null.
        hosts.cloud.linkOpenId(Hosts.PHONE, "QQ-OPENID-1", null);
        Tencent.signInOpenId = "QQ-OPENID-1";
        // Nickname and gender are given along with the open id but are not asserted here.
        Tencent.signInNickname = "小王";
        Tencent.signInGender = "男";
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_qq_img);

        assertNotNull(awaitStarted(login, HomeActivity.class));
        // A QQ login ends with loginMode 3, whereas LoginTest expects 1 for a phone login and 2
        // for a visitor.
        assertEquals(3, MyApplication.loginMode);
        assertTrue(MyApplication.instance.getAccountKey().length() > 0);
        assertEquals("QQ", PreferenceHelper.getInstance().getString("login_auto_type"));
        // Auto-login is saved as type QQ together with the open id it used.
        assertEquals("QQ-OPENID-1", PreferenceHelper.getInstance().getString("login_qq_openid"));
    }

    @Test
    public void unboundWeChatUserIsLedToBind() {
        // No linkOpenId here, so the cloud has no user for WX-OPENID-1.
        WXAPIFactory.signInOpenId = "WX-OPENID-1";
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_wechat_img);
        // WeChat answers through the app's WXEntryActivity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The intent Login started is passed unchanged to WXEntryActivity, so the answer reaches
        // the app through it.
        open(WXEntryActivity.class, answer);

        // The dialog field on LoginActivity is polled because the cloud's lookup of the unlinked
        // id arrives asynchronously.
        assertTrue(waitFor(() -> login.unbindAccountDialog.isShowing()));
        login.unbindAccountDialog.findViewById(R.id.dialog_two_btn_ok).performClick();
        Intent bind = awaitStarted(login, BindAccountActivity.class);
        // BindAccountActivity receives the login type and, under WeChatUser, the serialized
        // WeiXinUserInfo carrying the same open id.
        assertEquals("WECHAT", bind.getStringExtra("LoginType"));
        assertEquals("WX-OPENID-1", ((WeiXinUserInfo) bind.getSerializableExtra("WeChatUser")).getOpenID());
    }

    @Test
    public void savedQqAutoLoginLogsInWithTheOpenId() {
        // A saved QQ auto-login used to try the (absent) phone credentials and stay on Login.
        hosts.cloud.linkOpenId(Hosts.PHONE, "QQ-OPENID-2", null);
        // All three preferences are written before Login opens, since the screen reads them while
        // starting.
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        prefs.putValue("auto_login", true);
        prefs.putValue("login_auto_type", "QQ");
        prefs.putValue("login_qq_openid", "QQ-OPENID-2");
        // No tap follows; opening the screen alone is expected to log in with the saved open id.
        LoginActivity login = open(LoginActivity.class);

        assertNotNull(awaitStarted(login, HomeActivity.class));
        assertEquals(3, MyApplication.loginMode);
    }
}
