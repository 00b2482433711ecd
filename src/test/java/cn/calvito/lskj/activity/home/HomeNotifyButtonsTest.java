/*
 * Tests the notification-bar shortcut buttons. setUp saves six NotifyWidgetItemBean rows for the
 * test gateway, one per button index, and switches the notify widget on. Home then posts a
 * notification, whose RemoteViews are inflated so their buttons can be clicked. Each click must
 * reach the gateway as "/C002/<sn>-<type>-<state>" and change the device states there. The second
 * test starts ChangeStateService without opening Home and expects a reconnect toast followed by
 * the same command.
 */
package cn.calvito.lskj.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.NotifyWidgetItemBean;
import cn.calvito.lskj.service.ChangeStateService;
import cn.calvito.lskj.utils.ButtonStateCache;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The six notification-bar buttons, each set to a target, each running it. */
@RunWith(RobolectricTestRunner.class)
public class HomeNotifyButtonsTest {
    /**
     * Suffix added to every "/C002" command expected in the gateway's received list; the checks
     * match the whole string.
     */
    private static final String XS = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
    /**
     * Button view ids in the notification layout; the view at index i shows the row saved with
     * buttonId i.
     */
    private static final int[] BUTTONS = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6};
    private HomeHosts h;

    @Before
    public void start() throws Exception {
        h = HomeHosts.start();
        // Every cached button state starts true. After the first tap, button 0's state is expected
        // false, and its next tap sends state 02 instead of 01.
        Arrays.fill(ButtonStateCache.buttonStates, true);
        // As the notify-widget setting screen stores them: a device target is "FF" + its sn, a
        // scene or area target "0" + its number.
        String[][] targets = {{"客厅灯", "01", "FF"}, {"书房灯", "03", "FF"}, {"窗帘", "81", "FF"},
                {"开关", "82", "FF"}, {"回家", "01", "0"}, {"客厅", "21", "0"}};
        // Row i becomes button i with action 0. For example, row 0 targets sn "01" of type "FF",
        // so its tap is expected to send "/C002/01-FF-01".
        for (int i = 0; i < targets.length; i++) {
            NotifyWidgetItemBean button = new NotifyWidgetItemBean();
            button.setButtonId(i);
            button.setGatewayId(h.hosts.gateway.getId());
            button.setTitle(targets[i][0]);
            button.setTargetTitle(targets[i][0]);
            button.setSn(targets[i][1]);
            button.setType(targets[i][2]);
            button.setAction(0);
            MyApplication.getApp().getDaoSession().getNotifyWidgetItemBeanDao().save(button);
        }
        // Without this setting Home posts no notification and notification() would time out.
        PreferenceHelper.getInstance().putValue(HomeActivity.NOTIFY_WIDGET_KEY, true);
    }

    @After
    public void stop() {
        h.stop();
    }

    /**
     * Runs the app until any notification is posted, then returns the first one.
     */
    private Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        h.until("the buttons are in the notification bar", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void eachOfTheSixButtonsRunsItsTarget() {
        h.openConnected();
        // Inflates the notification's RemoteViews into a FrameLayout so the buttons exist as views
        // that can be clicked.
        View bar = notification().contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("客厅灯", ((TextView) bar.findViewById(R.id.tv_1)).getText().toString());

        for (int button : BUTTONS) {
            bar.findViewById(button).performClick();
        }

        // One command per button, in button order, each ending in state 01.
        String[] sent = {"/C002/01-FF-01", "/C002/03-FF-01", "/C002/81-FF-01", "/C002/82-FF-01", "/C002/01-0-01", "/C002/21-0-01"};
        for (String command : sent) {
            h.until(command + " reached the gateway", () -> h.hosts.gateway.getReceivedCommands().contains(command + XS));
        }
        // The scene "01" and area "21" commands are expected to turn gateway devices 02 and 04 off
        // (status 01).
        h.until("the scene's and the area's lamps are off", () -> h.hosts.gateway.getDevice("02").status().equals("01")
                && h.hosts.gateway.getDevice("04").status().equals("01"));
        assertTrue(!ButtonStateCache.buttonStates[0]);

        // A fresh copy of the current notification's views is inflated before the second tap on
        // button 0.
        notification().contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.tv_1).performClick();
        h.until("the second tap switches the lamp on", () -> h.hosts.gateway.getReceivedCommands().contains("/C002/01-FF-02" + XS)
                && h.hosts.gateway.getDevice("01").status().equals("02"));
    }

    @Test
    public void aButtonPressedWithoutAGatewayReconnectsAndThenRunsIt() {
        // Home is never opened in this test, so the gateway of the current widget is set here.
        PreferenceHelper.getInstance().putValue("notify_curren_widget", h.hosts.gateway.getId());
        // TargetId "0" selects button 0's target, sn 01 of type FF; that is why "/C002/01-FF-01"
        // is expected.
        Intent press = new Intent(RuntimeEnvironment.getApplication(), ChangeStateService.class)
                .putExtra("isNotify", true).putExtra("TargetId", "0").putExtra("isHas", true);

        // The start is only queued; deliver() inside the waits below hands it to
        // ChangeStateService.
        RuntimeEnvironment.getApplication().startService(press);
        h.until("the press was taken", () -> "网关已断开,正在尝试重连...".equals(ShadowToast.getTextOfLatestToast()));

        h.until("the lamp went off once the gateway was back", () -> h.hosts.gateway.getReceivedCommands().contains("/C002/01-FF-01" + XS)
                && h.hosts.gateway.getDevice("01").status().equals("01"));
    }
}
