package com.zalsatec.sdk.lskj.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.calvirio.sdk.model.DeviceType;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.IrTestSupport;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.common.SdkApplication;

/** Choosing the appliance type, from the IR cloud's types. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKAddTypeActivityTest {

    /**
     * One helper per test instance; setUp and tearDown run on it in pairs, so the cloud it started
     * is stopped.
     */
    private final IrTestSupport ir = new IrTestSupport();

    @Before
    public void setUp() throws Exception {
        ir.setUp();
        // startSdk waits until the SDK is initialized and the blaster is known, so the screen can
        // find the device.
        ir.startSdk();
    }

    @After
    public void tearDown() {
        ir.tearDown();
    }

    private YKAddTypeActivity open() {
        // The blaster object goes in as the extra; the brand list intent later carries only its
        // MAC.
        Intent intent = new Intent(SdkApplication.instance, YKAddTypeActivity.class).putExtra("GizWifiDevice", ir.blaster);
        return Robolectric.buildActivity(YKAddTypeActivity.class, intent).setup().get();
    }

    @Test
    public void typesComeFromTheCloudAndLeadToTheBrandList() throws Exception {
        YKAddTypeActivity activity = open();
        final GridView grid = (GridView) activity.findViewById(AppResources.IdResources.gv_type);
        // Waits for more than the custom cell alone, since the cloud types arrive in the
        // background.
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 1;
            }
        });
        // Set-top box, TV, DVD, air conditioner, box, then the custom cell.
        assertEquals(6, grid.getAdapter().getCount());
        // The five cloud types are also saved to the type table; the custom cell is not.
        assertEquals(5, DaoSessionManager.getInstance(null).getDaoSession().getDeviceTypeEntryDao().loadAll().size());

        int air = -1;
        // Searches only the first five cells, the cloud types, for tid 7.
        for (int i = 0; i < 5; i++) {
            if (((DeviceType) grid.getAdapter().getItem(i)).getTid() == 7) {
                air = i;
            }
        }
        grid.performItemClick(grid.getAdapter().getView(air, null, grid), air, air);
        Intent next = IrTestSupport.nextStarted(activity);
        assertEquals(YKBrandListActivity.class.getName(), next.getComponent().getClassName());
        // The next screen receives the MAC string, not the device object.
        assertEquals(IrTestSupport.MAC, next.getStringExtra("GizWifiDevice"));
        // The type passed as a parcelable keeps tid 7 and its name.
        assertEquals(7, ((DeviceType) next.getParcelableExtra("DeviceType")).getTid());
        assertEquals("空调", ((DeviceType) next.getParcelableExtra("DeviceType")).getName());
    }

    @Test
    public void theCustomCellOpensALearnedRemote() throws Exception {
        YKAddTypeActivity activity = open();
        GridView grid = (GridView) activity.findViewById(AppResources.IdResources.gv_type);
        // The custom cell is the last one.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        Intent next = IrTestSupport.nextStarted(activity);
        assertEquals(YKControlStudyActivity.class.getName(), next.getComponent().getClassName());
        // The learning screen opens in study mode, with an "add" name that starts with the custom
        // label.
        assertTrue(next.getBooleanExtra("study", false));
        assertTrue(next.getStringExtra("add").startsWith("自定义"));
    }

    @Test
    public void noCloudLeavesOnlyTheCustomCell() throws Exception {
        // Nothing is expected to listen on port 1 of loopback, so the type request fails.
        ServerConfig.baseUrl = "http://127.0.0.1:1/";
        YKAddTypeActivity activity = open();
        final GridView grid = (GridView) activity.findViewById(AppResources.IdResources.gv_type);
        // Waits for the failure toast rather than a cell count, because the count stays at 1
        // either way.
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
