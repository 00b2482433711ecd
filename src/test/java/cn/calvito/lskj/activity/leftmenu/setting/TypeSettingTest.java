/*
 * Checks TypeSettingActivity, whose list of device kinds decides which cards Home shows. row()
 * populates the ListView and finds a row by its displayed name, or returns null when none matches.
 * One test flips the device_sensor preference with two taps. The other sets
 * MyApplication.sensorEnabled to false and expects no sensor row while other kinds remain. stop()
 * sets sensorEnabled back to true because the static field would otherwise carry into later tests.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.leftmenu.MenuHosts;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which device cards Home shows, toggled on the settings' device-type screen. */
@RunWith(RobolectricTestRunner.class)
public class TypeSettingTest {
    private MenuHosts m;

    @Before
    public void start() throws Exception {
        m = MenuHosts.start();
    }

    @After
    public void stop() {
        MyApplication.sensorEnabled = true;
        m.stop();
    }

    /** The row named so, as the list shows it; null when the list has none. */
    private static View row(TypeSettingActivity types, int nameRes) {
        ListView list = types.findViewById(R.id.type_lv);
        // The list has no child rows until populateItems builds them, so getChildCount would be 0
        // without it.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matched by the shown text, so if two kinds shared a name the first one would be
            // returned.
            if (((TextView) row.findViewById(R.id.item_type_name)).getText().toString().equals(types.getString(nameRes))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aTapTurnsACardOnAndOff() {
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // Starting from false makes the first tap show as true.
        prefs.putValue("device_sensor", false);
        TypeSettingActivity types = MenuHosts.open(TypeSettingActivity.class);
        row(types, R.string.sensor_txt).findViewById(R.id.item_type_llayout).performClick();
        assertTrue(prefs.getBoolean("device_sensor"));
        row(types, R.string.sensor_txt).findViewById(R.id.item_type_llayout).performClick();
        assertFalse(prefs.getBoolean("device_sensor"));
    }

    @Test
    public void aKindTheBuildLacksHasNoRow() {
        MyApplication.sensorEnabled = false;
        TypeSettingActivity types = MenuHosts.open(TypeSettingActivity.class);
        assertNull(row(types, R.string.sensor_txt));
        // A curtain row still exists, so the list fills without the sensor kind rather than coming
        // up empty.
        assertEquals(types.getString(R.string.curtain_txt), ((TextView) row(types, R.string.curtain_txt).findViewById(R.id.item_type_name)).getText().toString());
    }
}
