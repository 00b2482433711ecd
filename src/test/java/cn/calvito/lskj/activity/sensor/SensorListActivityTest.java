/*
 * Checks the sensor list against temperature/humidity sensor 87. Setup has 87 report, opens the
 * list and waits for its single row. The tests read that row, rename the sensor through the swipe
 * menu's name dialog, and delete it. A rename goes to the gateway as a /C005/ command, and the row
 * changes only after the sensor reports again.
 */
package cn.calvito.lskj.activity.sensor;

import static cn.calvito.lskj.activity.security.StandInHome.findText;
import static cn.calvito.lskj.activity.security.StandInHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.activity.security.StandInHome;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The sensor list with its readings, renaming and deleting a sensor. */
@RunWith(RobolectricTestRunner.class)
public class SensorListActivityTest {
    private StandInHome home;
    private ListView list;

    @Before
    public void start() throws Exception {
        home = StandInHome.start();
        home.connect();
        SensorTestData.report(home, "1905");
        SensorListActivity screen = home.open(SensorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SensorListActivity.class));
        list = screen.findViewById(R.id.activity_sensor_lv);
        // The row exists only once the list has drawn it, so setup waits instead of reading at
        // once.
        assertTrue(waitFor(() -> list.getChildCount() == 1));
    }

    @After
    public void stop() {
        home.stop();
    }

    private String row(int id) {
        // Only the first row is read; setup makes sure it is the row for 87.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** Swipe menu button of the first row, then the name dialog it opens. */
    private Dialog rename(String name) {
        findText(list.getChildAt(0), "重命名").performClick();
        // The dialog is taken as the latest one Robolectric saw, so it must be the one the menu
        // click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_name_edit)).setText(name);
        dialog.findViewById(R.id.dialog_edit_btn_ok).performClick();
        return dialog;
    }

    @Test(timeout = 60000)
    public void readingsShowAndTheSensorIsRenamedAndDeleted() {
        assertEquals("温湿度传感器", row(R.id.item_devices_name_txt));
        assertEquals(" - [在线]", row(R.id.item_devices_status_txt));
        // Reading 1905 shows as 25.5 and humidity 3C05 as 60.5, matching SensorTestData's fields.
        assertEquals("温度: 25.5℃", row(R.id.item_temp_txt));
        assertEquals("湿度: 60.5", row(R.id.item_humidness_txt));

        rename("卧室温湿度");
        assertTrue(waitFor(() -> "0卧室温湿度".equals(home.gateway().getDevice("87").name)));
        // The command carries sn 87, type C2 and the name with a leading 0.
        assertEquals("/C005/87-C2-0卧室温湿度", home.lastCommand("/C005/"));
        // The gateway's rename echo names no sensor list; the sensor's next reading redraws it.
        SensorTestData.report(home, "1906");
        assertTrue(waitFor(() -> row(R.id.item_devices_name_txt).equals("卧室温湿度")));

        View delete = findText(list.getChildAt(0), "删除");
        delete.performClick();
        assertTrue(waitFor(() -> home.gateway().getDevice("87") == null));
        // Both the gateway's device and the list row must be gone.
        assertTrue(waitFor(() -> list.getCount() == 0));
    }

    @Test(timeout = 60000)
    public void aNameWithASeparatorOrOverFifteenBytesIsNotSent() {
        Dialog dialog = rename("卧室,温度");
        assertEquals("名称不合法", ((EditText) dialog.findViewById(R.id.dialog_edit_name_edit)).getError().toString());
        // In UTF-8 each of these characters takes three bytes: 卧室温湿度 (15 bytes) was accepted
        // above, while 卧室里的温湿度 is 21 bytes and too long.
        rename("卧室里的温湿度");
        assertEquals("名称过长", ((EditText) dialog.findViewById(R.id.dialog_edit_name_edit)).getError().toString());

        // A rejected name keeps the dialog open, and after a 300 ms pause nothing has been sent.
        assertTrue(dialog.isShowing());
        waitFor(() -> false, 300);
        assertNull(home.lastCommand("/C005/"));
    }
}
