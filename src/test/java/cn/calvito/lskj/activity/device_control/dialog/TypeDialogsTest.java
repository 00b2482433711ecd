package cn.calvito.lskj.activity.device_control.dialog;

import static cn.calvito.lskj.activity.device_control.ControlHosts.waitFor;
import static cn.calvito.lskj.activity.device_control.ControlHosts.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.device_control.ControlHosts;
import cn.calvito.lskj.activity.device_control.ui.DeviceListActivity;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayStandIn;

/**
 * The per-type light dialogs the light list opens when MyApplication.flagAd is off
 * (the app's defaults set it on, which gives the group dialog for every lamp).
 */
@RunWith(RobolectricTestRunner.class)
public class TypeDialogsTest {
    private ControlHosts c;
    private ListView list;
    private DeviceListActivity screen;

    @Before
    public void setUp() throws Exception {
        c = ControlHosts.start(
                // security light: byte 20 = mode 2, level 5
                new GatewayStandIn.Device("09", "5A3C0109", "0C", "0201F44000000000000045", "庭院安防灯"),
                // PIR light: mode 00, light time 5 min, sensitivity 3, lux 10, high 100 %, low 10 %
                new GatewayStandIn.Device("0A", "5A3C010A", "11", "0201F4400000000005030A640A", "走廊感应灯"));
        MyApplication.flagAd = false;
        screen = c.open(DeviceListActivity.class, null);
        list = screen.findViewById(R.id.lv_deveice_list);
    }

    @After
    public void tearDown() {
        MyApplication.flagAd = true;
        c.stop();
    }

    private Dialog tap(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_item_deveice_list_deveice_name)).getText().toString().equals(name)) {
                list.performItemClick(row, i, i);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * A drag on a slider: touch, move to {@code progress}, hold past one pass of the light
     * dialog's 300 ms send loop, as a hand does, let go. The loop may send the old value at the
     * touch, and commands go out on a thread pool: letting go at once could land after it.
     */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        waitFor(() -> false, 400);
        l.onStopTrackingTouch(bar);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void whiteLampDialogSwitchesAndDimsWithTheLowestBrightnessAtFive() {
        Dialog dialog = tap("客厅灯");
        assertEquals("客厅灯", text(dialog, R.id.tv_contorl_dialog_device_name));
        CheckBox onOff = dialog.findViewById(R.id.cb_contorl_dialog_device_on_off);
        assertTrue(onOff.isChecked());

        onOff.performClick();
        assertEquals("/C002/01-03-01", c.last("/C002/", 0).substring(0, 14));
        assertTrue(waitFor(() -> "01".equals(app("01").getStatus()) && !onOff.isChecked()));

        // Progress 2 would be brightness 7: below 10 the dialog sends the lowest, 5.
        drag(dialog.findViewById(R.id.light_child_lbar), 2);
        assertTrue(waitFor(() -> c.gw("01").data.substring(2, 6).equals("0005") && app("01").getBrightness() == 5));
    }

    @Test
    public void rgbLampDialogEntersBreatheThenHopping() {
        Dialog dialog = tap("书房灯");
        CheckBox breathe = dialog.findViewById(R.id.cb_breathe_mode);
        CheckBox hopping = dialog.findViewById(R.id.cb_hopping_mode);
        assertEquals(View.VISIBLE, hopping.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cb_musiu_mode).getVisibility());

        breathe.performClick();
        assertEquals("/C002/03-08-01XXXXXXXX40XXXXXX01XXXXXXXXXXXX", c.last("/C002/", 0));
        assertTrue(waitFor(() -> "01".equals(app("03").getMode())));
        CheckBox rgb = dialog.findViewById(R.id.cb_rgb_mode);
        assertTrue(waitFor(() -> breathe.isChecked() && rgb.isChecked()));

        hopping.performClick();
        assertTrue(waitFor(() -> "07".equals(c.gw("03").data.substring(18, 20)) && hopping.isChecked() && !breathe.isChecked()));
    }

    @Test
    public void securityLightDialogChangesItsModeKeepingTheLevel() {
        // Security lights are listed on the security screen, which opens their dialog this way.
        DialogFactory.createForActivity(screen, LanCommander.getInstance(), app("09")).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioButton mode2 = dialog.findViewById(R.id.dialog_security_mode_1);
        RadioButton mode1 = dialog.findViewById(R.id.dialog_security_mode_2);
        assertTrue(mode2.isChecked());

        mode1.performClick();
        // mode 1 in the top three bits, level 5 in the low five: 0x25
        assertEquals("/C002/09-0C-XXXXXXXXXXXXXXXXXXXX25XXXXXXXXXX", c.last("/C002/", 0));
        assertTrue(mode1.isChecked() && !mode2.isChecked());
        assertTrue(waitFor(() -> "25".equals(app("09").getControlStr32().substring(20, 22))));
        assertEquals("0201F440000000000000250000000000", c.gw("09").data);
    }

    @Test
    public void pirLightDialogShowsAndSetsItsSettings() {
        Dialog dialog = tap("走廊感应灯");
        assertEquals("亮灯时间：5分钟", text(dialog, R.id.light_time_tv));
        assertEquals("感应灵敏度：3级", text(dialog, R.id.sensitive_tv));
        assertEquals("光照阈值：10级", text(dialog, R.id.lux_light_tv));
        assertEquals("高亮度：100%", text(dialog, R.id.high_light_tv));
        assertEquals("低亮度：10%", text(dialog, R.id.low_light_tv));

        drag(dialog.findViewById(R.id.light_time_sb), 11);
        assertTrue(waitFor(() -> c.sent("/C002/").contains("/C002/0A-11-XXXXXXXXXXXXXXXX0CXXXXXXXXXXXXXX")));
        assertEquals("亮灯时间：12分钟", text(dialog, R.id.light_time_tv));
        assertTrue(waitFor(() -> "0C".equals(app("0A").getControlStr32().substring(16, 18))));

        // High light runs 50-100 %: the slider's lowest place sends 50 (0x32).
        drag(dialog.findViewById(R.id.high_light_sb), 0);
        assertTrue(waitFor(() -> "32".equals(c.gw("0A").data.substring(22, 24))));
        assertEquals("高亮度：50%", text(dialog, R.id.high_light_tv));
        assertFalse(c.gw("0A").data.substring(16, 18).equals("05"));
    }
}
