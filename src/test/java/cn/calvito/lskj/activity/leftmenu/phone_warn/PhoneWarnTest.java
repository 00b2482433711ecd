/*
 * Exercises PhoneWarnActivity against a logged-in account that has one goods item, which start()
 * adds to the cloud. open() returns only once the remaining-count label reads 0, so each test
 * begins from a loaded screen. callsLeft writes the count straight into the cloud object by
 * reflection, because buying through the screen only reaches the unpaid answer. The checks cover
 * the phone number, the alarm switch and its cloud flag, the recharge prompt, and a purchase that
 * is answered through WXPayEntryActivity and leaves the count unchanged.
 */
package cn.calvito.lskj.activity.leftmenu.phone_warn;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.leftmenu.MenuHosts;
import cn.calvito.lskj.utils.UserApi;

import com.huayilighting.smart.R;
import com.huayilighting.smart.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CloudStandIn;

import java.lang.reflect.Field;
import java.util.Map;

/** Phone alarm: the phone, the calls left, the switch, and buying calls, which stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PhoneWarnTest {
    private MenuHosts m;
    private String token;

    @Before
    public void start() throws Exception {
        m = MenuHosts.start();
        // Every test needs the login, so the token is fetched once here.
        token = m.logIn();
        // Adds the package that fills the goods grid's first cell, which buyFirstPackage clicks.
        m.hosts.cloud.addGoods("G10", "10.00", "10次电话报警");
    }

    @After
    public void stop() {
        m.stop();
    }

    private ActivityController<PhoneWarnActivity> open() {
        ActivityController<PhoneWarnActivity> c = MenuHosts.open(PhoneWarnActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneWarnActivity.class));
        // Waits for the count fetched after opening, shown as the number, a space and a unit
        // suffix.
        assertTrue(waitFor(() -> left(c.get()).equals("0 次")));
        return c;
    }

    /** Calls bought, which only a test may give: the stand-in's buying answers unpaid. */
    private void callsLeft(int count) throws Exception {
        // Reaches CloudStandIn's private users map; users are keyed by the lower-cased phone, so
        // the lookup depends on that keying.
        Field users = CloudStandIn.class.getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(m.hosts.cloud)).get(Hosts.PHONE.toLowerCase());
        Field calls = user.getClass().getDeclaredField("voiceNotifyCount");
        calls.setAccessible(true);
        // Writing voiceNotifyCount directly is how a test puts calls on the account.
        calls.setInt(user, count);
    }

    private static String left(PhoneWarnActivity warn) {
        return ((TextView) warn.findViewById(R.id.tv_phone_warn_numbers)).getText().toString();
    }

    private static void buyFirstPackage(Dialog goods) {
        GridView grid = goods.findViewById(R.id.gv_dialog_phone_goods);
        // Gets the first cell from the adapter rather than from the laid-out grid, then clicks its
        // package layout.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.llayout_package_good).performClick();
    }

    @Test
    public void theSwitchTurnsTheAlarmOnAndNoCallsLeftAsksToRecharge() throws Exception {
        PhoneWarnActivity warn = open().get();
        assertEquals(cn.calvito.le_android_sdk.Hosts.PHONE, ((TextView) warn.findViewById(R.id.tv_phone_number)).getText().toString());
        CheckBox alarm = warn.findViewById(R.id.cb_is_open_phone_warn);
        alarm.performClick();
        // The switch change reaches the cloud asynchronously, hence the wait before checking.
        assertTrue(waitFor(alarm::isChecked));
        // voiceNotify reads 1 in the cloud record once the alarm is on.
        assertEquals("1", UserApi.getUserInfo(token).getString("voiceNotify"));

        // Reopening with the alarm on and a count of 0 brings up the recharge prompt.
        warn = open().get();
        Dialog ask = MenuHosts.dialog();
        assertEquals("当前警报剩余次数为0,检测到您开启电话通知,是否充值?", ((TextView) ask.findViewById(R.id.dialog_two_btn_content)).getText().toString());
        ask.findViewById(R.id.dialog_two_btn_ok).performClick();
        // Confirming the prompt opens the goods dialog, whose grid must be present.
        assertTrue(MenuHosts.dialog().findViewById(R.id.gv_dialog_phone_goods) != null);
    }

    @Test
    public void theSwitchStaysOnWithCallsLeft() throws Exception {
        CheckBox alarm = open().get().findViewById(R.id.cb_is_open_phone_warn);
        alarm.performClick();
        assertTrue(waitFor(alarm::isChecked));
        // The count is written after the switch is on, so the reopened screen should read 10.
        callsLeft(10);

        PhoneWarnActivity warn = MenuHosts.open(PhoneWarnActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneWarnActivity.class)).get();
        assertTrue(waitFor(() -> left(warn).equals("10 次")));
        // With calls left the switch stays checked and no recharge prompt is needed.
        assertTrue(((CheckBox) warn.findViewById(R.id.cb_is_open_phone_warn)).isChecked());
    }

    @Test
    public void buyingIsAnsweredUnpaidAndTheCountStays() throws Exception {
        ActivityController<PhoneWarnActivity> c = open();
        PhoneWarnActivity warn = c.get();
        warn.findViewById(R.id.btn_charge_phone).performClick();
        buyFirstPackage(MenuHosts.dialog());

        // The order goes to WeChat, whose answer reaches the app's WXPayEntryActivity.
        final Intent[] answer = new Intent[1];
        // The lambda writes into a one-element array because a local captured by a lambda must be
        // effectively final; it polls until the order starts an activity.
        assertTrue(waitFor(() -> (answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        // Pausing and stopping the alarm screen first puts it in the background, as when the
        // payment screen is up, so the later restart runs its return path.
        c.pause().stop();
        MenuHosts.open(WXPayEntryActivity.class, answer[0]);
        // The unpaid answer shows the failure toast and sets needRefreshUserInfo.
        assertEquals("充值失败", MenuHosts.toast());
        assertTrue(MyApplication.needRefreshUserInfo);

        ((TextView) warn.findViewById(R.id.tv_phone_warn_numbers)).setText("");
        c.restart().resume();
        assertTrue(waitFor(() -> left(warn).equals("0 次")));
        // The cloud count stays 0, so nothing was credited.
        assertEquals("0", UserApi.getUserInfo(token).getString("voiceNotifyCount"));
    }
}
