/*
 * Checks the list of stored remotes. Rows show the remote name and its blaster's alias with the
 * online state. A click opens the control screen that matches the remote's type, passing the MAC
 * and row id. Deleting one of two remotes with the same name removes only that row.
 */
package com.zalsatec.sdk.lskj.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.IrTestSupport;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.InitTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import cn.calvito.le_android_sdk.common.SdkApplication;

/** The remote list, opened as the app's drawer opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKInfoListActivityTest {

    private final IrTestSupport ir = new IrTestSupport();

    @Before
    public void setUp() throws Exception {
        // This setUp does not call startSdk. The first test instead waits until
        // InitTask.initialized is set and DeviceManager's deviceMap holds the blaster's MAC.
        ir.setUp();
    }

    @After
    public void tearDown() {
        ir.tearDown();
    }

    @Test
    public void listShowsRemotesWithTheirBlasterAndOpensTheMatchingScreen() throws Exception {
        ir.storeRemote("2011", "客厅电视");
        MyRemoteControlEntry air = ir.storeRemote("7011", "卧室空调");
        final YKInfoListActivity activity = Robolectric.buildActivity(YKInfoListActivity.class).setup().get();
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return InitTask.initialized && DeviceManager.getInstance(null).deviceMap.containsKey(IrTestSupport.MAC);
            }
        });
        // A fixed 600 ms sleep and an idle pass come before the list is read, so that the row's
        // blaster text can show the alias and the online state.
        Thread.sleep(600);
        IrTestSupport.idle();

        ListView list = (ListView) activity.findViewById(AppResources.IdResources.lv_device);
        // Rows keep the order they were stored in: the TV at 0 and the air remote at 1.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("卧室空调", ((TextView) row.findViewById(AppResources.IdResources.tv_yk_name)).getText().toString());
        String blasterText = ((TextView) row.findViewById(AppResources.IdResources.tv_mac_name)).getText().toString();
        assertTrue(blasterText, blasterText.contains("客厅小苹果") && blasterText.contains("在线"));

        // The click routes by remote type: the air row opens YKControlAirActivity with the MAC
        // string and the row id as a long.
        list.performItemClick(row, 1, 1);
        Intent next = IrTestSupport.nextStarted(activity);
        assertEquals(YKControlAirActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IrTestSupport.MAC, next.getStringExtra("GizWifiDevice"));
        assertEquals(air.getId().longValue(), next.getLongExtra("MyRemoteControlEntry", -1));
    }

    @Test
    public void deletingOneOfTwoSameNamedRemotesKeepsTheOther() throws Exception {
        // Both rows are named 电视, so the deletion has to act on the selected row and not on the
        // name; only rid 2012 may remain.
        ir.storeRemote("2011", "电视");
        ir.storeRemote("2012", "电视");
        YKInfoListActivity activity = Robolectric.buildActivity(YKInfoListActivity.class).setup().get();
        IrTestSupport.idle();
        ListView list = (ListView) activity.findViewById(AppResources.IdResources.lv_device);
        View row = list.getAdapter().getView(0, null, list);
        // The long click and then the item click select row 0 before delete is pressed, and the
        // dialog's positive button confirms the deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        list.performItemClick(row, 0, 0);
        activity.findViewById(AppResources.IdResources.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IrTestSupport.idle();

        List<MyRemoteControlEntry> left = DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().loadAll();
        assertEquals(1, left.size());
        assertEquals("2012", left.get(0).getRid());
    }
}
