/*
 * Checks Home's back-key handling after entering as a visitor from Login. The first back shows a
 * warning toast and keeps Home; the second finishes it, and once the activity is destroyed,
 * Robolectric's ShadowProcess has recorded a kill of this process. A second test opens the side
 * drawer first and shows that two backs close the drawer without finishing Home. The hosts from
 * AccountScreens are started before each test and stopped after it; the looper is paused, so slide
 * advances the clock by hand.
 */
package cn.calvito.lskj.activity.home;

import static cn.calvito.lskj.activity.AccountScreens.awaitStarted;
import static cn.calvito.lskj.activity.AccountScreens.click;
import static cn.calvito.lskj.activity.AccountScreens.idleFor;
import static cn.calvito.lskj.activity.AccountScreens.open;
import static cn.calvito.lskj.activity.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.lskj.activity.AccountScreens;
import cn.calvito.lskj.activity.login.LoginActivity;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowProcess;

/** Back twice on Home ends the app's process (here: the host records it instead of exiting). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DoubleBackTest {
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        hosts = AccountScreens.start();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    @Test
    public void backOnceWarnsBackTwiceEndsTheApp() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_visitor_enter_btn);
        // Home is rebuilt from the intent that Login started, so it runs through create, start and
        // resume with that intent's extras.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                awaitStarted(login, HomeActivity.class)).setup();
        HomeActivity home = controller.get();

        // onKeyDown is called directly with a back key-down event rather than going through the
        // window.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.activity_home_finish_txt), toast());
        assertFalse(home.isFinishing());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        // The kill is checked only after the controller has paused, stopped and destroyed Home.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backWithTheDrawerOpenClosesItAndKeepsTheApp() {
        // Back with the drawer open used to warn and then end the app instead of closing the drawer.
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_visitor_enter_btn);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, awaitStarted(login, HomeActivity.class)).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        // The drawer animates, so it is reported open only after its slide has run.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Each back is followed by a slide so its effect on the drawer settles; after both, the
        // drawer must be shut and Home still not finishing.
        slide(drawer);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());
    }

    /** Lets the drawer's slide run its frames (the host draws none). */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms advance the paused clock by 960 ms; computeScroll is called each
        // frame because nothing draws, and those calls move the drawer on.
        for (int frame = 0; frame < 60; frame++) {
            idleFor(16);
            drawer.computeScroll();
        }
    }
}
