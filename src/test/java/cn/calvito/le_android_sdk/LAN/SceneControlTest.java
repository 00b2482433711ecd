/*
 * Sends gateway and scene commands through DeviceController2 on a session opened in setup. Each
 * test checks the scene and device model that the gateway's echo updates, and where it matters the
 * gateway's own record too. scene() searches sceneBackupList and then sceneList, while
 * lampStatus() reads only deviceList. current holds the gateway that setup connected to, and every
 * command is sent to it.
 */
package cn.calvito.le_android_sdk.LAN;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.le_android_sdk.udp.UdpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Gateway and scene commands through DeviceController2, the model updated from the echo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class SceneControlTest {
    private Hosts hosts;
    private final DeviceController2 controller = DeviceController2.getInstance();
    private GatewayInfo current;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        hosts.connect(hosts.lanGateway());
        assertTrue(waitFor(() -> SdkApplication.instance.sceneList.size() == 2));
        // It is read only after the two scenes have arrived, so it is the gateway the session is
        // using.
        current = SdkApplication.instance.currentGateway;
    }

    @After
    public void stop() {
        hosts.stop();
    }

    private static SceneInfo scene(String num) {
        List<SceneInfo> all = new ArrayList<>(SdkApplication.instance.sceneBackupList);
        all.addAll(SdkApplication.instance.sceneList);
        for (SceneInfo s : all) {
            // Compares case-insensitively, so a scene number in hex matches whatever letter case
            // the gateway echoes.
            if (s.getNum().equalsIgnoreCase(num)) {
                return s;
            }
        }
        return null;
    }

    private static String lampStatus(String sn) {
        for (DeviceInfo d : SdkApplication.instance.deviceList) {
            if (d.getSn().equals(sn)) {
                return d.getStatus();
            }
        }
        return null;
    }

    @Test
    public void sceneOnSwitchesItsLamps() {
        controller.sendAuthOff(current, "02");
        // The test expects code 888 and lamp 03 reaching "01". Lamp 02 is not checked at this
        // step.
        assertTrue(waitFor(() -> hosts.codes.has(888) && "01".equals(lampStatus("03"))));

        controller.sendAuthOn(current, "01");

        // After the second command, the test expects lamp 02 to be "02" while lamp 03 stays "01"
        // on the gateway.
        assertTrue(waitFor(() -> hosts.codes.has(887) && "02".equals(lampStatus("02"))));
        assertEquals("02", hosts.gateway.getDevice("02").status());
        assertEquals("01", hosts.gateway.getDevice("03").status());
    }

    @Test
    public void createRenameTimeAndDeleteScenes() {
        // In "04-01,03-阅读", the middle part lists lamps 01 and 03, and the gateway stores them
        // joined as "0103".
        controller.sendCommandC008(current, "04-01,03-阅读");
        assertTrue(waitFor(() -> scene("04") != null && hosts.codes.has(898)));
        assertEquals("0103", hosts.gateway.getScene("04").lamps);

        controller.sendCommandC009(current, "23-0205-儿童房-07000041-21000041");
        // From "23-0205-儿童房-07000041-21000041", the test expects scene 23 to be created with the
        // open time "0700" and the name 儿童房.
        assertTrue(waitFor(() -> scene("23") != null));
        assertEquals("0700", scene("23").getOpenTime());
        assertEquals("儿童房", hosts.gateway.getScene("23").name);

        controller.controlDevice(current, "01", "到家");
        assertTrue(waitFor(() -> "到家".equals(scene("01").getName())));

        // Sends two commands without waiting in between. The combined check below passes only when
        // both have been echoed: open "0630" from "06300041" and close "2300" from "23000041".
        controller.sendSetting(current, "01", "06300041");
        controller.sendCommandC004(current, "01", "23000041");
        assertTrue(waitFor(() -> "0630".equals(scene("01").getOpenTime()) && "2300".equals(scene("01").getCloseTime())));
        assertEquals("2300", hosts.gateway.getScene("01").close);

        controller.sendCommandC006(current, "02");
        assertTrue(waitFor(() -> scene("02") == null));
        assertNull(hosts.gateway.getScene("02"));
    }

    @Test
    public void renameTheGatewayOverUdp() {
        // The rename is checked through gatewayList.get(0), so the current gateway has to be the
        // first entry there.
        SdkApplication.instance.gatewayList.add(current);
        // Waits for the UDP channel before sending, so the answer to the rename can be received.
        assertTrue(waitFor(() -> UdpServer.getInstance().serverChannel != null));

        controller.sendCode(current, "新网关");

        assertTrue(waitFor(() -> "新网关".equals(hosts.gateway.getTitle())));
        assertTrue(waitFor(() -> "新网关".equals(SdkApplication.instance.gatewayList.get(0).getTitle())));
    }

    @Test
    public void sceneListIsAskedAgain() {
        // Adds scene 24 only after the first scene list has loaded, so it reaches the model only
        // if queryStatus asks the gateway for the list again.
        hosts.gateway.addScene(new standin.GatewayStandIn.Scene("24", "07", "餐厅"));

        controller.queryStatus(current);

        assertTrue(waitFor(() -> scene("24") != null));
    }
}
