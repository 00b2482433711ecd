/*
 * Exercises SettingActivity after a login, with floatball_state set to 1 before the screen opens
 * so the float-ball box starts off. One test taps each menu entry and uses MenuHosts.started to
 * check the activity each entry starts. The float-ball test walks the permission flow: a click
 * without RECORD_AUDIO only requests it, a granted result turns the box on and stores 0, and a
 * second click turns it off and stores 1. The last test covers the click-sound preference, cache
 * clearing behind a confirm dialog, and sign out, which posts login_out on the EventBus and
 * finishes with result 101.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import static cn.calvito.lskj.activity.leftmenu.MenuHosts.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;

import cn.calvito.lskj.activity.leftmenu.MenuHosts;
import cn.calvito.lskj.activity.leftmenu.ShareAppActivity;
import cn.calvito.lskj.activity.leftmenu.about.AboutActivity;
import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;
import cn.calvito.voice.FloatBallService;

import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueEntry;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/** The settings screen as the drawer opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private MenuHosts m;
    /**
     * Opened only after the preference is written, so the screen sees floatball_state as 1.
     */
    private SettingActivity settings;

    @Before
    public void start() throws Exception {
        m = MenuHosts.start();
        m.logIn();
        PreferenceHelper.getInstance().putValue("floatball_state", 1);
        settings = MenuHosts.open(SettingActivity.class);
    }

    @After
    public void stop() {
        m.stop();
    }

    private void tap(int id) {
        settings.findViewById(id).performClick();
    }

    @Test
    public void entriesOpenTheirScreens() {
        tap(R.id.setting_devices_txt);
        // started checks the class of the activity the tap started and returns its intent, which
        // the share check reads.
        started(settings, TypeSettingActivity.class);
        tap(R.id.setting_help_txt);
        started(settings, HelpActivity.class);
        tap(R.id.setting_about_txt);
        started(settings, AboutActivity.class);
        tap(R.id.setting_share_txt);
        // The share entry passes its link in input_url, which must be an http address.
        assertTrue(started(settings, ShareAppActivity.class).getStringExtra("input_url").startsWith("http"));
        tap(R.id.setting_voice_manage_txt);
        started(settings, cn.calvito.voice.VoiceSettingActivity.class);
        // This build's package hides feedback and the notification-bar buttons.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_feedback_txt).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_notify_widget_txt).getVisibility());
    }

    @Test
    public void floatBallNeedsTheMicrophone() {
        CheckBox ball = settings.findViewById(R.id.setting_floatball_cb);
        ball.performClick();
        // Not yet allowed: the box stays off and the permission is asked for.
        assertFalse(ball.isChecked());
        // Here 1 means off; the refused click left the preference unchanged.
        assertEquals(1, PreferenceHelper.getInstance().getInt("floatball_state"));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Delivers the grant as the answer to the request, with code 200, as the system would once
        // the user allows it.
        settings.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ball.isChecked());
        assertEquals(0, PreferenceHelper.getInstance().getInt("floatball_state"));
        assertTrue(MenuHosts.serviceSent(true, FloatBallService.class));
        // Voice management is visible while the ball is on.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_voice_manage_txt).getVisibility());

        ball.performClick();
        assertFalse(ball.isChecked());
        assertEquals(1, PreferenceHelper.getInstance().getInt("floatball_state"));
        assertTrue(MenuHosts.serviceSent(false, FloatBallService.class));
    }

    @Test
    public void clickSoundCacheAndSignOut() {
        CheckBox sound = settings.findViewById(R.id.setting_btn_voice_cb);
        boolean on = sound.isChecked();
        sound.performClick();
        // The stored voice_btn_hint equals the box's state before the click.
        assertEquals(on, PreferenceHelper.getInstance().getBoolean("voice_btn_hint"));

        tap(R.id.setting_clear_cache_txt);
        MenuHosts.dialog().findViewById(R.id.dialog_two_btn_ok).performClick();
        assertEquals(settings.getString(R.string.clear_finish_txt), MenuHosts.toast());

        final List<String> posted = new ArrayList<>();
        Observer home = (o, event) -> posted.add(((KeyValueEntry) event).key);
        // The observer is removed right after the tap, so only events from sign out are collected
        // and the list must hold just login_out.
        EventBus.getInstance().addObserver(home);
        tap(R.id.setting_sign_out_txt);
        EventBus.getInstance().deleteObserver(home);
        assertEquals("[login_out]", posted.toString());
        assertTrue(settings.isFinishing());
        assertEquals(101, shadowOf(settings).getResultCode());
    }
}
