package cn.calvito.lskj.activity.detils;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.scene.select.bean.SelectItem2;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's hosts for the area, scene, sharing and feedback screens: the stand-ins on 127.0.0.1
 * with the addresses pointed at them as SplashActivity sets them, the phone connected to the
 * gateway on the LAN with its devices, areas and scenes loaded, and Home's network handler in
 * place (Home lies under every screen here).
 */
public class DetilsHosts {
    public Hosts hosts;
    public GatewayInfo gateway;
    private final Map<Activity, Intent> opened = new HashMap<>();

    public static DetilsHosts connected() throws Exception {
        DetilsHosts d = new DetilsHosts();
        d.hosts = Hosts.start();
        ServerUrls.baseUrl = ServerConfig.baseUrl;
        d.hosts.connect(d.hosts.lanGateway());
        SdkApplication app = SdkApplication.instance;
        assertTrue("gateway lists loaded", waitFor(() -> app.sceneList.size() == 2 && app.sceneBackupList.size() == 3
                && app.deviceList.size() == 7));
        d.gateway = app.currentGateway;
        MyApplication.networkHandler = new Handler(Looper.getMainLooper());
        return d;
    }

    /** The owner logged in, the gateway keys fetched and the gateway found as the app searches. */
    public void loggedIn() throws Exception {
        String token = hosts.loggedInOwner();
        Thread keys = new Thread(() -> AesPacketHelper.downloadKeys(SdkApplication.instance, token));
        keys.start();
        keys.join();
        DeviceController2.getInstance().sendMessage((gws, other, remote) -> { }, true);
        assertTrue(waitFor(() -> !SdkApplication.instance.gatewayList.isEmpty()
                && "0".equals(SdkApplication.instance.gatewayList.get(0).getRight_flag())));
    }

    public void stop() {
        closeAll();
        MyApplication.networkHandler = null;
        hosts.stop();
    }

    /** Commands the gateway stand-in received that start with the prefix. */
    public List<String> sent(String prefix) {
        List<String> out = new ArrayList<>();
        for (String c : hosts.gateway.getReceivedCommands()) {
            if (c.startsWith(prefix)) {
                out.add(c);
            }
        }
        return out;
    }

    public boolean waitSent(String command) {
        return waitFor(() -> hosts.gateway.getReceivedCommands().contains(command));
    }

    public static SceneInfo scene(String num) {
        List<SceneInfo> all = new ArrayList<>(SdkApplication.instance.sceneList);
        all.addAll(SdkApplication.instance.sceneBackupList);
        for (SceneInfo s : all) {
            if (s.getNum().equals(num)) {
                return s;
            }
        }
        return null;
    }

    /** The screen started as Android starts it: one that finishes while being created is never shown. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        SCREENS.add(controller);
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    /** The screens opened are left and destroyed, as Android does once the user leaves them. */
    public static void closeAll() {
        for (ActivityController<?> screen : SCREENS) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException notStarted) {
                screen.destroy();
            }
        }
        SCREENS.clear();
    }

    /** The screen the caller started for a result, opened with the caller's intent. */
    public <T extends Activity> T openForResult(Activity caller, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T callee = open(type, started.intent);
        opened.put(callee, started.intent);
        return callee;
    }

    /** The finished screen's result handed back to its caller. */
    public void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(opened.remove(callee), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** A row of the list as the list draws it (also rows below the visible part). */
    public static View row(android.widget.AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the entry of a kind list whose name is given. */
    public static void pickKind(ListView kinds, String name) {
        for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
            if (((SelectItem2) kinds.getAdapter().getItem(i)).getName().equals(name)) {
                kinds.performItemClick(row(kinds, i), i, i);
                return;
            }
        }
        throw new AssertionError("no kind " + name);
    }

    /**
     * The text of the QR code the image view shows. The image is a clean generated code, read as
     * such (PURE_BARCODE): the finder-pattern search misses a few payloads' codes.
     */
    public static String qrText(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
    }

    /** Visible texts of the screen, in order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
