/*
 * Tests adding a TTLock lock found by FoundDeviceActivity's scan. Setup places one lock in the
 * SDK, and LockTestSupport opens the hub and runs the add flow. The tests check the key kept after
 * a successful add, a lock that already has an administrator being rejected, and an add failing
 * when the lock cloud refuses the token.
 */
package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.ttlock.activity.FoundDeviceActivity;
import cn.calvito.ttlock.activity.TTLockActivity;
import cn.calvito.ttlock.keydb.KeyStore;
import cn.calvito.ttlock.model.Key;
import cn.calvito.ttlock.prefs.PrefUtils;

import com.huayilighting.smart.R;
import com.ttlock.bl.sdk.api.TTLockAPI;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Adding a lock found by the scan (FoundDeviceActivity), and what stops an add.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class AddLockTest {
    /**
     * Shared helper that signs in, opens screens and waits on the lock SDK.
     */
    private final LockTestSupport app = new LockTestSupport();

    @Before
    public void start() throws Exception {
        app.start();
        // Makes one lock with this MAC and name visible to scans.
        TTLockAPI.placeLock(LockTestSupport.MAC, LockTestSupport.LOCK_NAME);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aLockInSettingModeIsAddedAndKept() {
        TTLockActivity hub = app.openHub();
        app.addLock(hub);

        // A successful add leaves exactly one key, and it is the current key.
        assertEquals(1, TTLockSDKManger.getInstance().keys.size());
        Key key = TTLockSDKManger.getInstance().curKey;
        assertTrue(key.isAdmin());
        assertEquals(LockTestSupport.LOCK_NAME, key.getLockAlias());
        // The add gives the admin a seven-character keyboard password.
        assertEquals(7, key.getAdminKeyboardPwd().length());
        // The key is also stored under the lock cloud's access token and the lock's MAC.
        Key stored = KeyStore.findKey(PrefUtils.getString(hub, PrefUtils.accessTokenKey), LockTestSupport.MAC);
        assertNotNull(stored);
        assertEquals(key.getLockId(), stored.getLockId());
    }

    @Test
    public void aLockWithAnAdministratorIsNotOffered() {
        TTLockActivity hub = app.openHub();
        app.addLock(hub);
        // Waits for the lock to report that it has an administrator before scanning again.
        LockTestSupport.waitForLockSync();

        shadowOf(hub).clickMenuItem(R.id.action_add_lock);
        FoundDeviceActivity found = app.openStartedForResult(hub, FoundDeviceActivity.class);
        final ListView list = (ListView) found.findViewById(R.id.list);
        LockTestSupport.waitUntil("the lock is found", () -> list.getAdapter().getCount() > 0);
        // After the first add the lock is no longer in setting mode.
        assertFalse(((ExtendedBluetoothDevice) list.getAdapter().getItem(0)).isSettingMode());
        shadowOf(list).performItemClick(0);
        assertEquals(found.getString(R.string.hint_add_lock_not_settingmode), LockTestSupport.latestToast());
        // The hint toast is shown and the screen stays open for another choice.
        assertFalse(found.isFinishing());
    }

    @Test
    public void anAddTheCloudRefusesFails() {
        TTLockActivity hub = app.openHub();
        // The lock cloud's sign-in has run out meanwhile.
        PrefUtils.putString(hub, PrefUtils.accessTokenKey, "expired");
        shadowOf(hub).clickMenuItem(R.id.action_add_lock);
        final FoundDeviceActivity found = app.openStartedForResult(hub, FoundDeviceActivity.class);
        final ListView list = (ListView) found.findViewById(R.id.list);
        LockTestSupport.waitUntil("the lock is found", () -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);

        // Waits for the failure toast, since the refusal comes back after the tap.
        LockTestSupport.waitUntil("the add fails", () -> found.getString(R.string.add_fail_try_again).equals(LockTestSupport.latestToast()));
        // A failed add leaves the scan screen open.
        assertFalse(found.isFinishing());
    }
}
