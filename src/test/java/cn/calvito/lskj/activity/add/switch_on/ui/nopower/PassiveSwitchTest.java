/*
 * Tests the passive-switch list, adding a switch by pairing, the key-layout editors and the
 * 86-type panel editor, all against the local gateway. setUp adds the two switches to the gateway
 * before linking, waits until the app holds three entries in backupDeviceList, and builds the list
 * screen. Tests address list rows by displayed name through position(). open() taps a row through
 * its click listener and returns the editor it started. pick() works the device-picker dialog by
 * tab and entry name. Results are checked in the gateway's stored names, its data strings and the
 * commands it received.
 */
package cn.calvito.lskj.activity.add.switch_on.ui.nopower;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static cn.calvito.lskj.activity.add.Screens.dialog;
import static cn.calvito.lskj.activity.add.Screens.link;
import static cn.calvito.lskj.activity.add.Screens.next;
import static cn.calvito.lskj.activity.add.Screens.sent;
import static cn.calvito.lskj.activity.add.Screens.started;
import static cn.calvito.lskj.activity.add.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.add.switch_on.ui.key_86.SwitchwKey86Activity;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.GatewayStandIn;

/**
 * The passive-switch list with its bindings, adding a switch, the key-layout
 * editors and the 86-type panel editor. The gateway holds, besides its home, a two-key switch "89"
 * (A: lamp 01 客厅灯, B: area 21 客厅) and a two-key panel "8A" (key 1: scene 02 离家).
 */
@RunWith(RobolectricTestRunner.class)
public class PassiveSwitchTest {
    /**
     * The trailing data shared by both fixture switches and expected again after each save, to
     * show that edits leave that part alone.
     */
    private static final String UNBOUND = "02FF02FF02FF02FF";
    private Hosts hosts;
    private SwitchListActivity list;

    @Before
    public void setUp() throws Exception {
        hosts = Hosts.start();
        // Both devices are added before link(), so they are there when the app loads its lists.
        hosts.gateway.addDevice(new GatewayStandIn.Device("89", "5A3C0189", "C1", "02" + "0201" + "0121" + UNBOUND, "客厅开关"));
        hosts.gateway.addDevice(new GatewayStandIn.Device("8A", "5A3C018A", "C1", "42" + "0102" + "02FF", "玄关面板"));
        link(hosts);
        // Three entries: the home and the two switches.
        assertTrue(waitFor(() -> SdkApplication.instance.backupDeviceList.size() == 3));
        list = Robolectric.buildActivity(SwitchListActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        hosts.stop();
    }

    private ListView rows() {
        return list.findViewById(R.id.lv_switch_list);
    }

    private View row(int position) {
        // Builds the row from the adapter, so rows outside the visible part can be read too.
        return rows().getAdapter().getView(position, null, rows());
    }

    /**
     * Matches by displayed name and returns -1 when no row has it.
     */
    private int position(String name) {
        for (int i = 0; i < rows().getAdapter().getCount(); i++) {
            if (text(row(i), R.id.tv_item_switch_list_name).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the list row of this switch, and opens the screen it starts. */
    private <T extends android.app.Activity> T open(String name, Class<T> type) {
        int at = position(name);
        // Calls the item-click listener directly with the built row instead of clicking a child of
        // the list.
        rows().getOnItemClickListener().onItemClick(rows(), row(at), at, at);
        return next(list, type);
    }

    /** In the device picker on top: the tab (or 0), the entry of this name, then OK. */
    private static void pick(int tab, String name) {
        // dialog() gives the dialog on top; tab 0 keeps the picker's default tab.
        Dialog picker = dialog();
        if (tab != 0) {
            picker.findViewById(tab).performClick();
        }
        ListView entries = picker.findViewById(R.id.lv_select);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            View entry = entries.getAdapter().getView(i, null, entries);
            if (text(entry, R.id.tv_item_deveice_list_deveice_name).equals(name)) {
                // The entry's layout is clicked to select it before OK confirms the choice.
                entry.findViewById(R.id.llayout_deveice_list).performClick();
                picker.findViewById(R.id.btn_select_ok).performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /**
     * Returns null until the app knows a switch with this serial, so waitFor can poll it.
     */
    private static DeviceInfo switchInApp(String sn) {
        for (DeviceInfo d : SdkApplication.instance.backupDeviceList) {
            if (d.getSn().equals(sn)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void listsTheSwitchesWithTheNamesOfTheirBindingsAndDeletesOne() {
        // The bind text names what each key is bound to, rather than its codes; the panel's
        // unbound second key reads "No linkage".
        assertEquals("已绑定： A: 客厅灯  B: 客厅 ", text(row(position("客厅开关")), R.id.tv_item_switch_list_bind_txt));
        assertEquals("1:离家;  2:No linkage", text(row(position("玄关面板")), R.id.tv_item_switch_list_bind_txt));

        int at = position("客厅开关");
        // A long press opens the actions list; item 1 deletes, after which the gateway drops "89"
        // and the list shrinks to 2 rows.
        rows().getOnItemLongClickListener().onItemLongClick(rows(), row(at), at, at);
        AlertDialog actions = (AlertDialog) dialog();
        actions.getListView().performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> hosts.gateway.getDevice("89") == null && rows().getAdapter().getCount() == 2));
        assertEquals("/C006/89-C1-1", sent(hosts, "/C006/").get(0));
    }

    @Test
    public void aNewSwitchPressedWhilePairingJoinsWithItsBindingAndName() {
        list.findViewById(R.id.ll_switch_list_add).performClick();
        // Opening AddSwitchActivity is enough to make the gateway start pairing.
        ActivityController<AddSwitchActivity> adding = Robolectric.buildActivity(AddSwitchActivity.class, started(list)).setup();
        assertTrue(waitFor(() -> hosts.gateway.isPairing()));

        // The new switch joins with number "00"; the adding screen then finishes, pairing stops
        // and the one-key editor opens with no deviceInfo extra.
        hosts.gateway.pressNewDevice(new GatewayStandIn.Device("00", "5A3C0190", "C1", "01" + "02FF02FF" + UNBOUND, "?"));
        assertTrue(waitFor(() -> adding.get().isFinishing()));
        assertTrue(waitFor(() -> !hosts.gateway.isPairing()));
        SwitchwOneTypeActivity editor = next(adding.get(), SwitchwOneTypeActivity.class);
        assertNull(editor.getIntent().getSerializableExtra("deviceInfo"));

        editor.findViewById(R.id.llayout_switch_edit_type_a).performClick();
        pick(0, "书房灯");
        assertEquals("书房灯", text(editor, R.id.tv_switch_edit_type_a));
        ((EditText) editor.findViewById(R.id.edit_switch_edit_name)).setText("走廊开关");
        editor.findViewById(R.id.ll_switch_edit_finish).performClick();

        // The gateway gives the switch its number (80); the editor then names it there.
        assertTrue(waitFor(() -> switchInApp("80") != null && "走廊开关".equals(switchInApp("80").getName())));
        GatewayStandIn.Device joined = hosts.gateway.getDevice("80");
        assertEquals("走廊开关", joined.name);
        // The first 26 characters of the joined switch's data now hold the binding to 书房灯, while
        // the trailing UNBOUND part is unchanged.
        assertEquals("01" + "02FF" + "0203" + UNBOUND, joined.data.substring(0, 26));
        // Finishing the editor leads back to the switch list.
        assertEquals(SwitchListActivity.class.getName(), started(editor).getComponent().getClassName());
    }

    @Test
    public void theEditorRefusesANameTooLongThenSavesBindingsAndName() {
        SwitchwTwoTypeActivity editor = open("客厅开关", SwitchwTwoTypeActivity.class);
        assertEquals("客厅灯", text(editor, R.id.tv_switch_edit_type_a));
        assertEquals("客厅", text(editor, R.id.tv_switch_edit_type_b));

        EditText name = editor.findViewById(R.id.edit_switch_edit_name);
        // An 8-character name is refused with an error on the field itself, not a toast, and this
        // attempt sends no binding command.
        name.setText("客厅里的双键开关");
        editor.findViewById(R.id.ll_switch_edit_finish).performClick();
        assertEquals(editor.getString(R.string.hint_name_more_than_5), name.getError().toString());

        editor.findViewById(R.id.llayout_switch_edit_type_b).performClick();
        // Key B is rebound from the area to the scene 回家, picked from the scene tab.
        pick(R.id.tv_select_scene, "回家");
        name.setText("客厅双键");
        editor.findViewById(R.id.ll_switch_edit_finish).performClick();
        assertTrue(waitFor(() -> "客厅双键".equals(hosts.gateway.getDevice("89").name)));
        // Only the group for key B changes from the fixture's data; key A and the UNBOUND tail
        // stay the same.
        assertEquals("02" + "0201" + "0101" + UNBOUND, hosts.gateway.getDevice("89").data.substring(0, 26));
        List<String> bindings = sent(hosts, "/C002/89-");
        // Exactly one binding command for switch 89 was received over both finish taps, which
        // shows the refused save sent none.
        assertEquals(1, bindings.size());
    }

    @Test
    public void thePanelEditorShowsItsKeysBindsOneToASceneAndRenames() {
        SwitchwKey86Activity panel = open("玄关面板", SwitchwKey86Activity.class);
        ListView keys = panel.findViewById(R.id.lv_keys);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < keys.getAdapter().getCount(); i++) {
            shown.add(text(keys.getAdapter().getView(i, null, keys), R.id.tv_bind));
        }
        // One row per key of the two-key panel; key 1 shows its scene's name.
        assertEquals(2, shown.size());
        assertEquals("离家", shown.get(0));

        panel.findViewById(R.id.tv_title).performClick();
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("玄关");
        rename.findViewById(R.id.ok).performClick();
        // The rename dialog's name is stored on the gateway as "0玄关", with a leading "0".
        assertTrue(waitFor(() -> "0玄关".equals(hosts.gateway.getDevice("8A").name)));

        // The listener is called with a null view at position 1, the second key, which then gets
        // the scene 回家.
        keys.getOnItemClickListener().onItemClick(keys, null, 1, 1);
        pick(R.id.tv_select_scene, "回家");
        panel.findViewById(R.id.ll_switch_edit_finish).performClick();
        // Finish writes the new binding into the panel's data and closes the editor.
        assertTrue(waitFor(() -> hosts.gateway.getDevice("8A").data.startsWith("4201020101")));
        assertTrue(panel.isFinishing());
    }
}
