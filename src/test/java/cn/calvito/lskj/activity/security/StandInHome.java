package cn.calvito.lskj.activity.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.adapter.SecurityListAdapter;

import com.calvito.lskj_base.event.EventBus;
import com.huayilighting.smart.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/**
 * The app against the stand-ins on 127.0.0.1, connected to the gateway as Home connects it (the
 * SDK pages the gateway's devices into its lists). The main looper's clock runs with real time
 * while a test waits, so frames, animations and delayed messages come as they would on a phone
 * (the upgrade screen's pulse never ends, so frames come only as the clock moves).
 */
public class StandInHome {
    public final Hosts hosts;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private StandInHome(Hosts hosts) {
        this.hosts = hosts;
    }

    /** Stand-ins and SDK started; devices the test adds before {@link #connect()} are paged too. */
    public static StandInHome start() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Screens of earlier tests are never destroyed; their observers must not answer here.
        EventBus.getInstance().deleteObservers();
        return new StandInHome(Hosts.start());
    }

    public GatewayStandIn gateway() {
        return hosts.gateway;
    }

    /** Connects to the gateway and waits until its sensors are in the SDK's lists. */
    public void connect() {
        hosts.connect(hosts.lanGateway());
        assertTrue("gateway lists", waitFor(() -> SdkApplication.instance.sensorDeviceList.size() > 0
                && SdkApplication.instance.onlineDeviceList.size() > 0));
    }

    /** Closes the screens the test opened (finish, then destroy, as Android would) and the hosts. */
    public void stop() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (!screen.get().isDestroyed()) {
                if (!screen.get().isFinishing()) {
                    screen.get().finish();
                }
                screen.destroy();
            }
        }
        hosts.stop();
    }

    /** Opens a screen with the intent the calling screen builds. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        waitFor(() -> false, 100);
        return controller.get();
    }

    /** Opens the screen the given one has just started, with the intent it built. */
    public <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return open(type, intent);
    }

    /** The last command text the gateway took that starts with this prefix, or null. */
    public String lastCommand(String prefix) {
        List<String> all = hosts.gateway.getReceivedCommands();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).startsWith(prefix)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper with its clock moving along real time until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10000);
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** In the link picker (DeviceSelectDialog) on screen: ticks the row showing name, then OK. */
    public static void pickLink(String name) {
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        assertTrue("no row " + name, waitFor(() -> findText(root, name) != null));
        View row = findText(root, name);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        root.findViewById(R.id.btn_select_ok).performClick();
    }

    /** Opens the security list as the home item does and taps the row of this device. */
    public <T extends Activity> T openFromSecurityList(String sn, Class<T> settings) {
        SecurityActivity list = open(SecurityActivity.class, new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class));
        ListView rows = list.findViewById(R.id.activity_security_lv);
        assertTrue(waitFor(() -> rows.getChildCount() == rows.getCount() && rows.getCount() > 0));
        for (int i = 0; i < rows.getCount(); i++) {
            SecurityListAdapter adapter = (SecurityListAdapter) ((WrapperListAdapter) rows.getAdapter()).getWrappedAdapter();
            if (adapter.getDevice(i).getSn().equals(sn)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                return openStarted(list, settings);
            }
        }
        throw new AssertionError("not listed: " + sn);
    }

    /** The first visible view under root that shows exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
