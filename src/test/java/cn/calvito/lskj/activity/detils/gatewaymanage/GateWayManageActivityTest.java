/*
 * Exercises the gateway management list for the logged-in owner. MEMBER is also bound to the
 * gateway before the screen opens, so the cloud already knows two members. The tests cover
 * renaming through the pen dialog, which sends C005 and updates the current gateway title, and
 * refusing a blank name. They also cover opening the share screen, unbinding and rebinding through
 * the row checkbox, and not reusing a cached share code for another gateway. The last two check
 * that a member is removed only on a second tap, and that a recycled member row redrawn for the
 * manager deletes no one.
 */
package cn.calvito.lskj.activity.detils.gatewaymanage;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static cn.calvito.lskj.activity.detils.DetilsHosts.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.calvito.le_android_sdk.Hosts;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.activity.detils.DetilsHosts;
import cn.calvito.lskj.activity.detils.share.SharePreActivity;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The owner's gateway listed, renamed, shared, and a member removed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GateWayManageActivityTest {
    private static final String MEMBER = "13900139000";
    private DetilsHosts d;
    private GateWayManageActivity screen;
    private ListView list;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
        d.loggedIn();
        d.hosts.cloud.addUser(MEMBER, "member88");
        // MEMBER is bound before the screen is opened, so member lists read from the cloud already
        // hold two entries.
        d.hosts.cloud.bindGateway(MEMBER, d.gateway.getId(), false);
        screen = DetilsHosts.open(GateWayManageActivity.class, new Intent(RuntimeEnvironment.getApplication(), GateWayManageActivity.class));
        list = screen.findViewById(R.id.gateway_manage_lv);
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Opens the rename dialog from row 0's pen icon and returns it as the latest dialog.
     */
    private Dialog renameDialog() {
        row(list, 0).findViewById(R.id.iv_gateway_rename_pen).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theGatewayIsRenamed() {
        assertTrue(DetilsHosts.texts(row(list, 0)).contains("我的网关"));
        Dialog rename = renameDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit_name_edit)).setText("客厅网关");
        rename.findViewById(R.id.dialog_edit_btn_ok).performClick();

        // The new name follows the last dash. Afterwards the title changes both on the current
        // gateway and in the list row.
        assertTrue(d.waitSent("/C005/0-0-客厅网关"));
        assertTrue(waitFor(() -> "客厅网关".equals(SdkApplication.instance.currentGateway.getTitle())));
        assertTrue(waitFor(() -> DetilsHosts.texts(row(list, 0)).contains("客厅网关")));
    }

    @Test
    public void anEmptyNameIsRefused() {
        Dialog rename = renameDialog();
        EditText name = rename.findViewById(R.id.dialog_edit_name_edit);
        // A single space counts as empty. The dialog stays open and no C005 goes out.
        name.setText(" ");
        rename.findViewById(R.id.dialog_edit_btn_ok).performClick();

        assertEquals("名称不能为空", String.valueOf(name.getError()));
        assertTrue(rename.isShowing());
        assertTrue(d.sent("/C005/").isEmpty());
    }

    @Test
    public void sharingOpensTheShareCode() {
        row(list, 0).findViewById(R.id.tv_share_btn).performClick();

        // Starting the share screen happens after a later callback, so the test waits for the
        // started intent.
        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(SharePreActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(d.gateway.getId(), share.getStringExtra("gateInfoId"));
        assertTrue(share.getStringExtra("qr_code").contains("share_code"));
    }

    @Test
    public void theGatewayIsUnboundAndBoundAgain() {
        CheckBox bound = row(list, 0).findViewById(R.id.item_gateway_wifi_cb);
        assertTrue(bound.isChecked());
        bound.performClick();
        // After unchecking, the cloud lists no members at all for the gateway, and the row redraws
        // unchecked.
        assertTrue(waitFor(() -> d.hosts.cloud.membersOf(d.gateway.getId()).isEmpty()));
        assertTrue(waitFor(() -> !((CheckBox) row(list, 0).findViewById(R.id.item_gateway_wifi_cb)).isChecked()));

        row(list, 0).findViewById(R.id.item_gateway_wifi_cb).performClick();

        assertTrue(waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        // After rebinding, the app's own phone is the first member the cloud lists.
        assertEquals(Hosts.PHONE, d.hosts.cloud.membersOf(d.gateway.getId()).get(0));
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.item_gateway_wifi_cb)).isChecked());
    }

    @Test
    public void aFreshCodeOfAnotherGatewayIsNotReused() {
        // These three values are a share code saved just now, so it is fresh by time, but it
        // belongs to a different gateway id. The share tap must ignore it and use a code carrying
        // this gateway's id.
        PreferenceHelper.getInstance().putValue("code_time", System.currentTimeMillis());
        PreferenceHelper.getInstance().putValue("code_content", "{\"share_code\":\"old\",\"device_id\":\"0011223344556677\"}");
        PreferenceHelper.getInstance().putValue("code_gateway", "0011223344556677");

        row(list, 0).findViewById(R.id.tv_share_btn).performClick();

        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("qr_code").contains(d.gateway.getId()));
    }

    @Test
    public void aMemberIsRemovedOnTheSecondTap() {
        // The member dialog appears only once member data has loaded, so the tap is repeated
        // inside the wait until the latest dialog is a PreMemberDialog.
        assertTrue(waitFor(() -> {
            row(list, 0).findViewById(R.id.tv_rember_btn).performClick();
            return ShadowDialog.getLatestDialog() instanceof PreMemberDialog;
        }));
        ListView members = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_member);
        // Two rows, with MEMBER in row 1.
        assertEquals(2, members.getAdapter().getCount());

        row(members, 1).findViewById(R.id.item_pre_child_img).performClick();
        // The first tap only arms the delete and shows a hint, so the cloud still holds both
        // members.
        assertEquals("再点一次删除", ShadowToast.getTextOfLatestToast());
        assertEquals(2, d.hosts.cloud.membersOf(d.gateway.getId()).size());
        row(members, 1).findViewById(R.id.item_pre_child_img).performClick();

        assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(d.hosts.cloud.membersOf(d.gateway.getId()).contains(MEMBER));
        // After the second tap, MEMBER is gone on the cloud and the dialog list shrinks to one
        // row.
        assertEquals(1, members.getAdapter().getCount());
    }

    @Test
    public void theManagersIconInAReusedRowDeletesNoOne() {
        // A manager row drawn into a recycled member row must not keep that member's delete tap.
        assertTrue(waitFor(() -> {
            row(list, 0).findViewById(R.id.tv_rember_btn).performClick();
            return ShadowDialog.getLatestDialog() instanceof PreMemberDialog;
        }));
        ListView members = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_member);
        // Redraws position 0 into the view that row 1 used, as a ListView recycling its rows
        // would.
        View reused = members.getAdapter().getView(0, row(members, 1), members);

        reused.findViewById(R.id.item_pre_child_img).performClick();
        // Two taps, enough to delete if the member's tap action had stayed on the view.
        reused.findViewById(R.id.item_pre_child_img).performClick();

        // The wait for the deletion must time out after 3000 ms, so waitFor returns false.
        assertFalse("the other member was deleted on the cloud",
                waitFor(() -> !d.hosts.cloud.membersOf(d.gateway.getId()).contains(MEMBER), 3000));
    }
}
