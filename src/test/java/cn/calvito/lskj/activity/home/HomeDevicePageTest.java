/*
 * Checks Home's device page: its category rows and icons, lamp-list mode, the header tabs and
 * pull-to-refresh, all against the gateway held by the hosts that HomeHosts starts. row finds a
 * category by its visible name, and tapRow and tapIcon click either the whole row or only its icon
 * in a freshly inflated view. Tests that act on devices wait through h.until for the gateway's
 * device states or received commands to change. MyApplication.lightListMode is a static flag, so
 * one test sets it before Home opens and tearDown clears it again for the tests that follow.
 */
package cn.calvito.lskj.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.device_control.ui.DeviceListActivity;
import cn.calvito.lskj.activity.device_control.ui.DeviceEditListActivity;
import cn.calvito.lskj.adapter.DeviceListAdapter;
import cn.calvito.lskj.adapter.SceneAdapter;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import standin.GatewayStandIn;

/** The device page of Home, its category rows, lamp list mode, header tabs and refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeDevicePageTest {
    private HomeHosts h;

    @Before
    public void start() throws Exception {
        h = HomeHosts.start();
    }

    @After
    public void stop() {
        MyApplication.lightListMode = false;
        h.stop();
    }

    private GridView grid() {
        return (GridView) h.home.findViewById(R.id.fragment_devcies_lv);
    }

    private int row(String name) {
        DeviceListAdapter adapter = (DeviceListAdapter) grid().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Positions count only visible items, as getVisibleItem gives them, so the index
            // matches what the grid shows.
            if (adapter.getVisibleItem(i).getItemName().equals(name)) {
                return i;
            }
        }
        // A missing name fails the test at once rather than clicking a wrong row.
        throw new AssertionError("no row " + name);
    }

    private void tapRow(String name) {
        int position = row(name);
        grid().performItemClick(grid().getAdapter().getView(position, null, grid()), position, position);
    }

    private void tapIcon(String name) {
        grid().getAdapter().getView(row(name), null, grid()).findViewById(R.id.item_devcies_icon_img).performClick();
    }

    @Test
    public void eachCategoryRowOpensItsScreen() throws Exception {
        // Signing in first keeps the lock row from stopping at its sign-in dialog, which is what
        // happens without an account.
        h.signIn();
        h.openConnected();

        // Screens not referenced as classes here are matched by class name; each row's tap must
        // start the screen paired with it.
        String[][] rows = {
                {"灯", DeviceListActivity.class.getName()},
                {"智能开关", "cn.calvito.lskj.activity.intelligentswitch.IntelligentSwitch"},
                {"无电源开关", "cn.calvito.lskj.activity.add.switch_on.ui.nopower.SwitchListActivity"},
                {"传感器", "cn.calvito.lskj.activity.sensor.SensorListActivity"},
                {"安防设备", "cn.calvito.lskj.activity.security.SecurityActivity"},
                {"窗帘", "cn.calvito.lskj.activity.device_control.curtain.CurtainListActivity"},
                {"智能门锁", "cn.calvito.ttlock.activity.TTLockActivity"},
                {"遥控管理", "com.zalsatec.sdk.lskj.act.YKInfoListActivity"},
        };
        for (String[] r : rows) {
            tapRow(r[0]);
            assertNotNull(r[0], h.untilStarted(r[1]));
        }
    }

    @Test
    public void theLightIconSwitchesAllLampsOffWhenOneIsOn() {
        h.openConnected();

        tapIcon("灯");

        // Lamps are taken as devices whose sn, read as hex, is below 0x80; 81, for example, is 129
        // and is left out. All of them must reach status 01, and one command must start with
        // /C002/FF-FF-01.
        h.until("every lamp is off", () -> h.hosts.gateway.getDevices().stream()
                .filter(d -> Integer.parseInt(d.sn, 16) < 0x80).allMatch(d -> d.status().equals("01")));
        assertTrue(h.hosts.gateway.getReceivedCommands().stream().anyMatch(c -> c.startsWith("/C002/FF-FF-01")));
    }

    @Test
    public void theSwitchIconAsksThenSendsOneCommandPerSwitchType() {
        h.openConnected();

        tapIcon("智能开关");
        Dialog confirm = HomeHosts.latestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_two_btn_ok).performClick();

        // The id after /C002/ runs from index 6 to the next '-'; among the ids that start with 8,
        // four distinct ones must arrive after the confirm dialog's OK.
        h.until("each switch type got its command", () -> h.hosts.gateway.getReceivedCommands().stream()
                .filter(c -> c.startsWith("/C002/8")).map(c -> c.substring(6, c.indexOf('-', 6))).distinct().count() == 4);
    }

    @Test
    public void theCurtainIconMovesTheCurtainsTogether() {
        h.openConnected();
        // Device 81's status before the tap; any change afterwards counts as the curtains having
        // moved.
        String before = h.hosts.gateway.getDevice("81").status();

        tapIcon("窗帘");

        h.until("the curtain moved", () -> !h.hosts.gateway.getDevice("81").status().equals(before));
    }

    @Test
    public void theLockRowWithoutAnAccountAsksToSignIn() {
        h.openConnected();

        tapRow("智能门锁");

        // Without a sign-in, the lock row shows a dialog whose view tree contains 登录.
        Dialog hint = HomeHosts.latestDialog();
        assertTrue(hint.isShowing());
        assertNotNull(HomeHosts.findText(hint.getWindow().getDecorView(), "登录"));
    }

    @Test
    public void inLampListModeATapOpensTheLampDialog() {
        MyApplication.lightListMode = true;
        h.openConnected();

        // In lamp-list mode the grid lists the 7 lamps themselves, and tapping one opens a dialog
        // instead of a screen.
        assertEquals(7, grid().getAdapter().getCount());
        grid().performItemClick(grid().getAdapter().getView(0, null, grid()), 0, 0);

        assertTrue(HomeHosts.latestDialog().isShowing());
    }

    @Test
    public void theHeaderTabsShowAreasAndTheEditButtonOpensTheEditor() {
        h.openConnected();

        h.home.findViewById(R.id.header_devcies_area_llayout).performClick();
        assertTrue(grid().getAdapter() instanceof SceneAdapter);
        // The area tab shows 2 areas plus the add cell.
        assertEquals(3, grid().getAdapter().getCount());
        h.home.findViewById(R.id.header_devcies_all_llayout).performClick();
        assertTrue(grid().getAdapter() instanceof DeviceListAdapter);

        h.home.findViewById(R.id.tv_lamp_edit).performClick();
        assertNotNull(h.untilStarted(DeviceEditListActivity.class));
    }

    @Test
    public void pullToRefreshSearchesTheLanAgain() throws Exception {
        h.openConnected();
        // Searches are counted before an eighth lamp joins the gateway, so only a later search can
        // find it.
        long searches = searches();
        h.hosts.gateway.addDevice(new GatewayStandIn.Device("08", "5A3C0108", "03",
                "02" + "0320" + "4000" + "00" + "000000" + "00", "走廊灯"));

        pull((PtrFrameLayout) h.home.findViewById(R.id.fragment_devcies_ptrllout));

        // A new /C100 search, 8 devices in the app's list and the grid's 设备：8 label must all hold
        // in the same poll.
        h.until("a new search found the new lamp", () -> searches() > searches
                && MyApplication.instance.deviceList.size() == 8
                && HomeHosts.findText(grid(), "设备：8") != null);
    }

    /** The user's pull, once it passes the header: the layout hands it to its refresh handler. */
    private static void pull(PtrFrameLayout layout) throws Exception {
        // mPtrHandler is private, so it is read by reflection; the handler must first agree that
        // the content can refresh, and only then does onRefreshBegin run.
        Field field = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        field.setAccessible(true);
        PtrHandler handler = (PtrHandler) field.get(layout);
        assertTrue(handler.checkCanDoRefresh(layout, layout.getContentView(), layout.getHeaderView()));
        handler.onRefreshBegin(layout);
    }

    private long searches() {
        // Each command starting with /C100 counts as one LAN search.
        return h.hosts.gateway.getReceivedCommands().stream().filter(c -> c.startsWith("/C100")).count();
    }
}
