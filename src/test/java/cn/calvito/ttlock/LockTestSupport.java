package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.ttlock.activity.BaseActivity;
import cn.calvito.ttlock.activity.FoundDeviceActivity;
import cn.calvito.ttlock.activity.TTLockActivity;
import cn.calvito.ttlock.adapter.OperationAdapter;
import cn.calvito.ttlock.enumtype.Operation;
import cn.calvito.ttlock.enumtype.OperationItem;

import com.huayilighting.smart.R;
import com.ttlock.bl.sdk.api.TTLockAPI;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.LockCloudStandIn;

/**
 * Runs the lock module as the app does, against the stand-ins on 127.0.0.1: the lock cloud
 * (LockCloudStandIn, mounted on the cloud stand-in under "ttlock/", reached through
 * ServerConfig.baseUrl; the account key is taken as the account) and the TTLock SDK stand-in, in
 * whose reach a test places locks. Screens are opened as Android would open them:
 * the one in front is stopped, the new one created and resumed; a finished one is destroyed and
 * the one below restarted. The app's clock runs about eight times real time while a test waits.
 */
class LockTestSupport {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    static final String LOCK_NAME = "S202_1A2B3C";
    static final String ACCOUNT = "13800000000";

    static final int CLOUD_PORT = 18080;

    private final CloudStandIn cloud = new CloudStandIn(CLOUD_PORT);
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    void start() throws IOException {
        cloud.start();
        cloud.mount("ttlock/", new LockCloudStandIn());
        ServerConfig.baseUrl = cloud.getBaseUrl();
        SdkApplication.instance.setAccountKey(ACCOUNT);
        TTLockAPI.takeAllLocksAway();
        // The SDK manager lives as long as the process: each test starts it unset, as a new
        // process would.
        TTLockSDKManger manager = TTLockSDKManger.getInstance();
        manager.mTTLockAPI = null;
        manager.curKey = null;
        manager.bleSession.setOperation(Operation.IDLE);
        manager.setHasGetLog(false);
        manager.setHasGetBattery(false);
        manager.setShouldShowToast(false);
        manager.release();
    }

    void stop() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (i == screens.size() - 1) {
                screens.get(i).pause().stop();
            }
            screens.get(i).destroy();
        }
        screens.clear();
        TTLockAPI.takeAllLocksAway();
        cloud.stop();
    }

    // ---- time

    static void waitUntil(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        int turn = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting until " + what + " (latest toast: " + ShadowToast.getTextOfLatestToast() + ")");
            }
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (++turn % 2 == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
    }

    static void runFor(long appMillis) {
        final long until = android.os.SystemClock.uptimeMillis() + appMillis;
        waitUntil("time passes", () -> android.os.SystemClock.uptimeMillis() >= until);
    }

    // ---- screens

    <T extends Activity> T open(Class<T> type, Intent intent) {
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Opens the screen the one in front has just asked for.
     */
    <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertTrue("nothing was started", intent != null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        return open(type, intent);
    }

    /**
     * Closes the screen in front once it has finished, and hands its result to the one below when
     * that one asked for it.
     */
    void closeFinished(Activity finished) {
        waitUntil(finished.getClass().getSimpleName() + " finishes", finished::isFinishing);
        ActivityController<? extends Activity> top = screens.remove(screens.size() - 1);
        assertTrue(top.get() == finished);
        top.pause().stop().destroy();
        if (!screens.isEmpty()) {
            Activity below = screens.get(screens.size() - 1).get();
            ShadowActivity.IntentForResult asked = shadowOf(below).getNextStartedActivityForResult();
            if (asked != null) {
                shadowOf(below).receiveResult(asked.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            screens.get(screens.size() - 1).restart().resume();
        }
    }

    // ---- the lock hub

    TTLockActivity openHub() {
        TTLockActivity hub = open(TTLockActivity.class, new Intent());
        waitForProgress(hub);
        return hub;
    }

    /**
     * The hub with a lock placed in reach, added as administrator and synced.
     */
    TTLockActivity hubWithLock() {
        TTLockAPI.placeLock(MAC, LOCK_NAME);
        TTLockActivity hub = openHub();
        addLock(hub);
        waitForLockSync();
        return hub;
    }

    static void waitForProgress(final BaseActivity screen) {
        waitUntil("progress ends", () -> screen.progressDialog == null || !screen.progressDialog.isShowing());
    }

    /**
     * Adds the lock placed in reach from the hub's menu, as the user does.
     */
    void addLock(TTLockActivity hub) {
        shadowOf(hub).clickMenuItem(R.id.action_add_lock);
        FoundDeviceActivity found = openStartedForResult(hub, FoundDeviceActivity.class);
        final ListView list = (ListView) found.findViewById(R.id.list);
        waitUntil("the lock is found", () -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        closeFinished(found);
        waitUntil("the hub lists the lock", () -> TTLockSDKManger.getInstance().curKey != null);
        waitForProgress(hub);
    }

    <T extends Activity> T openStartedForResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult asked = shadowOf(from).peekNextStartedActivityForResult();
        assertTrue("nothing was started", asked != null);
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        return open(type, asked.intent);
    }

    static void clickOperation(TTLockActivity hub, OperationItem item) {
        GridView grid = (GridView) hub.findViewById(R.id.tt_gv_lock_operation);
        int position = ((OperationAdapter) grid.getAdapter()).getItems().indexOf(item);
        assertTrue(item + " is offered", position >= 0);
        grid.performItemClick(null, position, position);
    }

    /**
     * Waits until the hub's sync with the chosen lock (its records, then its battery) is done and
     * the lock has dropped the link.
     */
    static void waitForLockSync() {
        final TTLockSDKManger manager = TTLockSDKManger.getInstance();
        waitUntil("the lock is synced", () -> manager.isHasGetLog() && manager.isHasGetBattery() && manager.bleSession.getOperation() == Operation.IDLE);
        runFor(TTLockAPI.LINK_IDLE_MS + 500);
    }

    // ---- sharing

    /**
     * Installs an app that takes shared text, so that the share chooser has something to offer.
     */
    static void installTextSharer() {
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        android.content.ComponentName sharer = new android.content.ComponentName("com.example.sharer", "com.example.sharer.ShareActivity");
        pm.addActivityIfNotPresent(sharer);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        pm.addIntentFilterForActivity(sharer, filter);
    }

    /**
     * The text the screen offered to share through the chooser it started.
     */
    static String sharedText(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertTrue("no share chooser was started", chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return String.valueOf(share.getCharSequenceExtra(Intent.EXTRA_TEXT));
    }

    // ---- views

    static boolean toastShown(Activity screen, int stringId) {
        return ShadowToast.showedToast(screen.getString(stringId));
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static <V extends View> List<V> viewsOf(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <V extends View> void collect(View v, Class<V> type, List<V> into) {
        if (type.isInstance(v)) {
            into.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, into);
            }
        }
    }

    static Button buttonWithText(View root, String text) {
        for (Button b : viewsOf(root, Button.class)) {
            if (text.contentEquals(b.getText())) {
                return b;
            }
        }
        fail("no button " + text);
        return null;
    }

    static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
    }

    /**
     * The row the list shows for position, as its adapter binds it.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String textOf(View root, int id) {
        return String.valueOf(((android.widget.TextView) root.findViewById(id)).getText());
    }
}
