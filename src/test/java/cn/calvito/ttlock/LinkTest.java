package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.MainService;
import cn.calvito.le_android_sdk.command.DeviceManager;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.HexUtil;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Job 10: the lock on the LAN gateway (TTLockLinkActivity, LockAddDialog). The gateway's side is
 * played by handing the SDK the device reports a gateway sends (the "/C150/2" incremental device
 * list, as AES packets for the current gateway); what the screen sends to the gateway is dropped,
 * as the gateway has no link here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class LinkTest {
    /** The gateway names the lock's device after the last six characters of the lock's name. */
    private static final String DEVICE_NAME = LockTestSupport.LOCK_NAME.substring(LockTestSupport.LOCK_NAME.length() - 6);
    private final LockTestSupport app = new LockTestSupport();
    private ServiceController<MainService> service;
    private TTLockActivity hub;

    @Before
    public void start() throws Exception {
        app.start();
        service = Robolectric.buildService(MainService.class).create();
        GatewayInfo gateway = new GatewayInfo();
        gateway.setId("0123456789ABCDEF");
        gateway.setIp("127.0.0.1");
        gateway.setNewKey(HexUtil.hexToBytes("00112233445566778899AABBCCDDEEFF"));
        gateway.setNewIv(HexUtil.hexToBytes("0F0E0D0C0B0A09080706050403020100"));
        gateway.setBind(true);
        SdkApplication.instance.currentGateway = gateway;
        hub = app.hubWithLock();
    }

    @After
    public void stop() {
        app.stop();
        service.destroy();
    }

    /**
     * The gateway reports its lock device: online, target A and B, battery in hex.
     */
    private static void gatewayReports(String name, String targetA, String battery, String targetB) {
        String control = "03" + targetA + "FFFF" + "00" + "00" + "00" + battery + "00" + targetB + "00000000";
        DeviceManager.getInstance().handleRawData(AesPacketHelper.buildPacket(SdkApplication.instance.currentGateway,
                "/C150/2,C5-A1B2C3D4-C0-1-" + control + "-0000-0000-" + name));
        LockTestSupport.waitUntil("the report is taken", () -> true);
    }

    private TTLockLinkActivity openLink() {
        LockTestSupport.clickOperation(hub, OperationItem.LINK);
        return app.openStarted(hub, TTLockLinkActivity.class);
    }

    @Test
    public void theLinksAreShownAndSaved() {
        gatewayReports(DEVICE_NAME, "0203", "50", "FFFF");
        final TTLockLinkActivity link = openLink();
        assertEquals(View.VISIBLE, link.findViewById(R.id.tt_llayout_configed).getVisibility());
        assertEquals("80", ((TextView) link.findViewById(R.id.tt_tv_batter_value)).getText().toString());
        assertEquals(link.getString(R.string.not_set_joint_goals), ((TextView) link.findViewById(R.id.tt_lock_b_link_txt)).getText().toString());
        assertEquals(View.VISIBLE, link.findViewById(R.id.iv_ttlock_del_a).getVisibility());

        link.findViewById(R.id.iv_ttlock_del_a).performClick();
        link.findViewById(R.id.tt_lock_link_ok_btn).performClick();
        // The gateway applied the change and reports the lock again.
        gatewayReports(DEVICE_NAME, "FFFF", "50", "FFFF");
        app.closeFinished(link);
        assertEquals(link.getString(R.string.save_success), LockTestSupport.latestToast());
    }

    @Test
    public void aLockIsAddedToTheGateway() {
        final TTLockLinkActivity link = openLink();
        assertEquals(View.VISIBLE, link.findViewById(R.id.tt_llayout_not_config).getVisibility());
        link.findViewById(R.id.tt_btn_start_config).performClick();
        LockAddDialog dialog = (LockAddDialog) LockTestSupport.latestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout cells = (LinearLayout) dialog.findViewById(R.id.tt_llayout_config_pwd);
        assertEquals(TTLockSDKManger.getInstance().curKey.getAdminKeyboardPwd().length(), cells.getChildCount());

        // The lock joins the gateway as a new, unnamed device; the screen names it after the lock.
        gatewayReports("?", "FFFF", "50", "FFFF");
        DeviceInfo joined = SdkApplication.instance.onlineDeviceList.get(0);
        assertEquals(DEVICE_NAME, joined.getName());
        // The gateway reports it under its new name.
        gatewayReports(DEVICE_NAME, "FFFF", "50", "FFFF");
        LockTestSupport.waitUntil("the lock is linked", () -> link.findViewById(R.id.tt_llayout_configed).getVisibility() == View.VISIBLE);
        assertEquals(link.getString(R.string.tt_add_success), LockTestSupport.latestToast());
        assertTrue(!dialog.isShowing());
        assertEquals(DEVICE_NAME, DeviceFinder.findDeviceByName(LockTestSupport.LOCK_NAME).getName());
    }
}
