/*
 * Tests SendPwdActivity, which asks the cloud to make a passcode of the chosen kind, shows its
 * code and shares it. start() adds a lock, opens the passcode list, waits for it and opens the
 * send screen from its menu. choose() drives the spinners so that the screen sees each selection.
 * madeOnCloud() waits for a code of 7 to 9 digits on screen and checks it against the cloud's
 * list. The last test deletes the key on the cloud first, so the screen has to report the cloud's
 * refusal.
 */
package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.ttlock.activity.TTLockActivity;
import cn.calvito.ttlock.activity.pwdmanage.PwdManageActivity;
import cn.calvito.ttlock.activity.sendpwd.SendPwdActivity;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.enumtype.OperationItem;
import cn.calvito.ttlock.model.PwdAllBean;

import com.google.gson.Gson;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Making a passcode (SendPwdActivity) of each kind and sharing it; and a passcode
 * the cloud can not make.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class SendPwdTest {
    private final LockTestSupport app = new LockTestSupport();
    private SendPwdActivity send;
    /**
     * Where the screen shows the code it got back from the cloud.
     */
    private TextView result;
    private int lockId;

    @Before
    public void start() throws Exception {
        app.start();
        TTLockActivity hub = app.hubWithLock();
        lockId = TTLockSDKManger.getInstance().curKey.getLockId();
        LockTestSupport.clickOperation(hub, OperationItem.PASSCODE);
        PwdManageActivity pwds = app.openStarted(hub, PwdManageActivity.class);
        LockTestSupport.waitForProgress(pwds);
        shadowOf(pwds).clickMenuItem(R.id.action_send_pwd);
        send = app.openStarted(pwds, SendPwdActivity.class);
        result = (TextView) send.findViewById(R.id.tt_tv_send_pwd);
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Chooses the spinner entry as the user does (the selection event reaches the screen).
     */
    private void choose(int spinnerId, int position) {
        Spinner spinner = (Spinner) send.findViewById(spinnerId);
        spinner.setSelection(position);
        // The listener is called by hand after setSelection, so the screen handles the choice at
        // once; the position also serves as the id.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private PwdAllBean.ListBean madeOnCloud() {
        // Text counts as a code once it is 7 to 9 digits, e.g. "12345678", not a hint or an empty
        // field.
        LockTestSupport.waitUntil("a passcode is shown", () -> result.getText().toString().matches("\\d{7,9}"));
        // Entry 0 of page 1 (up to 20) is taken as the passcode just made; with one passcode made
        // so far it is the only entry.
        PwdAllBean.ListBean made = new Gson().fromJson(TTLockApi.listKeyboardPwd(lockId, 1, 20), PwdAllBean.class).getList().get(0);
        assertEquals(result.getText().toString(), made.getKeyboardPwd());
        return made;
    }

    @Test
    public void aPermanentPasscodeIsMadeAndShared() {
        LockTestSupport.installTextSharer();
        shadowOf(send).clickMenuItem(R.id.tt_share_menu);
        // Before any passcode exists, the share menu only toasts a hint and shares nothing.
        assertEquals(send.getString(R.string.hint_can_not_shard_pwd), LockTestSupport.latestToast());

        send.findViewById(R.id.tt_btn_send_pwd).performClick();
        PwdAllBean.ListBean made = madeOnCloud();
        // With no kind chosen, the default is type 2 with end date 0, a permanent passcode.
        assertEquals(2, made.getKeyboardPwdType());
        assertEquals(0, made.getEndDate());

        shadowOf(send).clickMenuItem(R.id.tt_share_menu);
        String text = LockTestSupport.sharedText(send);
        assertTrue(text.startsWith(send.getString(R.string.tt_share_pwd_pwd) + made.getKeyboardPwd() + "\n"));
        assertTrue(text.contains(send.getString(R.string.tt_share_pwd_name) + LockTestSupport.LOCK_NAME));
    }

    @Test
    public void aPeriodPasscodeRunsFromItsStartToItsEnd() {
        // Entry 1 of the kind spinner picks a passcode for a period, which fills in start and end
        // dates that differ.
        choose(R.id.tt_sp_pwd_kind, 1);
        String start = ((TextView) send.findViewById(R.id.tt_tv_send_key_start_date)).getText().toString();
        String end = ((TextView) send.findViewById(R.id.tt_tv_send_key_end_date)).getText().toString();
        assertNotEquals(start, end);
        send.findViewById(R.id.tt_btn_send_pwd).performClick();
        PwdAllBean.ListBean made = madeOnCloud();
        assertEquals(3, made.getKeyboardPwdType());
        // The default period is one hour: 3600000 ms between start and end.
        assertEquals(60 * 60 * 1000L, made.getEndDate() - made.getStartDate());
    }

    @Test
    public void aWeeklyPasscodeTakesItsLoop() {
        choose(R.id.tt_sp_pwd_kind, 4);
        choose(R.id.tt_sp_send_Loop, 2);
        send.findViewById(R.id.tt_btn_send_pwd).performClick();
        // The cloud type is expected to be 5 plus the loop position, so loop entry 2 gives type 7.
        assertEquals(5 + 2, madeOnCloud().getKeyboardPwdType());
    }

    @Test
    public void aSecondPasscodeOfAnotherKind() {
        // After one passcode the kind could not be changed, and a period one was sent with end 0.
        send.findViewById(R.id.tt_btn_send_pwd).performClick();
        String first = madeOnCloud().getKeyboardPwd();
        // After the first passcode the kind spinner must be enabled again, or no second kind could
        // be chosen.
        assertTrue("the kind can be changed again", send.findViewById(R.id.tt_sp_pwd_kind).isEnabled());
        choose(R.id.tt_sp_pwd_kind, 1);
        send.findViewById(R.id.tt_btn_send_pwd).performClick();
        // The field still shows the first code while the second request runs, so the wait also
        // requires a different code.
        LockTestSupport.waitUntil("a second passcode is shown", () -> result.getText().toString().matches("\\d{7,9}") && !result.getText().toString().equals(first));
        // The second passcode is entry 1 on the cloud's list, after the first one at entry 0.
        PwdAllBean.ListBean made = new Gson().fromJson(TTLockApi.listKeyboardPwd(lockId, 1, 20), PwdAllBean.class).getList().get(1);
        assertEquals(result.getText().toString(), made.getKeyboardPwd());
        assertEquals(3, made.getKeyboardPwdType());
        // The period passcode must carry a real end an hour after its start, not the end 0 of a
        // permanent one.
        assertEquals(60 * 60 * 1000L, made.getEndDate() - made.getStartDate());
    }

    @Test
    public void aPasscodeForALockTheCloudNoLongerHasFails() {
        // The lock was deleted on another phone meanwhile.
        TTLockApi.deleteKey(TTLockSDKManger.getInstance().curKey.getKeyId());
        send.findViewById(R.id.tt_btn_send_pwd).performClick();
        final String failed = send.getString(R.string.hint_pwd_create_error);
        // latestToast() is checked for null before startsWith, since there may be no toast yet.
        LockTestSupport.waitUntil("the passcode fails", () -> LockTestSupport.latestToast() != null && LockTestSupport.latestToast().startsWith(failed));
        // The toast includes the cloud's own message that the lock does not exist.
        assertTrue(LockTestSupport.latestToast().contains("锁不存在"));
    }
}
