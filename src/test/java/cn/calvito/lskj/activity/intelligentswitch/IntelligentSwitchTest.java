/*
 * Drives the intelligent switch list and its timed-switch dialog through ControlHosts, which opens
 * the screen against a gateway and records the commands it sends. Rows are found by their shown
 * name, each time by building a fresh row from the adapter, so checks read the state the adapter
 * draws now. Each action is followed on two sides: the command string with its prefix, and the
 * device record or row icon after the gateway answers. One test redraws a recycled row view to
 * check that buttons from an earlier state don't linger.
 */
package cn.calvito.lskj.activity.intelligentswitch;

import static cn.calvito.lskj.activity.device_control.ControlHosts.app;
import static cn.calvito.lskj.activity.device_control.ControlHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.device_control.ControlHosts;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The intelligent switch list and its timed-switch dialog. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentSwitchTest {
    /**
     * Created before each test and stopped after it; it holds the gateway and the log of sent
     * commands.
     */
    private ControlHosts c;
    /**
     * The list screen opened fresh for each test, with no extras.
     */
    private IntelligentSwitch screen;
    /**
     * The device list, read through its adapter rather than its on-screen children.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        c = ControlHosts.start();
        screen = c.open(IntelligentSwitch.class, null);
        list = screen.findViewById(R.id.activity_intelligent_switch_lv);
    }

    @After
    public void tearDown() {
        c.stop();
    }

    /**
     * Scans every adapter position and builds a new row for each, comparing the name text exactly;
     * returns the first match.
     */
    private int position(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.item_devcies_name_txt)).getText().toString().equals(name)) {
                return i;
            }
        }
        // -1 means no row has that name, which the delete test waits for.
        return -1;
    }

    /**
     * Builds a new row view rather than reusing one, so it reflects the device state at the moment
     * of the call.
     */
    private View row(String name) {
        return list.getAdapter().getView(position(name), null, list);
    }

    /**
     * Reads which drawable resource the row's icon was created from, so the on and off images can
     * be told apart.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.item_devcies_icon_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void iconSwitchesASwitchAndSwipeDeletesOne() {
        // Before any tap, the one-way switch shows the btn_switch_a image.
        assertEquals(R.drawable.btn_switch_a, icon(row("一路开关")));
        // Tapping the icon area toggles the switch and sends a /C002/ control command.
        row("一路开关").findViewById(R.id.itme_devcies_icon_llayout).performClick();
        // The sent command ends in "010000000000" followed by X filler; the switch toggles to
        // status "01".
        assertEquals("/C002/82-B1-010000000000XXXXXXXXXXXXXXXXXXXX", c.last("/C002/", 0));
        // The icon changes only after the gateway's answer updates the device record, so the test
        // polls for both.
        assertTrue(waitFor(() -> "01".equals(app("82").getStatus()) && icon(row("一路开关")) == R.drawable.btn_switch_b));

        ((ViewGroup) ((ViewGroup) row("墙壁开关")).getChildAt(1)).getChildAt(0).performClick();
        // The second child of the wall-switch row holds the delete button as its first child;
        // tapping it sends a /C006/ delete for device 85.
        assertEquals("/C006/85-0F-1", c.last("/C006/", 0));
        // Deletion waits for the gateway, so the test polls until no row bears the name and the
        // device is gone from the gateway.
        assertTrue(waitFor(() -> position("墙壁开关") == -1));
        assertNull(c.gw("85"));
    }

    @Test
    public void aOneGangB4ShowsItsOneSwitchButton() {
        // The state string is set straight on the app's device record for 84; the row built next
        // reads it.
        app("84").setControlStr32("02010000000000000000000000000000");
        View row = row("四路开关");
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_switch_one).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_switch_two).getVisibility());
    }

    /**
     * The named row drawn with a state that can be read, with the button shown, then drawn again
     * in that same view once the device holds a state that can't be read.
     */
    private View reusedWhenUnreadable(String name, String readable, int shown, String unreadable) {
        // The adapter item is the live DeviceInfo, so changing its state changes what the next
        // getView draws.
        DeviceInfo device = (DeviceInfo) list.getAdapter().getItem(position(name));
        device.setControlStr32(readable);
        View row = row(name);
        assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());
        device.setControlStr32(unreadable);
        // Passing the old row as the convertView makes the adapter redraw into the same view, so
        // stale visibility would show if it were not reset.
        return list.getAdapter().getView(position(name), row, list);
    }

    @Test
    public void aReusedRowWhoseStateCantBeReadShowsNoButtons() {
        // The unreadable state has non-hex characters where the gang data stands; every gang
        // button must be hidden afterwards.
        View four = reusedWhenUnreadable("四路开关", "02030000000500000000000000000000", R.id.iv_switch_three,
                "02XX0000000500000000000000000000");
        assertEquals(View.GONE, four.findViewById(R.id.iv_switch_one).getVisibility());
        // Here the unreadable state is only two characters long, too short to read any gang data.
        View two = reusedWhenUnreadable("二路开关", "01020000000300000000000000000000", R.id.tv_tough_two, "01");
        assertEquals(View.GONE, two.findViewById(R.id.tv_tough_one).getVisibility());
    }

    @Test
    public void addingStartsAndStopsPairing() {
        // The add button makes the gateway enter pairing mode, polled because the command goes out
        // asynchronously.
        screen.findViewById(R.id.activity_intelligent_switch_add_txt).performClick();
        assertTrue(waitFor(() -> c.hosts.gateway.isPairing()));
        // Dismissing the pairing dialog must take the gateway back out of pairing.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(waitFor(() -> !c.hosts.gateway.isPairing()));
    }

    @Test
    public void timedSwitchDialogNeedsATypeThenSavesNameAndTimes() {
        // Clicking a list item opens the timed-switch dialog for that device.
        list.performItemClick(row("一路开关"), position("一路开关"), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView error = dialog.findViewById(R.id.tv_hint_error_txt);
        TimePicker picker = dialog.findViewById(R.id.dialog_time_pricker);
        // The time picker edits whichever time panel was tapped last: first the on panel, set to
        // 07:30.
        dialog.findViewById(R.id.dialog_open_llayout).performClick();
        picker.setHour(7);
        picker.setMinute(30);
        // Switching to the off panel makes the picker write to the off time, set to 22:00, while
        // 07:30 stays on the on panel.
        dialog.findViewById(R.id.dialog_cloes_llayout).performClick();
        picker.setHour(22);
        picker.setMinute(0);
        assertEquals("07:30", ((TextView) dialog.findViewById(R.id.dialog_open_txt)).getText().toString());
        assertEquals("22:00", ((TextView) dialog.findViewById(R.id.dialog_cloes_txt)).getText().toString());

        // A one-way switch must be given its type (light, socket, other) first.
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        // Without a type chosen, OK shows an error and keeps the dialog open.
        assertEquals("请选择类型", error.getText().toString());
        assertTrue(dialog.isShowing());
        // No rename is sent until the type is chosen.
        assertEquals(0, c.sent("/C005/").size());

        ((RadioButton) dialog.findViewById(R.id.rbtn_light)).setChecked(true);
        // The off time disabled: sent with its hour plus 32.
        ((CheckBox) dialog.findViewById(R.id.cb_dialog_cloes)).performClick();
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        // Advances the main looper 500 ms so work posted by the OK click has run before the sent
        // commands are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The name goes out with a leading "3" once the light type is chosen.
        assertEquals("/C005/82-B1-3一路开关", c.last("/C005/", 0));
        // The on time 07:30 is sent as "0730" with "00FF" appended.
        assertEquals("/C003/82-B1-073000FF", c.last("/C003/", 0));
        // The disabled off time 22:00 is sent with its hour plus 32: 22 + 32 = 54, giving "5400"
        // and then "00FF".
        assertEquals("/C004/82-B1-540000FF", c.last("/C004/", 0));
        assertFalse(dialog.isShowing());
        // The device record takes the sent times after the gateway answers, so the test polls for
        // both.
        assertTrue(waitFor(() -> "0730".equals(app("82").getTimeON()) && "5400".equals(app("82").getTimeOFF())));
        assertEquals("3一路开关", app("82").getName());
        assertEquals(R.drawable.ic_switch_light_on, icon(row("一路开关")));
    }
}
