/*
 * Tests the lock's settings screen, which is opened from the hub for a result; each test begins
 * with a lock added by the administrator. Changes are checked on screen, on the cloud and in
 * KeyStore. cloudKey() reads the first of the account's cloud keys, or null when there is none.
 * Dialogs are read from Robolectric's shown-dialog list: alerts() keeps the AlertDialogs, and
 * enter() types into the latest input dialog and confirms it.
 */
package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.ttlock.activity.TTLockActivity;
import cn.calvito.ttlock.activity.setting.SettingActivity;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.enumtype.OperationItem;
import cn.calvito.ttlock.keydb.KeyStore;
import cn.calvito.ttlock.prefs.PrefUtils;

import com.huayilighting.smart.R;
import com.ttlock.bl.sdk.api.TTLockAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lock settings (SettingActivity): rename, the keypad's administrator passcode, deleting
 * the lock (reset over Bluetooth, then the cloud) or one's own eKey; and a reset the lock refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class SettingTest {
    private final LockTestSupport app = new LockTestSupport();
    /**
     * Replaced when a test signs in as another account and opens the hub again, so openSettings()
     * always starts from the current hub.
     */
    private TTLockActivity hub;

    @Before
    public void start() throws Exception {
        app.start();
        hub = app.hubWithLock();
    }

    @After
    public void stop() {
        app.stop();
    }

    private SettingActivity openSettings() {
        LockTestSupport.clickOperation(hub, OperationItem.SETTING);
        // Opened for a result because a delete finishes the screen with RESULT_OK for the hub.
        return app.openStartedForResult(hub, SettingActivity.class);
    }

    private static JSONObject cloudKey() throws Exception {
        JSONArray list = new JSONObject(TTLockApi.listUserKeys()).getJSONArray("list");
        // Null when the signed-in account has no keys; that is how the delete tests see the key is
        // gone.
        return list.length() == 0 ? null : list.getJSONObject(0);
    }

    private static List<AlertDialog> alerts() {
        List<AlertDialog> alerts = new ArrayList<>();
        // Every AlertDialog in the shown-dialog list is counted, so a second question after the
        // first would give a size of 2.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                alerts.add((AlertDialog) d);
            }
        }
        return alerts;
    }

    private static void enter(String text) {
        // The latest dialog is the input dialog the last click opened; its field and OK button are
        // used as a user would use them.
        Dialog input = LockTestSupport.latestDialog();
        ((EditText) input.findViewById(R.id.et_dialog_content)).setText(text);
        input.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void theLockIsRenamedAndGetsANewKeypadPasscode() throws Exception {
        final SettingActivity settings = openSettings();
        settings.findViewById(R.id.llayout_name).performClick();
        // The rename is checked after the edit-success toast, both on the label and as lockAlias
        // of the cloud key.
        enter("大门");
        LockTestSupport.waitUntil("the name is changed", () -> settings.getString(R.string.edit_success).equals(LockTestSupport.latestToast()));
        assertEquals("大门", ((TextView) settings.findViewById(R.id.tv_setting_lock_name)).getText().toString());
        assertEquals("大门", cloudKey().getString("lockAlias"));

        settings.findViewById(R.id.llayout_admin_pwd).performClick();
        // A two-character passcode is refused with a toast asking for at least 4 characters.
        enter("12");
        assertEquals(settings.getString(R.string.pwd_not_less_4_letters), LockTestSupport.latestToast());
        // A valid passcode ends up on the label and as adminKeyboardPwd on the cloud.
        enter("654321");
        final TextView pwd = (TextView) settings.findViewById(R.id.tv_setting_lock_admin_pwd);
        LockTestSupport.waitUntil("the passcode is changed", () -> "654321".equals(pwd.getText().toString()));
        assertEquals(settings.getString(R.string.edit_success), LockTestSupport.latestToast());
        assertEquals("654321", cloudKey().getString("adminKeyboardPwd"));
    }

    @Test
    public void anAdministratorDeletesTheLock() throws Exception {
        SettingActivity settings = openSettings();
        // The administrator's delete resets the lock over Bluetooth and then deletes it on the
        // cloud; the screen finishes with RESULT_OK.
        settings.findViewById(R.id.tt_btn_setting_delete_lock).performClick();
        app.closeFinished(settings);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(settings).getResultCode());
        assertEquals(settings.getString(R.string.delete_success), LockTestSupport.latestToast());
        // No "delete failed" question after a delete that worked, nor when the lock drops the link.
        LockTestSupport.runFor(TTLockAPI.LINK_IDLE_MS + 500);
        assertTrue(alerts().isEmpty());
        assertNull(cloudKey());
        // The local KeyStore entry for this token and MAC is gone as well.
        assertNull(KeyStore.findKey(PrefUtils.getString(hub, PrefUtils.accessTokenKey), LockTestSupport.MAC));
        LockTestSupport.waitUntil("the hub has no lock", () -> TTLockSDKManger.getInstance().keys.isEmpty());

        // The lock is back in setting mode: it can be added again.
        app.addLock(hub);
        assertTrue(TTLockSDKManger.getInstance().curKey.isAdmin());
    }

    @Test
    public void aResetTheLockRefusesKeepsTheKeyUntilForced() throws Exception {
        // Someone reset the lock by hand and it was set up again without this phone.
        TTLockAPI.takeLockAway(LockTestSupport.MAC);
        TTLockAPI.placeLock(LockTestSupport.MAC, LockTestSupport.LOCK_NAME);
        final SettingActivity settings = openSettings();
        settings.findViewById(R.id.tt_btn_setting_delete_lock).performClick();
        // The failed delete raises one question, and the cloud key and the KeyStore entry stay
        // while it is unanswered.
        LockTestSupport.waitUntil("the delete fails", () -> alerts().size() == 1);
        assertNotNull(cloudKey());
        assertNotNull(KeyStore.findKey(PrefUtils.getString(hub, PrefUtils.accessTokenKey), LockTestSupport.MAC));
        LockTestSupport.runFor(TTLockAPI.LINK_IDLE_MS + 500);
        // Even after the link goes idle, the question is not asked a second time.
        assertEquals("asked once", 1, alerts().size());

        // The negative button deletes on the cloud without the lock, after which the screen
        // finishes and the cloud key is gone.
        alerts().get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.closeFinished(settings);
        assertNull(cloudKey());
    }

    @Test
    public void aUserDeletesOnlyTheirOwnEKey() throws Exception {
        int lockId = TTLockSDKManger.getInstance().curKey.getLockId();
        // The administrator sends a permanent eKey (start and end 0) to another account through
        // the cloud.
        TTLockApi.sendKey(lockId, "13900000000", 0, 0);
        SdkApplication.instance.setAccountKey("13900000000");
        hub = app.openHub();
        // The receiver's keys load after the hub opens; curKey is null until then.
        LockTestSupport.waitUntil("the eKey is listed", () -> TTLockSDKManger.getInstance().curKey != null);
        SettingActivity settings = openSettings();
        // For the receiver, the same button deletes that account's eKey, after which cloudKey() is
        // null for it.
        settings.findViewById(R.id.tt_btn_setting_delete_lock).performClick();
        app.closeFinished(settings);
        assertNull(cloudKey());

        // The administrator still has the lock.
        SdkApplication.instance.setAccountKey(LockTestSupport.ACCOUNT);
        app.openHub();
        // Signed back in, the administrator still holds an administrator key, so the lock itself
        // was neither reset nor deleted.
        assertTrue(TTLockSDKManger.getInstance().curKey.isAdmin());
    }
}
