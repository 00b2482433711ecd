package cn.calvito.voice;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.lskj.activity.add.Screens;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.iflytek.cloud.SpeechStandIn;
import com.iflytek.cloud.ui.RecognizerDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.GatewayStandIn;

/**
 * What the voice tests share: the stand-ins and the phone on Wi-Fi, the settings a first start
 * writes (SplashActivity), the float ball started as Home starts it (the host creates the
 * service), the gateway linked after it, and the ball tapped.
 */
public class Voice {
    public final Hosts hosts;
    public ServiceController<FloatBallService> service;
    private int sent;

    private Voice(Hosts hosts) {
        this.hosts = hosts;
    }

    /** Stand-ins up, first-start settings, the ball on screen, the gateway's lists loaded. */
    public static Voice start() throws Exception {
        return start(gateway -> {
        });
    }

    /** The same, with the gateway's home changed first. */
    public static Voice start(Consumer<GatewayStandIn> home) throws Exception {
        Voice voice = new Voice(Hosts.start());
        try {
            SpeechStandIn.clear();
            Screens.wifi("home");
            PreferenceHelper.getInstance().putValue("VOICE_IS_AUTO_NEXT", true);
            PreferenceHelper.getInstance().putValue("VD_TYPE", 1);
            PreferenceHelper.getInstance().putValue("floatball_state", 0);
            ShadowSettings.setCanDrawOverlays(true);
            voice.startBall(new Intent(RuntimeEnvironment.getApplication(), FloatBallService.class));
            home.accept(voice.hosts.gateway);
            Screens.link(voice.hosts);
            return voice;
        } catch (Exception | Error e) {
            voice.stop();
            throw e;
        }
    }

    /** The host's part of startService(FloatBallService). */
    public FloatBallService startBall(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(FloatBallService.class, intent).create();
        }
        return service.withIntent(intent).startCommand(0, 1).get();
    }

    public void stop() {
        if (service != null) {
            service.destroy();
        }
        hosts.stop();
    }

    /** The next service of this class the app started (startService), or null. */
    public static Intent started(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The views the app has put on the screen's overlay (the ball, its menu). */
    public static List<View> overlay() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    public static View ball() {
        List<View> views = overlay();
        assertNotNull("no ball", views.isEmpty() ? null : views.get(0));
        return views.get(0);
    }

    public static void tap(View view, long holdMs) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        if (holdMs > 0) {
            Hosts.later(holdMs);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Says text into the open recognizer. */
    public void say(String text) {
        sent = hosts.gateway.getReceivedCommands().size();
        SpeechStandIn.say(text);
    }

    /** Says text and gives the control commands the gateway got for it. */
    public List<String> command(String text) {
        say(text);
        return received(1);
    }

    /** The control commands (/C002-/C009) the gateway got since the last say, once there are at least n (up to 5 s). */
    public List<String> received(int n) {
        until(() -> control().size() >= n, 5000);
        return control();
    }

    /**
     * Runs the main looper until the condition holds, moving its clock on 50 ms a step (the
     * speaker's words and the dialog's timers take their time), for up to millis of real time.
     */
    public static boolean until(BooleanSupplier condition, long millis) {
        return waitFor(() -> {
            Hosts.later(50);
            return condition.getAsBoolean();
        }, millis);
    }

    public static boolean until(BooleanSupplier condition) {
        return until(condition, 10000);
    }

    public List<String> control() {
        List<String> all = hosts.gateway.getReceivedCommands();
        List<String> out = new ArrayList<>();
        for (String c : all.subList(sent, all.size())) {
            if (c.startsWith("/C00")) {
                out.add(c);
            }
        }
        return out;
    }

    /** Waits until the speaker has said something with this text in it. */
    public static boolean spoke(String text) {
        return until(() -> {
            for (String s : SpeechStandIn.spoken()) {
                if (s.contains(text)) {
                    return true;
                }
            }
            return false;
        }, 5000);
    }

    /** Waits until the speaker's last words are one of these. */
    public static boolean spokeOneOf(String... texts) {
        List<String> replies = Arrays.asList(texts);
        return until(() -> {
            List<String> spoken = SpeechStandIn.spoken();
            return !spoken.isEmpty() && replies.contains(spoken.get(spoken.size() - 1));
        }, 5000);
    }

    /** The recognizer dialog is on screen, listening. */
    public static boolean listening() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RecognizerDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The float ball's voice dialog (the chat list with VD_TYPE 1). */
    public static Dialog chatDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getClass().getName().startsWith(FloatBallService.class.getName() + "$")) {
                found = dialog;
            }
        }
        assertNotNull("no voice dialog", found);
        return found;
    }
}
