/*
 * Drives the PIR sensor settings screen against a gateway that holds device 8A, with the PIR
 * fields, from the start. Each test opens the screen from the security list, then changes the
 * name, level, links or status boxes and presses OK. It then compares the last /C002/ command with
 * the reported fields. A rename goes out as a separate /C005/ command as soon as the text changes.
 */
package cn.calvito.lskj.activity.security.infrared;

import static cn.calvito.lskj.activity.security.StandInHome.waitFor;
import static org.junit.Assert.assertEquals;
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

import standin.GatewayStandIn;

/** The PIR security sensor's settings, opened from the security list. */
@RunWith(RobolectricTestRunner.class)
public class InfraredActivityTest {
    /** PIR 8A: no links A/B, sub 00, all-day level 09, battery 0x50, state 02, no link C. */
    private static final String PIR = "02" + "FFFF" + "FFFF" + "00" + "090050" + "02" + "FFFF";
    private StandInHome home;

    @Before
    public void start() throws Exception {
        home = StandInHome.start();
        // The device is added before connect, so the phone finds 8A already there when it
        // connects.
        home.gateway().addDevice(new GatewayStandIn.Device("8A", "5A3C018A", "C0", PIR, "人体感应"));
        home.connect();
    }

    @After
    public void stop() {
        home.stop();
    }

    @Test(timeout = 60000)
    public void nameLevelAndLinkAreSaved() {
        InfraredActivity screen = home.openFromSecurityList("8A", InfraredActivity.class);
        EditText name = screen.findViewById(R.id.activity_infrared_name_edit);
        assertEquals("人体感应", name.getText().toString());
        // The battery byte 0x50 is shown in decimal as 80.
        assertEquals("80", ((TextView) screen.findViewById(R.id.tv_batter_value)).getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_all_day)).isChecked());

        name.setText("走廊感应");
        // The name reaches the gateway, with a leading 0, before OK is pressed, so renaming does
        // not wait for the save.
        assertTrue(waitFor(() -> "0走廊感应".equals(home.gateway().getDevice("8A").name)));
        screen.findViewById(R.id.rb_mid_night).performClick();
        screen.findViewById(R.id.activity_infrared_b_link_txt).performClick();
        StandInHome.pickLink("卧室灯");
        screen.findViewById(R.id.activity_infrared_ok_btn).performClick();

        assertTrue(waitFor(screen::isFinishing));
        // The level drops from 09 to 01 for midnight and link B becomes 0202 for 卧室灯; battery 0050
        // and state 02 carry over from the report.
        assertEquals("/C002/8A-C0-02" + "FFFF" + "0202" + "00" + "01" + "0050" + "02" + "FFFF" + "XXXXXXXX",
                home.lastCommand("/C002/"));
    }

    @Test(timeout = 60000)
    public void tickingTheStatusBoxOfAnEmptySlotKeepsItEmpty() {
        // Fault guarded: ticking an unset slot's status box saved it as a link to sn FF (all lights).
        InfraredActivity screen = home.openFromSecurityList("8A", InfraredActivity.class);
        screen.findViewById(R.id.cb_infrared_status_a).performClick();
        screen.findViewById(R.id.activity_infrared_ok_btn).performClick();

        assertTrue(waitFor(screen::isFinishing));
        // Ticking slot A's box leaves it FFFF, so the command repeats the reported fields
        // unchanged.
        assertEquals("/C002/8A-C0-02" + "FFFF" + "FFFF" + "00" + "09" + "0050" + "02" + "FFFF" + "XXXXXXXX",
                home.lastCommand("/C002/"));
    }

    @Test(timeout = 60000)
    public void aRejectedNameIsNotSentAndAnUntickedLinkBoxSavesLinksOff() {
        InfraredActivity screen = home.openFromSecurityList("8A", InfraredActivity.class);
        EditText name = screen.findViewById(R.id.activity_infrared_name_edit);

        name.setText("走/廊");
        // The error appears on typing alone, without pressing OK.
        assertEquals("名称不合法", name.getError().toString());
        waitFor(() -> false, 300);
        assertNull(home.lastCommand("/C005/"));

        name.setText("走廊");
        screen.findViewById(R.id.activity_infrared_a_link_txt).performClick();
        StandInHome.pickLink("客厅灯");
        // Unticks the link box, so link A is saved as 8201, which differs from the ticked form
        // 0201 only by 0x80 in its first byte.
        screen.findViewById(R.id.cb_is_open_link).performClick();
        screen.findViewById(R.id.activity_infrared_ok_btn).performClick();

        assertTrue(waitFor(screen::isFinishing));
        assertEquals("/C002/8A-C0-02" + "8201" + "FFFF" + "00" + "09" + "0050" + "02" + "FFFF" + "XXXXXXXX",
                home.lastCommand("/C002/"));
    }
}
