/*
 * Drives the match screen. It loads a brand's candidate code sets and sends each candidate's on
 * key as the user steps with next and prev. On yes it saves the shown candidate as a new remote
 * row and opens that remote's control screen. The tests cover the normal path, a brand with no
 * data, and a save whose download fails and shows the error code and blaster.
 */
package com.zalsatec.sdk.lskj.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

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

import java.util.List;
import java.util.concurrent.Callable;

import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.common.SdkApplication;

import static org.robolectric.Shadows.shadowOf;

/** Matching a remote by trying candidates on the appliance, then saving it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKMatchActivityTest {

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
     * Launches with the brand code, device type 7 and its type name; the screen loads that brand's
     * candidates itself.
     */
    private YKMatchActivity open(int brand) {
        Intent intent = new Intent(SdkApplication.instance, YKMatchActivity.class)
                .putExtra("GizWifiDevice", IrTestSupport.MAC).putExtra("currBrand", brand)
                .putExtra("currDeviceType", 7).putExtra("type_name", "空调");
        return Robolectric.buildActivity(YKMatchActivity.class, intent).setup().get();
    }

    @Test
    public void candidatesAreTriedOnTheApplianceAndTheChosenOneIsSaved() throws Exception {
        final YKMatchActivity activity = open(701);
        final TextView count = (TextView) activity.findViewById(AppResources.IdResources.tv_num);
        // The candidates load asynchronously; 0/2 means there are two candidates and none has been
        // tried yet.
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "0/2".equals(count.getText().toString());
            }
        });
        // Next moves to candidate 1 and sends its on key, so the appliance's response can be
        // watched.
        activity.onClick(activity.findViewById(AppResources.IdResources.btn_next));
        IrTestSupport.idle();
        assertEquals("1/2", count.getText().toString());
        assertEquals("7011:on", ir.lastSent());
        activity.onClick(activity.findViewById(AppResources.IdResources.btn_next));
        IrTestSupport.idle();
        assertEquals("7012:on", ir.lastSent());
        // Prev steps back and resends candidate 1's on key, so yes saves rid 7011.
        activity.onClick(activity.findViewById(AppResources.IdResources.btn_prev));
        IrTestSupport.idle();
        assertEquals("7011:on", ir.lastSent());

        activity.onClick(activity.findViewById(AppResources.IdResources.btn_yes));
        // Saving finishes the screen, which the test polls for.
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // One row is saved with the candidate's rid, type 7 and the blaster's MAC. The air screen
        // then opens on that row with 格力空调 as the add name.
        List<MyRemoteControlEntry> saved = DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().loadAll();
        assertEquals(1, saved.size());
        assertEquals("7011", saved.get(0).getRid());
        assertEquals(7, saved.get(0).getType().intValue());
        assertEquals(IrTestSupport.MAC, saved.get(0).getMac());
        Intent next = IrTestSupport.nextStarted(activity);
        assertEquals(YKControlAirActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved.get(0).getId().longValue(), next.getLongExtra("MyRemoteControlEntry", -1));
        assertEquals("格力空调", next.getStringExtra("add"));
    }

    @Test
    public void anUnknownBrandGivesNoCandidatesAndStepsBackSafely() throws Exception {
        // Brand 999 gives the 获取数据失败 toast and no candidates, after which prev and yes must do
        // nothing and send nothing.
        YKMatchActivity activity = open(999);
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        activity.onClick(activity.findViewById(AppResources.IdResources.btn_prev));
        activity.onClick(activity.findViewById(AppResources.IdResources.btn_yes));
        IrTestSupport.idle();
        assertEquals(0, ir.writeCount());
    }

    @Test
    public void aFailedDownloadShowsTheErrorCodeAndBlaster() throws Exception {
        YKMatchActivity activity = open(702);
        final TextView count = (TextView) activity.findViewById(AppResources.IdResources.tv_num);
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "0/2".equals(count.getText().toString());
            }
        });
        activity.onClick(activity.findViewById(AppResources.IdResources.btn_next));
        IrTestSupport.idle();
        // Pointing the server at port 1 on the loopback address makes the download started by yes
        // fail.
        ServerConfig.baseUrl = "http://127.0.0.1:1/";
        activity.onClick(activity.findViewById(AppResources.IdResources.btn_yes));
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The failure is shown in a support AlertDialog whose message holds error code -1
                // and the blaster's MAC as the device number.
                return IrTestSupport.latestDialog() instanceof android.support.v7.app.AlertDialog;
            }
        });
        TextView message = (TextView) IrTestSupport.latestDialog().findViewById(android.R.id.message);
        String text = message.getText().toString();
        assertTrue(text, text.contains("错误码：-1") && text.contains("设备编号：" + IrTestSupport.MAC));
    }
}
