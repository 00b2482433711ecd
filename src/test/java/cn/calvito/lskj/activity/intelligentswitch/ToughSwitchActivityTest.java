/*
 * Tests the multi-gang touch switch screen, reached as a user would, by clicking its row in the
 * intelligent switch list. Setup adds one three-gang device and reads its gang buttons from a
 * container that holds one child per gang. Tests check the gang buttons against the state string,
 * the control commands sent for a gang press and for all off, renaming a gang, and setting an on
 * time through the time screen's result.
 */
package cn.calvito.lskj.activity.intelligentswitch;

import static cn.calvito.lskj.activity.device_control.ControlHosts.app;
import static cn.calvito.lskj.activity.device_control.ControlHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.activity.detils.settime.SetTimeActivity;
import cn.calvito.lskj.activity.device_control.ControlHosts;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayStandIn;

/** The touch (multi-gang) switch screen, opened from the intelligent switch list. */
@RunWith(RobolectricTestRunner.class)
public class ToughSwitchActivityTest {
    private ControlHosts c;
    private ToughSwitchActivity screen;
    private LinearLayout gangs;

    @Before
    public void setUp() throws Exception {
        // Three gangs (byte 2), gangs 1 and 3 on (bitmap 05 in byte 10).
        c = ControlHosts.start(new GatewayStandIn.Device("8B", "5A3C018B", "B2", "020300000005", "三路触摸开关"));
        // The list screen opens first, because the touch switch screen is started from a click on
        // its row.
        IntelligentSwitch switches = c.open(IntelligentSwitch.class, null);
        ListView list = switches.findViewById(R.id.activity_intelligent_switch_lv);
        // Searches the rows for the three-gang switch by name and clicks the matching one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.item_devcies_name_txt)).getText().toString().equals("三路触摸开关")) {
                list.performItemClick(row, i, i);
            }
        }
        // Opens the screen the list started, so it gets the same intent and extras as in the app.
        screen = c.openStarted(switches, ToughSwitchActivity.class);
        gangs = screen.findViewById(R.id.llayout_touch_switch);
    }

    @After
    public void tearDown() {
        c.stop();
    }

    /**
     * A gang counts as on when its button image was created from the on drawable.
     */
    private boolean on(int gang) {
        ImageView icon = gangs.getChildAt(gang).findViewById(R.id.iv_tough_s_botton);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_tough_switch_on_256px;
    }

    private TextView title(int gang) {
        return gangs.getChildAt(gang).findViewById(R.id.tv_tough_s_botton_txt);
    }

    @Test
    public void gangButtonsAndAllOff() {
        // One child view per gang; three gangs give three children.
        assertEquals(3, gangs.getChildCount());
        assertEquals("开关 2", title(1).getText().toString());
        // Gangs 1 and 3 are on, matching the bitmap 05 in the device data.
        assertTrue(on(0) && !on(1) && on(2));

        gangs.getChildAt(1).findViewById(R.id.iv_tough_s_botton).performClick();
        // Pressing gang 2 sets its bit in the bitmap: 05 with the gang-2 bit becomes 07; fields
        // the app does not set are sent as X.
        assertEquals("/C002/8B-B2-020300XXXX07XXXXXXXXXXXXXXXXXXXX", c.last("/C002/", 0));
        assertTrue(waitFor(() -> on(1)));

        screen.findViewById(R.id.tv_t_s_all_cloes).performClick();
        // Index 1 picks the all-off command, sent after the gang press; the device prefix is cut
        // off to leave the 32-character state.
        String off = c.last("/C002/", 1).substring("/C002/8B-B2-".length());
        // Off, three gangs, every gang bit clear; 32 characters, the rest kept as it is.
        assertEquals(32, off.length());
        assertEquals("010300", off.substring(0, 6));
        assertEquals("00", off.substring(10, 12));
        // After the gateway answers, the status reads "01" and every gang button shows off.
        assertTrue(waitFor(() -> "01".equals(app("8B").getStatus()) && !on(0) && !on(1) && !on(2)));
    }

    @Test
    public void gangRenameRefusesABadNameAndStoresAGoodOne() {
        // Edit mode must be on before tapping a gang title opens the rename dialog.
        screen.findViewById(R.id.tv_tough_s_edit).performClick();
        title(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.dialog_edit_name_edit);
        name.setText("床头/灯");
        // A name containing "/" is refused: the text stays in the field and an error is set on it.
        dialog.findViewById(R.id.dialog_edit_btn_ok).performClick();
        assertEquals("床头/灯", name.getText().toString());
        // The error is set on the EditText itself, not shown as a toast.
        assertEquals("名称不合法", name.getError().toString());

        // A valid name replaces the first gang's title; the other gangs keep their default titles.
        name.setText("床头灯");
        dialog.findViewById(R.id.dialog_edit_btn_ok).performClick();
        assertEquals("床头灯", title(0).getText().toString());
        assertEquals("开关 2", title(1).getText().toString());
    }

    @Test
    public void onTimeFromTheTimeScreenReachesTheSwitch() {
        screen.findViewById(R.id.stv_t_s_open).performClick();
        // The on-time row starts the time screen for a result instead of editing in place.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SetTimeActivity.class.getName(), asked.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("time", "0730").putExtra("weekFlag", "FF");
        // Hands back the result the time screen would return, with request code 401, the time
        // "0730" and the weekFlag "FF".
        shadowOf(screen).receiveResult(asked, 401, chosen);

        // The chosen time and weekFlag go straight into a /C003/ command: "0730", then "00", then
        // "FF".
        assertEquals("/C003/8B-B2-073000FF", c.last("/C003/", 0));
        assertTrue(waitFor(() -> "0730".equals(app("8B").getTimeON())));
        TextView time = screen.findViewById(R.id.stv_t_s_open).findViewById(R.id.item_set_time_txt);
        assertEquals("07:30", time.getText().toString());
    }
}
