/*
 * Covers the curtain list rows: the icon that opens a closed curtain, the swipe menu's rename and
 * delete, and the add button that starts pairing. setUp adds a left-hand curtain to the home's
 * devices, so renaming can be checked on a curtain with a type digit. Each test finds rows by
 * their shown name and checks the gateway's received commands and the app's or gateway's copy of
 * the device.
 */
package cn.calvito.lskj.activity.device_control.curtain;

import static cn.calvito.lskj.activity.device_control.ControlHosts.app;
import static cn.calvito.lskj.activity.device_control.ControlHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import standin.GatewayStandIn;

/** The curtain list (icon toggles, swipe rename and delete, adding). */
@RunWith(RobolectricTestRunner.class)
public class CurtainListActivityTest {
    private ControlHosts c;
    private CurtainListActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // A left-hand curtain: the leading 1 of its name is its type.
        c = ControlHosts.start(new GatewayStandIn.Device("8A", "5A3C018A", "B0", "0203E8", "1书房窗帘"));
        screen = c.open(CurtainListActivity.class, null);
        list = screen.findViewById(R.id.lv_curtain_list);
    }

    @After
    public void tearDown() {
        c.stop();
    }

    private View row(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each lookup builds the row afresh with no recycled view, so it follows the adapter's
            // current data; a name not found gives null, which the tests use to see a row go away.
            if (((TextView) row.findViewById(R.id.item_devcies_name_txt)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    private static String state(View row) {
        return ((TextView) row.findViewById(R.id.item_devcies_online_txt)).getText().toString();
    }

    /** Swipes the row open and taps its menu button {@code index} (0 rename, 1 delete). */
    private static void menu(View row, int index) {
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(index).performClick();
    }

    @Test
    public void iconOpensACurtain() {
        assertEquals("状态:关闭", state(row("客厅窗帘")));
        row("客厅窗帘").findViewById(R.id.itme_devcies_icon_llayout).performClick();
        // The icon of a closed curtain sends status 02 with brightness 0x03E8 = 1000, which the
        // row shows as open at 100%.
        assertEquals("/C002/81-B0-0203E8", c.last("/C002/", 0).substring(0, 18));
        assertTrue(waitFor(() -> "02".equals(c.gw("81").status()) && "状态:打开 (100%)".equals(state(row("客厅窗帘")))));
    }

    @Test
    public void swipeRenameKeepsTheCurtainTypeAndRefusesBadNames() {
        menu(row("书房窗帘"), 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.dialog_edit_name_edit);
        name.setText("书房/窗帘");
        rename.findViewById(R.id.dialog_edit_btn_ok).performClick();
        // A slash is refused with the invalid-name error and no /C005/ reaches the gateway.
        assertEquals("名称不合法", name.getError().toString());
        assertEquals(0, c.sent("/C005/").size());

        name.setText("阅读区窗帘");
        rename.findViewById(R.id.dialog_edit_btn_ok).performClick();
        // The new name goes out with the curtain's type digit 1 in front, and the app stores it
        // that way too.
        assertEquals("/C005/8A-B0-1阅读区窗帘", c.last("/C005/", 0));
        assertTrue(waitFor(() -> row("阅读区窗帘") != null));
        assertEquals("1阅读区窗帘", app("8A").getName());
    }

    @Test
    public void swipeDeleteAndAdding() {
        menu(row("客厅窗帘"), 1);
        assertEquals("/C006/81-B0-1", c.last("/C006/", 0));
        // The wait gives the list time to refresh from the gateway before the row is looked for
        // again.
        assertTrue(waitFor(() -> row("客厅窗帘") == null));
        assertNull(c.gw("81"));

        screen.findViewById(R.id.tv_add_curtain).performClick();
        // Adding starts pairing on the gateway; dismissing the dialog that comes up ends it.
        assertTrue(waitFor(() -> c.hosts.gateway.isPairing()));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(waitFor(() -> !c.hosts.gateway.isPairing()));
    }
}
