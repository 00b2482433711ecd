/*
 * Drives the door-sensor settings screen end to end through StandInHome's gateway. Each test first
 * has door 88 send a status report through doorReports, then opens the screen from the security
 * list and works its controls. It then checks the text on screen and the last /C002/ command the
 * gateway recorded. Each expected command is written in the same field order as the report, so a
 * changed field stands out against the reported one. The home is started and connected before
 * every test and stopped after it.
 */
package cn.calvito.lskj.activity.security.doorcontact;

import static cn.calvito.lskj.activity.security.StandInHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.calvito.lskj.activity.security.StandInHome;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The door sensor's settings, opened from the security list. */
@RunWith(RobolectricTestRunner.class)
public class DoorContactActivityTest {
    private StandInHome home;

    @Before
    public void start() throws Exception {
        home = StandInHome.start();
        home.connect();
    }

    @After
    public void stop() {
        home.stop();
    }

    /** Door 88 reports: no links, night light at midnight level (01), state byte [18,20). */
    private void doorReports(String state) {
        // Counts the recorded codes before the report, so the wait below looks only at codes that
        // arrive after it and not at a 116 left by an earlier report.
        final int before = home.hosts.codes.codes.size();
        // The fields in order are 01, link A FFFF, link B FFFF, 00, 010000, the two state
        // characters and FFFF, so the state sits at characters 18 and 19.
        home.gateway().report("88", "01" + "FFFF" + "FFFF" + "00" + "010000" + state + "FFFF");
        assertTrue(waitFor(() -> home.hosts.codes.codes.subList(before, home.hosts.codes.codes.size()).contains(116)));
    }

    private static String text(DoorContactActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test(timeout = 60000)
    public void nameLevelAndLinkAreSaved() {
        doorReports("02");
        DoorContactActivity screen = home.openFromSecurityList("88", DoorContactActivity.class);

        // These values come from report "02": the default name 门磁, state 开, the midnight radio
        // checked for the report's level 01, and no link target.
        assertEquals("门磁", text(screen, R.id.activity_door_contact_name_edit));
        assertEquals("开", text(screen, R.id.tv_door_contact_state));
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_mid_night)).isChecked());
        assertEquals("未设置联动目标", text(screen, R.id.activity_door_contact_a_link_txt));

        ((EditText) screen.findViewById(R.id.activity_door_contact_name_edit)).setText("大门");
        // Choosing all day changes the level from 01 to 09 in the command checked below.
        screen.findViewById(R.id.rb_all_day).performClick();
        screen.findViewById(R.id.activity_door_contact_a_link_txt).performClick();
        StandInHome.pickLink("客厅灯");
        assertEquals("客厅灯", text(screen, R.id.activity_door_contact_a_link_txt));
        screen.findViewById(R.id.activity_door_contact_ok_btn).performClick();

        assertTrue(waitFor(screen::isFinishing));
        // Against the report, only link A (FFFF to 0201 for 客厅灯) and the level (01 to 09) change;
        // state 02 and the other fields are echoed.
        assertEquals("/C002/88-C0-01" + "0201" + "FFFF" + "00" + "09" + "0000" + "02" + "FFFF" + "XXXXXXXX",
                home.lastCommand("/C002/"));
        // The gateway keeps the new name with a leading 0.
        assertTrue(waitFor(() -> home.gateway().getDevice("88").name.equals("0大门")));
    }

    @Test(timeout = 60000)
    public void tickingTheStatusBoxOfAnEmptySlotKeepsItEmpty() {
        // Fault guarded: ticking an unset slot's status box saved it as "0FFF" (a link to all lights).
        doorReports("02");
        DoorContactActivity screen = home.openFromSecurityList("88", DoorContactActivity.class);
        screen.findViewById(R.id.cb_infrared_status_a).performClick();
        screen.findViewById(R.id.activity_door_contact_ok_btn).performClick();

        assertTrue(waitFor(screen::isFinishing));
        // Link A stays FFFF although its box was ticked, and every other field matches the report,
        // level 01 included.
        assertEquals("/C002/88-C0-01" + "FFFF" + "FFFF" + "00" + "01" + "0000" + "02" + "FFFF" + "XXXXXXXX",
                home.lastCommand("/C002/"));
    }

    @Test(timeout = 60000)
    public void aRejectedNameIsNeitherSavedNorSentByTheNextReport() {
        doorReports("02");
        DoorContactActivity screen = home.openFromSecurityList("88", DoorContactActivity.class);
        EditText name = screen.findViewById(R.id.activity_door_contact_name_edit);

        name.setText("门-磁");
        screen.findViewById(R.id.activity_door_contact_ok_btn).performClick();
        assertEquals("名称不合法", name.getError().toString());
        // A second report arrives while the rejected name is still in the box; neither this report
        // nor the OK click may send anything.
        doorReports("08");

        // The condition never holds and the result is not checked, so this only gives the screen
        // 500 ms to send something before the checks below.
        waitFor(() -> false, 500);
        assertFalse(screen.isFinishing());
        assertNull(home.lastCommand("/C005/"));
        assertNull(home.lastCommand("/C002/"));
    }

    @Test(timeout = 60000)
    public void theStateByteIsReadAsHex() {
        // In hex "0A" is ten and "08" is eight; the screen must show 开 for the first and switch to
        // 关 once the second report is handled.
        doorReports("0A");
        DoorContactActivity screen = home.openFromSecurityList("88", DoorContactActivity.class);
        assertEquals("开", text(screen, R.id.tv_door_contact_state));

        doorReports("08");
        // Waits because the new state reaches the open screen only after the report has been
        // processed.
        assertTrue(waitFor(() -> text(screen, R.id.tv_door_contact_state).equals("关")));
    }
}
