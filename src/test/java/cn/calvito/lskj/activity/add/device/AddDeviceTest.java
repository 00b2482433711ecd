/*
 * Drives the add-device screens under Robolectric against the local hosts: the category catalogue,
 * the pairing window, its failure dialog and the help and guide pages. pairing() starts the hosts
 * and links them. It then taps the lamp entry, builds AddDeviceActivity from the intent the
 * catalogue started and presses Next, and returns once the gateway reports pairing. The first two
 * tests continue from that open window. The third test begins with no hosts at all and starts them
 * halfway, so the shared hosts field may still be null when teardown runs.
 */
package cn.calvito.lskj.activity.add.device;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static cn.calvito.lskj.activity.add.Screens.dialog;
import static cn.calvito.lskj.activity.add.Screens.link;
import static cn.calvito.lskj.activity.add.Screens.next;
import static cn.calvito.lskj.activity.add.Screens.sent;
import static cn.calvito.lskj.activity.add.Screens.started;
import static cn.calvito.lskj.activity.add.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.activity.add.device.detail.TestActivity;
import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/** The category catalogue, the pairing window, its failure dialog and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Set by pairing() or partway through a test, and null until then.
     */
    private Hosts hosts;

    @After
    public void tearDown() {
        // Guards the teardown for a test that fails before it starts the hosts, so the original
        // failure is not hidden behind a NullPointerException.
        if (hosts != null) {
            hosts.stop();
        }
    }

    /** Taps the catalogue's entry with this name (the "全部" grid). */
    private static void tap(AddLeDevicesActivity catalogue, int nameRes) {
        // Finds the entry by its name resource rather than by position, so the test does not
        // depend on the catalogue's order.
        GridView grid = catalogue.findViewById(R.id.gv_add_devices);
        AddLeDevicesActivity.DeviceAdapter adapter = (AddLeDevicesActivity.DeviceAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((AddLeDevicesActivity.DeviceItem) adapter.getItem(i)).nameRes == nameRes) {
                // The row is built from the adapter instead of taken from the grid's children, so
                // the click does not depend on which rows are on screen; position and id are both
                // passed as i.
                grid.performItemClick(adapter.getView(i, null, grid), i, i);
                return;
            }
        }
        // Reached only when no entry carries nameRes, so a renamed or removed category fails here
        // with a clear message.
        throw new AssertionError("no such entry");
    }

    /** The catalogue, a lamp picked, the pairing window opened and Next pressed. */
    private ActivityController<AddDeviceActivity> pairing() throws Exception {
        // The hosts must run and be linked before the catalogue is built; without them the lamp
        // tap only shows the no-gateway toast, as the third test shows.
        hosts = Hosts.start();
        link(hosts);
        AddLeDevicesActivity catalogue = Robolectric.buildActivity(AddLeDevicesActivity.class).setup().get();
        tap(catalogue, R.string.light_txt);
        Intent intent = started(catalogue);
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AddDeviceActivity> window = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup();
        window.get().findViewById(R.id.btn_add_device_tip_next).performClick();
        // waitFor polls until the gateway reports pairing; only then is the first /C007/ command
        // it received checked against the exact text expected.
        assertTrue(waitFor(() -> hosts.gateway.isPairing()));
        assertEquals("/C007/0-0-1", sent(hosts, "/C007/").get(0));
        return window;
    }

    @Test
    public void thePairingWindowCountsTheLampThatJoinsAndClosesPairing() throws Exception {
        ActivityController<AddDeviceActivity> window = pairing();
        AddDeviceActivity screen = window.get();
        // The counter starts at zero before any device joins.
        assertEquals("本次成功添加0个设备", text(screen, R.id.add_num));

        // pressNewDevice makes a device join while pairing is on; the window's counter then reads
        // 1, and the device is the last entry of the app's deviceList, with the name it joined
        // under.
        assertTrue(hosts.gateway.pressNewDevice(new GatewayStandIn.Device("00", "5A3C0109", "03", "0203E84000", "新灯")));
        assertTrue(waitFor(() -> text(screen, R.id.add_num).equals("本次成功添加1个设备")));
        assertEquals("新灯", SdkApplication.instance.deviceList.get(SdkApplication.instance.deviceList.size() - 1).getName());

        // Yes finishes the window; the controller is then driven through pause, stop and destroy,
        // and only after that does the gateway stop pairing.
        screen.findViewById(R.id.btn_add_device_tip_yes).performClick();
        assertTrue(screen.isFinishing());
        window.pause().stop().destroy();
        assertTrue(waitFor(() -> !hosts.gateway.isPairing()));
    }

    @Test
    public void noneJoinedOffersHelpAndAnotherTry() throws Exception {
        AddDeviceActivity screen = pairing().get();
        // No ends pairing and leaves the failure dialog on top, which dialog() then returns.
        screen.findViewById(R.id.btn_add_device_tip_no).performClick();
        assertTrue(waitFor(() -> !hosts.gateway.isPairing()));

        Dialog failed = dialog();
        failed.findViewById(R.id.tv_add_device_faild_need_help).performClick();
        // The need-help link starts HelpActivity with a URL extra and keeps the pairing window
        // open underneath.
        Intent help = started(screen);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://api.vendor-help.example/gateway.php?id=4", help.getStringExtra("URL"));
        assertFalse(screen.isFinishing());

        // OK closes the dialog and starts a new AddDeviceActivity, which next() checks, while this
        // one finishes.
        failed.findViewById(R.id.btn_ok).performClick();
        assertFalse(failed.isShowing());
        next(screen, AddDeviceActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAGatewayNothingOpensAndTheOtherCategoriesOnlyTellOrShowTheGuide() throws Exception {
        // Built with no hosts running, so the lamp tap only shows the no-gateway toast and the
        // switch tap starts nothing.
        AddLeDevicesActivity catalogue = Robolectric.buildActivity(AddLeDevicesActivity.class).setup().get();
        tap(catalogue, R.string.light_txt);
        assertEquals(catalogue.getString(R.string.hint_no_connect_waygate), ShadowToast.getTextOfLatestToast());
        tap(catalogue, R.string.switch_on_txt);
        assertNull(started(catalogue));
        assertFalse(catalogue.isFinishing());

        // With the gateway linked, the water-leak and other entries still only toast their titles
        // and start nothing.
        hosts = Hosts.start();
        link(hosts);
        tap(catalogue, R.string.title_door_contact_water_edit);
        assertEquals("添加水浸报警器", ShadowToast.getTextOfLatestToast());
        tap(catalogue, R.string.other_txt);
        assertEquals("其他设备", ShadowToast.getTextOfLatestToast());
        assertNull(started(catalogue));

        tap(catalogue, R.string.door_contact_txt);
        assertEquals("添加门磁", ShadowToast.getTextOfLatestToast());
        // The door-contact entry also toasts, then opens TestActivity, whose WebView loads the
        // add-device help guide.
        TestActivity guide = next(catalogue, TestActivity.class);
        WebView page = guide.findViewById(R.id.wb_test);
        assertEquals("http://app.smart-home.example/native/app/guide/AddDeviceHelp.html", shadowOf(page).getLastLoadedUrl());
    }
}
