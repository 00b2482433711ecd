/*
 * Opens SetTimeActivity directly with the extras the scene screens pass, namely a time, a weekday
 * flag and whether to hide the weekdays, and reads back the result it sets on OK. No setup is
 * needed beyond the intent, and closeAll tidies the opened screens after each test.
 */
package cn.calvito.lskj.activity.detils.settime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import cn.calvito.lskj.activity.detils.DetilsHosts;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The time picker with its weekday dialog, as the scene screens open it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SetTimeActivityTest {

    @After
    public void close() {
        DetilsHosts.closeAll();
    }

    /**
     * Every open sets all three extras: HourMin and WeekFlag as strings and isHideWeekFlag as a
     * boolean.
     */
    private static SetTimeActivity open(String hourMin, String weekFlag, boolean hideWeek) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetTimeActivity.class);
        intent.putExtra("WeekFlag", weekFlag);
        intent.putExtra("HourMin", hourMin);
        intent.putExtra("isHideWeekFlag", hideWeek);
        return DetilsHosts.open(SetTimeActivity.class, intent);
    }

    @Test
    public void anOffTimerOpensAtItsTimeAndWeekdaysAreAdded() {
        // The picker shows 15:30 from the HourMin given, and the weekday text has a space before
        // 周日.
        SetTimeActivity picker = open("4730", "81", false); // 15:30 switched off, Sundays
        TimePicker time = picker.findViewById(R.id.set_time_tp);
        assertEquals(15, time.getHour());
        assertEquals(30, time.getMinute());
        assertTrue(DetilsHosts.texts(picker).contains(" 周日"));

        // The repeat row opens the weekday dialog, where Monday and Wednesday are ticked on top of
        // the Sunday already set.
        picker.findViewById(R.id.set_time_repeat_llayout).performClick();
        Dialog week = ShadowDialog.getLatestDialog();
        ((CheckBox) week.findViewById(R.id.dialog_week_mon_cb)).performClick();
        ((CheckBox) week.findViewById(R.id.dialog_week_wed_cb)).performClick();
        week.findViewById(R.id.dialog_week_ok_btn).performClick();
        picker.findViewById(R.id.set_time_ok_txt).performClick();

        // OK sets result code 401 with the plain time and a weekday flag that differs from the
        // "81" passed in, so the added days are merged into the flag rather than replacing it.
        assertEquals(401, shadowOf(picker).getResultCode());
        assertEquals("1530", shadowOf(picker).getResultIntent().getStringExtra("time"));
        assertEquals("8B", shadowOf(picker).getResultIntent().getStringExtra("weekFlag"));
    }

    @Test
    public void theWeekdaysCanBeHidden() {
        // With isHideWeekFlag true the repeat row is gone, and OK still returns the time
        // unchanged.
        SetTimeActivity picker = open("0700", "FF", true);

        assertEquals(View.GONE, picker.findViewById(R.id.set_time_repeat_llayout).getVisibility());
        picker.findViewById(R.id.set_time_ok_txt).performClick();
        assertEquals("0700", shadowOf(picker).getResultIntent().getStringExtra("time"));
    }
}
