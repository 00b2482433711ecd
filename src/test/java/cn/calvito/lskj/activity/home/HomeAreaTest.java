/*
 * Exercises the area grid that Home's device page shows after its Area header is tapped, against
 * the gateway and other hosts that HomeHosts starts and stops around each test. Each test opens
 * Home, connected or not, switches to the area tab through areas(), and builds cells straight from
 * the adapter with cell(). With a gateway, the grid holds cells for 客厅 and 卧室 followed by a last
 * cell that adds an area; without one, only that add cell remains. Results are read from the
 * gateway's devices, scenes and received commands, from started intents and from the latest
 * dialog.
 */
package cn.calvito.lskj.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.activity.detils.area.AddAreaActivity;
import cn.calvito.lskj.activity.detils.area.AreaDetilsActivity;
import cn.calvito.lskj.activity.detils.area.AreaEditActivity;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The area grid under the device page's Area tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeAreaTest {
    private HomeHosts h;

    @Before
    public void start() throws Exception {
        h = HomeHosts.start();
    }

    @After
    public void stop() {
        h.stop();
    }

    private GridView areas() {
        // The device and area views share this grid; tapping the Area header swaps its adapter, so
        // the grid is fetched only after the click.
        h.home.findViewById(R.id.header_devcies_area_llayout).performClick();
        return (GridView) h.home.findViewById(R.id.fragment_devcies_lv);
    }

    private View cell(GridView grid, int position) {
        // A null convertView makes the adapter inflate a new cell, whatever the grid is currently
        // showing.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void anAreaIconSwitchesItsLampsOffWhenOneIsOn() {
        h.openConnected();
        GridView grid = areas();
        View living = cell(grid, 0);
        assertEquals("客厅", ((TextView) living.findViewById(R.id.item_area_name_txt)).getText().toString());

        living.findViewById(R.id.item_area_iv).performClick();

        // Tapping 客厅's icon must bring devices 01 and 04 to status 01, while device 03 keeps 02,
        // so only lamps in that area are switched.
        h.until("the living room's lamps are off", () -> h.hosts.gateway.getDevice("01").status().equals("01")
                && h.hosts.gateway.getDevice("04").status().equals("01"));
        assertEquals("02", h.hosts.gateway.getDevice("03").status());
    }

    @Test
    public void anAreaNameOpensTheAreaAndTheLastCellAddsOne() {
        h.openConnected();
        GridView grid = areas();

        // A tap on cell 1 opens the area screen with that area's SceneInfo in the Scene extra.
        grid.performItemClick(cell(grid, 1), 1, 1);
        Intent area = h.untilStarted(AreaDetilsActivity.class);
        assertEquals("卧室", ((SceneInfo) area.getSerializableExtra("Scene")).getName());

        // Cell 2 is the last cell, so it opens the add-area screen.
        grid.performItemClick(cell(grid, 2), 2, 2);
        h.untilStarted(AddAreaActivity.class);
    }

    @Test
    public void withoutAGatewayTheAddCellOnlyTellsSo() throws Exception {
        // The gateway stops before Home opens and 2.5 s pass without a connection, after which the
        // grid holds only the add cell.
        h.hosts.gateway.stop();
        h.open();
        h.runFor(2500);
        GridView grid = areas();
        assertEquals(1, grid.getAdapter().getCount());

        cell(grid, 0).findViewById(R.id.item_area_iv).performClick();

        assertEquals("未连接网关", ShadowToast.getTextOfLatestToast());
        // Only a toast appears; no activity is started.
        assertNull(h.nextStarted());
    }

    @Test
    public void aLongPressEditsOrDeletesTheArea() {
        h.openConnected();
        GridView grid = areas();

        // A long press on the area's icon offers edit and delete; edit opens the editor with area
        // number 21.
        cell(grid, 0).findViewById(R.id.item_area_iv).performLongClick();
        Dialog choice = HomeHosts.latestDialog();
        assertTrue(choice.isShowing());
        choice.findViewById(R.id.dialog_edit_delete_edit_btn).performClick();
        Intent edit = h.untilStarted(AreaEditActivity.class);
        assertEquals("21", ((SceneInfo) edit.getSerializableExtra("Scene")).getNum());

        cell(grid, 0).findViewById(R.id.item_area_iv).performLongClick();
        choice.findViewById(R.id.dialog_edit_delete_delete_btn).performClick();
        Dialog confirm = HomeHosts.latestDialog();
        assertTrue(confirm.isShowing());
        // OK on the delete confirmation must remove scene 21 from the gateway, which must also
        // have received /C006/21-0-1.
        confirm.findViewById(R.id.dialog_two_btn_ok).performClick();

        h.until("the gateway dropped the area", () -> h.hosts.gateway.getScene("21") == null);
        assertTrue(h.hosts.gateway.getReceivedCommands().contains("/C006/21-0-1"));
    }

    @Test
    public void aLongPressOnAReusedAddCellOpensNoAreaChoice() {
        // The "+" cell drawn into a recycled area cell must not offer to edit or delete that area.
        h.openConnected();
        GridView grid = areas();
        Dialog before = HomeHosts.latestDialog();
        // Passing cell 0 as convertView makes the adapter reuse that area cell to draw position 2,
        // the add cell.
        View add = grid.getAdapter().getView(2, cell(grid, 0), grid);

        add.findViewById(R.id.item_area_iv).performLongClick();

        // No new dialog appeared, so latestDialog returns the same object as before, even when
        // that is null.
        assertSame(before, HomeHosts.latestDialog());
    }
}
