/*
 * Tests Home's scenes page against the local gateway. Each test opens Home, usually waiting for
 * the connection, and switches to the scenes tab with scenes(). It then taps grid cells built by
 * cell() and checks what reaches the gateway or which screen is asked for. Scenes are run and
 * ended with "/C002/<no>-0-02" and "-01", and deleted through a long-press menu with "/C006". The
 * recommended-scene list sits below the grid; its row 0 is a header.
 */
package cn.calvito.lskj.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.activity.detils.scene.AddSceneActivity;
import cn.calvito.lskj.activity.detils.scene.RecomSceneActivity;
import cn.calvito.lskj.base.SceneRecomBean;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The scenes page: run a scene, add, edit and delete one, the recommended scenes. */
@RunWith(RobolectricTestRunner.class)
public class HomeScenesTest {
    /**
     * Suffix added to every "/C002" command expected in the gateway's received list.
     */
    private static final String XS = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
    private HomeHosts h;

    @Before
    public void start() throws Exception {
        h = HomeHosts.start();
    }

    @After
    public void stop() {
        h.stop();
    }

    /**
     * Taps the scenes footer tab, checks the toolbar title and returns the scene grid.
     */
    private GridView scenes() {
        h.home.findViewById(R.id.tv_foot_scene).performClick();
        assertEquals("场景", h.title());
        return (GridView) h.home.findViewById(R.id.header_scene_gv);
    }

    /**
     * Builds a cell from the adapter with no view to reuse, so it does not depend on what the grid
     * has laid out.
     */
    private View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void aTapRunsTheSceneAndASecondTapEndsIt() {
        h.openConnected();
        GridView grid = scenes();
        assertEquals("回家", ((TextView) cell(grid, 0).findViewById(R.id.tiem_scene_grid_name_txt)).getText().toString());

        // Tapping cell 0, scene "01", should send state 02 and turn device 02 on.
        grid.performItemClick(cell(grid, 0), 0, 0);
        h.until("the scene ran", () -> h.hosts.gateway.getReceivedCommands().contains("/C002/01-0-02" + XS)
                && h.hosts.gateway.getDevice("02").status().equals("02"));

        // A second tap on the same cell sends state 01 and turns device 02 back off.
        grid.performItemClick(cell(grid, 0), 0, 0);
        h.until("the scene ended", () -> h.hosts.gateway.getReceivedCommands().contains("/C002/01-0-01" + XS)
                && h.hosts.gateway.getDevice("02").status().equals("01"));
    }

    @Test
    public void theCellAfterTheScenesAddsOne() {
        h.openConnected();
        GridView grid = scenes();

        // Position 3 is the cell after the scenes; tapping it should ask for the add-scene screen.
        grid.performItemClick(cell(grid, 3), 3, 3);

        h.untilStarted(AddSceneActivity.class);
    }

    @Test
    public void withoutAGatewayATapOnlySaysSo() throws Exception {
        // With the gateway stopped before Home opens, 2.5 s of app time passes without a
        // connection.
        h.hosts.gateway.stop();
        h.open();
        h.runFor(2500);
        GridView grid = scenes();

        grid.performItemClick(cell(grid, 0), 0, 0);

        Dialog hint = HomeHosts.latestDialog();
        assertTrue(hint.isShowing());
        // The tap shows only the not-connected hint and starts no screen.
        assertEquals("未连接网关", ((TextView) hint.findViewById(R.id.dialog_hint_txt)).getText().toString());
        assertNull(h.nextStarted());
    }

    @Test
    public void aLongPressEditsOrDeletesTheScene() {
        h.openConnected();
        GridView grid = scenes();

        // The long press is fired through the grid's listener; its menu is the latest PopupWindow.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 1), 1, 1);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.pop_edit_scene_edit_txt).performClick();
        Intent edit = h.untilStarted(AddSceneActivity.class);
        // Cell 1 is scene "离家"; the edit intent carries it serialized under "Scene".
        assertEquals("离家", ((SceneInfo) edit.getSerializableExtra("Scene")).getName());
        // The edit screen opens on a scene that has no timer yet.
        ActivityController<AddSceneActivity> screen = Robolectric.buildActivity(AddSceneActivity.class, edit).setup();
        assertEquals("离家", ((EditText) screen.get().findViewById(R.id.add_scene_name_edit)).getText().toString());
        screen.pause().stop().destroy();

        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 1), 1, 1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_edit_scene_delete_txt).performClick();
        Dialog confirm = HomeHosts.latestDialog();
        assertTrue(confirm.isShowing());
        // Confirming the delete should make the gateway drop scene 02. The "/C006/02-0-1" command
        // is matched without the suffix.
        confirm.findViewById(R.id.dialog_two_btn_ok).performClick();

        h.until("the gateway dropped the scene", () -> h.hosts.gateway.getScene("02") == null);
        assertTrue(h.hosts.gateway.getReceivedCommands().contains("/C006/02-0-1"));
    }

    @Test
    public void theRecommendedScenesChangeAndOpenThePreset() {
        h.openConnected();
        scenes();
        ListView list = (ListView) h.home.findViewById(R.id.fragment_scene_lv);
        // One header row plus three recommended scenes.
        assertEquals(1 + 3, list.getAdapter().getCount());
        // Item 1 is the first recommendation, because item 0 is the header.
        SceneRecomBean first = (SceneRecomBean) list.getAdapter().getItem(1);

        View row = list.getAdapter().getView(1, null, list);
        row.performClick();
        Intent preset = h.untilStarted(RecomSceneActivity.class);
        assertEquals(first.getTitle(), ((SceneRecomBean) preset.getSerializableExtra("recomItem")).getTitle());

        String before = titles(list);
        // A change can yield the same titles, so it is tapped up to 10 times until the list
        // differs; the count must stay at 1 + 3.
        for (int i = 0; i < 10 && titles(list).equals(before); i++) {
            h.home.findViewById(R.id.item_scene_recom_btn).performClick();
        }
        assertNotEquals(before, titles(list));
        assertEquals(1 + 3, list.getAdapter().getCount());
    }

    /**
     * Joins the titles of items 1 onward, skipping the header, so two lists can be compared as
     * strings.
     */
    private static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            sb.append(((SceneRecomBean) list.getAdapter().getItem(i)).getTitle()).append(',');
        }
        return sb.toString();
    }
}
