/*
 * Runs StandInHome with a connected gateway, feeds door-sensor reports through it, and checks what
 * SecurityAlarm records and announces. door() reports a state and waits for a new code 8000 in the
 * host's code log. It then hands each 8000 device not yet passed on to SecurityAlarm.handle, and
 * handled ensures each one is handled once. An EventBus observer added in start() collects
 * security_door values into notices, which count announcements, while records() counts rows in the
 * security-record table.
 */
package cn.calvito.lskj.activity.leftmenu.safe;

import static cn.calvito.lskj.activity.security.StandInHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.security.StandInHome;
import cn.calvito.lskj.utils.SecurityAlarm;

import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueData;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The door sensor's alarm is recorded by SecurityAlarm (as Home hands it every
 * code 8000), announced when the safe-center switches allow it, and listed by the record screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeRecordActivityTest {
    /** Door sensor 88 without links; [18,20) is its state: 01 closed (armed again), 02 opened. */
    private static final String DOOR = "01" + "FFFF" + "FFFF" + "00" + "000000";
    private StandInHome home;
    /**
     * How many 8000 entries door() has already handed on; it only grows, and starts at 0 because
     * JUnit makes a new instance per test.
     */
    private int handled;
    /**
     * Filled by the observer registered in start(); its size is the number of door announcements.
     */
    private final List<Object> notices = new ArrayList<>();

    @Before
    public void start() throws Exception {
        home = StandInHome.start();
        home.connect();
        EventBus.getInstance().addObserver((o, arg) -> {
            if (arg instanceof KeyValueData && "security_door".equals(((KeyValueData) arg).key)) {
                notices.add(((KeyValueData) arg).value);
            }
        });
    }

    @After
    public void stop() {
        home.stop();
    }

    /** The door reports a state; Home hands the device of each code 8000 to SecurityAlarm. */
    private void door(String state) {
        // Counted before reporting, so the wait below sees only entries this report caused.
        final int before = count8000();
        home.gateway().report("88", DOOR + state);
        assertTrue(waitFor(() -> count8000() > before));
        for (int i = 0, seen = 0; i < home.hosts.codes.codes.size(); i++) {
            // seen numbers the 8000 entries in log order, and those past handled are new. For
            // example, with handled 1 and two 8000 entries, only the second is handed on.
            if (home.hosts.codes.codes.get(i) == 8000 && ++seen > handled) {
                SecurityAlarm.handle((DeviceInfo) home.hosts.codes.objects.get(i));
                handled++;
            }
        }
    }

    private int count8000() {
        int n = 0;
        for (int code : home.hosts.codes.codes) {
            n += code == 8000 ? 1 : 0;
        }
        return n;
    }

    private int records() {
        return MyApplication.getAppInstance().getDaoSession().getSecurityRecordBeanDao().loadAll().size();
    }

    @Test(timeout = 60000)
    public void anOpenedDoorIsAnnouncedAndListed() {
        SafeCenterActivity center = home.open(SafeCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SafeCenterActivity.class));
        // Both the total and door switches are turned on before any report so that the opening is
        // announced.
        center.findViewById(R.id.safe_center_total_cb).performClick();
        center.findViewById(R.id.safe_center_door_cb).performClick();

        // 01 first re-arms the sensor, so the 02 that follows counts as an alarm.
        door("01");
        door("02");

        // Only the opening announces; the closed state posts no notice.
        assertEquals(1, notices.size());
        center.findViewById(R.id.safe_center_record_llayout).performClick();
        SafeRecordActivity records = home.openStarted(center, SafeRecordActivity.class);
        ListView list = records.findViewById(R.id.safe_record_lv);
        // Waits because the record list fills after the screen opens.
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        assertEquals("门磁[门磁感应器] 门被打开了",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_safe_record_message_txt)).getText().toString());
    }

    @Test(timeout = 60000)
    public void anAlarmIsRecordedOnceUntilReArmedAndSwitchesGateOnlyTheNotice() {
        door("01");
        door("02");
        door("02");
        // The second 02 without a 01 in between adds no record.
        assertEquals(1, records());

        door("01");
        door("02");
        assertEquals(2, records());
        // The safe-center switches were never turned on here, yet records are still written; only
        // the notices are withheld.
        assertEquals(0, notices.size());
    }
}
