/*
 * Requests an applet code from the test cloud for devices and areas picked in a dialog, and checks
 * both the QR drawn on screen and the request the cloud recorded. start logs in on a connected
 * DetilsHosts and stores Hosts.PHONE as login_user_name, which is sent as the sharer. The screen
 * is then opened with an empty intent.
 */
package cn.calvito.lskj.activity.detils.share;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static cn.calvito.lskj.activity.detils.DetilsHosts.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.activity.detils.DetilsHosts;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** A code of the WeChat applet for the chosen devices and areas, given by the cloud. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareWxAppletActivityTest {
    private DetilsHosts d;
    private ShareWxAppletActivity screen;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
        d.loggedIn();
        PreferenceHelper.getInstance().putValue("login_user_name", Hosts.PHONE);
        // Opened from the share screen's menu.
        screen = DetilsHosts.open(ShareWxAppletActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareWxAppletActivity.class));
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * A null drawable on this image means no code has been shown.
     */
    private ImageView qr() {
        return screen.findViewById(R.id.iv_code);
    }

    @Test
    public void theChosenContentGetsACode() throws Exception {
        screen.findViewById(R.id.llayout_available_content).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        ListView content = select.findViewById(R.id.lv_select_share_content);
        // Row 0 of the device list is picked, then the area tab is shown and its row 1 picked; the
        // same ListView serves both tabs, so one reference covers both clicks.
        content.performItemClick(row(content, 0), 0, 0); // 客厅灯
        select.findViewById(R.id.tv_select_share_area).performClick();
        content.performItemClick(row(content, 1), 1, 1); // 卧室
        select.findViewById(R.id.btn_select_share_device).performClick();
        // Confirming marks the content as chosen on the main screen.
        assertEquals("已选择", ((TextView) screen.findViewById(R.id.tv_select_content_state)).getText().toString());

        screen.findViewById(R.id.btn_get_code).performClick();

        // Whatever the toast says, it must not contain the account key.
        assertFalse(ShadowToast.getTextOfLatestToast().contains(SdkApplication.instance.getAccountKey()));
        assertTrue(waitFor(() -> qr().getDrawable() != null));
        // The QR holds JSON that starts with the gateway id under "a", followed by "b".
        assertTrue(DetilsHosts.qrText(qr()).startsWith("{\"a\":\"" + d.gateway.getId() + "\",\"b\":"));
        // The first recorded request shows the ids sent: device 01, area 22, no scene, the
        // sharer's phone and an availability of 60.
        Map<String, String> code = d.hosts.cloud.appletCodes().get(0);
        assertEquals(d.gateway.getId(), code.get("gatewayid"));
        assertEquals("01", code.get("devices"));
        assertEquals("22", code.get("area"));
        assertEquals("", code.get("scene"));
        assertEquals(Hosts.PHONE, code.get("share"));
        assertEquals("60", code.get("availabletime"));
    }

    @Test
    public void aCodeTheCloudRefusesShowsNothing() {
        SdkApplication.instance.setAccountKey("expired");

        screen.findViewById(R.id.btn_get_code).performClick();

        // A condition that never holds just lets 1500 pass, so any late reply would have arrived
        // before the checks.
        waitFor(() -> false, 1500);
        assertNull(qr().getDrawable());
        // A refused request leaves no image and no recorded code.
        assertTrue(d.hosts.cloud.appletCodes().isEmpty());
    }
}
