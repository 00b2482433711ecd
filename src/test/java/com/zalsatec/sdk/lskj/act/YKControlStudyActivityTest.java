/*
 * Drives the learning screen. Opening it creates a new remote row; each tile click asks the
 * blaster to catch a key. The answer, set up on ir.blaster before the click, is turned into a hex
 * code and stored in the row's studyKey JSON under a name. The tests check the stored JSON, the
 * bytes written when a learned key is sent, renaming one key over another, and a failed learning.
 */
package com.zalsatec.sdk.lskj.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.NativeCrypt;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.IrTestSupport;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.YkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.calvito.le_android_sdk.common.SdkApplication;

/** The learned ("custom") remote: learn a key from the original remote, then send it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKControlStudyActivityTest {

    /** What the blaster sends after catching a key: "YK", a head and the key's pulses. */
    private static final byte[] CAUGHT = {0x59, 0x4B, 0x00, 0x07, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x00};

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
     * Opens the screen for a new remote: it passes the study flag and the add name but no row id,
     * and the activity creates the row itself.
     */
    private YKControlStudyActivity openNew() {
        Intent intent = new Intent(SdkApplication.instance, YKControlStudyActivity.class)
                .putExtra("GizWifiDevice", IrTestSupport.MAC).putExtra("study", true).putExtra("add", "风扇遥控");
        return Robolectric.buildActivity(YKControlStudyActivity.class, intent).setup().get();
    }

    @Test
    public void aLearnedKeyIsStoredAndSentBack() throws Exception {
        YKControlStudyActivity activity = openNew();
        // The dialog shown on opening is dismissed with its negative button. By then the new row
        // exists, with type YkUtils.lastIndex.
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        List<MyRemoteControlEntry> all = DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().loadAll();
        assertEquals(1, all.size());
        assertEquals(YkUtils.lastIndex, all.get(0).getType().intValue());

        GridView grid = (GridView) activity.findViewById(AppResources.IdResources.gv_study);
        // Only the add tile is present before any key is learned.
        assertEquals(1, grid.getAdapter().getCount());
        ir.blaster.standInLearnAnswer(CAUGHT);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The tile click writes an empty command first; the 500 ms advance lets the caught answer
        // be handled.
        assertEquals(0, ir.blaster.standInWrites().get(0).length);
        IrTestSupport.advance(500);
        // The rename dialog offers the default name; saving keeps it.
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The expected code is 02 followed by the hex of 2, the answer's byte 3 and bytes 5
        // through 10. The YK prefix, byte 2, byte 4 and the last byte are not part of it.
        String code = "02" + Utility.bytesToHexString(new byte[]{2, 0x07, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        MyRemoteControlEntry entry = DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().load(all.get(0).getId());
        assertEquals("{\"学习键1\":\"" + code + "\"}", entry.getStudyKey());

        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Sending a learned key writes, as the latest write, the bytes that
        // NativeCrypt.getCmdBytes makes from the stored hex code.
        assertArrayEquals(new NativeCrypt().getCmdBytes(code), ir.blaster.standInWrites().get(ir.writeCount() - 1));
    }

    /** Learns a key on the tile at position and keeps the name that the rename dialog offers. */
    private String learn(GridView grid, int position, byte[] caught) {
        ir.blaster.standInLearnAnswer(caught);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        IrTestSupport.advance(500);
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Builds the expected code the same way as the first test: 2, then byte 3 and bytes 5
        // through 10 of the answer, in hex after 02.
        return "02" + Utility.bytesToHexString(new byte[]{2, caught[3], caught[5], caught[6], caught[7], caught[8], caught[9], caught[10]});
    }

    @Test
    public void aKeyRenamedOntoAnotherCoversItAndTheNextKeyGetsAFreeName() throws Exception {
        YKControlStudyActivity activity = openNew();
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        GridView grid = (GridView) activity.findViewById(AppResources.IdResources.gv_study);
        String first = learn(grid, 0, CAUGHT);
        // With two keys learned, the grid holds both keys and the add tile.
        learn(grid, 1, new byte[]{0x59, 0x4B, 0x00, 0x07, 0x00, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11, 0x00});
        // The new remote is the only row, so loadAll().get(0) returns it.
        long id = DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().loadAll().get(0).getId();

        // The first key is renamed to the second's name and saved over it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        IrTestSupport.find(IrTestSupport.latestDialog().getWindow().getDecorView(), EditText.class).setText("学习键2");
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"学习键2\":\"" + first + "\"}",
                DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().load(id).getStudyKey());

        // The add tile's default name would be 学习键2 again; the stored key keeps its code.
        String third = learn(grid, 1, new byte[]{0x59, 0x4B, 0x00, 0x07, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x00});
        // Position 1 is the add tile again because the rename left only one key, and the next
        // unused name is 学习键3.
        assertEquals("{\"学习键2\":\"" + first + "\",\"学习键3\":\"" + third + "\"}",
                DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().load(id).getStudyKey());
    }

    @Test
    public void aKeyTheBlasterCannotReadFailsTheLearning() throws Exception {
        YKControlStudyActivity activity = openNew();
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        GridView grid = (GridView) activity.findViewById(AppResources.IdResources.gv_study);
        // A three-byte answer is not a caught key, so learning must fail.
        ir.blaster.standInLearnAnswer(new byte[]{0x01, 0x02, 0x03});
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        IrTestSupport.advance(500);
        assertEquals(activity.getString(AppResources.StringResources.yk_sutdy_failed), ShadowToast.getTextOfLatestToast());
        // No key is added and only the add tile remains, although at least two writes reached the
        // blaster.
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(ir.writeCount() >= 2);
    }
}
