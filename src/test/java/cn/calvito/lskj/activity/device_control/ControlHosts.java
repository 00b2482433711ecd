package cn.calvito.lskj.activity.device_control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import android.os.Handler;
import android.os.Looper;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/**
 * What the device-control tests share: the app (MyApplication, as the manifest names it) linked to
 * the gateway stand-in on 127.0.0.1 with its devices listed, and Home's handler in place (the
 * control screens are opened from Home, which sets it).
 */
public class ControlHosts {
    public Hosts hosts;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The stand-ins up (the gateway holding its home plus {@code extra}), the app linked to them. */
    public static ControlHosts start(GatewayStandIn.Device... extra) throws Exception {
        ControlHosts c = new ControlHosts();
        c.hosts = Hosts.start();
        for (GatewayStandIn.Device d : extra) {
            c.hosts.gateway.addDevice(d);
        }
        MyApplication.networkHandler = new Handler(Looper.getMainLooper());
        c.hosts.connect(c.hosts.lanGateway());
        if (!waitFor(() -> SdkApplication.instance.sceneList.size() == 2 && app("81") != null && app("84") != null)) {
            throw new AssertionError("the gateway's lists did not come");
        }
        return c;
    }

    /** Closes what the test opened (dialogs, then screens, as the user leaving would), then the hosts. */
    public void stop() {
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the screen itself
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        MyApplication.networkHandler = null;
        hosts.stop();
    }

    /** Opens a screen with the intent its caller builds (null: the plain launch), as Android would. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Opens the screen {@code from} started last (startActivity / startActivityForResult). */
    public <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return open(type, intent);
    }

    /**
     * Runs the main looper until the condition holds (real time, up to 10 s), as Hosts.waitFor
     * does, but an interrupt of the test thread (the app's own threads may interrupt it) does not
     * end the wait.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10000);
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
                // keep waiting
            }
        }
    }

    /** The device as the app holds it (lamps, switches, curtains, security devices). */
    public static DeviceInfo app(String sn) {
        SdkApplication app = SdkApplication.instance;
        List<DeviceInfo> all = new ArrayList<>(app.deviceList);
        all.addAll(app.roomDeviceList);
        all.addAll(app.groupDeviceList);
        all.addAll(app.offlineDeviceList);
        for (DeviceInfo d : all) {
            if (d.getSn().equals(sn)) {
                return d;
            }
        }
        return null;
    }

    /** The device as the gateway stand-in holds it. */
    public GatewayStandIn.Device gw(String sn) {
        return hosts.gateway.getDevice(sn);
    }

    /** The commands of this kind (e.g. "/C002/") the gateway took, in order. */
    public List<String> sent(String prefix) {
        List<String> list = new ArrayList<>();
        for (String c : hosts.gateway.getReceivedCommands()) {
            if (c.startsWith(prefix)) {
                list.add(c);
            }
        }
        return list;
    }

    /** The last command of this kind the gateway took, waiting for it to come. */
    public String last(String prefix, int countBefore) {
        if (!waitFor(() -> sent(prefix).size() > countBefore)) {
            throw new AssertionError("no " + prefix + " reached the gateway: " + hosts.gateway.getReceivedCommands());
        }
        List<String> list = sent(prefix);
        return list.get(list.size() - 1);
    }
}
