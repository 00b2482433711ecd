/*
 * Drives the air-conditioner remote screen under Robolectric, using a helper that stores remote
 * rows and records every command written to the blaster. Each test opens the screen for a stored
 * row, presses keys through onClick, and checks two things: the last key sent, which reads as the
 * row's rid, a colon and the key, and the AcState JSON saved in that row. The tests cover
 * full-state keys, state kept per row, preset keys with their rename and edit dialogs, the
 * short-key and * code sets, and an offline blaster.
 */
package com.zalsatec.sdk.lskj.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.google.gson.Gson;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.IrTestSupport;
import com.zalsatec.sdk.lskj.bean.AcState;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.calvito.le_android_sdk.common.SdkApplication;

/** The air-conditioner remote: keys built by the code set, state kept in its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKControlAirActivityTest {

    /**
     * Each test gets a fresh helper; setUp runs before startSdk, and the blaster and
     * IrTestSupport.MAC that the tests use come from this helper.
     */
    private final IrTestSupport ir = new IrTestSupport();

    @Before
    public void setUp() throws Exception {
        ir.setUp();
        ir.startSdk();
    }

    @After
    public void tearDown() {
        ir.tearDown();
    }

    /**
     * Builds the launch intent with the blaster's MAC string and the remote's row id, and adds the
     * add extra only when it is non-null. Robolectric's setup() then creates, starts and resumes
     * the activity.
     */
    private YKControlAirActivity open(MyRemoteControlEntry entry, String add) {
        Intent intent = new Intent(SdkApplication.instance, YKControlAirActivity.class)
                .putExtra("GizWifiDevice", IrTestSupport.MAC).putExtra("MyRemoteControlEntry", entry.getId());
        if (add != null) {
            intent.putExtra("add", add);
        }
        return Robolectric.buildActivity(YKControlAirActivity.class, intent).setup().get();
    }

    /**
     * Calls onClick directly with the found view, then idles so that any work posted by the click
     * has run before the caller asserts.
     */
    private void press(YKControlAirActivity activity, int id) {
        activity.onClick(activity.findViewById(id));
        IrTestSupport.idle();
    }

    /**
     * Reloads the row from the DAO instead of reading the passed entry, so the result reflects
     * what the activity wrote. The air state is a JSON string parsed with Gson, and a row whose
     * state was never written gives null.
     */
    private AcState saved(MyRemoteControlEntry entry) {
        MyRemoteControlEntry row = DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().load(entry.getId());
        return new Gson().fromJson(row.getAirState(), AcState.class);
    }

    @Test
    public void powerTemperatureAndModeSendFullKeysAndKeepTheState() throws Exception {
        MyRemoteControlEntry entry = ir.storeRemote("7011", "卧室空调");
        YKControlAirActivity activity = open(entry, null);
        TextView temp = (TextView) activity.findViewById(AppResources.IdResources.tv_temp);
        // A remote with no saved state opens powered off.
        assertEquals("已关机", temp.getText().toString());

        // Power on builds a full key from the default state, which shows 24. Each later press
        // changes one field and resends the whole key.
        press(activity, AppResources.IdResources.power);
        assertEquals("7011:r_s0_24_u0_l0_sl0", ir.lastSent());
        assertEquals("24", temp.getText().toString());
        press(activity, AppResources.IdResources.btn_temp_add);
        assertEquals("7011:r_s0_25_u0_l0_sl0", ir.lastSent());
        press(activity, AppResources.IdResources.btn_mode);
        // Changing the mode also moves the temperature: 25 becomes 22 in mode h.
        assertEquals("7011:h_s0_22_u0_l0_sl0", ir.lastSent());
        press(activity, AppResources.IdResources.btn_speed);
        assertEquals("7011:h_s1_22_u0_l0_sl0", ir.lastSent());
        press(activity, AppResources.IdResources.btn_vertical);
        assertEquals("7011:h_s1_22_u1_l0_sl0", ir.lastSent());

        // The stored temp is an offset, not degrees. Here 22 is kept as 6, and the next test keeps
        // 24 and 25 as 8 and 9, so the offset is 16.
        AcState state = saved(entry);
        assertEquals(1, state.getPower());
        assertEquals(1, state.getMode());
        assertEquals(6, state.getTemp());
        assertEquals(1, state.getSpeed());
        assertEquals(1, state.getWindUp());

        // Power off sends the off key alone and saves power as 0.
        press(activity, AppResources.IdResources.power);
        assertEquals("7011:off", ir.lastSent());
        assertEquals(0, saved(entry).getPower());
    }

    @Test
    public void eachRemoteKeepsItsOwnStateEvenUnderTheLibraryName() throws Exception {
        // Both rows share rid 7011, so the saved state must be kept per row id rather than per
        // code set.
        MyRemoteControlEntry first = ir.storeRemote("7011", "格力空调");
        MyRemoteControlEntry second = ir.storeRemote("7011", "书房空调");
        press(open(first, null), AppResources.IdResources.power);
        assertEquals(1, saved(first).getPower());

        YKControlAirActivity other = open(second, null);
        press(other, AppResources.IdResources.btn_temp_add);
        // The second remote was off: the power code goes first, then the key.
        assertEquals("7011:r_s0_25_u0_l0_sl0", ir.lastSent());
        // Both rows start from the default 24, stored as 8. Only the second row's add press raises
        // its temp, to 9.
        assertEquals(9, saved(second).getTemp());
        assertEquals(8, saved(first).getTemp());
    }

    @Test
    public void aPresetKeySendsItsWholeState() throws Exception {
        MyRemoteControlEntry entry = ir.storeRemote("7011", "客厅空调");
        YKControlAirActivity activity = open(entry, "客厅空调");
        // Opening with the add extra shows a dialog first; its negative button closes it so the
        // grid can be used.
        IrTestSupport.clickDialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        GridView grid = (GridView) activity.findViewById(AppResources.IdResources.gv_study);
        // Four presets and the add cell.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("清凉模式", grid.getAdapter().getItem(0));
        // Clicking the first preset sends its whole state as one key and records the preset name
        // in the row's studyKey.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("7011:r_s0_20_u1_l1_sl0", ir.lastSent());
        assertTrue(DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao()
                .load(entry.getId()).getStudyKey().contains("清凉模式"));
    }

    @Test
    public void aPresetRenamedOntoAnotherCoversIt() throws Exception {
        YKControlAirActivity activity = open(ir.storeRemote("7011", "客厅空调"), "客厅空调");
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        GridView grid = (GridView) activity.findViewById(AppResources.IdResources.gv_study);
        String second = (String) grid.getAdapter().getItem(1);
        // A long click on cell 0 opens a dialog whose neutral button leads to renaming. Giving
        // cell 0 the name of cell 1 makes it take that cell's place, so the count drops from 5 to
        // 4.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        IrTestSupport.find(IrTestSupport.latestDialog().getWindow().getDecorView(), EditText.class).setText(second);
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The first preset's state now stands in the first cell under the second name.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(second, grid.getAdapter().getItem(0));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("7011:r_s0_20_u1_l1_sl0", ir.lastSent());
    }

    @Test
    public void aPresetEditedAndCancelledKeepsItsState() throws Exception {
        YKControlAirActivity activity = open(ir.storeRemote("7011", "客厅空调"), "客厅空调");
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        GridView grid = (GridView) activity.findViewById(AppResources.IdResources.gv_study);
        // The positive button of the long-click dialog opens the state editor. Choosing mode_3 and
        // then the negative button must leave the stored preset unchanged.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ((RadioButton) IrTestSupport.latestDialog().findViewById(AppResources.IdResources.mode_3)).setChecked(true);
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("7011:r_s0_20_u1_l1_sl0", ir.lastSent());
    }

    @Test
    public void versionOneAndWildcardCodeSets() throws Exception {
        // Rid 7021 uses short keys, ar plus the temperature, so a reduce from 24 sends ar23.
        YKControlAirActivity v1 = open(ir.storeRemote("7021", "美的空调"), null);
        press(v1, AppResources.IdResources.power);
        assertEquals("7021:ar24", ir.lastSent());
        press(v1, AppResources.IdResources.btn_temp_reduce);
        assertEquals("7021:ar23", ir.lastSent());

        // Rid 7012 powers on with a plain on key and sends * for every field other than the
        // temperature.
        YKControlAirActivity wildcard = open(ir.storeRemote("7012", "格力二"), null);
        press(wildcard, AppResources.IdResources.power);
        assertEquals("7012:on", ir.lastSent());
        press(wildcard, AppResources.IdResources.btn_temp_add);
        assertEquals("7012:*_*_25_*_*_*", ir.lastSent());
    }

    @Test
    public void anOfflineBlasterSendsNothing() throws Exception {
        MyRemoteControlEntry entry = ir.storeRemote("7011", "卧室空调");
        YKControlAirActivity activity = open(entry, null);
        // Idling after the status change lets the activity see it before the press.
        ir.blaster.standInSetNetStatus(GizWifiDeviceNetStatus.GizDeviceOffline);
        IrTestSupport.idle();
        press(activity, AppResources.IdResources.power);
        assertEquals(0, ir.writeCount());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("已离线，请检查电源和网络"));
        // Nothing is written to the blaster, and the row's air state stays unset, so saved returns
        // null.
        assertNull(saved(entry));
    }
}
