package cn.calvito.lskj.activity.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.service.WidgetService;
import cn.calvito.lskj.utils.PopupManager;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Home as the app reaches it, against the stand-ins on 127.0.0.1: the gateway (LAN) and the cloud
 * (Hosts), the address settings pointed at them as AppStart sets them, the first-run device-type
 * settings Splash writes, then Home opened with the plain intent Splash and Login build. The
 * services Home starts are handed to MainService, as Android would. Closing Home finishes it
 * first (its own finish path), as the user's way out of the screen.
 */
class HomeHosts {
    final Hosts hosts;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    ActivityController<HomeActivity> controller;
    HomeActivity home;

    private HomeHosts(Hosts hosts) {
        this.hosts = hosts;
    }

    static HomeHosts start() throws Exception {
        // State an earlier test's process would not have: the app-wide flags start as in a new one.
        MyApplication.loginMode = 0;
        MyApplication.gatewayLinked = false;
        MyApplication.hasConnectedOnce = false;
        MyApplication.needReconnect = false;
        MyApplication.screenWasOff = false;
        WidgetService.netGatewayList = null;
        WidgetService.netSceneList = null;
        WidgetService.statusMap = null;
        WidgetService.currenPos = -1;
        PopupManager.addPopup = null;
        PopupManager.gatewayPopup = null;
        EventBus.getInstance().deleteObservers();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("get_share", Context.MODE_PRIVATE).edit()
                .putBoolean("SERVER_STATE", true)
                .putString("BROADCAST_ADDRESS", "127.0.0.1")
                .commit();
        // Splash's first-run defaults: every device type shown on Home.
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        for (String type : new String[]{"device_music", "device_yk", "device_lock", "device_safe",
                "device_no_power_switch", "device_intelligent_switch", "device_curtain", "device_sensor"}) {
            prefs.putValue(type, true);
        }
        HomeHosts h = new HomeHosts(Hosts.start());
        // Splash takes the project cloud's address from the same setting.
        ServerUrls.apiHost = "127.0.0.1";
        ServerUrls.baseUrl = ServerConfig.baseUrl;
        app.getSharedPreferences("get_share", Context.MODE_PRIVATE).edit()
                .putString("SERVER_URL_HEAD", h.hosts.cloud.getBaseUrl()).commit();
        return h;
    }

    /** Signed in by phone as Login leaves it: token, prefs, the gateway keys downloaded. */
    String signIn() throws Exception {
        String token = hosts.loggedInOwner();
        MyApplication.loginMode = 1;
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        prefs.putValue("login_user_name", Hosts.PHONE);
        prefs.putValue("login_password", Hosts.PASSWORD);
        prefs.putValue("login_token", token);
        Thread keys = new Thread(() -> AesPacketHelper.downloadKeys(SdkApplication.instance, token));
        keys.start();
        keys.join();
        return token;
    }

    /** Home opened as Splash/Login open it, then run until it shows the gateway it connected to. */
    HomeActivity open() {
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        home = controller.get();
        return home;
    }

    HomeActivity openConnected() {
        open();
        until("Home shows the gateway", () -> title().equals(hosts.gateway.getTitle())
                && MyApplication.instance.deviceList.size() == 7 && MyApplication.instance.sceneList.size() == 2
                && MyApplication.instance.sceneBackupList.size() == 3);
        // The connection's thread fills the lists before it posts the redraws that mark each
        // scene off (SceneGridAdapter): let those land, as they do before a hand can tap.
        sleep(100);
        pump();
        return home;
    }

    void stop() {
        try {
            if (home != null && !home.isDestroyed()) {
                // Home's own way of letting go of the gateway (the process would end after it).
                home.releaseConnection();
                if (!home.isFinishing()) {
                    home.finish();
                }
                controller.pause().stop().destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            try {
                hosts.stop();
            } catch (RuntimeException e) {
                // A cloud reply still in flight when MainService goes: the process ends here.
            } finally {
                hosts.gateway.stop();
                hosts.cloud.stop();
            }
        }
    }

    // ---- time and the host's part

    /** Runs the app (main looper, clock, services it starts) until the condition holds. */
    void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            pump();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out until " + what + " (title " + (home == null ? "-" : title())
                        + ", toast " + ShadowToast.getTextOfLatestToast() + ")");
            }
            sleep(10);
        }
    }

    /** Runs the app for this long of its own time. */
    void runFor(long appMillis) {
        for (long t = 0; t < appMillis; t += 50) {
            pump();
            sleep(5);
        }
    }

    private void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The host's part: each service the app started gets the intent, one instance per service as
     * Android keeps it (the SDK's MainService, the app's own services); the optional modules'
     * services (voice, IR) are not run here.
     */
    void deliver() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (isMainService(intent)) {
                hosts.service.withIntent(intent).startCommand(0, ++startId);
            } else if (name.startsWith("cn.calvito.lskj.service.")) {
                try {
                    Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                    ServiceController<? extends Service> service = services.get(type);
                    if (service == null) {
                        service = Robolectric.buildService(type, intent).create();
                        services.put(type, service);
                    }
                    service.withIntent(intent).startCommand(0, ++startId);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- what the user sees

    String title() {
        return ((TextView) home.findViewById(R.id.home_tool_bar_title_txt)).getText().toString();
    }

    /** The next screen Home (or the app) asked for, or null. */
    Intent nextStarted() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the app until a screen of this class is asked for; gives its intent. */
    Intent untilStarted(Class<? extends Activity> type) {
        return untilStarted(type.getName());
    }

    Intent untilStarted(String className) {
        final Intent[] found = new Intent[1];
        until("a start of " + className, () -> {
            Intent intent;
            while ((intent = nextStarted()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the first view under root whose text contains the given part, or null. */
    static View findText(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean isMainService(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(MainService.class.getName());
    }
}
