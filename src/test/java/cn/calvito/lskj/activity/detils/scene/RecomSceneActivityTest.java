/*
 * Saves the first default recommended preset as a new gateway scene through RecomSceneActivity by
 * choosing an area, then lamps, then a time, each in a child screen whose result is handed back
 * with returnResult. start opens the screen with the preset in the "recomItem" extra on a
 * connected DetilsHosts, and stop tears it down. Commands are matched with waitSent and sent, so
 * the tests check what reaches the gateway as well as what the screen shows.
 */
package cn.calvito.lskj.activity.detils.scene;

import static cn.calvito.lskj.activity.detils.DetilsHosts.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calvito.lskj.activity.detils.DetilsHosts;
import cn.calvito.lskj.activity.detils.selectarea.SelectAreaActivity;
import cn.calvito.lskj.activity.detils.selectlight.SelectLightsActivity;
import cn.calvito.lskj.activity.detils.settime.SetTimeActivity;
import cn.calvito.lskj.utils.SceneRecomProvider;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The recommended "回家" preset saved as a scene, with its pickers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RecomSceneActivityTest {
    private DetilsHosts d;
    /**
     * The screen under test, opened fresh in start for each test.
     */
    private RecomSceneActivity screen;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecomSceneActivity.class);
        // Index 0 of the default list is the preset whose name the saved scene's C009 carries.
        intent.putExtra("recomItem", SceneRecomProvider.getDefaultRecomScenes().get(0));
        screen = DetilsHosts.open(RecomSceneActivity.class, intent);
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Full path: the area 客厅, its lamps with one turned off, then an hour of 18; a preview is sent
     * when the lamps come back, and saving creates scene 04.
     */
    @Test
    public void thePresetIsPreviewedOnTheChosenLampsAndSaved() {
        screen.findViewById(R.id.recom_scene_area_txt).performClick();
        SelectAreaActivity areas = d.openForResult(screen, SelectAreaActivity.class);
        row((ListView) areas.findViewById(R.id.select_area_listView), 0).findViewById(R.id.select_item_ll).performClick();
        areas.findViewById(R.id.select_area_txt).performClick();
        d.returnResult(screen, areas);
        assertEquals("客厅", ((TextView) screen.findViewById(R.id.recom_scene_area_txt)).getText().toString());

        screen.findViewById(R.id.recom_scene_lights_txt).performClick();
        SelectLightsActivity lamps = d.openForResult(screen, SelectLightsActivity.class);
        // The lamp picker lists the lamps of the chosen area, and row 1 is turned off before
        // confirming.
        assertTrue(DetilsHosts.texts(lamps).containsAll(java.util.Arrays.asList("客厅灯", "彩光灯带", "餐厅灯")));
        row((ListView) lamps.findViewById(R.id.select_lights_lv), 1).findViewById(R.id.item_elist_area_llayout).performClick(); // 彩光灯带 off
        lamps.findViewById(R.id.select_lights_btn).performClick();
        d.returnResult(screen, lamps);
        // Returning from the lamp picker sends a C002 preview to the lamps before anything is
        // saved.
        assertTrue(d.waitSent("/C002/01,07-FF-0202BC8080" + "00XXXXXXXXXXXXXXXXXXXX"));

        screen.findViewById(R.id.recom_scene_time_open_sti).performClick();
        SetTimeActivity picker = d.openForResult(screen, SetTimeActivity.class);
        ((TimePicker) picker.findViewById(R.id.set_time_tp)).setHour(18);
        picker.findViewById(R.id.set_time_ok_txt).performClick();
        d.returnResult(screen, picker);
        screen.findViewById(R.id.recom_scene_time_finish_txt).performClick();

        assertTrue(d.waitSent("/C009/04-01,07-回家-180000FF-320000FF"));
        assertTrue(screen.isFinishing());
        assertTrue(cn.calvito.le_android_sdk.Hosts.waitFor(() -> d.hosts.gateway.getScene("04") != null));
        // The gateway stores the lamp list without separators, so "01,07" becomes "0107".
        assertEquals("0107", d.hosts.gateway.getScene("04").lamps);
    }

    /**
     * Each missing piece stops the save with its own message: no lamps gives a toast, the area
     * picker refuses an empty choice, and a missing open time opens a hint dialog, with no C009
     * sent and the screen left open.
     */
    @Test
    public void noLampsOrNoTimeIsPointedOut() {
        screen.findViewById(R.id.recom_scene_time_finish_txt).performClick();
        assertEquals("没有可用的灯", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.recom_scene_area_txt).performClick();
        SelectAreaActivity areas = d.openForResult(screen, SelectAreaActivity.class);
        areas.findViewById(R.id.select_area_txt).performClick();
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        // Choosing row 1 gives the scene lamps, so the next refusal is about the time alone.
        row((ListView) areas.findViewById(R.id.select_area_listView), 1).findViewById(R.id.select_item_ll).performClick();
        areas.findViewById(R.id.select_area_txt).performClick();
        d.returnResult(screen, areas);
        screen.findViewById(R.id.recom_scene_time_finish_txt).performClick();

        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertTrue(DetilsHosts.texts(hint.getWindow().getDecorView()).contains("还未设置开启时间"));
        assertFalse(screen.isFinishing());
        assertTrue(d.sent("/C009/").isEmpty());
    }
}
