package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.command.DeviceManager;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.ttlock.activity.TTLockActivity;
import cn.calvito.ttlock.activity.link.LockAddDialog;
import cn.calvito.ttlock.activity.link.TTLockLinkActivity;
import cn.calvito.ttlock.enumtype.OperationItem;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DeviceFinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.GatewayStandIn;

/**
 * The lock on the LAN gateway (TTLockLinkActivity, LockAddDialog), connected to the gateway
 * stand-in. The gateway holds the lock's node and confirms a saved link by reporting the node again;
 * a lock joining the gateway is played by handing the SDK the device reports a gateway sends (the
 * "/C150/2" incremental device list, as AES packets for the current gateway).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class LinkTest {
    /** The gateway names the lock's device after the last six characters of the lock's name. */
    private static final String DEVICE_NAME = LockTestSupport.LOCK_NAME.substring(LockTestSupport.LOCK_NAME.length() - 6);
    private final LockTestSupport app = new LockTestSupport();
    private Hosts hosts;
    private TTLockActivity hub;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        app.start();
        hub = app.hubWithLock();
    }

    @After
    public void stop() {
        app.stop();
        hosts.stop();
    }

    /** The phone connected to the gateway as the app connects, the gateway's lists loaded. */
    private void connect() {
        hosts.connect(hosts.lanGateway());
        LockTestSupport.waitUntil("the gateway's lists are loaded", () -> SdkApplication.instance.sceneList.size() == 2);
    }

    /** A lock node's data: online, target A and B, battery in hex. */
    private static String control(String targetA, String battery, String targetB) {
        return "03" + targetA + "FFFF" + "00" + "00" + "00" + battery + "00" + targetB + "00000000";
    }

    /**
     * The gateway reports its lock device: online, target A and B, battery in hex.
     */
    private static void gatewayReports(String name, String targetA, String battery, String targetB) {
        DeviceManager.getInstance().handleRawData(AesPacketHelper.buildPacket(SdkApplication.instance.currentGateway,
                "/C150/2,C5-A1B2C3D4-C0-1-" + control(targetA, battery, targetB) + "-0000-0000-" + name));
        LockTestSupport.waitUntil("the report is taken", () -> true);
    }

    private TTLockLinkActivity openLink() {
        LockTestSupport.clickOperation(hub, OperationItem.LINK);
        return app.openStarted(hub, TTLockLinkActivity.class);
    }

    @Test
    public void theLinksAreShownAndSaved() {
        hosts.gateway.addDevice(new GatewayStandIn.Device("C5", "A1B2C3D4", "C0", control("0203", "50", "FFFF"), DEVICE_NAME));
        connect();
        final TTLockLinkActivity link = openLink();
        assertEquals(View.VISIBLE, link.findViewById(R.id.tt_llayout_configed).getVisibility());
        assertEquals("80", ((TextView) link.findViewById(R.id.tt_tv_batter_value)).getText().toString());
        assertEquals(link.getString(R.string.not_set_joint_goals), ((TextView) link.findViewById(R.id.tt_lock_b_link_txt)).getText().toString());
        assertEquals(View.VISIBLE, link.findViewById(R.id.iv_ttlock_del_a).getVisibility());

        link.findViewById(R.id.iv_ttlock_del_a).performClick();
        link.findViewById(R.id.tt_lock_link_ok_btn).performClick();
        // The gateway applies the change and reports the lock's node again.
        app.closeFinished(link);
        assertEquals(link.getString(R.string.save_success), LockTestSupport.latestToast());
        assertEquals(control("FFFF", "50", "FFFF"), hosts.gateway.getDevice("C5").data);
    }

    @Test
    public void aLockIsAddedToTheGateway() {
        connect();
        final TTLockLinkActivity link = openLink();
        assertEquals(View.VISIBLE, link.findViewById(R.id.tt_llayout_not_config).getVisibility());
        link.findViewById(R.id.tt_btn_start_config).performClick();
        LockAddDialog dialog = (LockAddDialog) LockTestSupport.latestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout cells = (LinearLayout) dialog.findViewById(R.id.tt_llayout_config_pwd);
        assertEquals(TTLockSDKManger.getInstance().curKey.getAdminKeyboardPwd().length(), cells.getChildCount());

        // The lock joins the gateway as a new, unnamed device; the screen names it after the lock.
        gatewayReports("?", "FFFF", "50", "FFFF");
        DeviceInfo lock = new DeviceInfo();
        lock.setSn("C5");
        DeviceInfo joined = SdkApplication.instance.onlineDeviceList.get(SdkApplication.instance.onlineDeviceList.indexOf(lock));
        assertEquals(DEVICE_NAME, joined.getName());
        // The gateway reports it under its new name.
        gatewayReports(DEVICE_NAME, "FFFF", "50", "FFFF");
        LockTestSupport.waitUntil("the lock is linked", () -> link.findViewById(R.id.tt_llayout_configed).getVisibility() == View.VISIBLE);
        assertEquals(link.getString(R.string.tt_add_success), LockTestSupport.latestToast());
        assertTrue(!dialog.isShowing());
        assertEquals(DEVICE_NAME, DeviceFinder.findDeviceByName(LockTestSupport.LOCK_NAME).getName());
    }

    @Test
    public void aNewDeviceBeforeTheAddDialogIsLeftAlone() {
        // A new C0 node reporting in before the add dialog was ever opened crashed the screen.
        connect();
        final TTLockLinkActivity link = openLink();
        hosts.gateway.addDevice(new GatewayStandIn.Device("C5", "A1B2C3D4", "C0", control("FFFF", "50", "FFFF"), "?"));
        hosts.gateway.report("C5");
        final DeviceInfo node = new DeviceInfo();
        node.setSn("C5");
        LockTestSupport.waitUntil("the new node is listed", () -> SdkApplication.instance.onlineDeviceList.contains(node));
        LockTestSupport.runFor(1000);
        assertEquals(View.VISIBLE, link.findViewById(R.id.tt_llayout_not_config).getVisibility());
        assertEquals("not named after the lock", "?", hosts.gateway.getDevice("C5").name);
    }
}
