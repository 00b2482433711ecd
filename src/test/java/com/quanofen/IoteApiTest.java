package com.quanofen;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.Hosts.Reply;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.NET.GatewayApi;
import cn.calvito.le_android_sdk.NET.http.callback.JsonCallback;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.SceneInfoNet;
import cn.calvito.sdk.MyAES.GatewayKeyDao;

import com.google.gson.Gson;
import com.quanofen.config.ApiConfig;
import com.quanofen.domain.ResponseGatewayList;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.service.bean.UserBean;
import com.quanofen.service.gateway.IoteGatewayApi;
import com.quanofen.service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.GatewayStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The com.quanofen API, which SdkApplication.useIoteServer selects, against the cloud
 * stand-in's Iote entry point over HTTPS (the client posts only over HTTPS; the stand-in's
 * certificate is trusted through javax.net.ssl.trustStore).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IoteApiTest {
    /**
     * One account address shared by every test; setUp starts the hosts anew, so each test
     * registers or adds the account again.
     */
    private static final String EMAIL = "li@example.com";
    /**
     * Captured when the test instance is built, before start overwrites the static, so stop can
     * put the value back.
     */
    private final String entryUrl = ApiConfig.entryUrl;
    private final Gson gson = new Gson();
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        // The TLS listener uses the same port constant that entryUrl is built from below.
        hosts.cloud.startTls(Hosts.CLOUD_TLS_PORT);
        // The trust store goes to a temp file deleted at JVM exit, and the system properties point
        // HTTPS clients at it before any request of the test.
        File trust = File.createTempFile("cloud-standin", ".p12");
        trust.deleteOnExit();
        hosts.cloud.writeTrustStore(trust);
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Keeps the configured entry path but moves it to loopback on the TLS port.
        ApiConfig.entryUrl = "https://127.0.0.1:" + Hosts.CLOUD_TLS_PORT + ApiConfig.entryPath;
        SdkApplication.useIoteServer = true;
    }

    @After
    public void stop() {
        hosts.stop();
        ApiConfig.entryUrl = entryUrl;
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    /**
     * Blocks on the reply, then parses its JSON body into the envelope that carries the success
     * flag, the error code and the result.
     */
    private ResponseMessage message(Reply reply) {
        return gson.fromJson(reply.await(), ResponseMessage.class);
    }

    /**
     * Logs the shared account in by email and returns the token from the result. The account must
     * already exist with Hosts.PASSWORD; an unsuccessful reply fails the test here.
     */
    private String login() {
        Reply login = new Reply();
        UserService.loginByEmail(EMAIL, Hosts.PASSWORD, login);
        ResponseMessage message = message(login);
        assertTrue(message.isSuccess());
        return gson.fromJson(message.getResult(), UserBean.class).getToken();
    }

    @Test
    public void registerLoginListAndPublish() {
        // Sends a code, tries it with an extra leading character, registers with the real code,
        // then logs in, binds the gateway, lists it and publishes to it.
        Reply sent = new Reply();
        UserService.sendRegisterCode(EMAIL, sent);
        assertTrue(message(sent).isSuccess());
        Reply wrong = new Reply();
        // Prefixing "x" spoils the code the cloud sent, and the test expects error code 10002 in
        // answer.
        UserService.registerByEmail(EMAIL, Hosts.PASSWORD, "x" + hosts.cloud.lastCodeSentTo(EMAIL), wrong);
        assertEquals("10002", message(wrong).getErrorCode());
        Reply registered = new Reply();
        UserService.registerByEmail(EMAIL, Hosts.PASSWORD, hosts.cloud.lastCodeSentTo(EMAIL), registered);
        assertTrue(message(registered).isSuccess());
        String token = login();
        // The gateway is bound only after login; the list below reads it with the token from that
        // login.
        hosts.cloud.bindGateway(EMAIL, hosts.gateway.getId(), true);

        Reply list = new Reply();
        IoteGatewayApi.getGatewayList(token, list);
        ResponseGatewayList gateways = gson.fromJson(list.await(), ResponseGatewayList.class);
        assertEquals(hosts.gateway.getId(), gateways.getResult().get(0).getId());
        assertEquals(hosts.gateway.getLocalKey(), gateways.getResult().get(0).getLocalKey());
        assertEquals(1, gateways.getResult().get(0).getRightType());

        Reply published = new Reply();
        IoteGatewayApi.publishGatewayData(hosts.gateway.getId(), "/C002/02-04-02XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", token, published);
        assertTrue(message(published).isSuccess());
        assertEquals("02", hosts.gateway.getDevice("02").status());
    }

    @Test
    public void resetPasswordByEmail() {
        // The account starts with another password, so the login at the end succeeds only if the
        // reset set Hosts.PASSWORD.
        hosts.cloud.addUser(EMAIL, "oldsecret1");
        Reply sent = new Reply();
        UserService.sendResetCode(EMAIL, sent);
        assertTrue(message(sent).isSuccess());
        Reply reset = new Reply();
        UserService.resetPasswordByEmail(EMAIL, Hosts.PASSWORD, hosts.cloud.lastCodeSentTo(EMAIL), reset);
        assertTrue(message(reset).isSuccess());

        // login asserts success itself, so the token it returns is ignored.
        login();
    }

    @Test
    public void gatewayApiSavesTheLocalKey() {
        hosts.cloud.addUser(EMAIL, Hosts.PASSWORD);
        hosts.cloud.bindGateway(EMAIL, hosts.gateway.getId(), true);
        // GatewayApi takes the token from the application's account key, not from an argument.
        SdkApplication.instance.setAccountKey(login());

        ArrayList<GatewayInfo> got = new ArrayList<>();
        GatewayApi.getGatewayList(new JsonCallback<ArrayList<GatewayInfo>>() {
            public void onSuccess(ArrayList<GatewayInfo> r) { got.addAll(r); }
            public void onError(AppException e) { }
        });

        assertTrue(waitFor(() -> !got.isEmpty()));
        assertEquals(2, got.get(0).getMode());
        // The listed local key is stored in the key table as its US-ASCII bytes, looked up by
        // gateway id.
        assertArrayEquals(hosts.gateway.getLocalKey().getBytes(StandardCharsets.US_ASCII),
                GatewayKeyDao.getInstance(SdkApplication.instance).queryById(hosts.gateway.getId()).getKey());
    }

    @Test
    public void aSceneEntryTooShortToReadIsAnError() {
        hosts.cloud.addUser(EMAIL, Hosts.PASSWORD);
        hosts.cloud.bindGateway(EMAIL, hosts.gateway.getId(), true);
        SdkApplication.instance.setAccountKey(login());
        GatewayStandIn.Scene scene = hosts.gateway.getScenes().get(0);
        // Blanks every text field of the first scene, so the entry the gateway returns is too
        // short to read; the callback must report an error within 5000 ms.
        scene.lamps = scene.open = scene.close = scene.name = scene.week = "";

        ArrayList<AppException> errors = new ArrayList<>();
        GatewayApi.getSceneList(hosts.gateway.getId(), new JsonCallback<ArrayList<SceneInfoNet>>() {
            public void onSuccess(ArrayList<SceneInfoNet> r) { }
            public void onError(AppException e) { errors.add(e); }
        });

        assertTrue(waitFor(() -> !errors.isEmpty(), 5000));
    }

    @Test
    public void listsTheServerRefusesAreErrors() {
        // The account exists, but no gateway is bound to it, so the scene list is refused; after
        // that, an unknown account key gets the gateway list refused too.
        hosts.cloud.addUser(EMAIL, Hosts.PASSWORD);
        SdkApplication.instance.setAccountKey(login());
        ArrayList<AppException> errors = new ArrayList<>();
        GatewayApi.getSceneList(hosts.gateway.getId(), new JsonCallback<ArrayList<SceneInfoNet>>() {
            public void onSuccess(ArrayList<SceneInfoNet> r) { }
            public void onError(AppException e) { errors.add(e); }
        });
        // Waiting for a count of 1, then 2, ties each error to its own request.
        assertTrue(waitFor(() -> errors.size() == 1, 5000));

        SdkApplication.instance.setAccountKey("expired");
        GatewayApi.getGatewayList(new JsonCallback<ArrayList<GatewayInfo>>() {
            public void onSuccess(ArrayList<GatewayInfo> r) { }
            public void onError(AppException e) { errors.add(e); }
        });
        assertTrue(waitFor(() -> errors.size() == 2, 5000));
    }

    @Test
    public void anOfflineGatewayIsListedOffline() {
        hosts.cloud.addUser(EMAIL, Hosts.PASSWORD);
        hosts.cloud.bindGateway(EMAIL, hosts.gateway.getId(), true);
        SdkApplication.instance.setAccountKey(login());
        hosts.gateway.stop();

        ArrayList<GatewayInfo> got = new ArrayList<>();
        GatewayApi.getGatewayList(new JsonCallback<ArrayList<GatewayInfo>>() {
            public void onSuccess(ArrayList<GatewayInfo> r) { got.addAll(r); }
            public void onError(AppException e) { }
        });

        assertTrue(waitFor(() -> !got.isEmpty()));
        assertEquals("2", got.get(0).getStatus());
    }

    @Test
    public void cloudOnlyGatewayIsPolledAndControlled() {
        hosts.cloud.addUser(EMAIL, Hosts.PASSWORD);
        hosts.cloud.bindGateway(EMAIL, hosts.gateway.getId(), true);
        SdkApplication.instance.setAccountKey(login());
        // The mode is set to 2, the value the gateway list reports in gatewayApiSavesTheLocalKey,
        // and the status is set to "1".
        GatewayInfo remote = hosts.lanGateway();
        remote.setMode(2);
        remote.setStatus("1");

        hosts.connect(remote);

        // After connecting, the application's lists must reach 7 devices and 2 scenes.
        assertTrue(waitFor(() -> SdkApplication.instance.deviceList.size() == 7 && SdkApplication.instance.sceneList.size() == 2));
        // Index 1 must not already show "02", so the final wait shows that the query updated it.
        DeviceInfo lamp = SdkApplication.instance.deviceList.get(1);
        assertFalse(lamp.getStatus().equals("02"));
        LanCommander.getInstance().queryStatus(lamp);
        assertTrue(waitFor(() -> hosts.gateway.getDevice("02").status().equals("02") && lamp.getStatus().equals("02")));
    }
}
