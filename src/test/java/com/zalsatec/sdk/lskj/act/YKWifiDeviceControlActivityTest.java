/*
 * Runs the generic remote screen under Robolectric against the shared IR fixture. Each remote test
 * gets a code set into the screen, clicks one key cell in its grid and compares the exact string
 * the blaster last received. The fan test arrives through the list screen's openRemote and the
 * intent it starts, and the lamp test through an intent that carries the code set as JSON. The
 * settings test checks only the intent the settings screen starts and that the screen finishes.
 */
package com.zalsatec.sdk.lskj.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.calvirio.sdk.api.JsonParser;
import com.calvirio.sdk.model.RemoteControl;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.IrTestSupport;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.service.YkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.calvito.le_android_sdk.common.SdkApplication;

/** The generic remote (every key as a button) and the settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKWifiDeviceControlActivityTest {

    /**
     * JUnit makes a new instance for each test method, so this fixture and what it records never
     * carry over between tests.
     */
    private final IrTestSupport ir = new IrTestSupport();

    @Before
    public void setUp() throws Exception {
        // Every test here needs the fixture prepared and the SDK started before it stores or
        // fetches remotes.
        ir.setUp();
        ir.startSdk();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the fixture is always undone before the next
        // test.
        ir.tearDown();
    }

    /**
     * Scans the adapter for the item equal to the key name and returns its index. A missing key
     * fails the test with the key as its message instead of returning -1, so a later click can
     * never land on the wrong cell.
     */
    private int position(GridView grid, String key) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (key.equals(grid.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void aStoredFanRemoteOpensHereAndSendsItsKeys() throws Exception {
        MyRemoteControlEntry fan = ir.storeRemote("6011", "艾美特风扇");
        YKInfoListActivity list = Robolectric.buildActivity(YKInfoListActivity.class).setup().get();
        list.openRemote(ir.blaster, fan);
        // The test builds the control screen from the intent openRemote started, which also checks
        // the extras that intent passes.
        Intent intent = IrTestSupport.nextStarted(list);
        assertEquals(YKWifiDeviceControlActivity.class.getName(), intent.getComponent().getClassName());

        YKWifiDeviceControlActivity activity = Robolectric.buildActivity(YKWifiDeviceControlActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(AppResources.IdResources.codeGridView);
        // The stored fan remote for code set 6011 is expected to offer exactly five keys.
        assertEquals(5, grid.getAdapter().getCount());
        int power = position(grid, "power");
        // performItemClick needs the cell's view, so getView builds one; the position also serves
        // as the item id.
        grid.performItemClick(grid.getAdapter().getView(power, null, grid), power, power);
        assertEquals("6011:power", ir.lastSent());
    }

    @Test
    public void theMatchedCodeSetCanBeGivenDirectly() throws Exception {
        // Fetches code set 8011 for the fixture's MAC from the remote endpoint and parses it into
        // a RemoteControl.
        RemoteControl lamp = (RemoteControl) new JsonParser().parseObjecta(IrTestSupport.get("ir/remote?mac=" + IrTestSupport.MAC + "&rid=8011"), RemoteControl.class);
        // Extras: the blaster under "GizWifiDevice", the code set serialised back to JSON under
        // "rcCommand", and the remote's name under "add".
        Intent intent = new Intent(SdkApplication.instance, YKWifiDeviceControlActivity.class)
                .putExtra("GizWifiDevice", ir.blaster).putExtra("rcCommand", new JsonParser().toJson(lamp.getRcCommand()))
                .putExtra("add", "欧普灯");
        YKWifiDeviceControlActivity activity = Robolectric.buildActivity(YKWifiDeviceControlActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(AppResources.IdResources.codeGridView);
        int off = position(grid, "off");
        grid.performItemClick(grid.getAdapter().getView(off, null, grid), off, off);
        assertEquals("8011:off", ir.lastSent());
    }

    @Test
    public void settingsLeadToTheBlasterListInChangeMode() {
        YKSettingActivity settings = Robolectric.buildActivity(YKSettingActivity.class,
                new Intent(SdkApplication.instance, YKSettingActivity.class).putExtra("currentMac", IrTestSupport.MAC)).setup().get();
        settings.goDeviceListView(null);
        Intent next = IrTestSupport.nextStarted(settings);
        assertEquals(YKDeviceListActivity.class.getName(), next.getComponent().getClassName());
        // The device list must open in change mode for the MAC the settings screen received, and
        // the settings screen must finish itself.
        assertTrue(next.getBooleanExtra("change", false));
        assertEquals(IrTestSupport.MAC, next.getStringExtra("currentMac"));
        assertTrue(settings.isFinishing());
    }
}
