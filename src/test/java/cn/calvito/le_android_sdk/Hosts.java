package cn.calvito.le_android_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.command.ConnectionManager;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.GatewayInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;
import standin.GatewayStandIn;

/**
 * The stand-ins on 127.0.0.1 and the SDK started as the host starts it: the addresses pointed at
 * 127.0.0.1 (as SplashActivity sets them from its settings), MainService created, and the
 * intents the app starts delivered to it (under Robolectric startService creates no service).
 */
public class Hosts {
    /** Below the ephemeral range, and unlike the usual test ports, so other runs on the machine don't take it. */
    public static final int CLOUD_PORT = 27180;
    public static final int CLOUD_TLS_PORT = 27443;
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "secret88";

    public final GatewayStandIn gateway = new GatewayStandIn();
    public final CloudStandIn cloud = new CloudStandIn(CLOUD_PORT);
    public final Codes codes = new Codes();
    public ServiceController<MainService> service;
    private int startId;

    /** Cloud and gateway running, SDK started, a result-code listener registered. */
    public static Hosts start() throws Exception {
        Hosts hosts = new Hosts();
        try {
            hosts.cloud.start();
            hosts.cloud.attach(hosts.gateway);
            hosts.gateway.start();
            ServerConfig.baseUrl = hosts.cloud.getBaseUrl();
            ServerConfig.apiUrl = ServerConfig.baseUrl + "IOTServer";
            ServerConfig.fileBaseUrl = ServerConfig.baseUrl;
            ServerConfig.broadcastAddress = "127.0.0.1";
            hosts.service = Robolectric.buildService(MainService.class).create();
            MainServiceHelper.getInstance(RuntimeEnvironment.getApplication()).registerListener(hosts.codes);
            return hosts;
        } catch (Exception | Error e) {
            hosts.stop();
            throw e;
        }
    }

    public void stop() {
        try {
            MainServiceHelper.getInstance(RuntimeEnvironment.getApplication()).unregisterListener(codes);
            if (service != null) {
                service.destroy();
            }
            // MainService leaves this singleton alive; a link of this test must not carry over.
            ConnectionManager.instance = null;
        } finally {
            gateway.stop();
            cloud.stop();
            SdkApplication.useIoteServer = false;
        }
    }

    /** An account with this gateway bound to it as admin, logged in on the phone. */
    public String loggedInOwner() {
        cloud.addUser(PHONE, PASSWORD);
        cloud.bindGateway(PHONE, gateway.getId(), true);
        String token = cloud.issueToken(PHONE);
        SdkApplication.instance.setAccountKey(token);
        return token;
    }

    /** The gateway as discovery would give it: unbound, on 127.0.0.1. */
    public GatewayInfo lanGateway() {
        GatewayInfo info = new GatewayInfo();
        info.setId(gateway.getId());
        info.setIp(gateway.getIp());
        info.setVer(gateway.getVer());
        info.setTitle(gateway.getTitle());
        info.setTCP(true);
        info.setMode(1);
        return info;
    }

    /** The host's part: every intent the app started goes to MainService.onStartCommand. */
    public void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainService.class.getName())) {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** Connects the phone to the gateway through MainServiceHelper, as the screens do. */
    public void connect(GatewayInfo info) {
        MainServiceHelper.getInstance(RuntimeEnvironment.getApplication()).sendHeartbeat(info);
        deliverStartedServices();
    }

    /** Runs the main looper until the condition holds (real time, up to 20 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 20000);
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Moves the SDK's clock on (heartbeat and search timers). */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every result code the SDK hands to its listeners, with its object. */
    public static class Codes extends BaseCallback {
        public final List<Integer> codes = new ArrayList<>();
        public final List<Object> objects = new ArrayList<>();

        @Override
        public void handleResult(Object result, int what) {
            codes.add(what);
            objects.add(result);
        }

        public boolean has(int code) {
            return codes.contains(code);
        }
    }

    /** The outcome of one cloud call made the app's way. */
    public static class Reply extends HttpCallback2 {
        public volatile String body;
        public volatile AppException error;

        @Override
        public void onSuccess(String result) {
            body = result;
        }

        @Override
        public void onError(AppException err) {
            error = err;
        }

        public boolean done() {
            return body != null || error != null;
        }

        /** Waits for the reply and gives its body. */
        public String await() {
            if (!waitFor(this::done)) {
                throw new AssertionError("no reply");
            }
            if (error != null) {
                throw new AssertionError("failed: " + error.type + " " + error.getMessage(), error);
            }
            return body;
        }
    }
}
