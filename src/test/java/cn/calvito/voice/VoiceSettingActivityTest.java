/*
 * Opens the voice settings screen on preferences seeded as at first start and checks that its
 * controls write back to PreferenceHelper and reach the speech and wake-up engines. The speed bar,
 * dialog type box, hidden wake-up row and speaker dialog are driven by clicks; the wake-up switch
 * goes through a warning dialog and then a WakeUpService start intent that the test delivers to a
 * service it builds itself.
 */
package cn.calvito.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.voice.view.ReporterSelectDialog;

import com.baidu.speech.WakeUpStandIn;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;
import com.iflytek.cloud.SpeechStandIn;
import com.w_u.sdk.lskj.WakeUpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The voice settings, opened from the app's settings, and the speaker choice. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VoiceSettingActivity screen;
    private ServiceController<WakeUpService> wakeUp;

    @Before
    public void open() {
        SpeechStandIn.clear();
        WakeUpStandIn.clear();
        // What the first start writes (SplashActivity).
        PreferenceHelper.getInstance().putValue("VOICE_SPEAK_SPEED", 50);
        PreferenceHelper.getInstance().putValue("VOICE_SPEAK_VOLUME", 80);
        PreferenceHelper.getInstance().putValue("VOICE_BAIDU_WAKEUP", false);
        PreferenceHelper.getInstance().putValue("VOICE_IS_AUTO_NEXT", true);
        PreferenceHelper.getInstance().putValue("VD_TYPE", 1);
        // setup() runs the activity through create, start and resume, so its views show the seeded
        // values.
        screen = Robolectric.buildActivity(VoiceSettingActivity.class, new Intent(app, VoiceSettingActivity.class)).setup().get();
    }

    @After
    public void close() {
        if (wakeUp != null) {
            wakeUp.destroy();
        }
    }

    @Test
    public void settingsAreStored() {
        // Checked because VD_TYPE is 1; the click below stores 0.
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_voice_dialog_type)).isChecked());
        SeekBar speed = (SeekBar) screen.findViewById(R.id.sb_player_voice_speed);
        assertEquals("stored 50, shown 20 less", 30, speed.getProgress());
        // Progress 60 is stored as 80, the shown value plus 20; the screen writes it in
        // onStopTrackingTouch, called here by hand as a finished touch would.
        speed.setProgress(60);
        screen.onStopTrackingTouch(speed);
        assertEquals(80, PreferenceHelper.getInstance().getInt("VOICE_SPEAK_SPEED"));
        screen.findViewById(R.id.cb_voice_dialog_type).performClick();
        assertEquals(0, PreferenceHelper.getInstance().getInt("VD_TYPE"));

        View hidden = screen.findViewById(R.id.rl_wakeup);
        // The row stays hidden through fourteen taps on the auto-next row.
        for (int i = 0; i < 14; i++) {
            screen.findViewById(R.id.rl_auto_next).performClick();
        }
        assertEquals(View.GONE, hidden.getVisibility());
        screen.findViewById(R.id.rl_auto_next).performClick();
        assertEquals("the 15th tap shows the wake-up mode row", View.VISIBLE, hidden.getVisibility());

        screen.findViewById(R.id.cb_wakeup_type).performClick();
        // The switch does not take effect at once: a warning dialog shows, and the preference
        // stays false until its positive button is pressed.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(PreferenceHelper.getInstance().getBoolean("VOICE_BAIDU_WAKEUP"));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main looper before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceHelper.getInstance().getBoolean("VOICE_BAIDU_WAKEUP"));
        // The screen's start intent is delivered to a service built here with start id 1, so the
        // engine can be seen listening.
        Intent started = Voice.started(WakeUpService.class);
        assertEquals("start", started.getStringExtra("CMD"));
        wakeUp = Robolectric.buildService(WakeUpService.class, started).create().startCommand(0, 1);
        assertTrue("the wake-up engine listens", WakeUpStandIn.isListening());

        // Turning the switch off accepts no dialog: the new intent, given to the same service as
        // start id 2, stops the engine and the preference reads false.
        screen.findViewById(R.id.cb_wakeup_type).performClick();
        wakeUp.withIntent(Voice.started(WakeUpService.class)).startCommand(0, 2);
        assertFalse(WakeUpStandIn.isListening());
        assertFalse(PreferenceHelper.getInstance().getBoolean("VOICE_BAIDU_WAKEUP"));
    }

    @Test
    public void speakerChoice() {
        assertEquals("小琪", ((TextView) screen.findViewById(R.id.tv_reporter_name)).getText().toString());
        screen.findViewById(R.id.layout_voice_player_name).performClick();
        ReporterSelectDialog dialog = (ReporterSelectDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_select_reporter);
        // Makes the list lay out its rows so getChildAt finds them.
        shadowOf(list).populateItems();

        // The listen button on row 1 plays that speaker's greeting.
        list.getChildAt(1).findViewById(R.id.tv_listener).performClick();
        assertTrue(Voice.spoke("你好，我是小宇"));
        // Row 0 is chosen and confirmed; the preference gets the engine name "xiaoyan" and the
        // label its display name.
        list.getChildAt(0).findViewById(R.id.llayout_reporter).performClick();
        dialog.findViewById(R.id.btn_selelct_report_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("xiaoyan", PreferenceHelper.getInstance().getString("VOICE_PLAYER_NAME"));
        assertEquals("小燕", ((TextView) screen.findViewById(R.id.tv_reporter_name)).getText().toString());

        screen.findViewById(R.id.btn_test_speak).performClick();
        assertTrue(Voice.spoke("你好，我是小燕"));
        List<String> voices = SpeechStandIn.voices();
        // The test button speaks with the last voice set on the engine, which must be the chosen
        // one.
        assertEquals("xiaoyan", voices.get(voices.size() - 1));
    }
}
