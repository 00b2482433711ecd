package cn.calvito.lskj.activity.upgrade.ui;

import static cn.calvito.lskj.activity.security.StandInHome.waitFor;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateGatewayActivityTest {
    private StandInHome home;
    private final byte[] payload = new byte[2500];

    @Before
    public void start() throws Exception {
        GatewayUpgradeHelper.instance = null;
        home = StandInHome.start();
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i * 13);
        }
        home.hosts.cloud.addFirmware("SmartHome_deviceA", "0", "A0107_000107M20", "M20_A_000107.bin", "修复若干问题", payload);
        home.hosts.cloud.addFirmware("SmartHome_deviceB", "0", "B0107_000107M20", "M20_B_000107.bin", "修复若干问题", payload);
        Intent intent = new Intent(SdkApplication.instance, MainService.class);
        intent.putExtra("CMD", "BIN");
        intent.putExtra("appName", "SmartHome");
        intent.putExtra("type", "M20");
        SdkApplication.instance.startService(intent);
        home.hosts.deliverStartedServices();
        waitFor(() -> SdkApplication.instance.sharedPreferences.getBoolean("M20bin", false));
    }

    @After
    public void stop() {
        home.stop();
    }

    private void run(GatewayInfo info, long ms) {
        Activity h = Robolectric.buildActivity(Activity.class).setup().get();
        GatewayUpgradeHelper.getInstance().checkGatewayVersion(info, h);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("MSG " + ((TextView) dialog.findViewById(R.id.show_message)).getText());
        dialog.findViewById(R.id.result).performClick();
        Intent intent = shadowOf(h).getNextStartedActivity();
        System.out.println("INTENT " + intent.getExtras());
        UpdateGatewayActivity a = home.open(UpdateGatewayActivity.class, intent);
        long t = System.currentTimeMillis();
        System.out.println("ok " + waitFor(() -> a.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != dialog, ms) + " in " + (System.currentTimeMillis() - t));
        System.out.println("result " + shadowOf(a).getResultCode() + " " + (shadowOf(a).getResultIntent() == null ? null : shadowOf(a).getResultIntent().getExtras()) + " toast=" + ShadowToast.getTextOfLatestToast() + " msg=" + ((TextView) a.findViewById(R.id.process_txt)).getText() + " dlg=" + ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("count " + home.gateway().getUpgradeCount() + " " + (home.gateway().getFirmware() == null ? -1 : home.gateway().getFirmware().length) + " c103=" + home.lastCommand("/C103"));
    }

    @Test(timeout = 120000)
    public void aes() {
        GatewayInfo info = home.hosts.lanGateway();
        info.setTCP(false);
        run(info, 30000);
    }

    @Test(timeout = 120000)
    public void plain() {
        GatewayInfo info = home.hosts.lanGateway();
        info.setTCP(false);
        info.setVer("A0103_000100M20");
        run(info, 30000);
    }

    @Test(timeout = 120000)
    public void tcp() {
        home.connect();
        run(SdkApplication.instance.currentGateway, 30000);
    }

    @Test(timeout = 120000)
    public void silent() {
        GatewayInfo info = home.hosts.lanGateway();
        info.setTCP(false);
        home.gateway().stop();
        run(info, 40000);
    }
}
