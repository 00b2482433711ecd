/*
 * Drives AccountActivity under Robolectric against the MenuHosts backend. Each test logs in, opens
 * the screen, and sets the openid that the static fields of WXAPIFactory or Tencent will hand
 * back. It then clicks a bind row and checks three things: the toast, the row's bind label, and
 * the user record that UserApi.getUserInfo fetches with the login token. The WeChat path needs one
 * more hop, weChatAnswers, which relays the started intent to WXEntryActivity, while the QQ path
 * completes from the click alone. The last test checks the refusals the screen shows as toasts.
 */
package cn.calvito.lskj.activity.leftmenu.account;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.leftmenu.MenuHosts;
import cn.calvito.lskj.activity.repwd.ReSetPedByPwdActivity;
import cn.calvito.lskj.utils.UserApi;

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

/** Binding QQ and WeChat to the phone account, unbinding, and the way to a new password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Host set created by MenuHosts.start in start() and stopped in stop(); logIn on it returns
     * the token that the cloud checks use.
     */
    private MenuHosts m;
    /**
     * Assigned by logIn in the tests that need it; UserApi.getUserInfo reads the account back with
     * it, so it must be set before those asserts.
     */
    private String token;

    @Before
    public void start() throws Exception {
        m = MenuHosts.start();
    }

    @After
    public void stop() {
        m.stop();
    }

    /**
     * Reads the label of a bind row, such as account_wechat_bind_txt, which the tests compare with
     * the has-bind or no-bind strings.
     */
    private String bindText(AccountActivity account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    /** The WeChat app answers: its answer reaches the app's WXEntryActivity. */
    private static void weChatAnswers() {
        // Takes the next started activity from the application's shadow queue; it must be the one
        // the WeChat click started, so any other activity started in between would fail the class
        // check.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Opening WXEntryActivity with that intent is what delivers the sign-in answer back to the
        // account screen.
        MenuHosts.open(WXEntryActivity.class, answer);
    }

    @Test
    public void weChatIsBoundWithThePhonesPassword() throws Exception {
        // A password containing & and # checks that the bind still succeeds when the saved phone
        // password holds such characters.
        token = m.logIn("pa&ss#99");
        AccountActivity account = MenuHosts.open(AccountActivity.class);
        // The openid the WeChat sign-in will return; it must be set before the click that starts
        // the sign-in.
        WXAPIFactory.signInOpenId = "wx-openid-1";
        account.findViewById(R.id.account_wechat_llayout).performClick();
        weChatAnswers();
        assertTrue(MenuHosts.waitForToast(account.getString(R.string.activity_bind_sccuess)));
        assertEquals(account.getString(R.string.activity_account_has_bind), bindText(account, R.id.account_wechat_bind_txt));
        // The cloud record keeps the bound openid under wechat_openid.
        assertEquals("wx-openid-1", UserApi.getUserInfo(token).getString("wechat_openid"));
    }

    @Test
    public void qqIsBoundThenUnbound() throws Exception {
        token = m.logIn();
        AccountActivity account = MenuHosts.open(AccountActivity.class);
        Tencent.signInOpenId = "qq-openid-1";
        Tencent.signInGender = "女";
        account.findViewById(R.id.account_qq_llayout).performClick();
        assertTrue(MenuHosts.waitForToast(account.getString(R.string.activity_bind_sccuess)));
        assertEquals("qq-openid-1", UserApi.getUserInfo(token).getString("qq_openid"));

        // A second click on the now-bound QQ row asks for confirmation in a two-button dialog
        // instead of binding again.
        account.findViewById(R.id.account_qq_llayout).performClick();
        MenuHosts.dialog().findViewById(R.id.dialog_two_btn_ok).performClick();
        assertTrue(MenuHosts.waitForToast(account.getString(R.string.unbind_qq_sccuess)));
        assertEquals(account.getString(R.string.activity_account_no_bind), bindText(account, R.id.account_qq_bind_txt));
        // After unbinding, qq_openid reads back as an empty string; getString would throw if the
        // key were gone.
        assertEquals("", UserApi.getUserInfo(token).getString("qq_openid"));
    }

    @Test
    public void aWrongSavedPasswordFailsTheBind() throws Exception {
        token = m.logIn();
        // Overwrites the saved login password after logIn, so the bind carries a password the
        // cloud does not accept.
        PreferenceHelper.getInstance().putValue("login_password", "stale-password");
        AccountActivity account = MenuHosts.open(AccountActivity.class);
        WXAPIFactory.signInOpenId = "wx-openid-2";
        account.findViewById(R.id.account_wechat_llayout).performClick();
        weChatAnswers();
        assertTrue(MenuHosts.waitForToast(account.getString(R.string.activity_bind_account_error)));
        assertEquals(account.getString(R.string.activity_account_no_bind), bindText(account, R.id.account_wechat_bind_txt));
        // A failed bind stores nothing: wechat_openid stays empty.
        assertEquals("", UserApi.getUserInfo(token).getString("wechat_openid"));
    }

    @Test
    public void bindingNeedsAPhoneLoginAndTheLoginAccountStays() {
        // No logIn has happened yet, so the click is refused with the not-phone hint.
        AccountActivity account = MenuHosts.open(AccountActivity.class);
        account.findViewById(R.id.account_wechat_llayout).performClick();
        assertEquals(account.getString(R.string.hint_login_not_phone), MenuHosts.toast());

        m.logIn();
        // With loginMode 3 and a QQ openid on the UserInfo singleton, the QQ row answers with the
        // cant-unbind hint instead of the unbind dialog.
        MyApplication.loginMode = 3;
        cn.calvito.lskj.base.UserInfo.getInstance().setQq_openid("qq-openid-3");
        account = MenuHosts.open(AccountActivity.class);
        account.findViewById(R.id.account_qq_llayout).performClick();
        assertEquals(account.getString(R.string.hint_login_QQ_cant_unbind), MenuHosts.toast());

        // In this mode the change-password row still starts ReSetPedByPwdActivity.
        account.findViewById(R.id.account_change_pwd_llayout).performClick();
        MenuHosts.started(account, ReSetPedByPwdActivity.class);
    }
}
