/*
 * Tests Home's "+" popup and its side drawer. Each test starts the local gateway and cloud through
 * HomeHosts and marks the network as Wi-Fi, then may sign in, opens Home and taps one entry after
 * another. After each tap it either runs the app until an activity of the expected class is asked
 * for, or checks the hint dialog shown instead and that nothing was started. untilStarted drains
 * every started-activity intent while it waits, so each check begins from an empty queue. stop()
 * releases Home's gateway connection and shuts the hosts.
 */
package cn.calvito.lskj.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.add.device.AddDeviceActivity;
import cn.calvito.lskj.activity.add.device.AddLeDevicesActivity;
import cn.calvito.lskj.activity.add.gateway.AddGatewayStepOneActivity;
import cn.calvito.lskj.activity.detils.area.AddAreaActivity;
import cn.calvito.lskj.activity.detils.feedback.FeedBackActivity;
import cn.calvito.lskj.activity.detils.gatewaymanage.GateWayManageActivity;
import cn.calvito.lskj.activity.detils.premanage.PreManageActivity;
import cn.calvito.lskj.activity.leftmenu.account.AccountActivity;
import cn.calvito.lskj.activity.leftmenu.phone_warn.PhoneWarnActivity;
import cn.calvito.lskj.activity.leftmenu.safe.SafeCenterActivity;
import cn.calvito.lskj.activity.leftmenu.setting.SettingActivity;
import cn.calvito.lskj.activity.leftmenu.user.UserInfoActivity;
import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.utils.PopupManager;

import com.huayilighting.smart.R;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The "+" popup and the drawer, each entry to its screen or its hint. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {
    /**
     * A new harness per test: start() resets the app-wide static flags and preferences before
     * anything runs.
     */
    private HomeHosts h;

    @Before
    public void start() throws Exception {
        h = HomeHosts.start();
        // Wi-Fi by default; the test that needs mobile data switches with onWifi(false) after Home
        // is open.
        onWifi(true);
    }

    @After
    public void stop() {
        h.stop();
    }

    /**
     * Replaces the network the shadow ConnectivityManager reports with a connected one of the
     * chosen type; the arguments after the type are subtype 0 and "available".
     */
    private static void onWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the "+" popup as the toolbar button does and taps one of its entries. */
    private void add(int entry) {
        // A click must show the popup, the entry must be visible, and tapping it must close the
        // popup; a hidden entry or a popup left open fails here, before any screen is awaited.
        h.home.findViewById(R.id.action_add).performClick();
        assertTrue(PopupManager.addPopup.isShowing());
        View popup = PopupManager.addPopup.getContentView();
        assertEquals(View.VISIBLE, popup.findViewById(entry).getVisibility());
        popup.findViewById(entry).performClick();
        assertTrue(!PopupManager.addPopup.isShowing());
    }

    /**
     * Reads the single-line hint dialog, the most recent dialog, which must still be showing.
     */
    private static String hintText() {
        Dialog hint = HomeHosts.latestDialog();
        assertTrue(hint.isShowing());
        return ((TextView) hint.findViewById(R.id.dialog_hint_txt)).getText().toString();
    }

    @Test
    public void theAddPopupOpensEachAddScreen() throws Exception {
        // The token from signIn is kept so the scanner's extras can be compared with it below.
        String token = h.signIn();
        // Granting the camera up front makes the scan entry open the scanner directly instead of
        // asking first, as in scanningWaitsForTheCameraPermissionThenOpensTheScanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        h.openConnected();

        add(R.id.pop_add_devcies_txt);
        // Each wait fails after 15 s of wall time if no start of that class appears.
        h.untilStarted(AddDeviceActivity.class);
        add(R.id.pop_add_all_devcies_txt);
        h.untilStarted(AddLeDevicesActivity.class);
        add(R.id.pop_add_gateway_txt);
        h.untilStarted(AddGatewayStepOneActivity.class);
        add(R.id.pop_add_area_txt);
        h.untilStarted(AddAreaActivity.class);
        add(R.id.pop_add_right_txt);
        // The scanner is expected to receive the signed-in token under "token" and the SDK's base
        // URL under "baseurl".
        Intent scan = h.untilStarted(CaptureActivity.class);
        assertEquals(token, scan.getStringExtra("token"));
        assertEquals(ServerConfig.baseUrl, scan.getStringExtra("baseurl"));
        add(R.id.pop_add_camera_txt);
        // This screen is named by class name only, so the String overload of untilStarted is used.
        h.untilStarted("com.lorreno.demo.manager.LC_DeviceAddActivity");
    }

    @Test
    public void theAddEntriesTellWhatIsMissing() {
        // Not signed in, and only 300 ms of app time: the add-device tap is expected to meet the
        // gateway-not-connected hint.
        h.open();
        h.runFor(300);

        add(R.id.pop_add_devcies_txt);
        assertEquals("未连接网关", hintText());
        // Switching to mobile data before the gateway entry makes it answer with the no-Wi-Fi
        // hint.
        onWifi(false);
        add(R.id.pop_add_gateway_txt);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pop_hint_no_wifi), hintText());
        // Without an account the scan entry shows a login hint. findText searches the whole dialog
        // because that text is not read from dialog_hint_txt.
        add(R.id.pop_add_right_txt);
        assertNotNull(HomeHosts.findText(HomeHosts.latestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.dialog_hint_login_hint)));
        // None of the three taps may have asked for a screen.
        assertNull(h.nextStarted());
    }

    @Test
    public void scanningWaitsForTheCameraPermissionThenOpensTheScanner() throws Exception {
        // Signed in, but the camera permission is not granted.
        h.signIn();
        h.openConnected();

        add(R.id.pop_add_right_txt);
        // The scan tap must request CAMERA rather than start the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(h.home).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by calling Home's permission callback directly with request code
        // 4000 and PERMISSION_GRANTED.
        h.home.onRequestPermissionsResult(4000, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = h.untilStarted(CaptureActivity.class);

        // A scanned share code bound a gateway: Home searches again.
        long searches = h.hosts.gateway.getReceivedCommands().stream().filter(c -> c.startsWith("/C100")).count();
        // Search commands (prefix "/C100") are counted before the scanner returns RESULT_OK, so
        // the wait below needs at least one more.
        shadowOf(h.home).receiveResult(scan, Activity.RESULT_OK, null);
        h.until("a new search", () -> h.hosts.gateway.getReceivedCommands().stream().filter(c -> c.startsWith("/C100")).count() > searches);
    }

    /**
     * Clicks the drawer entry's view directly; the drawer is never opened first.
     */
    private void drawer(int entry) {
        h.home.findViewById(entry).performClick();
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() throws Exception {
        h.signIn();
        h.openConnected();

        // Pairs each entry's view id with the class name of the screen it should open; screens
        // from other modules are named by string.
        Object[][] entries = {
                {R.id.left_menu_icon_img, UserInfoActivity.class.getName()},
                {R.id.left_btn_member_llayout, PreManageActivity.class.getName()},
                {R.id.left_btn_gateway_llayout, GateWayManageActivity.class.getName()},
                {R.id.left_btn_safe_center_llayout, SafeCenterActivity.class.getName()},
                {R.id.left_btn_camera_llayout, "com.lorreno.demo.old.ManageDeviceListActivity"},
                {R.id.left_btn_yk_llayout, "com.zalsatec.sdk.lskj.act.YKInfoListActivity"},
                {R.id.left_btn_ttlock_llayout, "cn.calvito.ttlock.activity.TTLockActivity"},
                {R.id.left_btn_account_llayout, AccountActivity.class.getName()},
                {R.id.left_btn_phone_warn, PhoneWarnActivity.class.getName()},
                {R.id.left_btn_feedback_llayout, FeedBackActivity.class.getName()},
                {R.id.left_btn_setting_llayout, SettingActivity.class.getName()},
        };
        // The expected class name doubles as the assertion message, so a failure names the entry.
        for (Object[] e : entries) {
            assertEquals((String) e[1], View.VISIBLE, h.home.findViewById((Integer) e[0]).getVisibility());
            drawer((Integer) e[0]);
            assertNotNull((String) e[1], h.untilStarted((String) e[1]));
        }
    }

    @Test
    public void withoutAnAccountTheDrawerAsksToSignInAndTheHintLeadsToLogin() {
        // Not signed in here, so the drawer's user label should show the signed-out text.
        h.openConnected();
        h.runFor(600);
        assertEquals("未登录", ((TextView) h.home.findViewById(R.id.left_menu_user_txt)).getText().toString());

        // Each of these five entries needs an account: it shows a two-button hint and starts
        // nothing. Its cancel button closes the hint before the next entry is tried.
        for (int entry : new int[]{R.id.left_menu_icon_img, R.id.left_btn_member_llayout, R.id.left_btn_camera_llayout,
                R.id.left_btn_ttlock_llayout, R.id.left_btn_phone_warn}) {
            drawer(entry);
            h.runFor(300);
            Dialog hint = HomeHosts.latestDialog();
            assertTrue(hint.isShowing());
            assertNull(h.nextStarted());
            hint.findViewById(R.id.dialog_two_btn_canlce).performClick();
        }
        // Tapping OK on the same hint instead leads to Login, with "HasHome" set to true.
        drawer(R.id.left_btn_phone_warn);
        HomeHosts.latestDialog().findViewById(R.id.dialog_two_btn_ok).performClick();
        Intent login = h.untilStarted(LoginActivity.class);
        assertTrue(login.getBooleanExtra("HasHome", false));
    }

    @Test
    public void signingOutInSettingsLeadsToLogin() throws Exception {
        h.signIn();
        h.openConnected();

        drawer(R.id.left_btn_setting_llayout);
        Intent settings = h.untilStarted(SettingActivity.class);
        // Settings answers with result code 101. Home is then expected to ask for Login, finish
        // itself and clear the account key.
        shadowOf(h.home).receiveResult(settings, 101, null);

        h.untilStarted(LoginActivity.class);
        assertTrue(h.home.isFinishing());
        assertEquals("", MyApplication.instance.getAccountKey());
    }
}
