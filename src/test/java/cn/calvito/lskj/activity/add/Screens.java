package cn.calvito.lskj.activity.add;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.SdkApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** What the add-screen tests share: opening the screen another one started, Wi-Fi, the gateway link. */
public class Screens {

    /** Opens, as Android would, the activity {@code from} started; it must be of this type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertNotNull(type.getSimpleName() + " was not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity {@code from} started, or null. */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits (real time) until {@code from} starts an activity, and gives its intent. */
    public static Intent awaitStarted(Activity from, long millis) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        return intent[0];
    }

    /** The phone on a Wi-Fi network with this name. */
    public static void wifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setBSSID("a4:56:02:11:22:33");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /** The phone linked to the gateway stand-in (as Home links it), its lists loaded. */
    public static void link(Hosts hosts) {
        hosts.connect(hosts.lanGateway());
        if (!waitFor(() -> SdkApplication.instance.sceneList.size() >= 2 && SdkApplication.instance.deviceList.size() >= 7)) {
            throw new AssertionError("the gateway's lists did not come");
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dialog on top. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    /** The commands of this kind (e.g. "/C007/") the gateway took, in order. */
    public static List<String> sent(Hosts hosts, String prefix) {
        List<String> list = new ArrayList<>();
        for (String c : hosts.gateway.getReceivedCommands()) {
            if (c.startsWith(prefix)) {
                list.add(c);
            }
        }
        return list;
    }
}
