/*
 * Sends device commands through LanCommander to a gateway connected over the LAN in setup. Each
 * test checks two things: the gateway's own record of the device, and the SDK's model, which
 * changes only when the gateway echoes the command back. The helper app() finds a device in the
 * model by its sn. copy() produces the object a screen would send, so the values the test sets are
 * kept apart from the listed device.
 */
package cn.calvito.le_android_sdk.LAN;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.command.ColorTempCodec;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.GatewayStandIn;

/** Device control through LanCommander, the model updated from the gateway's echo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class LanControlTest {
    private Hosts hosts;
    private final LanCommander lan = LanCommander.getInstance();

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        hosts.connect(hosts.lanGateway());
        // The gateway's initial data includes two scenes, so two scenes means the model has been
        // filled and app() can find devices.
        assertTrue(waitFor(() -> SdkApplication.instance.sceneList.size() == 2));
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /**
     * Looks through deviceList, then roomDeviceList, then groupDeviceList, and returns the first
     * device with the given sn. It returns null when none matches, which the delete test relies
     * on.
     */
    private static DeviceInfo app(String sn) {
        SdkApplication app = SdkApplication.instance;
        List<DeviceInfo> all = new ArrayList<>(app.deviceList);
        all.addAll(app.roomDeviceList);
        all.addAll(app.groupDeviceList);
        for (DeviceInfo d : all) {
            if (d.getSn().equals(sn)) {
                return d;
            }
        }
        return null;
    }

    /** What a screen sends: a copy of the listed device with the new values set. */
    private static DeviceInfo copy(String sn) throws Exception {
        // The test relies on the clone, so that a later check on app(sn) sees a value written by
        // the echo and not by the setter on the copy.
        return (DeviceInfo) app(sn).clone();
    }

    private GatewayStandIn.Device gw(String sn) {
        return hosts.gateway.getDevice(sn);
    }

    @Test
    public void onBrightnessCctOff() throws Exception {
        // Both sides have to reach status "02" before the brightness step.
        lan.queryStatus(app("02"));
        assertTrue(waitFor(() -> gw("02").status().equals("02") && app("02").getStatus().equals("02")));

        DeviceInfo dim = copy("02");
        dim.setBrightness(250);
        lan.sendBrightness(dim);
        assertTrue(waitFor(() -> app("02").getBrightness() == 250));
        // 250 is 0xFA, so the gateway's data string should hold "00FA" in characters 2 to 5.
        assertEquals("00FA", gw("02").data.substring(2, 6));

        DeviceInfo warm = copy("02");
        warm.setCCT(5000);
        lan.sendCct(warm);
        // The colour temperature goes into characters 6 to 9, encoded with the same ColorTempCodec
        // the SDK uses.
        assertTrue(waitFor(() -> gw("02").data.substring(6, 10).equals(ColorTempCodec.colorTempToHex(5000))));
        // Allows up to 20 of difference, because the value read back from the echo may not come
        // out as exactly 5000.
        assertTrue(waitFor(() -> Math.abs(app("02").getCCT() - 5000) < 20));

        lan.querySensor(app("02"));
        assertTrue(waitFor(() -> gw("02").status().equals("01") && app("02").getStatus().equals("01")));
    }

    @Test
    public void rgbLamp() throws Exception {
        DeviceInfo green = copy("04");
        green.setRGB_Value(0x00FF00);
        lan.sendRgb(green);

        // 0x00FF00 should appear as "00FF00" in characters 12 to 17 of the gateway's data and as
        // the model's RGB string.
        assertTrue(waitFor(() -> gw("04").data.substring(12, 18).equals("00FF00") && "00FF00".equals(app("04").getRGB())));
    }

    @Test
    public void allLampsAndASwitch() throws Exception {
        DeviceInfo all = copy("01");
        // With sn "FF", one command is expected to reach several lamps: 01 and 03 on the gateway,
        // and 01 and 07 in the model.
        all.setSn("FF");
        lan.querySensor(all);
        assertTrue(waitFor(() -> gw("01").status().equals("01") && gw("03").status().equals("01")));
        assertTrue(waitFor(() -> app("01").getStatus().equals("01") && app("07").getStatus().equals("01")));

        lan.queryStatus(app("83"));
        assertTrue(waitFor(() -> gw("83").status().equals("02") && app("83").getStatus().equals("02")));
    }

    @Test
    public void timers() throws Exception {
        DeviceInfo alarm = copy("05");
        // The model and the gateway are both expected to keep only "0730" as the on time.
        alarm.setTimeON("07300041");
        lan.sendTimeOn(alarm);
        assertTrue(waitFor(() -> "0730".equals(app("05").getTimeON())));
        assertEquals("0730", gw("05").timeOn);

        // Reuses the same copy, so it still carries the on time that was set above.
        alarm.setTimeOFF("22300041");
        lan.sendTimeOff(alarm);
        assertTrue(waitFor(() -> "2230".equals(app("05").getTimeOFF())));
        assertEquals("4141", gw("05").week);
        assertEquals("4141", app("05").getWeekFlag());
    }

    @Test
    public void renameAndDelete() throws Exception {
        DeviceInfo named = copy("03");
        named.setName("阅读灯");
        lan.sendSetName(named);
        assertTrue(waitFor(() -> "阅读灯".equals(app("03").getName())));
        assertEquals("阅读灯", gw("03").name);

        // After sendEnable, the device is expected to be gone from all three model lists and from
        // the gateway.
        lan.sendEnable(app("03"));
        assertTrue(waitFor(() -> app("03") == null));
        assertNull(gw("03"));
    }

    @Test
    public void pairingOnAndOff() {
        // currentGateway was set by the connection made in setup.
        lan.sendSafeReset(SdkApplication.instance.currentGateway);
        assertTrue(waitFor(() -> hosts.gateway.isPairing() && hosts.codes.has(897)));

        lan.sendReset(SdkApplication.instance.currentGateway);
        assertTrue(waitFor(() -> !hosts.gateway.isPairing()));
    }
}
