/*
 * Drives the fan screen under Robolectric against the hosts that ControlHosts starts, and checks
 * both the frames the screen sends and the state the app and gateway sides report back. setUp
 * opens the device list, clicks the row named 风扇灯 and then opens the FanActivity that the click
 * started, so each test begins on that screen; tearDown stops the hosts. One test walks through
 * speed, direction and light in turn, each step checked against the field values the step before
 * left behind. The other covers the delay-off timer dialog, first with nothing chosen and then
 * with 90 minutes.
 */
package cn.calvito.lskj.activity.device_control.ui;

import static cn.calvito.lskj.activity.device_control.ControlHosts.app;
import static cn.calvito.lskj.activity.device_control.ControlHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.lskj.activity.device_control.ControlHosts;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The fan with light, opened from the light list. */
@RunWith(RobolectricTestRunner.class)
public class FanActivityTest {
    private ControlHosts c;
    private FanActivity fan;

    @Before
    public void setUp() throws Exception {
        c = ControlHosts.start();
        DeviceListActivity lights = c.open(DeviceListActivity.class, null);
        ListView list = lights.findViewById(R.id.lv_deveice_list);
        // Every row is inflated fresh through the adapter and clicked when its name matches; the
        // loop does not stop at the first match, so a second row with the same name would be
        // clicked too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_item_deveice_list_deveice_name)).getText().toString().equals("风扇灯")) {
                list.performItemClick(row, i, i);
            }
        }
        // Must come after the click: it opens, from the list activity, the FanActivity that the
        // click started.
        fan = c.openStarted(lights, FanActivity.class);
    }

    @After
    public void tearDown() {
        c.stop();
    }

    private TabLayout tabs() {
        return fan.findViewById(R.id.tab_fan_speed);
    }

    @Test
    public void speedDirectionAndLight() {
        assertEquals("风扇灯", ((TextView) fan.findViewById(R.id.tv_title)).getText().toString());
        // The screen starts with tab 2 selected, and the direction box reads 正转.
        assertEquals(2, tabs().getSelectedTabPosition());
        CheckBox direction = fan.findViewById(R.id.cb_fan_change);
        assertEquals("正转", direction.getText().toString());

        tabs().getTabAt(3).select();
        // Selecting tab 3 must send exactly this /C002/ frame, and the app-side record of device
        // 06 must then take 04 as its sub field.
        assertEquals("/C002/06-12-XXXXXXXXXX04XXXXXXXXXXXXXXXXXXXX", c.last("/C002/", 0));
        assertTrue(waitFor(() -> "04".equals(app("06").getSub())));
        assertEquals(3, tabs().getSelectedTabPosition());

        direction.performClick();
        // The direction is confirmed from the gateway side: characters 10 to 12 of device 06's
        // data must become 0C in the same poll that finds the box reading 反转.
        assertTrue(waitFor(() -> "0C".equals(c.gw("06").data.substring(10, 12)) && "反转".equals(direction.getText().toString())));

        CheckBox light = fan.findViewById(R.id.cb_light_power);
        assertTrue(light.isChecked());
        light.performClick();
        // Switching the light off sets status 01 and unchecks the box, while sub stays 0C, so the
        // light toggle leaves speed and direction as they were.
        assertTrue(waitFor(() -> "01".equals(app("06").getStatus()) && !light.isChecked()));
        assertEquals("0C", app("06").getSub());
    }

    @Test
    public void delayOffTimerCountsDownAndZeroMinutesSendsNothing() {
        fan.findViewById(R.id.img_time_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // The condition never holds and the result is ignored, so the call only lets time pass
        // before the sends are counted; OK with the seek bar untouched must send nothing.
        ControlHosts.waitFor(() -> false, 500);
        assertEquals(0, c.sent("/C002/").size() + c.sent("/C003/").size());

        fan.findViewById(R.id.img_time_set).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sb_time)).setProgress(90);
        dialog.findViewById(R.id.ok).performClick();
        // The timer bit on the medium speed, the minutes in the colour field.
        String frame = c.last("/C002/", 0).substring("/C002/06-12-".length());
        // After the 12-character device prefix, characters 10 to 18 hold 13 for the sub field,
        // then 005A, which is 90 in hex, the minutes set on the seek bar, then 00.
        assertEquals("13005A00", frame.substring(10, 18));
        String end = c.last("/C003/", 0);
        assertTrue(end, end.matches("/C003/06-12-\\d{4}0000"));
        // substring(12, 16) takes the four digits right after the prefix /C003/06-12-, and the
        // app's time-on value must equal them.
        assertTrue(waitFor(() -> "13".equals(app("06").getSub()) && end.substring(12, 16).equals(app("06").getTimeON())));
        TextView hour = fan.findViewById(R.id.hour);
        TextView minute = fan.findViewById(R.id.minute);
        // 90 minutes shows as 1 hour and 30 minutes; the minute may already read 29 if the
        // countdown ticked once before this check.
        assertTrue(waitFor(() -> "1".equals(hour.getText().toString())));
        assertTrue(minute.getText().toString(), minute.getText().toString().matches("29|30"));
    }
}
