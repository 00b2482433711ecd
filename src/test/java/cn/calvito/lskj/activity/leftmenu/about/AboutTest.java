/*
 * Tests the about screen: the version line, the app update check against releases on the cloud,
 * the pages it opens and the server panel behind twenty taps on the icon. Setup reports an active
 * Wi-Fi connection, because the update check only reaches the cloud when a network is present. The
 * update path runs from a release added to the cloud, through an offer dialog, to an install
 * intent started after the download.
 */
package cn.calvito.lskj.activity.leftmenu.about;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static cn.calvito.lskj.activity.leftmenu.MenuHosts.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import cn.calvito.lskj.activity.detils.DetilsHosts;
import cn.calvito.lskj.activity.leftmenu.MenuHosts;
import cn.calvito.lskj.activity.leftmenu.setting.IntroduceActivity;
import cn.calvito.lskj.activity.leftmenu.setting.NotificationActivity;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The about screen, the app update check, its pages and the hidden server panel. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private MenuHosts m;
    private AboutActivity about;

    @Before
    public void start() throws Exception {
        m = MenuHosts.start();
        // A connected Wi-Fi network is reported before the screen opens, so the update check sees
        // a network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Opened after the network is set, so the screen starts with it present.
        about = MenuHosts.open(AboutActivity.class);
    }

    @After
    public void stop() {
        m.stop();
    }

    private void tap(int id) {
        about.findViewById(id).performClick();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        // The version line is the app name followed by the version, here 1.0.
        assertEquals(about.getString(com.ttlock.bl.sdk.R.string.app_name) + " 1.0",
                ((TextView) about.findViewById(R.id.about_ver_txt)).getText().toString());
        // A newer release, 1.1, is added to the cloud with its notes and file bytes, so the check
        // has something to offer.
        m.hosts.cloud.addAppRelease("hyzm", "1.1", "修复若干问题", new byte[]{'P', 'K', 3, 4});
        tap(R.id.setting_about_update_btn);
        assertTrue(waitFor(() -> MenuHosts.dialog() instanceof AlertDialog && MenuHosts.dialog().isShowing()));
        AlertDialog offer = (AlertDialog) MenuHosts.dialog();
        assertEquals("修复若干问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());

        // Accepting the offer starts the download; the install intent comes only after it
        // finishes, so the test polls for it.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        // The array holds the started intent so the polling lambda can pass it out.
        assertTrue(waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertTrue(install[0].getData().getPath().endsWith("hyzm_1.1.apk"));
    }

    @Test
    public void theLatestVersionOrNoNetworkIsSaid() {
        // With no newer release on the cloud, the check reports that the app is up to date.
        tap(R.id.setting_about_update_btn);
        assertTrue(MenuHosts.waitForToast(about.getString(R.string.hint_is_lasted)));

        ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the check is refused before contacting the cloud.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(R.id.setting_about_update_btn);
        // Read at once without polling: the no-network toast is shown during the tap.
        assertEquals(about.getString(R.string.hint_no_net), MenuHosts.toast());
    }

    @Test
    public void pages() {
        tap(R.id.setting_about_clause_txt);
        // The clause screen shows the policy text from resources.
        ClauseActivity clause = MenuHosts.open(ClauseActivity.class, started(about, ClauseActivity.class)).get();
        assertTrue(DetilsHosts.texts(clause).contains(clause.getString(R.string.policy_content)));
        tap(R.id.setting_about_introduce_txt);
        Intent introduce = started(about, IntroduceActivity.class);
        tap(R.id.setting_about_message_txt);
        Intent notices = started(about, NotificationActivity.class);

        // The introduce and notification screens are web views loading their own pages.
        WebView page = MenuHosts.open(IntroduceActivity.class, introduce).get().findViewById(R.id.introduce_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("funintroduce.php"));
        page = MenuHosts.open(NotificationActivity.class, notices).get().findViewById(R.id.notification_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("notification.php"));
    }

    @Test
    public void twentyTapsOpenTheServerPanel() {
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // Starts with the old server selected, so the toggle below must turn it on.
        prefs.putValue("SERVER_STATE", false);
        // Nineteen taps are not enough to show the panel.
        for (int i = 0; i < 19; i++) {
            tap(R.id.about_icon_iv);
        }
        assertEquals(View.GONE, about.findViewById(R.id.setting_about_debug_llayout).getVisibility());
        // The twentieth tap shows it.
        tap(R.id.about_icon_iv);
        assertEquals(View.VISIBLE, about.findViewById(R.id.setting_about_debug_llayout).getVisibility());

        EditText url = about.findViewById(R.id.setting_about_debug_state_server_et);
        // An address without http or https is refused with a toast.
        url.setText("127.0.0.1:18080");
        tap(R.id.setting_about_debug_save_app);
        assertEquals("域名必须包含https或http", MenuHosts.toast());
        // An address with a scheme is saved as typed under SERVER_URL_HEAD.
        url.setText("http://127.0.0.1:18080/");
        tap(R.id.setting_about_debug_save_app);
        assertEquals("http://127.0.0.1:18080/", prefs.getString("SERVER_URL_HEAD"));

        // Each tap on the server row flips SERVER_STATE and updates the status text.
        tap(R.id.setting_about_debug_server_llayout);
        assertTrue(prefs.getBoolean("SERVER_STATE"));
        assertEquals("当前:新服务器（内测中）", ((TextView) about.findViewById(R.id.setting_about_debug_state_txt)).getText().toString());
        tap(R.id.setting_about_debug_server_llayout);
        assertFalse(prefs.getBoolean("SERVER_STATE"));
    }
}
