/*
 * A Robolectric test takes one account through the lock hub from start to finish. The hub opens
 * with no key and reports that there is no lock. The lock placed in reach is then added through
 * the add-lock menu and synced. The test opens the door and reads back the record the lock kept.
 * The key the SDK manager holds, the stored lock id and the cloud's record list are all checked
 * against the constants in LockTestSupport.
 */
package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.ttlock.activity.TTLockActivity;
import cn.calvito.ttlock.enumtype.OperationItem;
import cn.calvito.ttlock.model.Key;
import cn.calvito.ttlock.model.LogAllBean;
import cn.calvito.ttlock.prefs.PrefUtils;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hub signs in to the lock cloud, lists the user's locks, keeps in sync with the
 * chosen one (records and battery) and unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class HubUnlockTest {
    /**
     * Owns the cloud server and the stack of opened screens for one test; start and stop must pair
     * so every screen is destroyed and the placed lock removed before the next test.
     */
    private final LockTestSupport app = new LockTestSupport();

    @Before
    public void start() throws Exception {
        app.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void hubAddsSyncsAndUnlocks() {
        // The lock is placed before the hub opens, but the account has no key yet, so the hub
        // still shows the no-lock hint; the lock is reached only through addLock.
        com.ttlock.bl.sdk.api.TTLockAPI.placeLock(LockTestSupport.MAC, LockTestSupport.LOCK_NAME);
        TTLockActivity hub = app.openHub();
        assertEquals(hub.getString(R.string.tt_hint_no_lock), LockTestSupport.latestToast());

        app.addLock(hub);
        Key key = TTLockSDKManger.getInstance().curKey;
        assertTrue(key.isAdmin());
        assertEquals(LockTestSupport.MAC, key.getLockMac());
        assertEquals(String.valueOf(key.getLockId()), PrefUtils.getString(hub, PrefUtils.lockIdKey));
        // Waits until records and battery are fetched and the session is idle, then lets the link
        // idle time pass, so the battery read next comes from this sync.
        LockTestSupport.waitForLockSync();
        assertEquals(90, key.getBattery());

        LockTestSupport.clickOperation(hub, OperationItem.UNLOCK);
        // The unlock finishes asynchronously; waitUntil keeps running the main looper, for up to
        // twenty seconds, until the success toast is the latest one.
        LockTestSupport.waitUntil("the door opens", () -> hub.getString(R.string.tt_open_door_success).equals(LockTestSupport.latestToast()));

        // The lock took the user's uid: the record it keeps names the user's account.
        LockTestSupport.clickOperation(hub, OperationItem.RECORD);
        final ListView logs = (ListView) hub.findViewById(R.id.tt_lv_lock_log);
        // The adapter is set only once the records load, so null is checked before the count.
        LockTestSupport.waitUntil("the record is listed", () -> logs.getAdapter() != null && logs.getAdapter().getCount() > 0);
        LogAllBean.ListBean record = (LogAllBean.ListBean) logs.getAdapter().getItem(0);
        assertEquals(1, record.getRecordType());
        assertEquals("leshi_" + LockTestSupport.ACCOUNT, record.getUsername());
    }
}
