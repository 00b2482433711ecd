/*
 * Launches the app from its launcher entry after pointing the saved server settings at the test
 * hosts, and checks where Splash leads. A first run reaches Guide; later runs or a failed saved
 * login reach Login; a successful saved phone or WeChat login reaches Home. The first run must
 * also set the server addresses and default preferences, request MainService firmware, sync the
 * gateway's time and make one launcher shortcut. RealSleep makes Splash's wait take real time, and
 * the last test leaves Splash within that wait to check that nothing opens afterwards.
 */
package cn.calvito.lskj.activity.splash;

import static cn.calvito.lskj.activity.AccountScreens.awaitStarted;
import static cn.calvito.lskj.activity.AccountScreens.waitFor;
import static cn.calvito.lskj.activity.AccountScreens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.AccountScreens;
import cn.calvito.lskj.activity.guide.GuideActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.activity.login.LoginActivity;

import com.calvito.lskj_base.ui.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the app launched as Android launches it (its manifest's launcher), with the
 * address settings pointed at the stand-ins. Splash's two seconds pass in real time here (the
 * host's clock moves on only with the screens), so a saved login can win the race as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = SplashTest.RealSleep.class)
public class SplashTest {
    private Hosts hosts;
    private Application app;
    private PreferenceHelper prefs;

    /** SystemClock.sleep in real time (Robolectric's clock jumps over it at once). */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared, so the caller
                // can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Before
    public void start() throws Exception {
        hosts = AccountScreens.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceHelper.getInstance();
        // commit writes synchronously, so the values are stored before the launch reads them.
        app.getSharedPreferences("get_share", Context.MODE_PRIVATE).edit()
                .putBoolean("SERVER_STATE", true)
                .putString("SERVER_URL_HEAD", hosts.cloud.getBaseUrl())
                .putString("BROADCAST_ADDRESS", "127.0.0.1")
                .commit();
        // Marks both addresses so the first-run test can tell that Splash set them from
        // SERVER_URL_HEAD.
        ServerConfig.baseUrl = ServerConfig.apiUrl = "unset";
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                "com.android.launcher.permission.INSTALL_SHORTCUT");
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /** Launches the app from its launcher entry; gives the screen Splash leads to. */
    private Intent launch(Class<?> expected) {
        // Takes the launcher intent from the manifest as Android would, so the test fails if
        // Splash is no longer the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume; Splash then moves on by itself, and the expected
        // screen is awaited.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        return awaitStarted(splash, expected);
    }

    private List<String> shortcutsMade() {
        List<String> made = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Only shortcut-install broadcasts count, and each one contributes its shortcut name.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                made.add(sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        return made;
    }

    @Test
    public void firstRunSetsUpAndReachesGuideThenLaterRunsReachLogin() {
        assertNotNull(launch(GuideActivity.class));
        assertEquals(hosts.cloud.getBaseUrl(), ServerConfig.baseUrl);
        // apiUrl is the base address followed by IOTServer.
        assertEquals(hosts.cloud.getBaseUrl() + "IOTServer", ServerConfig.apiUrl);
        assertTrue(prefs.getBoolean("first_enter"));
        assertTrue(prefs.getBoolean("device_safe"));
        assertEquals(50, prefs.getInt("VOICE_SPEAK_SPEED"));
        List<String> firmware = new ArrayList<>();
        Intent service;
        // Drains every service start recorded so far; each must be MainService, and its CMD and
        // type extras are collected.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(MainService.class.getName(), service.getComponent().getClassName());
            firmware.add(service.getStringExtra("CMD") + " " + service.getStringExtra("type"));
        }
        // Both firmware kinds M20 and M21 must have been requested; other requests may also be
        // present.
        assertTrue(firmware.contains("BIN M20") && firmware.contains("BIN M21"));
        assertTrue(waitFor(() -> hosts.gateway.getLastTimeSync() != null));
        // One shortcut after the first run and still one after the second launch below, so later
        // runs add none.
        assertEquals(1, shortcutsMade().size());

        // The second launch keeps the same preferences, now with first_enter set, and reaches
        // Login since no auto-login is saved.
        assertNotNull(launch(LoginActivity.class));
        assertEquals(1, shortcutsMade().size());
    }

    @Test
    public void savedPhoneLoginReachesHome() {
        // The cloud knows this account, so the saved auto-login succeeds.
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        prefs.putValue("first_enter", true);
        prefs.putValue("auto_login", true);
        prefs.putValue("login_auto_type", "PHONE");
        prefs.putValue("login_user_name", Hosts.PHONE);
        prefs.putValue("login_password", Hosts.PASSWORD);

        assertNotNull(launch(HomeActivity.class));
        // The app must be in login mode 1 here, and 4 in the WeChat test below; the saved token
        // equals the account key the app now holds.
        assertEquals(1, MyApplication.loginMode);
        assertEquals(MyApplication.instance.getAccountKey(), prefs.getString("login_token"));
    }

    @Test
    public void savedWeChatLoginReachesHomeAndAWrongOneLogin() {
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        // Links open id WX-OPENID-3 to the phone account so the saved WeChat login can find it.
        hosts.cloud.linkOpenId(Hosts.PHONE, null, "WX-OPENID-3");
        prefs.putValue("first_enter", true);
        prefs.putValue("auto_login", true);
        prefs.putValue("login_auto_type", "WECHAT");
        prefs.putValue("login_wechat_openid", "WX-OPENID-3");
        assertNotNull(launch(HomeActivity.class));
        assertEquals(4, MyApplication.loginMode);

        // An open id the cloud does not know makes the saved login fail, and Splash falls back to
        // Login.
        prefs.putValue("login_wechat_openid", "WX-UNKNOWN");
        assertNotNull(launch(LoginActivity.class));
    }

    @Test
    public void leavingDuringTheSplashOpensNothingAfterIt() {
        // Leaving the splash within its two seconds used to open Guide/Login/Home all the same.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Leaves Splash at once, well inside its two-second wait.
        splash.pause().stop().destroy();
        // Expected to time out: no screen may be started after the splash is gone.
        assertFalse(waitFor(() -> next(splash.get()) != null));
    }
}
