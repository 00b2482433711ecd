/*
 * Tests the gateway firmware upgrade from the version check to the upload. Each setup registers
 * two published firmware files with the same 2500-byte payload in the cloud, has MainService fetch
 * them, and waits for the M20bin flag before any test runs. Each test then runs
 * checkGatewayVersion from a plain activity and accepts the offer dialog if one appears. It opens
 * the UpdateGatewayActivity intent that the helper started and checks how the screen ends, what
 * result it returns and what firmware the gateway now holds.
 */
package cn.calvito.lskj.activity.upgrade.ui;

import static cn.calvito.lskj.activity.security.StandInHome.findText;
import static cn.calvito.lskj.activity.security.StandInHome.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.activity.security.StandInHome;
import cn.calvito.lskj.activity.upgrade.c.GatewayUpgradeHelper;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The version check finds the newer firmware the cloud published (fetched as
 * SplashActivity has MainService fetch it), offers it, and the upgrade screen uploads it to the
 * gateway: over UDP for a gateway without a TCP session (AES packets for firmware above 103, plain
 * ones below), over its session for a TCP gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateGatewayActivityTest {
    /**
     * Rebuilt for every test in start and shut down in stop.
     */
    private StandInHome home;
    /**
     * The firmware body that both published files carry and that a finished upload must leave on
     * the gateway.
     */
    private final byte[] payload = new byte[2500];
    /**
     * Plain activity that receives the offer dialog and starts the upgrade screen.
     */
    private Activity caller;

    @Before
    public void start() throws Exception {
        // Clears the helper's static instance so state from an earlier test in the same JVM does
        // not carry over.
        GatewayUpgradeHelper.instance = null;
        home = StandInHome.start();
        // Fills the payload with a repeating non-zero pattern so a truncated or shifted upload
        // shows up in the comparison, e.g. index 20 gives 260, which wraps to byte 4.
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i * 13);
        }
        home.hosts.cloud.addFirmware("SmartHome_deviceA", "0", "A0107_000107M20", "M20_A_000107.bin", "修复若干问题", payload);
        home.hosts.cloud.addFirmware("SmartHome_deviceB", "0", "B0107_000107M20", "M20_B_000107.bin", "修复若干问题", payload);
        // Asks MainService to fetch the M20 firmware list, as the app's own start-up does.
        Intent fetch = new Intent(SdkApplication.instance, MainService.class);
        fetch.putExtra("CMD", "BIN");
        fetch.putExtra("appName", "SmartHome");
        fetch.putExtra("type", "M20");
        SdkApplication.instance.startService(fetch);
        // Hands the started service over to run, because Robolectric only queues service starts.
        home.hosts.deliverStartedServices();
        // The M20bin preference is set once the fetch is done, and setup fails here if it never
        // becomes true.
        assertTrue(waitFor(() -> SdkApplication.instance.sharedPreferences.getBoolean("M20bin", false)));
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        home.stop();
    }

    /** A gateway on the LAN without a TCP session, as discovery gives an old one. */
    private GatewayInfo udpGateway(String ver) {
        GatewayInfo info = home.hosts.lanGateway();
        info.setTCP(false);
        info.setVer(ver);
        return info;
    }

    /** Home checks the gateway; the offer dialog it shows, or null. */
    private AlertDialog check(GatewayInfo info) {
        // Waits at most one second for a dialog, so a gateway with nothing to offer returns null
        // without a long wait.
        GatewayUpgradeHelper.getInstance().checkGatewayVersion(info, caller);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Accepts the offer and opens the upgrade screen with the intent the helper built. */
    private UpdateGatewayActivity accept(AlertDialog offer) {
        // The view with id result inside the offer dialog is the accept button.
        offer.findViewById(R.id.result).performClick();
        // Builds the activity from the intent the caller started, so the test sees the exact
        // extras the helper chose.
        return home.openStarted(caller, UpdateGatewayActivity.class);
    }

    private void assertUploaded(UpdateGatewayActivity screen) {
        // The screen finishes itself only after a successful upload.
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("网关升级成功", ShadowToast.getTextOfLatestToast());
        assertEquals("66%", ((TextView) screen.findViewById(R.id.process_txt)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("success", false));
        assertTrue(waitFor(() -> home.gateway().getUpgradeCount() == 1));
        // Only the first 2500 bytes of the gateway's stored image are compared, and copyOf pads
        // with zeros if the stored image is shorter, which would fail the check.
        assertArrayEquals(payload, Arrays.copyOf(home.gateway().getFirmware(), payload.length));
    }

    @Test(timeout = 60000)
    public void theNewerFileIsOfferedAndUploadedOverUdpWithProgress() {
        // The gateway's version is older than the published A0107_000107M20 for the same M20
        // model.
        AlertDialog offer = check(udpGateway("A0106_000105M20"));
        assertEquals("修复若干问题", ((TextView) offer.findViewById(R.id.show_message)).getText().toString());

        UpdateGatewayActivity screen = accept(offer);

        Intent intent = screen.getIntent();
        // The B file is the one handed to the screen, even though both files carry the same
        // version.
        assertEquals("M20_B_000107.bin", intent.getStringExtra("NEW_BIN"));
        assertTrue(intent.getBooleanExtra("AES", false));
        assertUploaded(screen);
        assertEquals(home.gateway().getId(), shadowOf(screen).getResultIntent().getStringExtra("gatewayId"));
    }

    @Test(timeout = 60000)
    public void firmwareUpTo103IsUploadedInPlainPackets() {
        // This version sits at or below the limit, so the helper must turn AES off.
        UpdateGatewayActivity screen = accept(check(udpGateway("A0103_000100M20")));

        // A default of true means the assertion also fails when the AES extra is missing, so it
        // must be set explicitly to false.
        assertFalse(screen.getIntent().getBooleanExtra("AES", true));
        assertUploaded(screen);
    }

    @Test(timeout = 60000)
    public void aTcpGatewayIsUpgradedOverItsSession() {
        // Opens the TCP session, so currentGateway is the connected gateway rather than a
        // discovered one.
        home.connect();
        UpdateGatewayActivity screen = accept(check(SdkApplication.instance.currentGateway));

        // The default of false makes a missing isTCP extra fail the assertion.
        assertTrue(screen.getIntent().getBooleanExtra("isTCP", false));
        assertUploaded(screen);
    }

    @Test(timeout = 60000)
    public void noAnswerFromTheGatewayEndsInTheFailDialogAndNoSuccess() {
        // With the gateway stopped, no upgrade packet gets an answer.
        home.gateway().stop();
        UpdateGatewayActivity screen = accept(check(udpGateway("A0106_000105M20")));
        // At this point the latest dialog is still the accepted offer, so a change shows that a
        // new dialog was opened.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();

        // Allows up to thirty seconds for the screen to give up on the silent gateway.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer, 30000));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "网关升级失败，请稍后重试"));
        // On failure the screen stays open behind the dialog and sets no OK result.
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(0, home.gateway().getUpgradeCount());
    }

    @Test(timeout = 60000)
    public void onlyANewerBuildOfTheGatewaysModelIsOffered() {
        // A gateway already on the published version gets no offer.
        assertNull(check(udpGateway("A0107_000107M20")));
        // A gateway whose version ends in a different model than M20 gets no offer either.
        assertNull(check(udpGateway("A0106_000105M21")));
    }

    @Test(timeout = 60000)
    public void withoutANewFileTheScreenHasNoBundledImageAndReportsFailure() {
        // Builds by hand the intent the helper would build, but with no fetched file name; select
        // packs address, gateway id and version, separated by commas.
        Intent intent = new Intent(caller, UpdateGatewayActivity.class);
        intent.putExtra("select", "127.0.0.1," + home.gateway().getId() + ",A0106_000105M20");
        intent.putExtra("AES", true);
        intent.putExtra("NEW_BIN", "");
        UpdateGatewayActivity screen = home.open(UpdateGatewayActivity.class, intent);

        // The screen ends at once with the failure toast and a cancelled result.
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("网关升级失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
