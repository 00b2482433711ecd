/*
 * Loads MediaPlayOnlineFragmentCopy by class name and calls its public no-argument and String
 * methods through reflection, the way Home's header does, hosting it in a plain FragmentActivity.
 * setUp registers two online cameras owned by the test phone, hall and garage; signInAndLoad fills
 * UserSession.channels with both, and show() checks the fragment counts two channels, attaches it
 * to a fresh container and waits until it is resumed. Effects are read back from each camera's ptz
 * command list, the live_play_pressed tip view, toasts and LCobservable notifications, with
 * CameraTestSupport.pass running pending work.
 */
package com.lorreno.demo.mediaplay;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.huayilighting.smart.R;
import com.lorreno.demo.CameraTestSupport;
import com.lorreno.demo.UserSession;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.old.LCnotifyMessage;
import com.lorreno.demo.old.LCobservable;
import com.lorreno.opensdk.CameraStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.CameraCloudStandIn;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live view of Home's device header, made by name and driven through the six methods
 * the header reflects (stop(String), updateList(), playByDeviceId(String), clear(),
 * getChannelInfoSize(), play()).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class MediaPlayOnlineFragmentCopyTest {
    /**
     * Class.forName on this name throws ClassNotFoundException if the fragment class is absent,
     * failing every test in setUp.
     */
    private static final String NAME = "com.lorreno.demo.mediaplay.fragment.MediaPlayOnlineFragmentCopy";
    private CameraStandIn.Camera hall;
    private CameraStandIn.Camera garage;
    private Fragment fragment;
    private Class<?> cls;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.start();
        hall = CameraStandIn.addCamera("5K0A1B2C3D", "ABC123");
        garage = CameraStandIn.addCamera("5K0A1B2C3E", "ABC124");
        for (CameraStandIn.Camera camera : new CameraStandIn.Camera[]{hall, garage}) {
            camera.owner = CameraTestSupport.PHONE;
            camera.online = true;
        }
        cls = Class.forName(NAME);
        // newInstance needs a public no-argument constructor.
        fragment = (Fragment) cls.newInstance();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The account's cameras loaded, as the camera list or an earlier header tap leaves them. */
    private void signInAndLoad() throws Exception {
        CameraTestSupport.signIn();
        UserSession.loadChannels();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both cameras; the tests treat channel 0 as hall, as the offline test
                // asserts on get(0).
                return UserSession.channels.size() == 2;
            }
        });
    }

    /**
     * getMethod finds only public methods; the return value comes back boxed, so
     * getChannelInfoSize is compared as an Integer.
     */
    private Object invoke(String method) throws Exception {
        return cls.getMethod(method).invoke(fragment);
    }

    /** As the header does on a tap when the account has cameras. */
    private void show() throws Exception {
        assertEquals(2, invoke("getChannelInfoSize"));
        FrameLayout content = new FrameLayout(host);
        // A generated id gives the container a unique id that the fragment transaction can target.
        content.setId(View.generateViewId());
        host.setContentView(content);
        host.getSupportFragmentManager().beginTransaction().add(content.getId(), fragment)
                .show(fragment).commitAllowingStateLoss();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.isResumed();
            }
        });
        CameraTestSupport.pass(0);
    }

    private void swipeUp() {
        // The first child of live_window_content is the play surface that receives the gesture.
        View surface = ((ViewGroup) host.findViewById(R.id.live_window_content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down at y=200, moves to 150 and 100, up at 100, 30 ms apart: a 100-pixel upward drag at
        // x=100 with the same start time on all events.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 150, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void playsTheFirstCameraAndSendsPanTilt() throws Exception {
        signInAndLoad();
        show();
        host.findViewById(R.id.live_sound).performClick();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "声音已打开".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // With the pan-tilt control on, the swipe is sent to the playing camera as "Move Up
        // Short".
        host.findViewById(R.id.live_ptz).performClick();
        swipeUp();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hall.ptz.contains("Move Up Short");
            }
        });

        // stop(String) makes the tip view visible with the given text; pass(0) lets posted UI work
        // run first.
        cls.getMethod("stop", String.class).invoke(fragment, "已停止");
        TextView tip = (TextView) host.findViewById(R.id.live_play_pressed);
        CameraTestSupport.pass(0);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("已停止", tip.getText().toString());
    }

    @Test
    public void playsTheCameraNamedByItsCode() throws Exception {
        signInAndLoad();
        show();
        // Switches play to garage by serial; the pan-tilt command then reaches garage only and
        // hall's list stays empty.
        cls.getMethod("playByDeviceId", String.class).invoke(fragment, "5K0A1B2C3E");
        CameraTestSupport.pass(0);
        host.findViewById(R.id.live_ptz).performClick();
        swipeUp();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return garage.ptz.contains("Move Up Short");
            }
        });
        assertTrue(hall.ptz.isEmpty());

        // clear empties the fragment's list to 0; updateList reloads both channels asynchronously,
        // so the count is polled.
        invoke("clear");
        assertEquals(0, invoke("getChannelInfoSize"));
        invoke("updateList");
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((Integer) invoke("getChannelInfoSize")) == 2;
            }
        });
    }

    @Test
    public void headerTapsSignInThenLoadTheCamerasBeforeShowing() throws Exception {
        CameraCloudStandIn.bindPhone(CameraTestSupport.PHONE);
        // Nothing is signed in or loaded yet, so the fragment starts with no channels.
        assertEquals(0, invoke("getChannelInfoSize"));
        // First tap with no cameras: no camera token yet, so the header's updateList signs in.
        invoke("updateList");
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.loggedIn;
            }
        });
        // A later tap: the token is there, so the cameras are loaded.
        invoke("updateList");
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((Integer) invoke("getChannelInfoSize")) == 2;
            }
        });
        show();
        host.findViewById(R.id.live_ptz).performClick();
        swipeUp();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hall.ptz.contains("Move Up Short");
            }
        });
    }

    @Test
    public void aHeaderNeverShownTakesAnAccountWithoutCameras() throws Exception {
        // Both cameras belong to another phone, so the account has none.
        hall.owner = garage.owner = "13900139000";
        CameraCloudStandIn.bindPhone(CameraTestSupport.PHONE);
        final boolean[] updated = {false};
        // The flag is set when a notification of type "updete" arrives; a one-element array is
        // used because the lambda can only capture effectively final variables.
        LCobservable.getInstance().addObserver((o, message) -> updated[0] |= "updete".equals(((LCnotifyMessage) message).type));
        // As Home's header leaves it: hidden before it is ever added, so created without views.
        host.getSupportFragmentManager().beginTransaction().hide(fragment).commitNowAllowingStateLoss();
        CameraTestSupport.waitFor(() -> updated[0]);
        assertEquals(0, invoke("getChannelInfoSize"));
    }

    @Test
    public void anOfflineCameraShowsOffline() throws Exception {
        // hall, channel 0, is offline, so the tip shows the offline text and that channel's state
        // is Offline.
        hall.online = false;
        signInAndLoad();
        show();
        final TextView tip = (TextView) host.findViewById(R.id.live_play_pressed);
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "设备已离线".equals(tip.getText().toString()) && tip.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(ChannelInfo.ChannelState.Offline, UserSession.channels.get(0).getState());
        // play() on the offline channel answers with a toast instead of playing.
        invoke("play");
        CameraTestSupport.pass(0);
        assertEquals("请检查摄像头是否已联网", ShadowToast.getTextOfLatestToast());
    }
}
