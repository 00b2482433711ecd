/*
 * Opens sensor 87's detail screen the way a user does, by clicking its row in the list. It checks
 * the readings area and the thresholds-and-link area of that screen. The readings come from
 * SensorTestData's report. A save sends a /C002/ command whose threshold and link fields are
 * compared, and the success toast is awaited as the gateway's answer.
 */
package cn.calvito.lskj.activity.sensor.detail;

import static cn.calvito.lskj.activity.security.StandInHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.activity.security.StandInHome;
import cn.calvito.lskj.activity.sensor.SensorListActivity;
import cn.calvito.lskj.activity.sensor.SensorTestData;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A sensor's readings page and its thresholds and links page. */
@RunWith(RobolectricTestRunner.class)
public class SensorDetailActivityTest {
    private StandInHome home;
    private View screen;

    @Before
    public void start() throws Exception {
        home = StandInHome.start();
        home.connect();
        SensorTestData.report(home, "1905");
        SensorListActivity list = home.open(SensorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SensorListActivity.class));
        ListView rows = list.findViewById(R.id.activity_sensor_lv);
        assertTrue(waitFor(() -> rows.getChildCount() == 1));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The detail screen is the one the list started from the row click; the tests read its
        // views through the window's decor view.
        screen = home.openStarted(list, SensorDetailActivity.class).getWindow().getDecorView();
    }

    @After
    public void stop() {
        home.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test(timeout = 60000)
    public void readingsShowInCelsiusOrFahrenheitWithTheirBand() {
        assertEquals("温湿度传感器", text(R.id.base_toolbar_title_txt));
        // 25.5 °C shows as the whole number 25, in the band Cooling.
        assertEquals("25", text(R.id.tv_temp_value));
        assertEquals("Cooling", text(R.id.tv_temp_desc));
        assertEquals("60%", text(R.id.tv_humidity_value));

        screen.findViewById(R.id.tv_temp_f).performClick();
        // In Fahrenheit 25.5 °C is 77.9 and 25 °C is exactly 77, so either way the screen shows
        // 77.
        assertEquals("77", text(R.id.tv_temp_value));

        SensorTestData.report(home, "1E00");
        // A report of 1E00 (30 °C) must redraw the value as 86 °F, keeping the Fahrenheit choice,
        // and move the band to Hotting.
        assertTrue(waitFor(() -> text(R.id.tv_temp_value).equals("86")));
        assertEquals("Hotting", text(R.id.tv_temp_desc));
    }

    @Test(timeout = 60000)
    public void thresholdsAndALinkAreSavedAndTheGatewaysAnswerConfirmsIt() {
        EditText temperature = screen.findViewById(R.id.et_temp_link_temp_value);
        EditText humidity = screen.findViewById(R.id.et_temp_link_humidity_value);
        // The thresholds come from the report's 1E46, where 0x1E is 30 and 0x46 is 70.
        assertEquals("30", temperature.getText().toString());
        assertEquals("70", humidity.getText().toString());
        assertEquals("未设置联动目标", text(R.id.tv_temp_link_temp));

        temperature.setText("28");
        humidity.setText("65");
        screen.findViewById(R.id.tv_temp_link_temp).performClick();
        StandInHome.pickLink("客厅灯");
        screen.findViewById(R.id.btn_temp_link_save).performClick();

        assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        // 28 and 65 are sent as hex 1C and 41, link A as 0201 for 客厅灯, and link B as the reported
        // FFFF.
        assertEquals("/C002/87-C2-01XXXXXXXXXXXX" + "1C" + "41" + "0201" + "FFFF" + "00", home.lastCommand("/C002/"));
        // The save button is enabled again after the answer, so another save can follow.
        assertTrue(screen.findViewById(R.id.btn_temp_link_save).isEnabled());
    }

    @Test(timeout = 60000)
    public void savingWithoutThresholdsAsksForThemAndKeepsSaveAvailable() {
        ((EditText) screen.findViewById(R.id.et_temp_link_temp_value)).setText("");
        ((EditText) screen.findViewById(R.id.et_temp_link_humidity_value)).setText("");
        screen.findViewById(R.id.btn_temp_link_save).performClick();

        // Only the temperature prompt is expected, even though both fields are empty.
        assertEquals("请设置温度", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btn_temp_link_save).isEnabled());
        waitFor(() -> false, 300);
        // After a 300 ms pause the gateway has still seen no /C002/ command.
        assertNull(home.lastCommand("/C002/"));
    }
}
