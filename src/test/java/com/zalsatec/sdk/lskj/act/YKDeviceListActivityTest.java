/*
 * Checks the blaster picker. The list row shows the blaster's alias and MAC, and its icon sends an
 * empty command. In add mode, next starts YKAddTypeActivity with the chosen blaster; with the
 * change extra, next finishes the screen and returns the chosen MAC. An offline blaster is refused
 * at next with a toast.
 */
package com.zalsatec.sdk.lskj.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.IrTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.calvito.le_android_sdk.common.SdkApplication;

import static org.robolectric.Shadows.shadowOf;

/** Choosing the IR blaster, in add mode and in change mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKDeviceListActivityTest {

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

    @Test
    public void choosingABlasterLeadsToTheTypeScreenWithThatBlaster() {
        YKDeviceListActivity activity = Robolectric.buildActivity(YKDeviceListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(AppResources.IdResources.lv_device);
        // One blaster is listed, and its row text contains both the alias 客厅小苹果 and the MAC.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String text = ((TextView) row.findViewById(AppResources.IdResources.tv_item)).getText().toString();
        assertTrue(text, text.contains("客厅小苹果") && text.contains(IrTestSupport.MAC));

        // The icon pings the blaster's night light: an empty command.
        row.findViewById(AppResources.IdResources.img_type).performClick();
        assertEquals(0, ir.blaster.standInWrites().get(0).length);

        // Selecting the row and pressing next starts YKAddTypeActivity with the very same blaster
        // object as its extra, which assertSame checks.
        list.performItemClick(row, 0, 0);
        activity.onClick(activity.findViewById(AppResources.IdResources.btn_next));
        Intent next = IrTestSupport.nextStarted(activity);
        assertEquals(YKAddTypeActivity.class.getName(), next.getComponent().getClassName());
        assertSame(ir.blaster, next.getParcelableExtra("GizWifiDevice"));
    }

    @Test
    public void anOfflineBlasterCannotBeChosen() throws Exception {
        // The blaster goes offline before the activity is built, so the row can still be clicked,
        // but next only shows the unable toast and starts nothing.
        ir.blaster.standInSetNetStatus(GizWifiDeviceNetStatus.GizDeviceOffline);
        IrTestSupport.idle();
        YKDeviceListActivity activity = Robolectric.buildActivity(YKDeviceListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(AppResources.IdResources.lv_device);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.onClick(activity.findViewById(AppResources.IdResources.btn_next));
        assertEquals(activity.getString(AppResources.StringResources.yk_unselect_apple_unable_next), ShadowToast.getTextOfLatestToast());
        assertEquals(null, IrTestSupport.nextStarted(activity));
    }

    @Test
    public void changeModeHandsTheChosenMacBack() {
        // In change mode, next finishes the screen and returns the chosen blaster's MAC string in
        // the mac extra instead of starting another screen.
        Intent intent = new Intent(SdkApplication.instance, YKDeviceListActivity.class).putExtra("change", true);
        YKDeviceListActivity activity = Robolectric.buildActivity(YKDeviceListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(AppResources.IdResources.lv_device);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.onClick(activity.findViewById(AppResources.IdResources.btn_next));
        assertTrue(activity.isFinishing());
        assertEquals(IrTestSupport.MAC, shadowOf(activity).getResultIntent().getStringExtra("mac"));
    }
}
