/*
 * Robolectric tests drive the eKey list of one lock. Before each test, a hub with a synced lock
 * opens the key screen and waits for its first load, so the screen and its list are shared by all
 * tests. Keys are created either through SendKeyActivity or straight through the cloud API, with a
 * menu reload after. Freeze, unfreeze and delete go through the row's action dialog; reset and
 * delete-all go through menu items. One test deletes the key in the cloud while its dialog is open
 * and checks the failure toast.
 */
package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.ttlock.activity.TTLockActivity;
import cn.calvito.ttlock.activity.keymange.KeyManageActivity;
import cn.calvito.ttlock.activity.sendkey.SendKeyActivity;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.enumtype.OperationItem;
import cn.calvito.ttlock.model.KeyAllBean;

import com.google.gson.Gson;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The eKeys of a lock (KeyManageActivity): list, freeze and unfreeze, delete, reset and
 * delete all; and a change the cloud refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class KeyManageTest {
    private final LockTestSupport app = new LockTestSupport();
    /**
     * Set in start and used by the helpers; valid only between start and stop.
     */
    private KeyManageActivity keys;
    private ListView list;

    @Before
    public void start() throws Exception {
        app.start();
        TTLockActivity hub = app.hubWithLock();
        LockTestSupport.clickOperation(hub, OperationItem.EKEY);
        keys = app.openStarted(hub, KeyManageActivity.class);
        list = (ListView) keys.findViewById(R.id.lv_key_manage);
        // Waits only for the adapter; each test checks the count it expects.
        LockTestSupport.waitUntil("the list is loaded", () -> list.getAdapter() != null);
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Binds a fresh row through the adapter, so it reads the current data without the list having
     * to lay out.
     */
    private String statusOfRow(int position) {
        return LockTestSupport.textOf(LockTestSupport.row(list, position), R.id.tv_key_type);
    }

    /**
     * Also requires exactly one listed key, so it suits only single-key cases.
     */
    private void waitForStatus(final int stringId) {
        LockTestSupport.waitUntil("the key shows " + keys.getString(stringId),
                () -> list.getAdapter().getCount() == 1 && keys.getString(stringId).equals(statusOfRow(0)));
    }

    /**
     * Clicks row 0 and returns the action dialog it shows; a fresh dialog is fetched for each
     * action.
     */
    private Dialog rowDialog() {
        LockTestSupport.clickRow(list, 0);
        return LockTestSupport.latestDialog();
    }

    @Test
    public void aSentKeyIsFrozenUnfrozenAndDeleted() {
        // start sent no key, so the list begins empty.
        assertEquals(0, list.getAdapter().getCount());
        shadowOf(keys).clickMenuItem(R.id.action_send_key);
        SendKeyActivity send = app.openStarted(keys, SendKeyActivity.class);
        ((EditText) send.findViewById(R.id.et_send_key_phone)).setText("13900000000");
        send.findViewById(R.id.btn_send_key).performClick();
        // Waits for the send screen to finish, destroys it, then restarts and resumes the key
        // screen; the wait below covers the list refresh.
        app.closeFinished(send);

        waitForStatus(R.string.key_available);
        assertEquals("13900000000", LockTestSupport.textOf(LockTestSupport.row(list, 0), R.id.tv_key_user_name));
        assertEquals(keys.getString(R.string.tt_permanent), LockTestSupport.textOf(LockTestSupport.row(list, 0), R.id.tv_key_start_time));

        // The same button freezes an available key; pressed again on the frozen key it unfreezes
        // it.
        rowDialog().findViewById(R.id.btn_forzen).performClick();
        waitForStatus(R.string.key_frozen);
        assertEquals(keys.getString(R.string.freeze_success), LockTestSupport.latestToast());

        rowDialog().findViewById(R.id.btn_forzen).performClick();
        waitForStatus(R.string.key_available);
        assertEquals(keys.getString(R.string.unfreeze_success), LockTestSupport.latestToast());

        rowDialog().findViewById(R.id.btn_delete).performClick();
        LockTestSupport.waitUntil("the key is gone", () -> list.getAdapter().getCount() == 0);
        assertEquals(keys.getString(R.string.delete_success), LockTestSupport.latestToast());
    }

    @Test
    public void resetVoidsTheKeysAndDeleteAllRemovesThem() {
        // Read before the reset, which should raise it by one, e.g. 3 to 4.
        int lockId = TTLockSDKManger.getInstance().curKey.getLockId();
        int flagPos = TTLockSDKManger.getInstance().curKey.getLockFlagPos();
        // The cloud's reply carries this text when the send succeeds.
        assertTrue(TTLockApi.sendKey(lockId, "13900000001", 0, 0).contains("none error message"));
        assertTrue(TTLockApi.sendKey(lockId, "13900000002", 0, 0).contains("none error message"));
        // Both keys were added behind the screen, so the get-key menu item reloads the list to
        // show two.
        shadowOf(keys).clickMenuItem(R.id.action_get_key);
        LockTestSupport.waitUntil("two keys are listed", () -> list.getAdapter().getCount() == 2);

        shadowOf(keys).clickMenuItem(R.id.action_reset_key);
        // Reset applies to all keys, so both rows must show the reset status.
        LockTestSupport.waitUntil("the keys are reset", () -> list.getAdapter().getCount() == 2
                && keys.getString(R.string.key_reset).equals(statusOfRow(0)) && keys.getString(R.string.key_reset).equals(statusOfRow(1)));
        assertEquals(keys.getString(R.string.reset_success), LockTestSupport.latestToast());
        // The reset also updates the manager's current key in memory, not only the cloud.
        assertEquals(flagPos + 1, TTLockSDKManger.getInstance().curKey.getLockFlagPos());

        // Delete-all removes every key, leaving an empty list.
        shadowOf(keys).clickMenuItem(R.id.action_clear_key);
        LockTestSupport.waitUntil("no key is left", () -> list.getAdapter().getCount() == 0);
        assertEquals(keys.getString(R.string.delete_success), LockTestSupport.latestToast());
    }

    @Test
    public void aChangeTheCloudRefusesIsReported() {
        int lockId = TTLockSDKManger.getInstance().curKey.getLockId();
        TTLockApi.sendKey(lockId, "13900000001", 0, 0);
        shadowOf(keys).clickMenuItem(R.id.action_get_key);
        waitForStatus(R.string.key_available);
        // The dialog is opened first, so the screen still holds the key's id when the cloud no
        // longer has it.
        Dialog dialog = rowDialog();
        // Meanwhile the key was deleted elsewhere.
        KeyAllBean listed = new Gson().fromJson(TTLockApi.listKeys(lockId, 1, 10), KeyAllBean.class);
        // Deleted straight in the cloud, as if from another device.
        TTLockApi.deleteKey(listed.getList().get(0).getKeyId());

        dialog.findViewById(R.id.btn_forzen).performClick();
        final String failed = keys.getString(R.string.freeze_fail);
        // The failure toast begins with the freeze-fail text, and the cloud's error code follows
        // it.
        LockTestSupport.waitUntil("the freeze fails", () -> LockTestSupport.latestToast() != null && LockTestSupport.latestToast().startsWith(failed));
        assertTrue(LockTestSupport.latestToast().contains("-1008"));
    }
}
