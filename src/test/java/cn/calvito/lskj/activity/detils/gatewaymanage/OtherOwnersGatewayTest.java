/*
 * Makes another phone number the owner of the LAN gateway and checks that the management list
 * shows it to this app without rights. In start, the gateway is bound to that owner and the test
 * waits for link code 999. The app's phone is then registered and given a token, and the LAN is
 * scanned until exactly one local gateway is listed. The single test expects three things: the
 * no-rights title, a hidden rename pen, and a toast when share is tapped.
 */
package cn.calvito.lskj.activity.detils.gatewaymanage;

import static cn.calvito.le_android_sdk.Hosts.later;
import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static cn.calvito.lskj.activity.detils.DetilsHosts.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.activity.detils.DetilsHosts;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** A gateway on the LAN that another account owns is listed without rights. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OtherOwnersGatewayTest {
    private DetilsHosts d;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
        d.hosts.cloud.addUser("13900139000", "owner888");
        d.hosts.cloud.bindGateway("13900139000", d.gateway.getId(), true);
        // The link learns at once that the gateway is bound and, with no key for this phone, drops it (999).
        assertTrue(waitFor(() -> d.hosts.codes.codes.contains(999)));
        // The app's phone is registered only after the link was dropped, and it gets a token but
        // no binding to the gateway.
        d.hosts.cloud.addUser(Hosts.PHONE, Hosts.PASSWORD);
        SdkApplication.instance.setAccountKey(d.hosts.cloud.issueToken(Hosts.PHONE));
        // The empty callback ignores the scan result, and the test reads SdkApplication's local
        // gateway list instead.
        DeviceController2.getInstance().sendMessage((gateways, otherWifi, remote) -> { }, true);
        assertTrue(waitFor(() -> {
            // later(500) spaces out the checks while the scan answers arrive.
            later(500);
            return SdkApplication.instance.localGatewayList.size() == 1;
        }));
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void itCanNeitherBeRenamedNorShared() {
        GateWayManageActivity screen = DetilsHosts.open(GateWayManageActivity.class, new Intent(RuntimeEnvironment.getApplication(), GateWayManageActivity.class));
        View row = row((ListView) screen.findViewById(R.id.gateway_manage_lv), 0);

        assertTrue(DetilsHosts.texts(row).contains("我的网关-无权限"));
        // The rename pen is taken out of the layout, not just disabled.
        assertEquals(View.GONE, row.findViewById(R.id.iv_gateway_rename_pen).getVisibility());
        row.findViewById(R.id.tv_share_btn).performClick();
        // Sharing is refused with a toast instead of starting the share screen.
        assertEquals("没有分享权限", ShadowToast.getTextOfLatestToast());
    }
}
