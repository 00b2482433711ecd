/*
 * Runs the LAN session from start to finish. A heartbeat through MainServiceHelper opens the TCP
 * link. The gateway's answers then fill SdkApplication's lists, and MainService hands result codes
 * to the Codes listener. The tests also cover discovery of a version-2 gateway, idle heartbeats, a
 * session that never gets answered, a missing gateway, a gateway that disappears, dropping the
 * link, and reconnecting. Codes and lists are filled on other threads, so every check goes through
 * waitFor.
 */
package cn.calvito.le_android_sdk.LAN;

import static cn.calvito.le_android_sdk.Hosts.later;
import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.command.ConnectionManager;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.udp.UdpServer;
import cn.calvito.sdk.MyAES.HexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.GatewayStandIn;

/** MainService, MainServiceHelper, the TCP session and the model it fills. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class LanSessionTest {
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    @Test
    public void heartbeatConnectsAndTheGatewayFillsTheModel() {
        hosts.connect(hosts.lanGateway());

        // Waits for 995 before reading currentGateway, because the code arrives after the session
        // has chosen the gateway.
        assertTrue(waitFor(() -> hosts.codes.has(995)));
        assertEquals(hosts.gateway.getId(), SdkApplication.instance.currentGateway.getId());
        SdkApplication app = SdkApplication.instance;
        assertTrue(waitFor(() -> app.sceneList.size() == 2 && app.sceneBackupList.size() == 3));
        // These counts and names match the gateway's initial devices and scenes.
        assertEquals(7, app.deviceList.size());
        assertEquals(4, app.roomDeviceList.size());
        assertEquals(1, app.groupDeviceList.size());
        assertEquals(1, app.backupDeviceList.size());
        assertEquals(1, app.sensorDeviceList.size());
        assertEquals(1, app.onlineDeviceList.size());
        assertEquals("客厅灯", app.deviceList.get(0).getName());
        assertEquals("客厅", app.sceneList.get(0).getName());
        // The dispatcher fills the lists on its thread and posts the codes after.
        assertTrue(waitFor(() -> hosts.codes.has(1) && hosts.codes.has(3) && hosts.codes.has(200)));
        // The model can only fill in this way if these queries reached the gateway.
        assertTrue(hosts.gateway.getReceivedCommands().containsAll(
                java.util.Arrays.asList("/C150/1", "/C151/1", "/C152/1", "/C150/6", "/C151/7")));
    }

    @Test
    public void aV2GatewayIsFoundAndTalksWithItsStaticKey() throws Exception {
        // Stops the default gateway so that discovery can only find the version-2 one.
        hosts.gateway.stop();
        GatewayStandIn v2 = new GatewayStandIn("0011223344556677", 2, "abcdefghijkmnpqr");
        v2.start();
        try {
            // The broadcast is sent only once the UDP channel is open, so that the reply can be
            // received.
            assertTrue(waitFor(() -> UdpServer.getInstance().serverChannel != null));
            DeviceController2.getInstance().sendMessage((gateways, local, remote) -> { }, true);
            assertTrue(waitFor(() -> !SdkApplication.instance.gatewayList.isEmpty()));
            GatewayInfo found = SdkApplication.instance.gatewayList.get(0);
            // The discovered entry itself, not lanGateway(), is used to connect, so the session
            // has to use what discovery returned.
            assertEquals(2, found.VER_HEAD);

            hosts.connect(found);

            assertTrue(waitFor(() -> SdkApplication.instance.sceneList.size() == 2));
            assertTrue(v2.getReceivedCommands().contains("/C150/6"));
        } finally {
            v2.stop();
        }
    }

    @Test
    public void anEmptyGatewayGivesEmptyLists() {
        hosts.gateway.clearDevices();
        hosts.gateway.clearScenes();
        hosts.connect(hosts.lanGateway());

        // Code 1 still arrives when the lists are empty, so the test waits for that code rather
        // than for a list size.
        assertTrue(waitFor(() -> hosts.codes.has(1)));
        assertTrue(SdkApplication.instance.deviceList.isEmpty());
    }

    @Test
    public void idleHeartbeatIsAnswered() {
        hosts.connect(hosts.lanGateway());
        assertTrue(waitFor(() -> SdkApplication.instance.sceneList.size() == 2));

        // Moves the looper clock on by 20 s so that the idle heartbeat timer fires. The test then
        // waits in real time for "/C102/1" to reach the gateway.
        later(20000);
        assertTrue(waitFor(() -> hosts.gateway.getReceivedCommands().contains("/C102/1")));
        // Each step of 300 ms real time with the looper idled lets the background threads answer
        // before the clock moves on.
        waitFor(() -> false, 300);
        // The same two steps of 3.3 s are used in the wrong-key test, where they do lead to 993.
        // Here the test expects the gateway's answer to keep 993 from being sent.
        later(3300);
        later(3300);

        assertFalse(hosts.codes.has(993));
    }

    @Test
    public void aWrongKeyGetsNoAnswer() {
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        hosts.cloud.bindGateway(Hosts.PHONE, hosts.gateway.getId(), true);
        GatewayInfo info = hosts.lanGateway();
        // Sets a fixed new key, reuses the old IV as the new IV, and marks the gateway bound in
        // mode 3. The test then expects 993, no devices, and no "/C150/1" query reaching the
        // gateway.
        info.setNewKey(HexUtil.hexToBytes("00112233445566778899AABBCCDDEEFF"));
        info.setNewIv(info.getOldIv());
        info.setBind(true);
        info.setMode(3);
        hosts.connect(info);
        assertTrue(waitFor(() -> hosts.codes.has(995)));
        waitFor(() -> false, 300);

        later(3300);
        waitFor(() -> false, 300);
        later(3300);

        assertTrue(waitFor(() -> hosts.codes.has(993)));
        assertTrue(SdkApplication.instance.deviceList.isEmpty());
        assertFalse(hosts.gateway.getReceivedCommands().contains("/C150/1"));
    }

    @Test
    public void noGatewayOnTheAddressGives992() {
        hosts.gateway.stop();
        hosts.connect(hosts.lanGateway());

        assertTrue(waitFor(() -> hosts.codes.has(992)));
    }

    @Test
    public void aGatewayThatGoesAwayGives996() {
        hosts.connect(hosts.lanGateway());
        assertTrue(waitFor(() -> hosts.codes.has(995)));

        hosts.gateway.stop();

        // 996 when the link ends; after a reset the session first tries once more, and that
        // attempt ends in 992.
        assertTrue(waitFor(() -> hosts.codes.has(996) || hosts.codes.has(992)));
    }

    @Test
    public void sendIdleDropsTheLink() {
        hosts.connect(hosts.lanGateway());
        assertTrue(waitFor(() -> hosts.gateway.getConnectedPhones() == 1));

        MainServiceHelper.getInstance(RuntimeEnvironment.getApplication()).sendIdle();
        // As with sendHeartbeat in connect, any intent that sendIdle started has to be handed to
        // MainService by hand.
        hosts.deliverStartedServices();

        assertTrue(waitFor(() -> hosts.gateway.getConnectedPhones() == 0));
    }

    @Test
    public void aLinkStoppedWhileConnectingCanBeMadeAgain() {
        // A link stopped (idle "NO") while still connecting blocked every later connect to that gateway.
        hosts.connect(hosts.lanGateway());
        ConnectionManager.getInstance().stopConnection(false);

        // Each poll sends a fresh heartbeat until one of them produces 995, so an attempt that
        // falls between the stop and the reset does not fail the test.
        assertTrue(waitFor(() -> {
            hosts.connect(hosts.lanGateway());
            return hosts.codes.has(995);
        }));
    }
}
