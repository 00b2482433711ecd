/*
 * Drives LoginActivity end to end against hosts.cloud. typeAndLogin fills in the name and password
 * and taps enter. Each test then checks what the login left in PreferenceHelper, in
 * MyApplication's static fields and in the cloud's request log, and which screen came next. start
 * seeds one user and binds the gateway to it, so a successful login has a gateway key to fetch.
 * Besides the successful path, the tests cover an empty password, a wrong password, an unreachable
 * server, the visitor button and the login-name history.
 */
package cn.calvito.lskj.activity.login;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.AccountScreens;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.sdk.MyAES.GatewayKeyDao;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Logging in with a phone number or e-mail address and a password. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginTest {
    private Hosts hosts;
    /**
     * The app's shared preference store, read back for the keys the login wrote.
     */
    private PreferenceHelper prefs;

    @Before
    public void start() throws Exception {
        hosts = AccountScreens.start();
        prefs = PreferenceHelper.getInstance();
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        // With the gateway bound to this user, the phone login has a gateway key to load, which
        // the first test waits for in GatewayKeyDao.
        hosts.cloud.bindGateway(Hosts.PHONE, hosts.gateway.getId(), true);
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /**
     * Returns right after the tap without waiting; each caller waits for whatever the login should
     * cause.
     */
    private LoginActivity typeAndLogin(String name, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone_edit, name);
        type(login, R.id.login_pwd_edit, password);
        click(login, R.id.login_enter_btn);
        return login;
    }

    @Test
    public void phoneLoginSavesTheLoginLoadsKeysAndProfileAndOpensHome() {
        LoginActivity login = typeAndLogin(Hosts.PHONE, Hosts.PASSWORD);

        assertNotNull(awaitStarted(login, HomeActivity.class));
        // The token is read only after Home started, and the same value must be saved under
        // login_token.
        String token = MyApplication.instance.getAccountKey();
        assertEquals(token, prefs.getString("login_token"));
        assertTrue(prefs.getBoolean("auto_login"));
        assertEquals("PHONE", prefs.getString("login_auto_type"));
        assertEquals(Hosts.PASSWORD, prefs.getString("login_password"));
        assertEquals(1, MyApplication.loginMode);
        // The cloud's request log proves the credentials were sent to authorize.
        assertTrue(hosts.cloud.requestedPaths().contains("/IOTServer/authorize"));
        // The gateway key and the profile arrive after Home has opened, so both are polled with
        // waitFor rather than asserted at once.
        assertTrue(waitFor(() -> GatewayKeyDao.getInstance(RuntimeEnvironment.getApplication()).queryById(hosts.gateway.getId()) != null));
        assertTrue(waitFor(() -> Hosts.PHONE.equals(UserInfo.getInstance().getLoginame())));
        // Login finishes itself once it has opened Home.
        assertTrue(login.isFinishing());
    }

    @Test
    public void eMailEditionLogsInWithAnAddress() {
        // versionCode is static; setting it to 2 selects the e-mail edition, in which a phone
        // number is refused as a login name.
        MyApplication.versionCode = 2;
        hosts.cloud.addUser("li@example.com", Hosts.PASSWORD);
        LoginActivity wrong = typeAndLogin(Hosts.PHONE, Hosts.PASSWORD);
        // String.valueOf turns a missing error into "null", so a failed match reports a readable
        // value instead of throwing.
        assertEquals(wrong.getString(R.string.hint_email_error), String.valueOf(error(wrong, R.id.login_phone_edit)));

        LoginActivity login = typeAndLogin("li@example.com", Hosts.PASSWORD);
        assertNotNull(awaitStarted(login, HomeActivity.class));
        assertEquals("li@example.com", prefs.getString("login_user_name"));
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnythingIsSent() {
        LoginActivity login = typeAndLogin(Hosts.PHONE, "");
        assertEquals(login.getString(R.string.pwd_cant_empty), String.valueOf(error(login, R.id.login_pwd_edit)));
        // No authorize request in the log shows that the check stopped the login before any
        // network call.
        assertFalse(hosts.cloud.requestedPaths().contains("/IOTServer/authorize"));
    }

    @Test
    public void wrongPasswordShowsTheCloudsMessageAndOffersLanMode() {
        LoginActivity login = typeAndLogin(Hosts.PHONE, "wrong-one");
        // The cloud's refusal arrives asynchronously, so the test polls the screen's
        // loginFailDialog field until it shows.
        assertTrue(waitFor(() -> login.loginFailDialog.isShowing()));
        Dialog failed = login.loginFailDialog;
        assertEquals(login.getString(R.string.hint_wrong_password),
                ((TextView) failed.findViewById(R.id.dialog_two_btn_title)).getText().toString());
        assertNull(MyApplication.instance.getAccountKey());

        // The dialog's OK button continues into Home without a token, ending with loginMode 2, the
        // same value the visitor test expects.
        failed.findViewById(R.id.dialog_two_btn_ok).performClick();
        assertNotNull(awaitStarted(login, HomeActivity.class));
        assertEquals(2, MyApplication.loginMode);
    }

    @Test
    public void unreachableServerSaysTheNetworkFailed() {
        // Points the SDK's apiUrl at a loopback port the test relies on having nothing answer.
        ServerConfig.apiUrl = "http://127.0.0.1:9/IOTServer";
        LoginActivity login = typeAndLogin(Hosts.PHONE, Hosts.PASSWORD);
        // Both the network-error toast and the fail dialog are expected to appear for the same
        // failure.
        assertTrue(waitFor(() -> login.getString(R.string.net_error_plz_again).equals(toast())));
        assertTrue(waitFor(() -> login.loginFailDialog.isShowing()));
    }

    @Test
    public void visitorEntersHomeWithoutAToken() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_visitor_enter_btn);
        assertNotNull(awaitStarted(login, HomeActivity.class));
        assertEquals(2, MyApplication.loginMode);
        // A visitor's key passes whether it is null or empty.
        assertTrue(MyApplication.instance.getAccountKey() == null || MyApplication.instance.getAccountKey().isEmpty());
    }

    @Test
    public void historyOffersTheLastNamesUpToThree() {
        // The first login puts PHONE into the history, and a new LoginActivity's autocomplete
        // offers it first.
        awaitStarted(typeAndLogin(Hosts.PHONE, Hosts.PASSWORD), HomeActivity.class);
        LoginActivity again = open(LoginActivity.class);
        AutoCompleteTextView names = again.findViewById(R.id.login_phone_edit);
        assertEquals(Hosts.PHONE, names.getAdapter().getItem(0));

        // Adding three more names makes four distinct names saved, yet the history keeps three,
        // and the newest is among them.
        for (String name : new String[]{"13800000001", "13800000002", "13800000003"}) {
            LoginHistory.saveLoginHistory(name);
        }
        assertEquals(3, LoginHistory.getLoginHistory().size());
        assertTrue(LoginHistory.getLoginHistory().contains("13800000003"));
    }
}
