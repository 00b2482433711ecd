/*
 * Exercises how the Home screen reacts to session and alarm events, each test on a fresh HomeHosts
 * setup that is stopped afterwards. Two tests end a signed-in session, one through a refused cloud
 * request and one through a "token_invalid" broadcast, and check where each choice in the
 * resulting dialog leads. Two tests push a sensor report from the gateway and follow it to the
 * alarm screen with vibration, or to a stored security record and a notification. Most checks poll
 * with h.until, because the app reacts on other threads and looper ticks.
 */
package cn.calvito.lskj.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import cn.calvito.le_android_sdk.command.DeviceRegistry;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.leftmenu.safe.SafeRecordActivity;
import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.activity.security.SecurityDialogActivity;
import cn.calvito.lskj.base.SecurityRecordBean;
import cn.calvito.lskj.utils.UserApi;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.GatewayStandIn;

/** Session events on Home: an invalid token, a security alarm. */
@RunWith(RobolectricTestRunner.class)
public class HomeSessionTest {
    /**
     * Rebuilt before each test and stopped after it, so no cloud, gateway or app state carries
     * over between tests.
     */
    private HomeHosts h;

    @Before
    public void start() throws Exception {
        h = HomeHosts.start();
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void anInvalidTokenAsksToSignInAgainAndLeadsToLogin() throws Exception {
        // Signing in first matters: the refused request and the dialog only make sense for a
        // logged-in account.
        h.signIn();
        h.openConnected();
        // The token ran out on the cloud; a profile change is refused with 10040.
        MyApplication.instance.setAccountKey("expired0token");
        // The request runs on its own thread, and join waits for it to return before the screen is
        // polled for its reaction.
        Thread change = new Thread(() -> UserApi.changeBaseInfo("&user_name=new"));
        change.start();
        change.join();
        // The dialog must both be showing and hold the token-error text, so an unrelated dialog
        // cannot satisfy the wait.
        h.until("the re-login dialog shows", () -> HomeHosts.latestDialog() != null && HomeHosts.latestDialog().isShowing()
                && HomeHosts.findText(HomeHosts.latestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.dialog_token_error_content)) != null);

        // The OK button signs the user out; the assertions below check that the account key is
        // emptied and the stored user name becomes "unKown".
        HomeHosts.latestDialog().findViewById(R.id.dialog_two_btn_ok).performClick();
        h.untilStarted(LoginActivity.class);
        assertEquals("", MyApplication.instance.getAccountKey());
        assertEquals("unKown", PreferenceHelper.getInstance().getString("login_user_name"));
    }

    @Test
    public void declaringTheTokenInvalidThenStayingGoesOnAsAGuest() throws Exception {
        h.signIn();
        h.openConnected();

        // Sent as an app-wide broadcast rather than a refused request, so the dialog comes only
        // from the receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("token_invalid"));
        // Gives the receiver 100 ms to run and show its dialog before the dialog is read without
        // polling.
        h.runFor(100);
        Dialog dialog = HomeHosts.latestDialog();
        assertTrue(dialog.isShowing());
        // The cancel button keeps the user on Home instead of going to login.
        dialog.findViewById(R.id.dialog_two_btn_canlce).performClick();

        // A loginMode of 2 marks guest use here, set at once by the cancel click.
        assertEquals(2, MyApplication.loginMode);
        // Home searches again as a guest: the title shows the gateway heading and a current
        // gateway is picked up.
        h.until("Home searched again", () -> h.title().equals("我的网关") && MyApplication.instance.currentGateway != null);
    }

    @Test
    public void aTriggeredSecuritySensorRaisesTheAlarmScreen() {
        h.openConnected();
        // A 0C security sensor whose trigger byte (20-21) reports an alarm.
        h.hosts.gateway.addDevice(new GatewayStandIn.Device("89", "5A3C0189", "0C",
                "02" + "0000" + "0000" + "00" + "000000" + "00" + "41" + "0000000000", "烟雾报警器"));

        // Only the report starts the alarm path; adding the device alone raises nothing.
        h.hosts.gateway.report("89");

        // The alarm screen carries the reporting device as the "securityInfo" extra, and its
        // serial must match the sensor.
        Intent alarm = h.untilStarted(SecurityDialogActivity.class);
        assertEquals("89", ((DeviceInfo) alarm.getSerializableExtra("securityInfo")).getSn());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Either check passes, because the vibration may still be running or may already be
        // recorded as a 2000 ms pattern.
        assertTrue(shadowOf(vibrator).isVibrating() || shadowOf(vibrator).getMilliseconds() == 2000);
    }

    @Test
    public void aDoorSensorReportIsRecordedAndNotified() {
        // Both the master switch and the door switch must be on for a door report to be recorded
        // and notified.
        PreferenceHelper.getInstance().putValue("switch_total", true);
        PreferenceHelper.getInstance().putValue("switch_door", true);
        // A new process has reported no alarm of this sensor yet.
        DeviceRegistry.Entry reported = new DeviceRegistry.Entry();
        // The registry entry is keyed by the gateway id from character 8 on, the sensor name and
        // token "C0", matching how the door sensor's past alarm would be stored.
        reported.setAddress(h.hosts.gateway.getId().substring(8));
        reported.setName("88");
        reported.setToken("C0");
        // Removing the entry makes the process look fresh, so the coming report counts as new
        // instead of repeating an earlier one.
        DeviceRegistry.getInstance().remove(reported);
        GatewayStandIn.Device door = h.hosts.gateway.getDevice("88");
        // The door is set closed (mode 01) before Home connects, so the later change to 02 is a
        // real transition.
        door.data = mode(door.data, "01");
        h.openConnected();

        // The door opens: the sensor's mode byte turns to 02 and the gateway reports it.
        door.data = mode(door.data, "02");
        // The report pushes the changed mode to the app, which must store a record and post a
        // notification.
        h.hosts.gateway.report("88");

        // The record is written asynchronously, so the test polls the security-record table until
        // it has a row.
        h.until("the record is stored", () -> !MyApplication.getApp().getDaoSession().getSecurityRecordBeanDao().loadAll().isEmpty());
        List<SecurityRecordBean> records = MyApplication.getApp().getDaoSession().getSecurityRecordBeanDao().loadAll();
        assertEquals("88", records.get(0).getSn());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        h.until("the alarm is notified", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The saved intent inside the notification's PendingIntent shows which screen a tap on it
        // opens.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SafeRecordActivity.class.getName(), open.getComponent().getClassName());
        // The PendingIntent must carry FLAG_IMMUTABLE; the bitwise AND isolates that flag from any
        // others.
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    /**
     * Replaces characters 18-19 of the sensor data with the given mode and keeps the rest; for
     * example mode(d, "02") returns d's first 18 characters, then "02", then d from index 20 on.
     * The data must be at least 20 characters long.
     */
    private static String mode(String data, String mode) {
        return data.substring(0, 18) + mode + data.substring(20);
    }
}
