/*
 * Boots the whole app under Robolectric against local gateway and cloud servers and reports where
 * it ends up. The cloud gets its path handlers and starts, the gateway is attached and started,
 * and the app's address settings are pointed at them before the launcher activity opens. A paused
 * main looper is then advanced in 100 ms steps. After each step, deliver builds every service and
 * activity the app asked for, and the newest activity opened becomes the current one. At the end
 * the current screen's visible texts are printed and its decor view is drawn to a PNG; the finally
 * block stops both servers.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.CameraCloudStandIn;
import standin.CloudStandIn;
import standin.GatewayStandIn;
import standin.IrCloudStandIn;
import standin.LockCloudStandIn;

/**
 * The start (not a test; surefire's default includes leave it out): starts the gateway and cloud
 * stand-ins on 127.0.0.1, points the app's address settings at them, launches the app from its
 * manifest as Android would (the Application, then the LAUNCHER activity), creates the services it
 * starts and the activities it opens, lets the main looper run through the splash, then prints the
 * screen it lands on with its visible texts and writes a picture of it to target/start.png.
 * <p>
 * Run: {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}
 * (add {@code -Dstart.seconds=N} to let it run longer).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Fixed local port of the cloud server; its base URL is written into the app's settings below.
     */
    public static final int CLOUD_PORT = 18080;

    /**
     * Controllers of the services created so far; the size gives the next start id, so services
     * get 1, 2, 3 in the order they start.
     */
    private final List<Object> started = new ArrayList<>();

    @Test
    public void start() throws Exception {
        GatewayStandIn gateway = new GatewayStandIn();
        CloudStandIn cloud = new CloudStandIn(CLOUD_PORT);
        // All handlers are mounted before the cloud starts, and the gateway is attached to the
        // started cloud before it starts itself.
        cloud.mount("ir/", new IrCloudStandIn());
        cloud.mount("ttlock/", new LockCloudStandIn());
        cloud.mount("IOTServer/third/lechen/", new CameraCloudStandIn());
        cloud.start();
        cloud.attach(gateway);
        gateway.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The About screen's server panel and the broadcast setting, pointed at this machine.
            app.getSharedPreferences("get_share", Context.MODE_PRIVATE).edit()
                    .putBoolean("SERVER_STATE", true)
                    .putString("SERVER_URL_HEAD", cloud.getBaseUrl())
                    .putString("BROADCAST_ADDRESS", "127.0.0.1")
                    .commit();
            // Granting these up front makes the app's permission checks pass, with no prompt that
            // would stop the launch.
            ShadowApplication shadowApp = shadowOf(app);
            shadowApp.grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO, "com.android.launcher.permission.INSTALL_SHORTCUT");

            // getLaunchIntentForPackage resolves the manifest's launcher activity, so the run
            // starts where a device would.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity current = open(launch);
            // The default of 6 seconds gives 60 ticks of 100 ms.
            long seconds = Long.getLong("start.seconds", 6);
            for (long tick = 0; tick < seconds * 10; tick++) {
                // In paused looper mode nothing posted runs until the looper is idled. idleFor
                // moves the clock on 100 ms and runs what became due, and the sleep gives threads
                // outside the main looper real time to answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                // The current activity is replaced only when this tick opened a new one.
                Activity next = deliver(shadowApp, current);
                if (next != null) {
                    current = next;
                }
            }
            show(current);
        } finally {
            gateway.stop();
            cloud.stop();
        }
    }

    /** Hands the host's part on: the services and activities the app started. */
    private Activity deliver(ShadowApplication shadowApp, Activity current) throws Exception {
        Intent service;
        // Drains every service start request queued so far. Each service class is loaded by name
        // and built with its intent, then created and started.
        while ((service = shadowApp.getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            started.add(Robolectric.buildService(type, service).create().startCommand(0, started.size() + 1));
        }
        Activity next = null;
        Intent intent;
        // Because of the short-circuit, the current activity's requests are taken first and the
        // application's only once the current one has none left; the loop ends when both queues
        // are empty.
        while ((intent = shadowOf(current).getNextStartedActivity()) != null
                || (intent = shadowApp.getNextStartedActivity()) != null) {
            Activity opened = open(intent);
            // Keeps the last activity that actually opened; null tells the caller to stay on the
            // current one.
            next = opened != null ? opened : next;
        }
        return next;
    }

    private Activity open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent is resolved through the package manager; if that finds nothing
            // either, the intent is logged and skipped.
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        if (component == null) {
            System.out.println("start: no activity here for " + intent);
            return null;
        }
        System.out.println("start: opening " + component.getClassName());
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the activity visible, as a real launch
        // would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("start: on screen: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("start:   " + text);
        }
        // A decor view that was never laid out reports 0, and a bitmap can't have zero size, so
        // 1080 by 1920 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the run starts in.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the picture.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: picture: " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in child order, so texts come out in view-tree
            // order, which need not match where they appear on screen.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
