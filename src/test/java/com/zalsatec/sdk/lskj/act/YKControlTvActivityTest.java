/*
 * Checks the TV-type remote screen. Each key sends its key name for the stored rid, and the number
 * pad dialog sends digits and channel selection. Renaming the remote saves the new name but
 * refuses a name already used. An offline blaster gets a toast instead of a write.
 */
package com.zalsatec.sdk.lskj.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.IrTestSupport;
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

/** The TV, set-top box, DVD, projector and box remote. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKControlTvActivityTest {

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
     * Unlike the air screen, this screen receives the blaster object itself as the GizWifiDevice
     * extra, along with the row id.
     */
    private YKControlTvActivity open(MyRemoteControlEntry entry) {
        Intent intent = new Intent(SdkApplication.instance, YKControlTvActivity.class)
                .putExtra("GizWifiDevice", ir.blaster).putExtra("MyRemoteControlEntry", entry.getId());
        return Robolectric.buildActivity(YKControlTvActivity.class, intent).setup().get();
    }

    @Test
    public void keysAndNumberPadSendTheirCodes() throws Exception {
        YKControlTvActivity activity = open(ir.storeRemote("2011", "客厅电视"));
        // Both performClick and direct onClick calls reach the key handler; the home key sends
        // boot.
        activity.findViewById(AppResources.IdResources.power).performClick();
        assertEquals("2011:power", ir.lastSent());
        activity.onClick(activity.findViewById(AppResources.IdResources.vol_add));
        assertEquals("2011:vol+", ir.lastSent());
        activity.onClick(activity.findViewById(AppResources.IdResources.ch_reduce));
        assertEquals("2011:ch-", ir.lastSent());
        activity.onClick(activity.findViewById(AppResources.IdResources.home));
        assertEquals("2011:boot", ir.lastSent());

        // The number key opens a pad dialog whose buttons send digits and the channel selection
        // key.
        activity.findViewById(AppResources.IdResources.num_key).performClick();
        IrTestSupport.latestDialog().findViewById(AppResources.IdResources.btn_num_5).performClick();
        assertEquals("2011:5", ir.lastSent());
        IrTestSupport.latestDialog().findViewById(AppResources.IdResources.btn_channels).performClick();
        assertEquals("2011:channel_selection", ir.lastSent());
    }

    @Test
    public void renamingTheRemoteIsSavedAndADuplicateNameRefused() throws Exception {
        // A second remote named 卧室电视 exists so that the rename below collides with it.
        ir.storeRemote("2012", "卧室电视");
        MyRemoteControlEntry entry = ir.storeRemote("2011", "客厅电视");
        YKControlTvActivity activity = open(entry);
        activity.findViewById(AppResources.IdResources.tv_name).performLongClick();
        EditText input = IrTestSupport.find(IrTestSupport.latestDialog().getWindow().getDecorView(), EditText.class);
        input.setText("卧室电视");
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The duplicate name is refused with a toast, so the rename dialog is opened a second
        // time.
        assertEquals(activity.getString(AppResources.StringResources.yk_name_cxist_please_rename_other), ShadowToast.getTextOfLatestToast());

        activity.findViewById(AppResources.IdResources.tv_name).performLongClick();
        input = IrTestSupport.find(IrTestSupport.latestDialog().getWindow().getDecorView(), EditText.class);
        input.setText("大厅 电视");
        IrTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A name containing a space is saved exactly as typed.
        assertEquals("大厅 电视", DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().load(entry.getId()).getName());
    }

    @Test
    public void anOfflineBlasterSendsNothing() throws Exception {
        YKControlTvActivity activity = open(ir.storeRemote("2011", "客厅电视"));
        // With the blaster offline before the press, nothing is written and a toast mentioning 已离线
        // is shown.
        ir.blaster.standInSetNetStatus(GizWifiDeviceNetStatus.GizDeviceOffline);
        IrTestSupport.idle();
        activity.onClick(activity.findViewById(AppResources.IdResources.mute));
        assertEquals(0, ir.writeCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已离线"));
    }
}
