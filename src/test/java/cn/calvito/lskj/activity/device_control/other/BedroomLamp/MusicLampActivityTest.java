/*
 * Tests the bedroom music lamp screen and the SetTimeActivity alarm editor it starts. setUp adds a
 * second music lamp whose alarm repeats, then opens the light list. Each test opens a lamp by
 * tapping its row and works the wake-up music list, the alarm and sleep checkboxes or the editor.
 * Results are read from the command the gateway took, the gateway's and app's copy of the lamp,
 * and the screen's text.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import static cn.calvito.lskj.activity.device_control.ControlHosts.app;
import static cn.calvito.lskj.activity.device_control.ControlHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calvito.lskj.activity.device_control.ControlHosts;
import cn.calvito.lskj.activity.device_control.ui.DeviceListActivity;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The bedroom music lamp and its alarm-repeat editor. */
@RunWith(RobolectricTestRunner.class)
public class MusicLampActivityTest {
    private ControlHosts c;
    private DeviceListActivity lights;
    private MusicLampActivity lamp;

    @Before
    public void setUp() throws Exception {
        // A second music lamp whose alarm (07:00) repeats on Sunday and Tuesday: 0x80 | 0x05.
        GatewayStandIn.Device kids = new GatewayStandIn.Device("0B", "5A3C010B", "0E",
                "0101F44000000000000000000304", "儿童房音乐灯");
        // The day byte 85 is followed by 00; the last test expects that same 85 back as the final
        // two characters of the editor's time string.
        kids.week = "8500";
        kids.timeOn = "0700";
        c = ControlHosts.start(kids);
        lights = c.open(DeviceListActivity.class, null);
    }

    @After
    public void tearDown() {
        c.stop();
    }

    private MusicLampActivity open(String name) {
        ListView list = lights.findViewById(R.id.lv_deveice_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_item_deveice_list_deveice_name)).getText().toString().equals(name)) {
                list.performItemClick(row, i, i);
                return c.openStarted(lights, MusicLampActivity.class);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the wake-up music list and taps the song at {@code position} (it plays at once). */
    private Dialog pickWakeSong(int position) {
        lamp.findViewById(R.id.get_up_music_slect_ll).performClick();
        // The music list dialog is held on the screen's delegate; it must already be showing
        // before a song can be tapped.
        Dialog dialog = lamp.delegate.dialog;
        assertTrue(dialog.isShowing());
        ListView songs = dialog.findViewById(R.id.dialog_area_listView);
        // A tap sends the song to the lamp at once, before OK: position 3 sends code 03, position
        // 4 code 04.
        songs.performItemClick(songs.getAdapter().getView(position, null, songs), position, position);
        return dialog;
    }

    @Test
    public void wakeUpMusicChosenFromTheList() {
        lamp = open("床头音乐灯");
        assertEquals("He's A Pirate", text(lamp, R.id.get_up_music_txt));
        assertEquals("Tim's Lullaby", text(lamp, R.id.sleep_music_txt));

        Dialog dialog = pickWakeSong(3);
        // The wake-up song sits at characters 22–23 of the lamp's data, hence 22 X before 03; the
        // X positions leave the lamp's other fields as they are.
        assertTrue(waitFor(() -> c.sent("/C002/").contains("/C002/05-0E-XXXXXXXXXXXXXXXXXXXXXX03XXXXXXXX")));
        dialog.findViewById(R.id.dialog_ok_txt).performClick();

        assertFalse(dialog.isShowing());
        // The label now names the song at position 3 rather than He's A Pirate, the lamp's song
        // 01.
        assertEquals("寂静之音", text(lamp, R.id.get_up_music_txt));
        assertTrue(waitFor(() -> "03".equals(app("05").getGetUpMusic())));
        assertEquals("03", c.gw("05").data.substring(22, 24));
        assertEquals("寂静之音", text(lamp, R.id.get_up_music_txt));
    }

    @Test
    public void wakeUpMusicKeepsItsFormWhenSleepMusicIsAStory() {
        // Fault guarded: with a story (07) as sleep music, OK sent the wake-up song in the sleep form.
        String data = c.gw("05").data;
        // The report writes 07 into characters 24–25, the sleep music field, leaving the rest of
        // the data as it was; the app picks it up before the screen opens.
        c.hosts.gateway.report("05", data.substring(0, 24) + "07" + data.substring(26));
        assertTrue(waitFor(() -> "07".equals(app("05").getSleepUpMusic())));
        lamp = open("床头音乐灯");

        Dialog dialog = pickWakeSong(3);
        assertTrue(waitFor(() -> "03".equals(c.gw("05").data.substring(22, 24))));
        // The song already went out on the tap, so the count is taken only once the gateway holds
        // 03, and the command returned next is the one OK sends.
        int before = c.sent("/C002/").size();
        dialog.findViewById(R.id.dialog_ok_txt).performClick();
        assertEquals("/C002/05-0E-XXXXXXXXXXXXXXXXXXXXXX03XXXXXXXX", c.last("/C002/", before));
    }

    @Test
    public void cancelPutsBackTheMusicTheLampHad() {
        lamp = open("床头音乐灯");
        Dialog dialog = pickWakeSong(4);
        assertTrue(waitFor(() -> "04".equals(c.gw("05").data.substring(22, 24))));
        int before = c.sent("/C002/").size();
        dialog.findViewById(R.id.dialog_cancel_txt).performClick();

        // Cancel sends the lamp's earlier song, 01, back in the same form, and the label returns
        // to it.
        assertEquals("/C002/05-0E-XXXXXXXXXXXXXXXXXXXXXX01XXXXXXXX", c.last("/C002/", before));
        assertTrue(waitFor(() -> "01".equals(c.gw("05").data.substring(22, 24)) && "01".equals(app("05").getGetUpMusic())));
        assertEquals("He's A Pirate", text(lamp, R.id.get_up_music_txt));
    }

    @Test
    public void wakeAlarmOffAndSleepModeOn() {
        lamp = open("床头音乐灯");
        CheckBox alarm = lamp.findViewById(R.id.open_time_valid_ck);
        assertTrue(alarm.isChecked());
        alarm.performClick();
        // Off is the hour plus 32.
        assertEquals("/C003/05-0E-3200007F", c.last("/C003/", 0));
        // After the report the app holds 3200 as the on time; the box is cleared and the label
        // ends in 00:00.
        assertTrue(waitFor(() -> "3200".equals(app("05").getTimeON())));
        assertFalse(alarm.isChecked());
        assertTrue(text(lamp, R.id.get_up_time_txt).endsWith("00:00"));

        CheckBox sleep = lamp.findViewById(R.id.sleep_valid_ck);
        sleep.performClick();
        // With countBefore 0 the newest /C002/ is returned, here the sleep-mode command that sets
        // mode 04.
        assertEquals("/C002/05-0E-XXXXXXXXXX00XXXXXX04XXXXXXXXXXXX", c.last("/C002/", 0));
        assertTrue(waitFor(() -> "04".equals(app("05").getMode()) && sleep.isChecked()));
    }

    @Test
    public void repeatEditorSetsWorkdaysAndTime() {
        lamp = open("床头音乐灯");
        lamp.findViewById(R.id.get_up_time_select_rl).performClick();
        SetTimeActivity editor = c.openStarted(lamp, SetTimeActivity.class);
        ListView options = editor.findViewById(R.id.set_time_lv);
        // Option 1 is the workday repeat; with 07:30 the editor returns 073000BE, where BE = 0x80
        // + 0x3E, Monday to Friday when Sunday is 0x01 as in setUp.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        TimePicker picker = editor.findViewById(R.id.set_time_tp);
        picker.setHour(7);
        picker.setMinute(30);
        editor.findViewById(R.id.set_time_ok_txt).performClick();

        assertTrue(editor.isFinishing());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("073000BE", result.getStringExtra("time"));
        // Robolectric does not deliver a result by itself, so the editor's result is handed to the
        // lamp against its startActivityForResult request; the lamp then sends it as /C003/.
        shadowOf(lamp).receiveResult(shadowOf(lamp).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);

        assertEquals("/C003/05-0E-073000BE", c.last("/C003/", 0));
        assertTrue(waitFor(() -> "0730".equals(app("05").getTimeON())));
        assertEquals("每周  五 四 三 二 一   07:30", text(lamp, R.id.get_up_time_txt));
    }

    @Test
    public void savingAnUnchangedRepeatingAlarmKeepsItsRepeatFlag() {
        lamp = open("儿童房音乐灯");
        lamp.findViewById(R.id.get_up_time_select_rl).performClick();
        SetTimeActivity editor = c.openStarted(lamp, SetTimeActivity.class);
        ListView options = editor.findViewById(R.id.set_time_lv);
        View custom = options.getAdapter().getView(3, null, options);
        // For the lamp whose day byte is 85, option 3 comes up ticked; OK with nothing changed
        // returns 85 again, the 0x80 flag kept.
        assertTrue(((CheckBox) custom.findViewById(R.id.item_dialog_area_is_repeat_cb)).isChecked());
        editor.findViewById(R.id.set_time_ok_txt).performClick();

        assertEquals("07000085", shadowOf(editor).getResultIntent().getStringExtra("time"));
    }
}
