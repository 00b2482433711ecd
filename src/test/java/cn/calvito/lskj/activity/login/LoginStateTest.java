/*
 * Checks, with Robolectric and a paused main looper, how the kind of login chosen on LoginActivity
 * changes what later screens allow. A visitor's Home does not start AccountActivity from the
 * drawer, while a phone login's Home does. A QQ login leaves Account refusing to unbind QQ. Each
 * test gets fresh hosts with the phone user registered. stop clears the static QQ open id and
 * stops the hosts.
 */
package cn.calvito.lskj.activity.login;

import static cn.calvito.lskj.activity.AccountScreens.awaitStarted;
import static cn.calvito.lskj.activity.AccountScreens.click;
import static cn.calvito.lskj.activity.AccountScreens.idleFor;
import static cn.calvito.lskj.activity.AccountScreens.next;
import static cn.calvito.lskj.activity.AccountScreens.open;
import static cn.calvito.lskj.activity.AccountScreens.toast;
import static cn.calvito.lskj.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.lskj.activity.AccountScreens;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.activity.leftmenu.account.AccountActivity;

import com.huayilighting.smart.R;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The login state Login writes is the one Home and Account read. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginStateTest {
    /**
     * Created anew for each test by AccountScreens.start and stopped in stop.
     */
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        hosts = AccountScreens.start();
        // Registers the phone account before any screen opens, so the phone and QQ logins below
        // have a user to resolve to.
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
    }

    @After
    public void stop() {
        // signInOpenId is static, so clearing it keeps the id one test set out of the next.
        Tencent.signInOpenId = null;
        hosts.stop();
    }

    /** Opens Home as Login opens it, and taps the drawer's account entry there. */
    private Intent accountEntryOfHomeAfter(LoginActivity login) {
        // Opening Home with the very intent Login started gives it exactly what Login handed over.
        HomeActivity home = open(HomeActivity.class, awaitStarted(login, HomeActivity.class));
        click(home, R.id.left_btn_account_llayout);
        // Lets 500 ms pass first, so anything the click starts late is already queued when the
        // loop reads it.
        idleFor(500);
        Intent opened;
        // next yields Home's started intents one at a time until null, skipping any that are not
        // AccountActivity; null means Account was never started.
        while ((opened = next(home)) != null) {
            if (opened.getComponent() != null && opened.getComponent().getClassName().equals(AccountActivity.class.getName())) {
                return opened;
            }
        }
        return null;
    }

    @Test
    public void homeKeepsAccountFromTheVisitorAndOpensItForAPhoneLogin() {
        LoginActivity visitor = open(LoginActivity.class);
        click(visitor, R.id.login_visitor_enter_btn);
        assertNull(accountEntryOfHomeAfter(visitor));

        LoginActivity phone = open(LoginActivity.class);
        type(phone, R.id.login_phone_edit, Hosts.PHONE);
        type(phone, R.id.login_pwd_edit, Hosts.PASSWORD);
        click(phone, R.id.login_enter_btn);
        // A second LoginActivity in the same test, so the only difference from the visitor case is
        // the phone credentials.
        assertNotNull(accountEntryOfHomeAfter(phone));
    }

    @Test
    public void accountKeepsTheQqUsedToLogInBound() {
        hosts.cloud.linkOpenId(Hosts.PHONE, "QQ-OPENID-4", null);
        // The id given to Tencent matches the one just linked on the cloud, so the QQ tap resolves
        // to the phone account.
        Tencent.signInOpenId = "QQ-OPENID-4";
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_qq_img);
        // Home being started marks the QQ login as done, so Account below reads the state it left.
        awaitStarted(login, HomeActivity.class);

        AccountActivity account = open(AccountActivity.class);
        click(account, R.id.account_qq_llayout);
        // The tap on the QQ row shows this hint toast instead of unbinding.
        assertEquals(account.getString(R.string.hint_login_QQ_cant_unbind), toast());
    }
}
