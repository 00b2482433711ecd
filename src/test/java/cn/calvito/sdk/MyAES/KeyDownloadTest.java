/*
 * Tests the per-gateway AES keys against the hosts' cloud and gateway. It covers downloading keys
 * after a login and switching a connected gateway to its own key when the cloud binds it. It also
 * covers dropping that key on unbind and refusing a key to an account or token the gateway is not
 * bound to.
 */
package cn.calvito.sdk.MyAES;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.NET.UserApi;
import cn.calvito.le_android_sdk.command.JsonParser;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gateway keys downloaded after a login, and fetched when a gateway gets bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class KeyDownloadTest {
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
    public void loginDownloadsTheGatewaysOwnKey() throws Exception {
        // The gateway is bound to this account, so the cloud has a key to hand out.
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        hosts.cloud.bindGateway(Hosts.PHONE, hosts.gateway.getId(), true);
        Hosts.Reply login = new Hosts.Reply();
        new UserApi().loginWithUserInfo(Hosts.PHONE, Hosts.PASSWORD, login);
        // The access_token comes from the login reply.
        String token = (String) JsonParser.parse(login.await()).get("access_token");

        // The download runs on its own thread and is joined, so the key store is checked only
        // after it returns.
        Thread download = new Thread(() -> AesPacketHelper.downloadKeys(SdkApplication.instance, token));
        download.start();
        download.join();

        GatewayKey key = GatewayKeyDao.getInstance(SdkApplication.instance).queryById(hosts.gateway.getId());
        assertNotNull(key);
        assertArrayEquals(hosts.gateway.getKey(), key.getKey());
        assertArrayEquals(hosts.gateway.getIv(), key.getIv());
        // The account key check passes for the same token afterwards.
        assertTrue(AesPacketHelper.checkAccountKey(SdkApplication.instance, token));
    }

    @Test
    public void bindingWhileConnectedSwitchesToTheOwnKey() {
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        String token = hosts.cloud.issueToken(Hosts.PHONE);
        // The account is signed in but the gateway is not yet bound to it.
        SdkApplication.instance.setAccountKey(token);
        hosts.connect(hosts.lanGateway());
        // Seven devices listed means the LAN connection has loaded the gateway's devices.
        assertTrue(waitFor(() -> SdkApplication.instance.deviceList.size() == 7));
        assertFalse(SdkApplication.instance.currentGateway.isBind());

        // what GatewayBinder asks the cloud
        HttpUtil.get(ServerConfig.baseUrl + "IOTServer/devices/add?token=" + token + "&format=json&timestamp="
                + System.currentTimeMillis() + "&device_id=" + hosts.gateway.getId());

        // The bind reaches the connected gateway, which then carries the gateway's own key as its
        // new key.
        assertTrue(waitFor(() -> SdkApplication.instance.currentGateway.isBind()));
        assertArrayEquals(hosts.gateway.getKey(), SdkApplication.instance.currentGateway.getNewKey());
        DeviceInfo lamp = SdkApplication.instance.deviceList.get(1);
        LanCommander.getInstance().queryStatus(lamp);
        // A status query still gets through after the switch, and both the gateway's device 02 and
        // the app's lamp read 02.
        assertTrue(waitFor(() -> hosts.gateway.getDevice("02").status().equals("02") && lamp.getStatus().equals("02")));

        HttpUtil.get(ServerConfig.baseUrl + "IOTServer/devices/del?token=" + token + "&format=json&timestamp="
                + System.currentTimeMillis() + "&device_id=" + hosts.gateway.getId());

        // Removing the device unbinds the connected gateway and deletes its stored key.
        assertTrue(waitFor(() -> !SdkApplication.instance.currentGateway.isBind()));
        assertNull(GatewayKeyDao.getInstance(SdkApplication.instance).queryById(hosts.gateway.getId()));
        LanCommander.getInstance().querySensor(lamp);
        // Commands still reach the gateway after the key is dropped.
        assertTrue(waitFor(() -> hosts.gateway.getDevice("02").status().equals("01")));
    }

    @Test
    public void noKeyForAnotherAccount() {
        hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        String token = hosts.cloud.issueToken(Hosts.PHONE);

        // The gateway was never bound to this account, so no key comes back.
        assertNull(AesPacketHelper.fetchGatewayKey(SdkApplication.instance, hosts.lanGateway(), token));
        // An unknown token also gets no key.
        assertNull(AesPacketHelper.fetchGatewayKey(SdkApplication.instance, hosts.lanGateway(), "notatoken"));
    }
}
