/*
 * Drives the scene editor and the pickers it opens through Robolectric against a connected test
 * gateway held in a DetilsHosts, and checks both what the screens show and the commands sent to
 * the gateway. Each test opens AddSceneActivity, either empty for a new scene or with a "Scene"
 * extra to edit one. It then walks the child screens with openForResult and hands their results
 * back with returnResult in the order the activities stack. Because the looper is paused, commands
 * and gateway updates are awaited with waitSent and waitFor rather than checked at once. Scene
 * remotes live in a separate store keyed by scene number and part of the gateway id, so tests that
 * touch them seed it first.
 */
package cn.calvito.lskj.activity.detils.scene;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static cn.calvito.lskj.activity.detils.DetilsHosts.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.detils.DetilsHosts;
import cn.calvito.lskj.activity.detils.area.AreaEditActivity;
import cn.calvito.lskj.activity.detils.scene.select.SelectDevicesActvity;
import cn.calvito.lskj.activity.detils.scene.select.SetSceneStatusActivity;
import cn.calvito.lskj.activity.detils.selectarea.SelectAreaActivity;
import cn.calvito.lskj.activity.detils.settime.SetTimeActivity;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.yk.YkConstants;
import com.calvito.lskj_base.yk.scene.SceneManager;
import com.calvito.lskj_base.yk.scene.YKinfo;
import com.huayilighting.smart.R;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.YKService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** A scene made and edited on the gateway, with its pickers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddSceneActivityTest {
    /**
     * Fresh connected hosts for each test, created in start and stopped in stop, so no gateway or
     * screen outlives its test.
     */
    private DetilsHosts d;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
    }

    @After
    public void stop() {
        d.stop();
    }

    /** An air conditioner in the IR module's store, which YKService (started by Home) serves to scenes. */
    private static void airConditioner(String name) throws Exception {
        // Nulls the static instance field of both singletons by reflection, so the getInstance
        // calls below start fresh for this test's application instead of reusing ones left by an
        // earlier test; the insert has to come after this reset.
        for (String type : new String[]{"com.zalsatec.sdk.lskj.database.DaoSessionManager", "com.calvito.lskj_base.yk.scene.SceneManager"}) {
            Field field = Class.forName(type).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The entry is stored as TYPE_AIR, which the device picker lists under the kind 空调, and
        // its name is what the chosen-devices text and the saved YKinfo later show.
        DaoSessionManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getMyRemoteControlEntryDao()
                .insert(new MyRemoteControlEntry(null, name, "ACCF23A1B2C3", "r1", YkConstants.TYPE_AIR, null, null));
        // The service is created after the insert, so the remote is already in the store when it
        // starts.
        Robolectric.buildService(YKService.class).create();
    }

    /**
     * Sets hour and minute on the picker's TimePicker and confirms with its OK text, which leaves
     * the result on the picker for returnResult to deliver.
     */
    private static void setTime(SetTimeActivity picker, int hour, int minute) {
        TimePicker time = picker.findViewById(R.id.set_time_tp);
        time.setHour(hour);
        time.setMinute(minute);
        picker.findViewById(R.id.set_time_ok_txt).performClick();
    }

    /**
     * New scene: a lamp and the air conditioner are chosen, one lamp is switched live and the
     * remote set to 关闭, then a 07:30 time and the name 阅读; saving must send one C009 for a new
     * scene numbered 04 and store the remote's action under that scene's key.
     */
    @Test
    public void newSceneWithALampAnAirConditionerAndATime() throws Exception {
        airConditioner("客厅空调");
        AddSceneActivity scene = DetilsHosts.open(AddSceneActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddSceneActivity.class));

        scene.findViewById(R.id.add_scene_lights_txt).performClick();
        SelectDevicesActvity devices = d.openForResult(scene, SelectDevicesActvity.class);
        ListView detail = devices.findViewById(R.id.lv_select_devices_detail);
        row(detail, 1).findViewById(R.id.select_item_ll).performClick(); // 客厅灯 in the area 客厅
        // pickKind switches the kind list so the detail list shows only air conditioners, which is
        // why row 0 is now the remote seeded above.
        DetilsHosts.pickKind(devices.findViewById(R.id.lv_select_devices_kind), "空调");
        row(detail, 0).findViewById(R.id.select_item_ll).performClick();
        devices.findViewById(R.id.select_lights_btn).performClick();

        SetSceneStatusActivity states = d.openForResult(devices, SetSceneStatusActivity.class);
        ListView list = states.findViewById(R.id.lv_set_scene_status);
        // Toggling a row's icon sends a C002 to the gateway straight away, before anything is
        // saved.
        row(list, 1).findViewById(R.id.item_list_area_icon_img).performClick(); // switched live
        assertTrue(d.waitSent("/C002/01-03-01XXXXXXXX00XXXXXX00XXXXXXXXXXXX"));
        // Row 3 is the air conditioner; its background opens an action grid, and grid item 0 is
        // the action that becomes the remote's saved action.
        row(list, 3).findViewById(R.id.item_light_bg_llayout).performClick();
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = actions.findViewById(R.id.gv_select);
        grid.performItemClick(row(grid, 0), 0, 0); // 关闭
        states.findViewById(R.id.select_lights_btn).performClick();
        // Results go back innermost first, the status screen to the device picker and then the
        // device picker to the scene, as the activities are stacked.
        d.returnResult(devices, states);
        d.returnResult(scene, devices);
        // The lamp and the remote are joined with a comma in the chosen-devices text.
        assertTrue(DetilsHosts.texts(scene).contains("客厅灯,客厅空调"));

        scene.findViewById(R.id.add_scene_time_open_sti).performClick();
        SetTimeActivity picker = d.openForResult(scene, SetTimeActivity.class);
        setTime(picker, 7, 30);
        d.returnResult(scene, picker);
        ((EditText) scene.findViewById(R.id.add_scene_name_edit)).setText("阅读");
        scene.findViewById(R.id.add_scene_time_finish_txt).performClick();

        // One C009 carries the whole new scene; the gateway's copy of scene 04 only appears once
        // that command has been handled, hence the wait.
        assertTrue(d.waitSent("/C009/04-01-阅读-073000FF-320000FF"));
        assertTrue(waitFor(() -> d.hosts.gateway.getScene("04") != null));
        assertTrue(scene.isFinishing());
        // The remote store key is the scene number, a hyphen and characters 8 to 15 of the gateway
        // id, so here it is "04-" followed by those eight characters.
        List<YKinfo> saved = SceneManager.getInstance().getYkInfos("04-" + d.gateway.getId().substring(8, 16));
        assertEquals("客厅空调", saved.get(0).getName());
        assertEquals("关闭", saved.get(0).getSaveAction());
    }

    /**
     * Editing scene 01: the new time is sent on its own as a C003 as soon as the picker returns,
     * while the rename goes out as a C005 only when finishing.
     */
    @Test
    public void editingRenamesAndRetimesTheScene() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSceneActivity.class);
        intent.putExtra("Scene", DetilsHosts.scene("01"));
        AddSceneActivity scene = DetilsHosts.open(AddSceneActivity.class, intent);
        // Opening with the "Scene" extra fills the screen from the stored scene, whose time shows
        // as 18:00.
        assertTrue(DetilsHosts.texts(scene).contains("18:00"));

        scene.findViewById(R.id.add_scene_time_open_sti).performClick();
        SetTimeActivity picker = d.openForResult(scene, SetTimeActivity.class);
        setTime(picker, 6, 30);
        d.returnResult(scene, picker);
        assertTrue(d.waitSent("/C003/01-0-0630007F"));

        ((EditText) scene.findViewById(R.id.add_scene_name_edit)).setText("到家");
        scene.findViewById(R.id.add_scene_time_finish_txt).performClick();

        assertTrue(d.waitSent("/C005/01-0-到家"));
        // The gateway's copy reflects both changes, the new name and the open time "0630".
        assertTrue(waitFor(() -> "到家".equals(d.hosts.gateway.getScene("01").name)));
        assertEquals("0630", d.hosts.gateway.getScene("01").open);
    }

    /**
     * A remote saved earlier with the action 关闭 must survive an edit that reopens the pickers and
     * changes nothing.
     */
    @Test
    public void aScenesRemoteKeepsItsActionWhenEdited() throws Exception {
        airConditioner("客厅空调");
        String key = "01-" + d.gateway.getId().substring(8, 16);
        // The first remote the store offers is the air conditioner just seeded; its action is set
        // and saved under scene 01's key before the screen opens, so the editor has something to
        // load.
        YKinfo saved = SceneManager.getInstance().getYkInfos().get(0);
        saved.setSaveAction("关闭");
        SceneManager.getInstance().saveScenes(key, java.util.Collections.singletonList(saved));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSceneActivity.class);
        intent.putExtra("Scene", DetilsHosts.scene("01"));
        AddSceneActivity scene = DetilsHosts.open(AddSceneActivity.class, intent);
        assertTrue(DetilsHosts.texts(scene).contains("客厅灯,卧室灯,客厅空调"));

        scene.findViewById(R.id.add_scene_lights_txt).performClick();
        SelectDevicesActvity devices = d.openForResult(scene, SelectDevicesActvity.class);
        devices.findViewById(R.id.select_lights_btn).performClick(); // as chosen before
        SetSceneStatusActivity states = d.openForResult(devices, SetSceneStatusActivity.class);
        // The fifth row is the remote, and it must come back showing the saved action.
        assertTrue(DetilsHosts.texts(row((ListView) states.findViewById(R.id.lv_set_scene_status), 4)).contains("关闭"));
        states.findViewById(R.id.select_lights_btn).performClick();
        d.returnResult(devices, states);
        d.returnResult(scene, devices);
        scene.findViewById(R.id.add_scene_time_finish_txt).performClick();

        // The scene is resaved under its existing number with the same lamps, name and time, and
        // the remote's action is still 关闭 under the same key.
        assertTrue(d.waitSent("/C009/01-01,02-回家-1800007F-00000000"));
        assertEquals("关闭", SceneManager.getInstance().getYkInfos(key).get(0).getSaveAction());
    }

    /**
     * An area picked while editing replaces the scene's lamp list, which is sent in the C009 and
     * mirrored by the gateway as "0205".
     */
    @Test
    public void anAreaPickedWhileEditingIsSent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSceneActivity.class);
        intent.putExtra("Scene", DetilsHosts.scene("01"));
        AddSceneActivity scene = DetilsHosts.open(AddSceneActivity.class, intent);
        assertEquals("客厅,卧室", ((TextView) scene.findViewById(R.id.add_scene_area_txt)).getText().toString());

        scene.findViewById(R.id.add_scene_area_txt).performClick();
        SelectAreaActivity areas = d.openForResult(scene, SelectAreaActivity.class);
        // Clicking row 0 toggles that area in the picker before confirming.
        row((ListView) areas.findViewById(R.id.select_area_listView), 0).findViewById(R.id.select_item_ll).performClick();
        areas.findViewById(R.id.select_area_txt).performClick();
        d.returnResult(scene, areas);
        scene.findViewById(R.id.add_scene_time_finish_txt).performClick();

        assertTrue(d.waitSent("/C009/01-02,05-回家-1800007F-00000000"));
        assertTrue(waitFor(() -> "0205".equals(d.hosts.gateway.getScene("01").lamps)));
    }

    /**
     * An empty name is refused with a toast; the screen stays open and no C005 rename is sent.
     */
    @Test
    public void anEmptyNameIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSceneActivity.class);
        intent.putExtra("Scene", DetilsHosts.scene("01"));
        AddSceneActivity scene = DetilsHosts.open(AddSceneActivity.class, intent);
        ((EditText) scene.findViewById(R.id.add_scene_name_edit)).setText("");

        scene.findViewById(R.id.add_scene_time_finish_txt).performClick();

        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast());
        assertFalse(scene.isFinishing());
        assertTrue(d.sent("/C005/").isEmpty());
    }

    @Test
    public void reopeningThePickerTicksOnlyTheAreaNamedExactly() {
        // With areas 主卧室 and 卧室, reopening the picker after choosing 主卧室 must not tick 卧室 too.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AreaEditActivity.class);
        // Area 21 is renamed through the area editor, and the rename is awaited so the area list
        // the scene screen reads already holds the new name.
        edit.putExtra("Scene", DetilsHosts.scene("21"));
        AreaEditActivity rename = DetilsHosts.open(AreaEditActivity.class, edit);
        ((EditText) rename.findViewById(R.id.activity_area_detils_name_edit)).setText("主卧室");
        rename.findViewById(R.id.area_edit_btn).performClick();
        assertTrue(waitFor(() -> "主卧室".equals(DetilsHosts.scene("21").getName())));
        // A fresh AddSceneActivity with no extra, so only the area chosen below is selected.
        AddSceneActivity scene = DetilsHosts.open(AddSceneActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddSceneActivity.class));
        scene.findViewById(R.id.add_scene_area_txt).performClick();
        SelectAreaActivity areas = d.openForResult(scene, SelectAreaActivity.class);
        row((ListView) areas.findViewById(R.id.select_area_listView), 0).findViewById(R.id.select_item_ll).performClick();
        areas.findViewById(R.id.select_area_txt).performClick();
        d.returnResult(scene, areas);
        assertEquals("主卧室", ((TextView) scene.findViewById(R.id.add_scene_area_txt)).getText().toString());

        scene.findViewById(R.id.add_scene_area_txt).performClick();
        ListView again = d.openForResult(scene, SelectAreaActivity.class).findViewById(R.id.select_area_listView);

        // Row 0, the chosen area, must show the selected drawable and row 1 the unselected one.
        assertEquals(R.drawable.ic_device_select, ticked(again, 0));
        assertEquals(R.drawable.ic_device_dis_select, ticked(again, 1));
    }

    /**
     * A status screen opened without devices finishes at once; the event and the lamp query that
     * follow must still be handled, and the lamp's status reaching "02" shows that the query round
     * trip completed.
     */
    @Test
    public void aStatusScreenWithNothingToSetClosesAndHearsNoMore() {
        SetSceneStatusActivity states = DetilsHosts.open(SetSceneStatusActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetSceneStatusActivity.class));
        assertTrue(states.isFinishing());
        EventBus.getInstance().post("yk");
        DeviceInfo lamp = SdkApplication.instance.deviceList.get(1);
        LanCommander.getInstance().queryStatus(lamp);
        assertTrue(waitFor(() -> lamp.getStatus().equals("02")));
    }

    /**
     * Reads which drawable resource the row's check image was created from, so a test can tell
     * ic_device_select from ic_device_dis_select without comparing bitmaps.
     */
    private static int ticked(ListView list, int position) {
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.item_dialog_area_check_cb)).getDrawable()).getCreatedFromResId();
    }
}
