/*
 * Checks the area details screen for one scene against a connected gateway prepared fresh for each
 * test. The private open helper passes the scene under the Scene extra, which lets a test hand in
 * a scene the gateway never had. The tests cover several cases: tapping a single device icon, a
 * row background and the whole-area icon, comparing the C002 commands sent with the status the
 * gateway reports back. They also cover a switch-and-curtain area added on the gateway, an area
 * with no known device, and the area setting that must persist in preferences.
 */
package cn.calvito.lskj.activity.detils.area;

import static cn.calvito.lskj.activity.detils.DetilsHosts.row;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.activity.detils.DetilsHosts;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import standin.GatewayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** One area's devices, switched one by one or all at once, and the area setting. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AreaDetilsActivityTest {
    private DetilsHosts d;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
    }

    @After
    public void stop() {
        d.stop();
    }

    private static AreaDetilsActivity open(SceneInfo area) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaDetilsActivity.class);
        // The area travels in the intent as a whole object, so the hand-built scene in the
        // unknown-area test reaches the screen unchanged by the gateway.
        intent.putExtra("Scene", area);
        return DetilsHosts.open(AreaDetilsActivity.class, intent);
    }

    @Test
    public void theAreaShowsItsDevicesAndSwitchesThem() {
        AreaDetilsActivity screen = open(DetilsHosts.scene("21"));
        assertTrue(DetilsHosts.texts(screen).containsAll(Arrays.asList("客厅", "客厅灯", "彩光灯带", "餐厅灯")));

        ListView devices = screen.findViewById(R.id.area_detils_lv);
        row(devices, 1).findViewById(R.id.item_list_area_icon_img).performClick();
        // The icon in row 1 switches only that device. The command names device 01 alone, and the
        // status poll confirms the gateway applied it.
        assertTrue(d.waitSent("/C002/01-03-01XXXXXXXX00XXXXXX00XXXXXXXXXXXX"));
        assertTrue(Hosts.waitFor(() -> "01".equals(d.hosts.gateway.getDevice("01").status())));

        // Tapping the row background instead of the icon opens a control dialog rather than
        // sending a command.
        row(devices, 2).findViewById(R.id.item_light_bg_llayout).performClick(); // 彩光灯带's controls
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ListView areas = screen.findViewById(R.id.lv_area_right);
        row(areas, 0).findViewById(R.id.iv_area_icon).performClick();
        // The first icon in the right-hand area list switches the whole area, so one command lists
        // all three devices 01, 04 and 07.
        assertTrue(d.waitSent("/C002/01,04,07-FF-01XXXXXXXX00XXXXXX00XXXXXXXXXXXX"));
        assertTrue(Hosts.waitFor(() -> "01".equals(d.hosts.gateway.getDevice("07").status())));
    }

    @Test
    public void switchesAndCurtainsOfTheAreaAreSwitchedDirectly() {
        // Scene 23 is added on the gateway side, so the app only learns of it after a status
        // query. The wait ensures DetilsHosts.scene sees it before the screen opens.
        d.hosts.gateway.addScene(new GatewayStandIn.Scene("23", "8182", "走廊"));
        DeviceController2.getInstance().queryStatus(d.gateway);
        assertTrue(Hosts.waitFor(() -> DetilsHosts.scene("23") != null));
        AreaDetilsActivity screen = open(DetilsHosts.scene("23"));
        assertTrue(DetilsHosts.texts(screen).containsAll(Arrays.asList("智能开关", "一路开关", "窗帘", "客厅窗帘")));
        ListView devices = screen.findViewById(R.id.area_detils_lv);

        row(devices, 1).findViewById(R.id.item_list_area_icon_img).performClick(); // 一路开关, on
        // The switch row sends a command addressed to device 82 alone, and the gateway's status
        // for 82 must follow.
        assertTrue(d.waitSent("/C002/82-B1-01XX0000000000000000000000000000"));
        assertTrue(Hosts.waitFor(() -> "01".equals(d.hosts.gateway.getDevice("82").status())));
        row(devices, 2).findViewById(R.id.item_list_area_icon_img).performClick(); // all curtains
        // The curtains row sends one command for all curtains, and exactly one must go out.
        assertTrue(Hosts.waitFor(() -> d.sent("/C002/81-FF-02").size() == 1));
    }

    @Test
    public void anAreaWithNoKnownDeviceClosesAndIsAskedForAgain() {
        // A scene built by hand whose lamp list names devices the gateway does not report.
        SceneInfo gone = new SceneInfo();
        gone.setNum("23");
        gone.setName("储藏室");
        gone.setLampNumS("7A7B");
        // Counts the C150/6 queries sent so far, so that the wait below is satisfied only by a
        // query triggered by opening the screen.
        int queries = d.sent("/C150/6").size();

        AreaDetilsActivity screen = open(gone);

        // With nothing to show, the screen finishes at once and sends a further C150/6 query.
        assertTrue(screen.isFinishing());
        assertTrue(Hosts.waitFor(() -> d.sent("/C150/6").size() > queries));
    }

    @Test
    public void theAreaSettingIsKept() {
        AreaDetilsActivity screen = open(DetilsHosts.scene("22"));
        // The menu handler is called directly rather than through an inflated menu. The started
        // intent is then used to open the setting screen.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_area_setting));
        Intent started = shadowOf(screen).getNextStartedActivity();
        AreaSettingActivity setting = DetilsHosts.open(AreaSettingActivity.class, started);

        ((CheckBox) setting.findViewById(R.id.cb_area_icon_switch)).performClick();

        // The checkbox writes straight to preferences. A second setting screen opened from the
        // same intent must read the value back and show it checked.
        assertTrue(PreferenceHelper.getInstance().getBoolean("are_setting_icon"));
        AreaSettingActivity again = DetilsHosts.open(AreaSettingActivity.class, started);
        assertTrue(((CheckBox) again.findViewById(R.id.cb_area_icon_switch)).isChecked());
    }
}
