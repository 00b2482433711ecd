/*
 * A Robolectric test edits the validity of a permanent key. A key is sent straight to the cloud
 * with start and end zero, and the key screen opened from the hub lists it. The row dialog opens
 * KeyDateDialog, whose permanent toggle starts checked. Unchecking it and pressing OK with no
 * dates is refused with a toast. After a start and an end are picked, the listed row and the
 * cloud's stored dates both show a period.
 */
package cn.calvito.ttlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.ToggleButton;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.ttlock.activity.TTLockActivity;
import cn.calvito.ttlock.activity.keymange.KeyDateDialog;
import cn.calvito.ttlock.activity.keymange.KeyManageActivity;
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
 * A key's validity (KeyDateDialog): a permanent key given a start and an end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class KeyDateTest {
    private final LockTestSupport app = new LockTestSupport();

    @Before
    public void start() throws Exception {
        app.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Presses the button whose label matches this text in the latest dialog, the time picker,
     * accepting whatever time it shows.
     */
    private static void pickShownTime() {
        Dialog picker = LockTestSupport.latestDialog();
        LockTestSupport.buttonWithText(picker.getWindow().getDecorView(), "确定").performClick();
    }

    @Test
    public void aPermanentKeyGetsAPeriod() {
        TTLockActivity hub = app.hubWithLock();
        final int lockId = TTLockSDKManger.getInstance().curKey.getLockId();
        // Sent to the cloud before the key screen exists, so the screen's first load already lists
        // exactly this one key.
        TTLockApi.sendKey(lockId, "13900000000", 0, 0);
        LockTestSupport.clickOperation(hub, OperationItem.EKEY);
        // openStarted checks that the hub asked for KeyManageActivity, then stops the hub and
        // creates and resumes the key screen.
        final KeyManageActivity keys = app.openStarted(hub, KeyManageActivity.class);
        final ListView list = (ListView) keys.findViewById(R.id.lv_key_manage);
        LockTestSupport.waitUntil("the key is listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        LockTestSupport.clickRow(list, 0);
        // The row click shows the key's action dialog; its edit-date button shows KeyDateDialog,
        // which then becomes the latest dialog.
        LockTestSupport.latestDialog().findViewById(R.id.btn_edit_date).performClick();
        KeyDateDialog dateDialog = (KeyDateDialog) LockTestSupport.latestDialog();
        ToggleButton permanent = (ToggleButton) dateDialog.findViewById(R.id.toggle_btn_key);
        assertTrue(permanent.isChecked());
        permanent.setChecked(false);
        dateDialog.findViewById(R.id.btn_ok).performClick();
        // With permanent off and no dates picked, OK is refused with this toast and the dialog
        // stays open for the date fields below.
        assertEquals(keys.getString(R.string.tt_has_not_set_up), LockTestSupport.latestToast());

        dateDialog.findViewById(R.id.tv_dialog_start_date).performClick();
        pickShownTime();
        // The picker is a dialog of its own, so accepting it leaves the date dialog showing.
        assertTrue(dateDialog.isShowing());
        dateDialog.findViewById(R.id.tv_dialog_end_date).performClick();
        pickShownTime();
        dateDialog.findViewById(R.id.btn_ok).performClick();

        final String effect = keys.getString(R.string.tt_take_effect);
        LockTestSupport.waitUntil("the key shows its period", () -> list.getAdapter().getCount() == 1
                && LockTestSupport.textOf(LockTestSupport.row(list, 0), R.id.tv_key_start_time).startsWith(effect));
        // Reads page 1, at most 10 keys, straight from the cloud, so the stored dates are checked,
        // not only what the row displays.
        KeyAllBean.ListBean key = new Gson().fromJson(TTLockApi.listKeys(lockId, 1, 10), KeyAllBean.class).getList().get(0);
        assertTrue(key.getStartDate() > 0);
        // Start is nonzero, so the key is no longer the zero-dated permanent one sent above.
        assertTrue(key.getEndDate() > key.getStartDate());
    }
}
