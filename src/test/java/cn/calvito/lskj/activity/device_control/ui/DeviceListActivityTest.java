/*
 * Covers the light list and the light dialogs it opens. setUp adds an offline lamp, 08, to the
 * home's devices. Tests read rows back through the adapter by name and tap icons, rows and the
 * all-lights row, or long-press for the rename dialog. They check the commands the gateway took,
 * the gateway's and app's copy of each lamp, and the row and dialog text. Tests that clear the
 * static MyApplication.flagAd rely on tearDown setting it back on.
 */
package cn.calvito.lskj.activity.device_control.ui;

import static cn.calvito.lskj.activity.device_control.ControlHosts.waitFor;
import static cn.calvito.lskj.activity.device_control.ControlHosts.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.le_android_sdk.command.ColorTempCodec;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.device_control.ControlHosts;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GatewayStandIn;

/** The light list and the light dialog it opens (one lamp, all lamps). */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private ControlHosts c;
    private DeviceListActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        GatewayStandIn.Device away = new GatewayStandIn.Device("08", "5A3C0108", "03", "0203E8400000000000", "阳台灯");
        // online 0 makes lamp 08 offline from the start, so it lists last, at row 7, with the
        // offline text.
        away.online = 0;
        c = ControlHosts.start(away);
        screen = c.open(DeviceListActivity.class, null);
        list = screen.findViewById(R.id.lv_deveice_list);
    }

    @After
    public void tearDown() {
        MyApplication.flagAd = true;
        c.stop();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with no recycled view, so the names follow the adapter's current
            // order.
            names.add(text(row(i), R.id.tv_item_deveice_list_deveice_name));
        }
        return names;
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private int position(String name) {
        return names().indexOf(name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsLampsOnlineFirstAndTheIconSwitchesOne() {
        // By name in pinyin order, the offline lamp last.
        assertEquals(Arrays.asList("彩光灯带", "餐厅灯", "床头音乐灯", "风扇灯", "客厅灯", "书房灯", "卧室灯", "阳台灯"), names());
        assertEquals("离线", text(row(7), R.id.tv_item_deveice_list_deveice_status));
        assertEquals("亮度：50%", text(row(position("卧室灯")), R.id.tv_item_deveice_list_deveice_brightness));

        int before = c.sent("/C002/").size();
        // The bedroom lamp is 02; its icon sends status 02, and the X positions leave its other
        // fields as they are.
        row(position("卧室灯")).findViewById(R.id.iv_item_deveice_list_deveice_icon).performClick();
        assertEquals("/C002/02-04-02XXXXXXXX00XXXXXXXXXXXXXXXXXXXX", c.last("/C002/", before));
        assertTrue(waitFor(() -> "02".equals(app("02").getStatus())));
        assertEquals("02", c.gw("02").status());
    }

    @Test
    public void aRowOpensTheLightDialogWhosePresetReachesTheLamp() {
        list.performItemClick(row(position("卧室灯")), position("卧室灯"), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("卧室灯", ((TextView) dialog.findViewById(R.id.almn_tv_control_name)).getText().toString());

        int before = c.sent("/C002/").size();
        dialog.findViewById(R.id.rbtn_all_light).performClick();
        String sent = c.last("/C002/", before);
        // The preset sends status 02, brightness 0x03E8 = 1000 and colour temperature 4700 as
        // ColorTempCodec encodes it; only these first 22 characters are compared.
        assertEquals("/C002/02-04-0203E8" + ColorTempCodec.colorTempToHex(4700), sent.substring(0, 22));
        assertTrue(waitFor(() -> app("02").getBrightness() == 1000));
        SeekBar brightness = dialog.findViewById(R.id.light_child_lbar);
        // Brightness 1000 shows on the slider as progress 995, five below.
        assertTrue(waitFor(() -> brightness.getProgress() == 995));
        assertEquals("亮度：100%", text(row(position("卧室灯")), R.id.tv_item_deveice_list_deveice_brightness));
    }

    @Test
    public void openLampDialogKeepsItsLampWhenTheListReorders() {
        // Fault guarded: with two lamps, a reorder switched the open lamp dialog to the other lamp.
        MyApplication.flagAd = false;
        // The relayed delete removes lamps 03 to 08, leaving 01 and 02, and the dialog opened next
        // is row 1's, lamp 02.
        c.hosts.gateway.relay("/C006/03,04,05,06,07,08-03");
        assertTrue(waitFor(() -> names().equals(Arrays.asList("客厅灯", "卧室灯"))));
        list.performItemClick(row(1), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();

        c.gw("01").online = 0;
        // With 01 offline the report moves it below the online 02, so the rows swap while the
        // dialog stays open.
        c.hosts.gateway.report("01");
        assertTrue(waitFor(() -> names().equals(Arrays.asList("卧室灯", "客厅灯"))));
        assertEquals("卧室灯", ((TextView) dialog.findViewById(R.id.tv_contorl_dialog_device_name)).getText().toString());
        dialog.findViewById(R.id.cb_contorl_dialog_device_on_off).performClick();
        assertEquals("/C002/02-04-", c.last("/C002/", 0).substring(0, 12));
    }

    @Test
    public void lightDialogSendsAPresetColourAndBreathes() {
        list.performItemClick(row(position("书房灯")), position("书房灯"), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cb_hopping_mode).getVisibility());

        dialog.findViewById(R.id.rb_color_1).performClick();
        String colour = c.last("/C002/", 0);
        // Preset colour 1 puts FF0000 at characters 12–17 of the data, which the app then holds as
        // the lamp's RGB.
        assertEquals("/C002/03-08-01XXXXXXXX40FF0000", colour.substring(0, 30));
        assertTrue(waitFor(() -> "FF0000".equals(app("03").getRGB())));

        dialog.findViewById(R.id.cb_breathe_mode).performClick();
        // countBefore 1 waits for the breathe command after the colour; breathe is mode 01 and
        // leaves both the breathe and RGB boxes ticked.
        assertEquals("/C002/03-08-01XXXXXXXX40XXXXXX01XXXXXXXXXXXX", c.last("/C002/", 1));
        CheckBox breathe = dialog.findViewById(R.id.cb_breathe_mode);
        CheckBox rgb = dialog.findViewById(R.id.cb_rgb_mode);
        assertTrue(waitFor(() -> "01".equals(app("03").getMode()) && breathe.isChecked() && rgb.isChecked()));
    }

    @Test
    public void allLightsRowSwitchesEveryLampOff() {
        screen.findViewById(R.id.include_all_light_flayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(R.id.almn_tv_control_name);
        assertEquals("全部灯", name.getText().toString());

        name.performClick();
        // Tapping the name in the all-lights dialog sends every lamp status 01, off; 01 and 03 are
        // checked on the gateway, 04 and 06 in the app.
        assertTrue(waitFor(() -> "01".equals(c.gw("01").status()) && "01".equals(c.gw("03").status())));
        assertTrue(waitFor(() -> "01".equals(app("04").getStatus()) && "01".equals(app("06").getStatus())));
        ImageView all = screen.findViewById(R.id.include_all_light_iv);
        // The all-lights icon then shows the drawable created from btn_lightrgb_a.
        assertEquals(R.drawable.btn_lightrgb_a, shadowOf(all.getDrawable()).getCreatedFromResId());
    }

    private RenameDialogView longPress(String name) {
        int at = position(name);
        // The long-click listener is called directly with the row and its position, as a long
        // press on that row would.
        list.getOnItemLongClickListener().onItemLongClick(list, row(at), at, at);
        return new RenameDialogView(ShadowDialog.getLatestDialog());
    }

    /** The rename dialog as the user sees it. */
    private static class RenameDialogView {
        final Dialog dialog;
        final EditText name;

        RenameDialogView(Dialog dialog) {
            this.dialog = dialog;
            this.name = dialog.findViewById(R.id.et_deveice_name);
        }

        String error() {
            TextView error = dialog.findViewById(R.id.tv_error);
            // Gives null while the error text is hidden, so a missing error reads as null.
            return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
        }
    }

    @Test
    public void longPressRenamesALampWithItsIconType() {
        RenameDialogView rename = longPress("客厅灯");
        assertEquals("客厅灯", rename.name.getText().toString());
        // Type 3 goes in front of the name: the gateway stores 3阅读灯 while the list shows 阅读灯.
        rename.dialog.findViewById(R.id.iv_type_3).performClick();
        rename.name.setText("阅读灯");
        int before = c.sent("/C005/").size();
        rename.dialog.findViewById(R.id.btn_ok).performClick();

        assertEquals("/C005/01-03-3阅读灯", c.last("/C005/", before));
        assertTrue(waitFor(() -> names().contains("阅读灯")));
        assertEquals("3阅读灯", c.gw("01").name);

        // By type: lamps whose name starts with a type digit come first.
        screen.findViewById(R.id.cb_device_sort).performClick();
        assertEquals("类型", ((TextView) screen.findViewById(R.id.cb_device_sort)).getText().toString());
        // After the sort switch the label reads type, and the renamed lamp, the only one here with
        // a type digit in its name, heads the list.
        assertEquals("阅读灯", names().get(0));
    }

    @Test
    public void renameRefusesForbiddenCharactersAndLongNames() {
        RenameDialogView rename = longPress("客厅灯");
        rename.name.setText("客厅-灯");
        rename.dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("名称不合法", rename.error());

        rename.name.setText("客厅的大吊灯呀");
        rename.dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("名称过长", rename.error());
        assertTrue(rename.dialog.isShowing());
        // A seven-character name gets the too-long error; the dialog stays open and neither
        // refused name has sent a /C005/.
        assertEquals(0, c.sent("/C005/").size());
    }
}
