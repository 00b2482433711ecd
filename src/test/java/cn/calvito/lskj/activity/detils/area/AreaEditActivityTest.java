/*
 * Edits area 21, which is passed in the Scene extra to a screen opened fresh for each test.
 * Renaming sends C008 with the area's unchanged device list and the new name. Unselecting every
 * device and confirming sends C006, which removes the scene from both the app and the gateway. A
 * name with surrounding spaces is sent trimmed, and a name containing a dash is refused. Replies
 * arrive asynchronously, so results are polled.
 */
package cn.calvito.lskj.activity.detils.area;

import static cn.calvito.le_android_sdk.Hosts.later;
import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.calvito.lskj.activity.detils.DetilsHosts;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** An area renamed, and an area emptied and deleted. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AreaEditActivityTest {
    private DetilsHosts d;
    private AreaEditActivity screen;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaEditActivity.class);
        intent.putExtra("Scene", DetilsHosts.scene("21"));
        screen = DetilsHosts.open(AreaEditActivity.class, intent);
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void theAreaIsRenamed() {
        ((EditText) screen.findViewById(R.id.activity_area_detils_name_edit)).setText("起居室");

        screen.findViewById(R.id.area_edit_btn).performClick();

        // The device list 01,04,07 stays as it was, and only the name after the last dash changes.
        assertTrue(d.waitSent("/C008/21-01,04,07-起居室"));
        assertTrue(waitFor(() -> "起居室".equals(d.hosts.gateway.getScene("21").name)));
        // Closing does not happen on the same tap, so time is let run before the finish check.
        later(600);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptiedAreaIsDeleted() {
        screen.findViewById(R.id.all_select_txt).performClick(); // all of them
        screen.findViewById(R.id.all_select_txt).performClick(); // none

        // With no device left, the save tap asks for confirmation in a two-button dialog, and
        // confirming sends C006 for area 21.
        screen.findViewById(R.id.area_edit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_btn_ok).performClick();

        assertTrue(d.waitSent("/C006/21-0-1"));
        // The area must be gone both from the app's scene list and from the gateway.
        assertTrue(waitFor(() -> DetilsHosts.scene("21") == null));
        assertNull(d.hosts.gateway.getScene("21"));
    }

    @Test
    public void theLengthRuleCountsTheNameThatIsSent() {
        ((EditText) screen.findViewById(R.id.activity_area_detils_name_edit)).setText(" 客厅客厅客厅 "); // 18 bytes trimmed

        screen.findViewById(R.id.area_edit_btn).performClick();

        // The command carries the name without its spaces, so the length rule has to be applied to
        // that form; counting the two spaces would give 20 bytes.
        assertTrue(d.waitSent("/C008/21-01,04,07-客厅客厅客厅"));
    }

    @Test
    public void aNameWithADashIsRefused() {
        EditText name = screen.findViewById(R.id.activity_area_detils_name_edit);
        // Dashes separate the fields of the C008 command, as in 21-01,04,07-name, so a name with a
        // dash is refused and nothing is sent.
        name.setText("客-厅");

        screen.findViewById(R.id.area_edit_btn).performClick();

        assertEquals(screen.getString(R.string.rename_illegality_txt), String.valueOf(name.getError()));
        assertFalse(screen.isFinishing());
        assertTrue(d.sent("/C008/").isEmpty());
    }
}
