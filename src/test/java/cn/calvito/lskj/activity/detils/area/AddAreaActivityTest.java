/*
 * Drives the add-area screen against a gateway connection that DetilsHosts sets up fresh before
 * each test and closes after it. The first test types a name and taps select-all in the first
 * device list. It then switches to the 安防 kind and adds that kind's first device, and checks three
 * results: the C008 command sent, scene 23 appearing and the screen closing. The second test
 * checks that an empty name, and then an empty device choice, are refused on the screen with no
 * C008 sent.
 */
package cn.calvito.lskj.activity.detils.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;

import cn.calvito.lskj.activity.detils.DetilsHosts;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** A new area of the devices that are in no area yet. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddAreaActivityTest {
    private DetilsHosts d;
    private AddAreaActivity screen;

    @Before
    public void start() throws Exception {
        // The connection comes first because the first test expects the screen to list the
        // gateway's devices as soon as it opens.
        d = DetilsHosts.connected();
        screen = DetilsHosts.open(AddAreaActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddAreaActivity.class));
    }

    @After
    public void stop() {
        // Each test opens its own connection in start, so it is closed here after every test.
        d.stop();
    }

    @Test
    public void theSelectedDevicesBecomeANewArea() {
        assertTrue(DetilsHosts.texts(screen).containsAll(java.util.Arrays.asList("未分配区域", "书房灯", "风扇灯")));
        ((EditText) screen.findViewById(R.id.activity_add_area_name_edit)).setText("书房");
        screen.findViewById(R.id.all_select_txt).performClick();
        DetilsHosts.pickKind(screen.findViewById(R.id.lv_select_devices_kind), "安防");
        ListView detail = screen.findViewById(R.id.lv_select_devices_detail);
        DetilsHosts.row(detail, 0).findViewById(R.id.select_item_ll).performClick();

        screen.findViewById(R.id.add_area_btn).performClick();

        // The expected command has several parts: the new area number 23, the devices 03 and 06
        // picked by select-all, and the serial of the row-0 device read back from the adapter. The
        // typed name follows the last dash.
        assertTrue(d.waitSent("/C008/23-03,06," + ((DeviceInfo) detail.getAdapter().getItem(0)).getSn() + "-书房"));
        // The scene only shows up once the gateway has answered, so the test polls instead of
        // asserting at once.
        assertTrue(cn.calvito.le_android_sdk.Hosts.waitFor(() -> DetilsHosts.scene("23") != null));
        assertEquals("书房", DetilsHosts.scene("23").getName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyNameOrNoDeviceIsRefused() {
        EditText name = screen.findViewById(R.id.activity_add_area_name_edit);
        screen.findViewById(R.id.add_area_btn).performClick();
        // The first tap is refused on the name, with the error on the edit field. After a name is
        // typed, the second tap is refused for having no device and reports it as a toast.
        assertEquals("请输入区域名称", String.valueOf(name.getError()));

        name.setText("书房");
        screen.findViewById(R.id.add_area_btn).performClick();
        assertEquals("请至少选择一个设备", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        assertFalse(screen.isFinishing());
        // Neither refused tap may send any C008 command.
        assertTrue(d.sent("/C008/").isEmpty());
    }
}
