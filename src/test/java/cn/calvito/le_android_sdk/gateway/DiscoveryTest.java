/*
 * Runs a gateway search through DeviceController2.sendMessage and checks the gateways the listener
 * is given. Each test waits for gatewayList to fill, lets later(2000) run, and then waits for the
 * listener to set found. The cases are: an unbound gateway answering on the LAN, which gives mode
 * 1 over TCP; a bound gateway with its keys downloaded, which gives mode 3 and the matching key; a
 * stopped gateway the cloud still lists, which gives mode 2; and no gateway on either side, which
 * gives an empty list.
 */
package cn.calvito.le_android_sdk.gateway;

import static cn.calvito.le_android_sdk.Hosts.later;
import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.listener.GatewayListener;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** LAN discovery on the broadcast setting (127.0.0.1), merged with the cloud's list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class DiscoveryTest {
    private Hosts hosts;
    private ArrayList<GatewayInfo> found;
    /**
     * Copies the gateway list and ignores the other two arguments. found stays null until the
     * first callback, so the tests wait for it to become non-null.
     */
    private final GatewayListener listener = (gateways, local, remote) -> found = new ArrayList<>(gateways);

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    private void search() {
        DeviceController2.getInstance().sendMessage(listener, true);
    }

    @Test
    public void anUnboundGatewayIsFoundOnTheLan() {
        search();

        assertTrue(waitFor(() -> !SdkApplication.instance.gatewayList.isEmpty()));
        // The listener is awaited only after later(2000), since gatewayList can fill before found
        // is set.
        later(2000);
        assertTrue(waitFor(() -> found != null));
        GatewayInfo gw = found.get(0);
        assertEquals(hosts.gateway.getId(), gw.getId());
        assertEquals("127.0.0.1", gw.getIp());
        assertEquals(1, gw.getMode());
        assertEquals(hosts.gateway.getTitle(), gw.getTitle());
        assertEquals(7, gw.getLampNum());
        assertTrue(gw.isTCP());
        // A last sync time on the gateway shows that the search talked to it, not just saw it.
        assertNotNull(hosts.gateway.getLastTimeSync());
    }

    @Test
    public void aBoundGatewayIsMergedWithTheCloudList() throws Exception {
        String token = hosts.loggedInOwner();
        // The key download runs to completion before the search starts, so the merged entry can
        // carry the key.
        Thread keys = new Thread(() -> AesPacketHelper.downloadKeys(SdkApplication.instance, token));
        keys.start();
        keys.join();

        search();

        assertTrue(waitFor(() -> !SdkApplication.instance.gatewayList.isEmpty()
                && SdkApplication.instance.gatewayList.get(0).getMode() == 3
                && "0".equals(SdkApplication.instance.gatewayList.get(0).getRight_flag())));
        later(2000);
        assertTrue(waitFor(() -> found != null));
        GatewayInfo gw = found.get(0);
        assertTrue(gw.isBind());
        // The key the search leaves on the gateway entry must equal the gateway's own key.
        assertArrayEquals(hosts.gateway.getKey(), gw.getNewKey());
    }

    @Test
    public void aCloudOnlyGatewayComesWithMode2() {
        hosts.loggedInOwner();
        // With the gateway stopped, the only source of the gateway is the owner's cloud list.
        hosts.gateway.stop();

        search();

        assertTrue(waitFor(() -> !SdkApplication.instance.gatewayList.isEmpty()));
        later(2000);
        assertTrue(waitFor(() -> found != null));
        assertEquals(2, found.get(0).getMode());
    }

    @Test
    public void nothingFoundGivesEmptyLists() {
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        SdkApplication.instance.setAccountKey(hosts.cloud.issueToken(Hosts.PHONE));
        hosts.gateway.stop();

        search();

        // This condition never holds, so the call is a plain one-second wait; there is no list to
        // wait on when nothing is found.
        waitFor(() -> false, 1000);
        later(2000);
        assertTrue(waitFor(() -> found != null));
        assertTrue(found.isEmpty());
    }
}
