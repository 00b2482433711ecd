/*
 * Checks which URL and toolbar title HelpActivity shows for three kinds of intent. The first is
 * started by the help menu item of NotifyWidgetSettingActivity, the second is built by hand with
 * URL and title extras, and the third has an empty URL extra. The loaded address is read from the
 * WebView shadow's last loaded URL, so only the final load counts.
 */
package cn.calvito.lskj.activity.leftmenu.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.calvito.lskj.activity.leftmenu.MenuHosts;
import cn.calvito.lskj.activity.leftmenu.setting.NotifyWidgetSettingActivity;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The web help page, at the address and with the title its caller gives. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private MenuHosts m;

    @Before
    public void start() throws Exception {
        m = MenuHosts.start();
    }

    @After
    public void stop() {
        m.stop();
    }

    private static String title(HelpActivity help) {
        return ((TextView) help.findViewById(R.id.base_toolbar_title_txt)).getText().toString();
    }

    private static String page(HelpActivity help) {
        // Reads the URL the WebView was last told to load.
        return shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl();
    }

    @Test
    public void theCallersPageIsShown() {
        NotifyWidgetSettingActivity widget = MenuHosts.open(NotifyWidgetSettingActivity.class);
        // Selects the help item directly through a RoboMenuItem, without inflating the options
        // menu.
        widget.onOptionsItemSelected(new RoboMenuItem(R.id.menu_safe_help));
        Intent intent = MenuHosts.started(widget, HelpActivity.class);
        HelpActivity help = MenuHosts.open(HelpActivity.class, intent).get();
        // The query ends in a language parameter whose value is not fixed here, so only the prefix
        // is checked; on failure the message shows the actual URL.
        assertTrue(page(help), page(help).contains("/help/NotifyWidget.php?language="));
        assertEquals(help.getString(R.string.activity_help_title), title(help));

        Intent privacy = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("URL", "http://vendor.example/privacy/app_privacy_TW.html").putExtra("title", "Privacy policy");
        // A HelpActivity opened with explicit extras takes its toolbar title from the title extra.
        help = MenuHosts.open(HelpActivity.class, privacy).get();
        assertEquals("Privacy policy", title(help));
    }

    @Test
    public void anEmptyAddressKeepsTheGeneralHelp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("URL", "");
        HelpActivity help = MenuHosts.open(HelpActivity.class, intent).get();
        // An empty URL extra falls back to the general help page rather than loading nothing.
        assertEquals("http://api.service.example/app/help.php", page(help));
    }
}
