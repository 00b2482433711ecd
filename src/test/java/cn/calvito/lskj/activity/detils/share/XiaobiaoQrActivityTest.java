/*
 * Builds a QR that holds the gateway's id, name and keys together with a Wi-Fi name and password
 * typed by the user. start opens the gateway list, clicks the row's tv_xiaobai and opens
 * XiaobiaoQrActivity from the intent that click started, so the screen gets the extras the list
 * really passes. The Wi-Fi name is filled in there for both tests. The QR is read back with
 * DetilsHosts.qrText and parsed as JSON.
 */
package cn.calvito.lskj.activity.detils.share;

import static cn.calvito.lskj.activity.detils.DetilsHosts.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.activity.detils.DetilsHosts;
import cn.calvito.lskj.activity.detils.gatewaymanage.GateWayManageActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huayilighting.smart.R;

import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The partner QR of the gateway and the Wi-Fi, opened from the gateway list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class XiaobiaoQrActivityTest {
    private DetilsHosts d;
    private XiaobiaoQrActivity screen;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
        d.loggedIn();
        GateWayManageActivity list = DetilsHosts.open(GateWayManageActivity.class, new Intent(RuntimeEnvironment.getApplication(), GateWayManageActivity.class));
        row((ListView) list.findViewById(R.id.gateway_manage_lv), 0).findViewById(R.id.tv_xiaobai).performClick();
        // getNextStartedActivity returns the intent the click started, and it is reopened as a
        // live activity.
        screen = DetilsHosts.open(XiaobiaoQrActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.edit_wifi_name)).setText("MyHome");
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void theQrCarriesTheGatewayAndTheWifi() throws Exception {
        ((EditText) screen.findViewById(R.id.edit_wifi_password)).setText("wifi-pass-1");
        screen.findViewById(R.id.tv_toQR).performClick();

        ImageView qr = screen.findViewById(R.id.sharePre_activity_img);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // The JSON holds a fixed company value, the ssid and psw as typed, and a data object for
        // the gateway.
        JsonObject json = JsonParser.parseString(DetilsHosts.qrText(qr)).getAsJsonObject();
        assertEquals("acme", json.get("company").getAsString());
        assertEquals("MyHome", json.get("ssid").getAsString());
        assertEquals("wifi-pass-1", json.get("psw").getAsString());
        JsonObject data = json.getAsJsonObject("data");
        GatewayInfo gateway = SdkApplication.instance.gatewayList.get(0);
        assertEquals(d.gateway.getId(), data.get("id").getAsString());
        assertEquals("我的网关", data.get("name").getAsString());
        // The code is the hex of the gateway's new key followed by the hex of its new IV, both
        // taken from the first gateway in the SDK's list.
        assertEquals(new String(Hex.encode(gateway.getNewKey())) + new String(Hex.encode(gateway.getNewIv())), data.get("code").getAsString());
    }

    @Test
    public void aShortPasswordGivesNoCode() {
        ((EditText) screen.findViewById(R.id.edit_wifi_password)).setText("short");
        // A five-character password is refused with a 密码太短 dialog, and no image is set.
        screen.findViewById(R.id.tv_toQR).performClick();

        assertTrue(DetilsHosts.texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).contains("密码太短"));
        assertNull(((ImageView) screen.findViewById(R.id.sharePre_activity_img)).getDrawable());
    }
}
