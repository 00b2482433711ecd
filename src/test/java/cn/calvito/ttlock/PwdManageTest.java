/*
 * Drives the passcode screen of a lock under Robolectric, against the cloud API and the lock's
 * Bluetooth API as the test environment provides them. Every test starts from the same state.
 * start() adds a lock, creates two passcodes on the cloud through TTLockApi, opens
 * PwdManageActivity from the hub and waits until its list shows both rows. The tests then act on a
 * row or on the options menu. They check that the list adapter, the cloud's passcode list and, for
 * a reset, the key kept in KeyStore agree.
 */
package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.ttlock.activity.TTLockActivity;
import cn.calvito.ttlock.activity.pwdmanage.PwdManageActivity;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.enumtype.OperationItem;
import cn.calvito.ttlock.keydb.KeyStore;
import cn.calvito.ttlock.model.Key;
import cn.calvito.ttlock.model.PwdAllBean;
import cn.calvito.ttlock.prefs.PrefUtils;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.ttlock.bl.sdk.api.TTLockAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The passcodes of a lock (PwdManageActivity): list, share as text, delete on the
 * lock and then on the cloud, reset all; and a delete while the lock is out of reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class PwdManageTest {
    private final LockTestSupport app = new LockTestSupport();
    private PwdManageActivity pwds;
    private ListView list;
    private int lockId;
    /**
     * Code of the passcode made in start(), read from the cloud's JSON reply so the assertions can
     * find its row and its shared text.
     */
    private String permanentPwd;

    @Before
    public void start() throws Exception {
        app.start();
        TTLockActivity hub = app.hubWithLock();
        lockId = TTLockSDKManger.getInstance().curKey.getLockId();
        long now = System.currentTimeMillis();
        // The reply is JSON whose keyboardPwd field holds the new code. The kind argument 2 with
        // end 0 asks for what SendPwdTest reads back as type 2 with end date 0, a permanent
        // passcode.
        permanentPwd = new JSONObject(TTLockApi.getKeyboardPwd(lockId, 4, 2, now, 0)).getString("keyboardPwd");
        // A second passcode, of kind 3, valid for one hour (now + 3600000 ms), so the list has two
        // rows and a delete leaves one.
        TTLockApi.getKeyboardPwd(lockId, 4, 3, now, now + 3600000L);
        LockTestSupport.clickOperation(hub, OperationItem.PASSCODE);
        pwds = app.openStarted(hub, PwdManageActivity.class);
        list = (ListView) pwds.findViewById(R.id.lv_pwd_manage);
        // Waiting for a count of exactly 2, not just for an adapter, makes sure both cloud
        // passcodes are loaded before any test touches row 0.
        LockTestSupport.waitUntil("the passcodes are listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Counts the lock's passcodes on the cloud by parsing page 1 (up to 20 entries) of
     * listKeyboardPwd into PwdAllBean; with at most two passcodes, one page holds them all.
     */
    private int passcodesOnCloud() {
        return new Gson().fromJson(TTLockApi.listKeyboardPwd(lockId, 1, 20), PwdAllBean.class).getList().size();
    }

    @Test
    public void aPasscodeIsSharedAsText() {
        LockTestSupport.installTextSharer();
        // Row 0 must be the permanent passcode; the share and delete tests both rely on that
        // order.
        assertEquals(permanentPwd, LockTestSupport.textOf(LockTestSupport.row(list, 0), R.id.tv_pwd_user_code));
        LockTestSupport.row(list, 0).findViewById(R.id.btn_share).performClick();
        String text = LockTestSupport.sharedText(pwds);
        // The shared text is labelled lines: the passcode first, then kind, lock name and lastly a
        // description; the kind shown for this permanent passcode is entry 1 of the tt_pwd_kind
        // array.
        assertTrue(text.startsWith(pwds.getString(R.string.tt_share_pwd_pwd) + permanentPwd + "\n"));
        assertTrue(text.contains(pwds.getString(R.string.tt_share_pwd_kind) + pwds.getResources().getStringArray(R.array.tt_pwd_kind)[1]));
        assertTrue(text.contains(pwds.getString(R.string.tt_share_pwd_name) + LockTestSupport.LOCK_NAME + "\n"));
        assertTrue(text.endsWith(pwds.getString(R.string.tt_share_pwd_desc)));
    }

    @Test
    public void aPasscodeIsDeletedOnTheLockThenOnTheCloud() {
        // The delete goes to the lock first and to the cloud after that, so the row only goes once
        // both are done, hence the wait for a count of 1.
        LockTestSupport.row(list, 0).findViewById(R.id.btn_delete).performClick();
        LockTestSupport.waitUntil("one passcode is left", () -> list.getAdapter().getCount() == 1);
        assertEquals(pwds.getString(R.string.delete_success), LockTestSupport.latestToast());
        assertEquals(1, passcodesOnCloud());
        // The row left must be the one-hour passcode, which proves that the deleted row was the
        // permanent one.
        assertNotEquals(permanentPwd, LockTestSupport.textOf(LockTestSupport.row(list, 0), R.id.tv_pwd_user_code));
    }

    @Test
    public void resetAllClearsTheLockAndTheCloud() {
        // Kept so it can be compared with the pwdInfo after the reset, which must change it.
        String oldPwdInfo = TTLockSDKManger.getInstance().curKey.getPwdInfo();
        shadowOf(pwds).clickMenuItem(R.id.action_reset_pwd);
        LockTestSupport.waitUntil("no passcode is left", () -> list.getAdapter().getCount() == 0);
        assertEquals(0, passcodesOnCloud());
        String newPwdInfo = TTLockSDKManger.getInstance().curKey.getPwdInfo();
        assertNotEquals(oldPwdInfo, newPwdInfo);
        // The new pwdInfo must also be stored in KeyStore under the signed-in access token and the
        // lock's MAC, not only held in memory.
        Key stored = KeyStore.findKey(PrefUtils.getString(pwds, PrefUtils.accessTokenKey), LockTestSupport.MAC);
        assertEquals(newPwdInfo, stored.getPwdInfo());
    }

    @Test
    public void aDeleteWithTheLockOutOfReachKeepsThePasscode() {
        TTLockAPI.takeLockAway(LockTestSupport.MAC);
        LockTestSupport.row(list, 0).findViewById(R.id.btn_delete).performClick();
        LockTestSupport.waitUntil("progress shows", () -> pwds.progressDialog != null && pwds.progressDialog.isShowing());
        // Runs past the connect timeout plus a 500 ms margin; the progress dialog must then be
        // dismissed rather than stay up.
        LockTestSupport.runFor(TTLockAPI.CONNECT_TIMEOUT_MS + 500);
        assertFalse(pwds.progressDialog.isShowing());
        // Both passcodes stay on the cloud and in the list, because the cloud delete only follows
        // a delete on the lock.
        assertEquals(2, passcodesOnCloud());
        assertEquals(2, list.getAdapter().getCount());
    }
}
