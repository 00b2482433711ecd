/*
 * Tests sending an eKey from the lock's key management screen. start() adds a lock, opens
 * KeyManageActivity, waits for its loading to finish and opens SendKeyActivity from its menu.
 * sendTo() types an account and presses send. The cloud's key list is then read to check who got
 * the key and for how long. One test then signs in as the receiver on the same phone and opens the
 * lock with the key it received.
 */
package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.ttlock.activity.TTLockActivity;
import cn.calvito.ttlock.activity.keymange.KeyManageActivity;
import cn.calvito.ttlock.activity.sendkey.SendKeyActivity;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.enumtype.OperationItem;
import cn.calvito.ttlock.model.Key;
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
 * Sending an eKey (SendKeyActivity), permanent or for a period, which the receiver then
 * opens the lock with; and what a send refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class SendKeyTest {
    private final LockTestSupport app = new LockTestSupport();
    private KeyManageActivity keys;
    private SendKeyActivity send;
    private int lockId;

    @Before
    public void start() throws Exception {
        app.start();
        TTLockActivity hub = app.hubWithLock();
        lockId = TTLockSDKManger.getInstance().curKey.getLockId();
        LockTestSupport.clickOperation(hub, OperationItem.EKEY);
        keys = app.openStarted(hub, KeyManageActivity.class);
        // The send menu is only used after the key screen's loading is over.
        LockTestSupport.waitForProgress(keys);
        shadowOf(keys).clickMenuItem(R.id.action_send_key);
        send = app.openStarted(keys, SendKeyActivity.class);
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Fills the receiver field and presses send; the request answers later, so callers wait on a
     * toast or on the screen finishing.
     */
    private void sendTo(String account) {
        ((EditText) send.findViewById(R.id.et_send_key_phone)).setText(account);
        send.findViewById(R.id.btn_send_key).performClick();
    }

    /**
     * First entry of the lock's key list (page 1, up to 10), taken as the key just sent.
     */
    private KeyAllBean.ListBean sentKey() {
        return new Gson().fromJson(TTLockApi.listKeys(lockId, 1, 10), KeyAllBean.class).getList().get(0);
    }

    @Test
    public void aPermanentKeyOpensTheLockForItsReceiver() {
        // Spaces and the dash are dropped from the account: the cloud records the receiver as
        // leshi_13900000000.
        sendTo("139 0000-0000");
        app.closeFinished(send);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertEquals(send.getString(R.string.send_success), LockTestSupport.latestToast());
        KeyAllBean.ListBean sent = sentKey();
        assertEquals("leshi_13900000000", sent.getUsername());
        // Start and end date 0 mark a permanent key.
        assertEquals(0, sent.getStartDate());
        assertEquals(0, sent.getEndDate());

        // The receiver signs in on this phone and opens the lock with the eKey.
        SdkApplication.instance.setAccountKey("13900000000");
        // Signed in as the receiver, the reopened hub loads that account's keys, so curKey is the
        // received eKey and not the administrator's.
        TTLockActivity hub = app.openHub();
        Key key = TTLockSDKManger.getInstance().curKey;
        assertFalse(key.isAdmin());
        assertEquals(LockTestSupport.MAC, key.getLockMac());
        LockTestSupport.clickOperation(hub, OperationItem.UNLOCK);
        // The unlock with a key that is not an administrator's works once the door-open toast
        // appears.
        LockTestSupport.waitUntil("the door opens", () -> hub.getString(R.string.tt_open_door_success).equals(LockTestSupport.latestToast()));
    }

    @Test
    public void aKeyForAPeriodLastsAnHourUnlessChanged() {
        ((SwitchCompat) send.findViewById(R.id.toggle_btn_send_key)).setChecked(false);
        sendTo("13900000000");
        app.closeFinished(send);
        KeyAllBean.ListBean sent = sentKey();
        // The default period is one hour: end minus start is 3600000 ms.
        assertEquals(60 * 60 * 1000L, sent.getEndDate() - sent.getStartDate());
    }

    @Test
    public void aSendWithoutReceiverOrToOneselfIsRefused() {
        // An account with no digits is refused at once with a hint toast, without waiting for any
        // reply.
        sendTo("+-");
        assertEquals(send.getString(R.string.tt_hint_input_target_account), LockTestSupport.latestToast());

        // Sending to the signed-in account itself reaches the cloud, which refuses it. The failure
        // toast carries the cloud's message that a key can not be sent to oneself, and the screen
        // stays open.
        sendTo(LockTestSupport.ACCOUNT);
        final String failed = send.getString(R.string.send_fail);
        LockTestSupport.waitUntil("the send fails", () -> LockTestSupport.latestToast().startsWith(failed));
        assertTrue(LockTestSupport.latestToast().contains("不能发送给自己"));
        assertFalse(send.isFinishing());
    }
}
