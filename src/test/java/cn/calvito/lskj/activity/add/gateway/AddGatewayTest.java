/*
 * Drives the gateway-adding flow under Robolectric: the hints screen, the Wi-Fi password form, the
 * provisioning progress, success with renaming, and failure with help and retry. wifi() sets the
 * phone's current network before a screen reads it. sendPassword then walks hints, then form, then
 * progress, and returns the progress screen. setUp points ServerConfig.broadcastAddress at
 * loopback before each test. Only the success test starts the hosts. The timeout tests run with no
 * gateway answering and advance the main looper's clock instead of waiting.
 */
package cn.calvito.lskj.activity.add.gateway;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static cn.calvito.lskj.activity.add.Screens.awaitStarted;
import static cn.calvito.lskj.activity.add.Screens.next;
import static cn.calvito.lskj.activity.add.Screens.started;
import static cn.calvito.lskj.activity.add.Screens.text;
import static cn.calvito.lskj.activity.add.Screens.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.lskj.activity.add.device.AddDeviceActivity;
import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Adding a gateway (hints, Wi-Fi, provisioning, success and renaming, or failure and retry). */
@RunWith(RobolectricTestRunner.class)
public class AddGatewayTest {
    /**
     * Started only by the success test; teardown skips it when null.
     */
    private Hosts hosts;

    @Before
    public void setUp() {
        ServerConfig.broadcastAddress = "127.0.0.1";
    }

    @After
    public void tearDown() {
        if (hosts != null) {
            hosts.stop();
        }
    }

    /** Hints, then the password screen with the phone's Wi-Fi filled in; the password typed and sent. */
    private AddGatewayProgressActivity sendPassword(String password) {
        // Callers must call wifi() first, or the name field stays empty and the send button is
        // disabled, as refusesAShortPasswordAndWaitsForWifi shows.
        AddGatewayStepOneActivity hints = Robolectric.buildActivity(AddGatewayStepOneActivity.class).setup().get();
        hints.findViewById(R.id.btn_add_gateway_next).performClick();
        AddGatewayPasswordActivity form = next(hints, AddGatewayPasswordActivity.class);
        assertEquals("HomeWiFi", text(form, R.id.edit_wifi_name));
        ((EditText) form.findViewById(R.id.edit_wifi_password)).setText(password);
        form.findViewById(R.id.btn_send_password).performClick();
        // next() returns the screen the form started, which must be the progress screen.
        return next(form, AddGatewayProgressActivity.class);
    }

    @Test
    public void provisionsTheGatewayRenamesItAndLeadsOnToAddingDevices() throws Exception {
        hosts = Hosts.start();
        wifi("HomeWiFi");
        AddGatewayProgressActivity progress = sendPassword("secret88");

        // awaitStarted waits up to 20000 for provisioning to end, because the progress screen
        // starts the success screen only after the gateway answers.
        Intent success = awaitStarted(progress, 20000);
        assertEquals(AddGatewaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("127.0.0.1", success.getStringExtra("IP"));
        assertEquals("secret88", hosts.gateway.getProvisioning().getPassword());
        // The password is also kept in the "get_share" preferences, keyed by the Wi-Fi name.
        assertEquals("secret88", RuntimeEnvironment.getApplication().getSharedPreferences("get_share", 0).getString("HomeWiFi", ""));

        AddGatewaySuccessActivity done = Robolectric.buildActivity(AddGatewaySuccessActivity.class, success).setup().get();
        ((EditText) done.findViewById(R.id.edit_add_gateway_rename_text)).setText("我家客厅的主网关");
        done.findViewById(R.id.btn_add_gateway_rename_ok).performClick();
        // "我家客厅的主网关" has 8 characters and is refused with the more-than-5 toast, and nothing is
        // started.
        assertEquals(done.getString(R.string.AddGatewaySuccessActivity_name_num_more_than_5), ShadowToast.getTextOfLatestToast());
        assertNull(started(done));
        ((EditText) done.findViewById(R.id.edit_add_gateway_rename_text)).setText("客厅网关");
        // "客厅网关" has 4 characters and is accepted; the gateway then reports it as its title.
        done.findViewById(R.id.btn_add_gateway_rename_ok).performClick();
        assertTrue(waitFor(() -> "客厅网关".equals(hosts.gateway.getTitle())));

        // The gateway announced itself when it joined, so the app lists it and selects it here.
        AddGatewayAndDeviceActivity then = next(done, AddGatewayAndDeviceActivity.class);
        assertFalse(then.isFinishing());
        // deliverStartedServices runs what the screens started; the app then lists at least 7
        // devices, and the button leads on to AddDeviceActivity.
        hosts.deliverStartedServices();
        assertTrue(waitFor(() -> SdkApplication.instance.deviceList.size() >= 7));
        then.findViewById(R.id.btn_to_add_device).performClick();
        assertEquals(AddDeviceActivity.class.getName(), started(then).getComponent().getClassName());
    }

    @Test
    public void refusesAShortPasswordAndWaitsForWifi() {
        AddGatewayPasswordActivity noWifi = Robolectric.buildActivity(AddGatewayPasswordActivity.class).setup().get();
        // With no Wi-Fi set, the name field is empty and sending is disabled.
        assertEquals("", text(noWifi, R.id.edit_wifi_name));
        assertFalse(noWifi.findViewById(R.id.btn_send_password).isEnabled());

        wifi("HomeWiFi");
        AddGatewayPasswordActivity form = Robolectric.buildActivity(AddGatewayPasswordActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edit_wifi_password)).setText("1234567");
        form.findViewById(R.id.btn_send_password).performClick();
        assertEquals(form.getString(R.string.AddGatewayPasswordActivity_password), ShadowToast.getTextOfLatestToast());
        assertNull(started(form));
        assertFalse(form.isFinishing());
    }

    @Test
    public void withNoAnswerInThirtySecondsItOffersHelpAndRetriesWithTheOtherMethod() {
        wifi("HomeWiFi");
        AddGatewayProgressActivity progress = sendPassword("");
        // Advancing the looper 30 s runs the countdown to its end; the timer then reads "29S" and
        // the failure screen has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("29S", text(progress, R.id.tv_add_gateway_used_time));
        Intent failed = started(progress);
        assertEquals(AddGatewayFailedActivity.class.getName(), failed.getComponent().getClassName());

        AddGatewayFailedActivity help = Robolectric.buildActivity(AddGatewayFailedActivity.class, failed).setup().get();
        // The left link opens HelpActivity with a help URL extra.
        help.findViewById(R.id.tv_add_gateway_failed_left).performClick();
        Intent page = started(help);
        assertEquals(HelpActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.smart-home.example/help/gateway.php?id=4", page.getStringExtra("URL"));

        // A fresh failure screen is built from the same intent, because the first one already
        // started the help page.
        AddGatewayFailedActivity again = Robolectric.buildActivity(AddGatewayFailedActivity.class, failed).setup().get();
        again.findViewById(R.id.btn_add_gateway_failed_again).performClick();
        AddGatewayPasswordActivity form = next(again, AddGatewayPasswordActivity.class);
        ((EditText) form.findViewById(R.id.edit_wifi_password)).setText("secret88");
        form.findViewById(R.id.btn_send_password).performClick();
        Intent search = started(form);
        // The retry form now starts GatewayProgressActivity, passing the SSID and password as
        // apSsid and apPassword.
        assertEquals(GatewayProgressActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("HomeWiFi", search.getStringExtra("apSsid"));
        assertEquals("secret88", search.getStringExtra("apPassword"));
        ActivityController<GatewayProgressActivity> broadcast = Robolectric.buildActivity(GatewayProgressActivity.class, search).setup();
        // The broadcast screen is destroyed and the looper idled, so its queued work runs inside
        // this test.
        broadcast.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aProgressScreenDestroyedWithoutFinishOpensNoFailureScreenLater() {
        // A rotated (destroyed, not finished) progress screen still opened the failure screen 30 s later.
        wifi("HomeWiFi");
        AddGatewayPasswordActivity form = Robolectric.buildActivity(AddGatewayPasswordActivity.class).setup().get();
        // The password is left empty, which passes, so the progress screen is started.
        form.findViewById(R.id.btn_send_password).performClick();
        ActivityController<AddGatewayProgressActivity> progress =
                Robolectric.buildActivity(AddGatewayProgressActivity.class, started(form)).setup();
        // The screen is destroyed without finishing, and 30 s on it must have started nothing.
        progress.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(started(progress.get()));
    }
}
