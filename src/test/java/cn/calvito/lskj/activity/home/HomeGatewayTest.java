/*
 * Follows Home's link to its gateway: finding and connecting on the LAN, the gateway popup, losing
 * and regaining the gateway, waking it when the app comes back to the foreground, and the
 * screen-off keep-alive screen. Each test starts from the hosts that HomeHosts builds, usually
 * through openConnected, and waits with h.until on the title, on MyApplication's gateway fields or
 * on the commands the gateway received. wakes counts /C150/1 commands, so a rise in that count
 * after an action shows that the app woke the gateway.
 */
package cn.calvito.lskj.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.LiveActivity;
import cn.calvito.lskj.utils.PopupManager;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/** Home finds the gateway, connects, shows it; switching gateways; loss and reconnect. */
@RunWith(RobolectricTestRunner.class)
public class HomeGatewayTest {
    private HomeHosts h;

    @Before
    public void start() throws Exception {
        h = HomeHosts.start();
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void homeFindsTheGatewayConnectsAndShowsItsTitleAndCounts() {
        HomeActivity home = h.openConnected();

        assertEquals("我的网关", h.title());
        // Connected to the single gateway, the side menu counts one gateway, the grid shows 设备：7,
        // and the gateway has received a /C100 search.
        assertEquals("智能网关：1", ((TextView) home.findViewById(R.id.left_menu_gateway)).getText().toString());
        View lights = HomeHosts.findText(home.findViewById(R.id.fragment_devcies_lv), "设备：7");
        assertNotNull(lights);
        assertTrue(h.hosts.gateway.getReceivedCommands().stream().anyMatch(c -> c.startsWith("/C100")));
    }

    @Test
    public void theGatewayPopupListsTheGatewaysAndSwitchesToAnother() throws Exception {
        GatewayStandIn second = new GatewayStandIn("B1B2C3D4E5F60719");
        second.setTitle("卧室网关");
        // The second gateway is only attached to the cloud and bound to the phone, not running on
        // the LAN, so its row reads 远程离线; signing in lets the app load the bound list.
        h.hosts.cloud.attach(second);
        h.hosts.cloud.bindGateway(cn.calvito.le_android_sdk.Hosts.PHONE, second.getId(), true);
        h.signIn();
        HomeActivity home = h.openConnected();

        home.findViewById(R.id.home_tool_bar_title_txt).performClick();
        assertTrue(PopupManager.gatewayPopup.isShowing());
        ListView list = PopupManager.gatewayPopup.getContentView().findViewById(R.id.pop_gateway_lv);
        // The popup's list is given a size of 500 by 1000 before its rows are read.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("卧室网关", ((TextView) row.findViewById(R.id.item_pop_gateway_name_txt)).getText().toString());
        assertEquals("远程离线", ((TextView) row.findViewById(R.id.item_pop_gateway_name_state_txt)).getText().toString());
        row.findViewById(R.id.item_pop_llayout).performClick();

        // The choice closes the popup, moves Home to the second gateway and stores its id under
        // OldGatewayID in the SDK's preferences.
        assertFalse(PopupManager.gatewayPopup.isShowing());
        h.until("Home shows the second gateway", () -> h.title().equals("卧室网关"));
        assertEquals(second.getId(), MyApplication.instance.currentGateway.getId());
        assertEquals(second.getId(), SdkApplication.instance.sharedPreferences.getString("OldGatewayID", ""));
    }

    @Test
    public void tappingTheCurrentGatewayInThePopupReloadsIt() {
        HomeActivity home = h.openConnected();
        // Wakes are counted before the tap; tapping the only row, which is the current gateway,
        // must send another wake and load all 7 devices again, with the title unchanged.
        long before = wakes();

        home.findViewById(R.id.home_tool_bar_title_txt).performClick();
        ListView list = PopupManager.gatewayPopup.getContentView().findViewById(R.id.pop_gateway_lv);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_pop_llayout).performClick();

        h.until("the gateway's lists came again", () -> wakes() > before && MyApplication.instance.deviceList.size() == 7);
        assertEquals("我的网关", h.title());
    }

    @Test
    public void aLostGatewayShowsTheDisconnectHintAndARefreshReconnects() throws Exception {
        h.openConnected();

        h.hosts.gateway.stop();
        // Stopping the gateway must change the title, show the loss dialog with its text and clear
        // currentGateway.
        h.until("the loss shows", () -> h.title().equals("网关未连接") && HomeHosts.latestDialog() != null
                && HomeHosts.latestDialog().isShowing()
                && HomeHosts.findText(HomeHosts.latestDialog().getWindow().getDecorView(), "与网关的连接已断开") != null);
        assertNull(MyApplication.instance.currentGateway);
        android.app.Dialog loss = HomeHosts.latestDialog();

        h.hosts.gateway.start();
        // Once the gateway runs again, refreshData makes Home reconnect, and the loss dialog must
        // be gone by then.
        h.home.refreshData();
        h.until("Home is back on the gateway", () -> h.title().equals("我的网关")
                && MyApplication.instance.currentGateway != null && !loss.isShowing());
    }

    @Test
    public void withNoGatewayOnTheLanTheScreenComingOnSearchesAgain() throws Exception {
        h.hosts.gateway.stop();
        h.open();
        h.runFor(100);
        android.app.Dialog searching = HomeHosts.latestDialog();
        // 100 ms in, the search dialog is showing; after it closes, Home must report no gateway,
        // the gateway list must be empty and the stopped gateway must have received no command.
        assertTrue(searching.isShowing());
        assertNotNull(HomeHosts.findText(searching.getWindow().getDecorView(), "正在搜索网关"));
        h.until("the search ends empty", () -> !searching.isShowing());
        h.until("the search ends empty", () -> h.title().equals("网关未连接")
                && MyApplication.instance.gatewayList.isEmpty() && h.hosts.gateway.getReceivedCommands().isEmpty());
        // Another 2 s pass, and Home has still not connected to any gateway.
        h.runFor(2000);
        assertNull(MyApplication.instance.currentGateway);

        h.hosts.gateway.start();
        // The screen-on broadcast starts a new search, which finds the gateway now running.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        h.until("Home is on the gateway", () -> h.title().equals("我的网关") && MyApplication.instance.currentGateway != null);
    }

    @Test
    public void comingBackToTheForegroundWakesTheGateway() {
        h.openConnected();
        long before = wakes();

        // Background then foreground: pause and stop, then restart and resume.
        h.controller.pause().stop();
        h.controller.restart().resume();

        h.until("the gateway is woken", () -> wakes() > before);
    }

    private long wakes() {
        return h.hosts.gateway.getReceivedCommands().stream().filter(c -> c.equals("/C150/1")).count();
    }

    @Test
    public void screenOffOpensTheKeepAliveScreenWhoseEndLeadsToTheLauncher() {
        HomeActivity home = h.openConnected();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off starts LiveActivity and sets screenWasOff; once stopped and restarted, the
        // keep-alive screen finishes itself with RESULT_OK.
        Intent live = h.untilStarted(LiveActivity.class);
        assertTrue(MyApplication.screenWasOff);
        ActivityController<LiveActivity> keepAlive = Robolectric.buildActivity(LiveActivity.class, live).setup();
        keepAlive.pause().stop();
        keepAlive.restart();
        assertTrue(keepAlive.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keepAlive.get()).getResultCode());
        keepAlive.pause().stop().destroy();

        // Handing that result back to Home makes it start the launcher: an ACTION_MAIN intent with
        // CATEGORY_HOME.
        shadowOf(home).receiveResult(live, Activity.RESULT_OK, null);
        Intent launcher = h.nextStarted();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }
}
