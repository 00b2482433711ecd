/*
 * Tests NotifyWidgetSettingActivity, which assigns devices of the current gateway to the numbered
 * buttons of a status-bar notification. start() empties the NotifyWidgetItemBean table so each
 * test begins with no saved buttons. The main test connects a LAN gateway, switches the
 * notification on, and sets up button 1 through the edit dialog and the device-select dialog. It
 * then checks the screen label, the saved row and the posted notification's text. The second test
 * shows that without a gateway a button click only toasts.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.leftmenu.MenuHosts;
import cn.calvito.lskj.base.NotifyWidgetItemBean;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The six notification-bar buttons of the current gateway. */
@RunWith(RobolectricTestRunner.class)
public class NotifyWidgetSettingTest {
    private MenuHosts m;

    @Before
    public void start() throws Exception {
        m = MenuHosts.start();
        // Clears buttons saved by earlier tests; the single-row check later depends on it.
        MyApplication.getMyApplication().getDaoSession().getNotifyWidgetItemBeanDao().deleteAll();
    }

    @After
    public void stop() {
        m.stop();
    }

    /**
     * Inflates the remote view of the most recently posted notification into a throwaway
     * FrameLayout and reads one text view, so the check sees the text as the notification would
     * draw it.
     */
    private static String shownText(int id) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        View shown = all.get(all.size() - 1).contentView.apply(app, new FrameLayout(app));
        return ((TextView) shown.findViewById(id)).getText().toString();
    }

    @Test
    public void aButtonGetsALampAndShowsInTheStatusBar() {
        m.hosts.connect(m.hosts.lanGateway());
        // Waits for a current gateway and at least one device, because the widget screen needs the
        // gateway and the select dialog lists the devices.
        assertTrue(waitFor(() -> SdkApplication.instance.currentGateway != null && SdkApplication.instance.deviceList.size() > 0));
        NotifyWidgetSettingActivity widget = MenuHosts.open(NotifyWidgetSettingActivity.class);
        ((CheckBox) widget.findViewById(R.id.cb_notify_widget_state)).performClick();
        // Switching the widget on posts the notification, whose first button shows the unset
        // label.
        assertEquals("未设置", shownText(R.id.tv_1));

        widget.findViewById(R.id.llayout_notify_button_1).performClick();
        Dialog edit = MenuHosts.dialog();
        edit.findViewById(R.id.tv_select_notify_target).performClick();
        Dialog select = MenuHosts.dialog();
        ListView lamps = select.findViewById(R.id.lv_select);
        // populateItems builds the list rows so that getChildAt(0) is the first device.
        shadowOf(lamps).populateItems();
        lamps.getChildAt(0).findViewById(R.id.llayout_deveice_list).performClick();
        select.findViewById(R.id.btn_select_ok).performClick();
        ((EditText) edit.findViewById(R.id.et_notify_button_title)).setText("客厅灯");
        edit.findViewById(R.id.dialog_edit_btn_ok).performClick();

        // A successful save closes the edit dialog.
        assertFalse(edit.isShowing());
        assertEquals("客厅灯", ((TextView) widget.findViewById(R.id.tv_1)).getText().toString());
        List<NotifyWidgetItemBean> saved = MyApplication.getMyApplication().getDaoSession().getNotifyWidgetItemBeanDao().loadAll();
        assertEquals(1, saved.size());
        // The saved row is tied to the connected gateway's id and stores type FF.
        assertEquals(m.hosts.gateway.getId(), saved.get(0).getGatewayId());
        assertEquals("FF", saved.get(0).getType());
        // The notification is posted again with the new title.
        assertEquals("客厅灯", shownText(R.id.tv_1));
    }

    @Test
    public void withoutAGatewayNoButtonOpens() {
        NotifyWidgetSettingActivity widget = MenuHosts.open(NotifyWidgetSettingActivity.class);
        // With no connection, the gateway label shows the no-connect hint, and clicking button 2
        // shows the same hint as a toast.
        assertEquals(widget.getString(R.string.dialog_hint_no_connect), ((TextView) widget.findViewById(R.id.tv_current_gateway)).getText().toString());
        widget.findViewById(R.id.llayout_notify_button_2).performClick();
        assertEquals(widget.getString(R.string.dialog_hint_no_connect), MenuHosts.toast());
    }
}
