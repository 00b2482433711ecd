/*
 * Opens the permission management screen for the logged-in owner, whose gateway also has MEMBER
 * bound. It then waits until the expandable list shows two children under group 0. The child
 * helper builds each child view from the adapter without a recycled view. One test checks the
 * group row and the member's uid, then checks that the group's share button starts the share
 * screen for this gateway. The other test removes the member with one tap on child 1.
 */
package cn.calvito.lskj.activity.detils.premanage;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.calvito.lskj.activity.detils.DetilsHosts;
import cn.calvito.lskj.activity.detils.share.SharePreActivity;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The admin's gateways with the users they are shared with. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PreManageActivityTest {
    private static final String MEMBER = "13900139000";
    private DetilsHosts d;
    private String memberUid;
    private ExpandableListView list;
    private PreManageActivity screen;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
        d.loggedIn();
        // addUser returns the uid the list displays for the member, kept here to match row text.
        memberUid = d.hosts.cloud.addUser(MEMBER, "member88");
        d.hosts.cloud.bindGateway(MEMBER, d.gateway.getId(), false);
        screen = DetilsHosts.open(PreManageActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreManageActivity.class));
        list = screen.findViewById(R.id.pre_manage_exlv);
        // The children come from the cloud after the screen opens, so setup blocks until both are
        // there. Tests can then rely on positions 0 and 1.
        assertTrue(waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2));
    }

    @After
    public void stop() {
        d.stop();
    }

    private View child(int position) {
        // The convertView argument is null, so a new child view is built on each call and nothing
        // carries over from an earlier row.
        return list.getExpandableListAdapter().getChildView(0, position, false, null, list);
    }

    @Test
    public void theGatewayIsSharedFromItsRow() {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View group = adapter.getGroupView(0, true, null, list);
        assertTrue(DetilsHosts.texts(group).contains("我的网关"));
        assertTrue(DetilsHosts.texts(child(1)).contains(memberUid));

        group.findViewById(R.id.item_pre_explv_group_share_txt).performClick();

        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(SharePreActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(d.gateway.getId(), share.getStringExtra("gateInfoId"));
        assertTrue(share.getStringExtra("qr_code").contains(d.gateway.getId()));
    }

    @Test
    public void aSharedUserIsRemoved() {
        // Unlike the member dialog on the gateway management screen, a single tap here deletes.
        child(1).findViewById(R.id.item_pre_child_img).performClick();

        assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(d.hosts.cloud.membersOf(d.gateway.getId()).contains(MEMBER));
        // The child count under the gateway drops from two to one.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
