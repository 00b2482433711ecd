package com.zalsatec.sdk.lskj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.bean_dao.RemoteDetailsEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.InitTask;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.Callable;

import cn.calvito.le_android_sdk.common.ServerConfig;
import standin.CloudStandIn;
import standin.IrCloudStandIn;

/**
 * What the IR tests share: the cloud stand-in on 127.0.0.1 with the IR code part mounted (the
 * server setting points there), the Gizwits stand-in with one blaster on the LAN, and fresh module
 * singletons for each test, as in a new process.
 */
public class IrTestSupport {

    public static final String MAC = "ACCF23A1B2C3";

    private CloudStandIn cloud;
    public GizWifiDevice blaster;

    public void setUp() throws Exception {
        for (String[] f : new String[][]{
                {"com.zalsatec.sdk.lskj.service.DeviceManager", "instance"},
                {"com.zalsatec.sdk.lskj.database.DaoSessionManager", "instance"},
                {"com.zalsatec.sdk.lskj.control.AirControl", "instance"},
                {"com.zalsatec.sdk.lskj.control.KeyCodeSender", "instance"},
                {"com.zalsatec.sdk.lskj.control.RemoteSender", "instance"},
                {"com.zalsatec.sdk.lskj.voice.CommandParser", "instance"},
                {"com.zalsatec.sdk.lskj.act.ActivityCollector", "instance"},
                {"com.calvito.lskj_base.yk.scene.SceneManager", "instance"},
                {"com.calvito.lskj_base.yk.command.CommandExecutor", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        InitTask.initialized = false;
        PreferenceHelper.setContext(RuntimeEnvironment.getApplication());
        java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        cloud = new CloudStandIn(port);
        cloud.mount("ir/", new IrCloudStandIn());
        cloud.start();
        ServerConfig.baseUrl = cloud.getBaseUrl();
        GizWifiSDK.sharedInstance().standInReset();
        blaster = new GizWifiDevice(MAC, "did-" + MAC, "pk-ir", "客厅小苹果", true);
        GizWifiSDK.sharedInstance().standInAddDevice(blaster);
    }

    public void tearDown() {
        if (cloud != null) {
            cloud.stop();
        }
    }

    /** Starts the Gizwits session as the remote list does (InitTask) and waits for the blaster. */
    public void startSdk() throws Exception {
        new InitTask(RuntimeEnvironment.getApplication(), new com.zalsatec.sdk.lskj.callback.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return InitTask.initialized && com.zalsatec.sdk.lskj.service.DeviceManager.getInstance(null).deviceMap.containsKey(MAC);
            }
        });
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the main looper's clock run on (delayed posts, such as a learned key's answer). */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The remote's code set as the IR cloud gives it, stored with an entry as the match screen does. */
    public MyRemoteControlEntry storeRemote(String rid, String name) throws Exception {
        String json = get("ir/remote?mac=" + MAC + "&rid=" + rid);
        DaoSessionManager dao = DaoSessionManager.getInstance(RuntimeEnvironment.getApplication());
        dao.getDaoSession().getRemoteDetailsEntryDao().insertOrReplace(new RemoteDetailsEntry(rid, json));
        MyRemoteControlEntry entry = new MyRemoteControlEntry();
        entry.name = name;
        entry.mac = MAC;
        entry.rid = rid;
        entry.setType(Integer.valueOf(json.replaceAll(".*\"tId\":(\\d+).*", "$1")));
        dao.getDaoSession().getMyRemoteControlEntryDao().insertOrReplace(entry);
        return entry;
    }

    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.baseUrl + path).openConnection();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The text of the IR code the blaster got last: "rid:key" for a code from the IR cloud. */
    public String lastSent() {
        List<byte[]> writes = blaster.standInWrites();
        byte[] last = writes.get(writes.size() - 1);
        if (last.length > 0 && last[0] == 1) {
            return new String(last, 1, last.length - 1, Charset.forName("UTF-8"));
        }
        return new String(last, Charset.forName("UTF-8"));
    }

    public int writeCount() {
        return blaster.standInWrites().size();
    }

    /** The first view of the type under root (depth first), or null. */
    public static <T> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last (platform or support AlertDialog). */
    public static android.app.Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the support or platform AlertDialog shown last. */
    public static void clickDialogButton(int which) {
        android.app.Dialog d = latestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        idle();
    }

    /** The activity the screen started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
