/*
 * Opens the light list, taps its edit button and works the edit list that starts: rows are ticked
 * by name, delete is pressed, and the confirm or error dialog is answered. The deleting test
 * checks the single /C006/ command, that the screen finishes, and that the lamps are gone from
 * both the app and the gateway. The other checks that nothing is sent.
 */
package cn.calvito.lskj.activity.device_control.ui;

import static cn.calvito.lskj.activity.device_control.ControlHosts.waitFor;
import static cn.calvito.lskj.activity.device_control.ControlHosts.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.activity.device_control.ControlHosts;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deleting lamps from the edit list the light list opens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEditListActivityTest {
    private ControlHosts c;
    private DeviceEditListActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        c = ControlHosts.start();
        DeviceListActivity lights = c.open(DeviceListActivity.class, null);
        lights.findViewById(R.id.ll_deveice_edit).performClick();
        screen = c.openStarted(lights, DeviceEditListActivity.class);
        list = screen.findViewById(R.id.lv_deveice_edit_list);
    }

    @After
    public void tearDown() {
        c.stop();
    }

    private void tick(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_item_deveice_list_deveice_name)).getText().toString().equals(name)) {
                // Clicking the row's layout ticks it; a name not in the list fails the test
                // instead of ticking nothing.
                row.findViewById(R.id.llayout_item_deveice_list).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void tickedLampsAreDeletedAfterConfirming() {
        tick("书房灯");
        tick("餐厅灯");
        screen.findViewById(R.id.ll_deveice_edit_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();

        String sent = c.last("/C006/", 0);
        // Both ticked serial numbers go in one command, in either order.
        assertTrue(sent, sent.equals("/C006/03,07-FF-1") || sent.equals("/C006/07,03-FF-1"));
        assertTrue(screen.isFinishing());
        assertTrue(waitFor(() -> app("03") == null && app("07") == null));
        assertNull(c.gw("03"));
        // The home holds lamps 01 to 07; with 03 and 07 gone, five serial numbers below 0x80
        // remain, a count that leaves out the curtains 81 and 84.
        assertEquals(5, c.hosts.gateway.getDevices().stream().filter(d -> Integer.parseInt(d.sn, 16) < 0x80).count());
    }

    @Test
    public void deletingWithNothingTickedShowsTheErrorDialog() {
        screen.findViewById(R.id.ll_deveice_edit_delete).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        error.findViewById(R.id.btn_yes).performClick();
        // Answering the error dialog only closes it; the edit list stays open.
        assertTrue(!error.isShowing() && !screen.isFinishing());
        assertEquals(0, c.sent("/C006/").size());
    }
}
