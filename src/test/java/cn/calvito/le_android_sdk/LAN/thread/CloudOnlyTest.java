/*
 * Runs the SDK against a gateway set to mode 2, so its lists reach the model without a LAN search.
 * Setup logs an owner in, adds the gateway to gatewayList as bound and online, connects to it, and
 * waits for code 995 and for seven devices and two scenes. Every test starts from that filled
 * model. The tests then check that commands sent through the SDK reach the gateway, that a rename
 * made on the gateway shows up in the model, that deleting the gateway on the cloud gives 996, and
 * that a new login keeps the lists.
 */
package cn.calvito.le_android_sdk.LAN.thread;

import static cn.calvito.le_android_sdk.Hosts.later;
import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A mode-2 gateway is polled through the cloud, and controlled through sensors/control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class CloudOnlyTest {
    private Hosts hosts;
    private String token;
    private GatewayInfo remote;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        token = hosts.loggedInOwner();
        remote = hosts.lanGateway();
        // Mode 2 is the mode DiscoveryTest expects for a gateway the cloud knows but the LAN does
        // not answer for.
        remote.setMode(2);
        remote.setStatus("1");
        remote.setBind(true);
        // The gateway goes into gatewayList before connect, and aGatewayTakenAwayGives996 checks
        // that this same object is removed from the list.
        SdkApplication.instance.gatewayList.add(remote);
        hosts.connect(remote);
        // waitFor gives false on timeout, so wrapping it in assertTrue turns a timeout into a
        // failure instead of letting the test run on.
        assertTrue(waitFor(() -> hosts.codes.has(995)));
        // Both counts must hold together; the later tests rely on seven devices, and
        // aNewLoginPollsWithItsOwnToken checks the seven again.
        assertTrue(waitFor(() -> SdkApplication.instance.deviceList.size() == 7 && SdkApplication.instance.sceneList.size() == 2));
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /**
     * Searches the live deviceList by sn on every call, so it sees the current state of the model;
     * gives null when no device has that sn.
     */
    private static DeviceInfo lamp(String sn) {
        for (DeviceInfo d : SdkApplication.instance.deviceList) {
            if (d.getSn().equals(sn)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void pollingFillsTheModelAndControlGoesThroughTheCloud() {
        SdkApplication app = SdkApplication.instance;
        assertEquals(4, app.roomDeviceList.size());
        assertEquals(1, app.sensorDeviceList.size());
        assertEquals(3, app.sceneBackupList.size());

        LanCommander.getInstance().queryStatus(lamp("02"));
        // The condition checks both sides: the gateway's own device "02" and the model's copy must
        // both report status "02".
        assertTrue(waitFor(() -> hosts.gateway.getDevice("02").status().equals("02") && lamp("02").getStatus().equals("02")));

        DeviceController2.getInstance().sendAuthOff(app.currentGateway, "02");
        assertTrue(waitFor(() -> hosts.gateway.getDevice("03").status().equals("01")));
        // Checks the exact command text the gateway took, including the fixed suffix after
        // "02-0-01".
        assertTrue(hosts.gateway.getReceivedCommands().contains("/C002/02-0-01" + "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX"));
    }

    @Test
    public void changesOnTheGatewayArePolled() {
        // The rename starts on the gateway side, so the model can only learn the name through its
        // next poll.
        hosts.gateway.relay("/C005/01-03-主灯");

        // The name is checked only after later(2000), which leaves time for a poll to run.
        later(2000);

        assertTrue(waitFor(() -> "主灯".equals(lamp("01").getName())));
    }

    @Test
    public void aGatewayTakenAwayGives996() {
        // Deletes the gateway from the owner's account through the cloud's HTTP API, using the
        // owner's token and the current time as timestamp.
        HttpUtil.get(ServerConfig.baseUrl + "IOTServer/devices/del?token=" + token + "&format=json&timestamp="
                + System.currentTimeMillis() + "&device_id=" + hosts.gateway.getId());

        later(2000);

        assertTrue(waitFor(() -> hosts.codes.has(996)));
        assertFalse(SdkApplication.instance.gatewayList.contains(remote));
    }

    @Test
    public void aNewLoginPollsWithItsOwnToken() {
        hosts.cloud.addUser("13900139000", Hosts.PASSWORD);
        // The gateway is deleted from the owner's account and then bound to the new user, so only
        // the new token owns it.
        HttpUtil.get(ServerConfig.baseUrl + "IOTServer/devices/del?token=" + token + "&format=json&timestamp="
                + System.currentTimeMillis() + "&device_id=" + hosts.gateway.getId());
        hosts.cloud.bindGateway("13900139000", hosts.gateway.getId(), true);
        // Switching the account key before reconnecting makes the following requests use the new
        // user's token.
        SdkApplication.instance.setAccountKey(hosts.cloud.issueToken("13900139000"));

        hosts.connect(remote);
        // A condition that is never true makes waitFor a plain 500 ms wait; the same holds on the
        // line after later(2000).
        waitFor(() -> false, 500);
        later(2000);
        waitFor(() -> false, 500);

        // A missing 996 means the gateway was still found under the new token, and the device
        // count shows the lists stayed loaded.
        assertFalse(hosts.codes.has(996));
        assertEquals(7, SdkApplication.instance.deviceList.size());
    }
}
