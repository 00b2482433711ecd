package com.lorreno.demo.old;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.huayilighting.smart.R;
import com.lorreno.demo.CameraTestSupport;
import com.lorreno.demo.UserSession;
import com.lorreno.opensdk.CameraStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.CameraCloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera list from the drawer, with the phone binding by SMS code when the session is
 * not signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class ManageDeviceListActivityTest {
    /**
     * Set by openBindDialog or by the cancel test; the tests read views and started intents from
     * it.
     */
    private ManageDeviceListActivity activity;

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.start();
        // The owner is the same phone the session logs in with, and the list test waits for
        // exactly one row, this camera.
        CameraStandIn.addCamera("5K0A1B2C3D", "ABC123").owner = CameraTestSupport.PHONE;
        // This name is the text the list test expects in the row's name view.
        CameraStandIn.camera("5K0A1B2C3D").name = "客厅摄像头";
        // What the live view leaves when Home starts with a phone not yet bound: a failed login.
        UserSession.setCredentialsAndLogin(CameraTestSupport.PHONE, CameraTestSupport.ACCOUNT_KEY);
    }

    private AlertDialog openBindDialog() {
        activity = Robolectric.buildActivity(ManageDeviceListActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the positive click run before the newest dialog is taken as the
        // bind dialog.
        CameraTestSupport.pass(0);
        AlertDialog bind = (AlertDialog) ShadowDialog.getLatestDialog();
        bind.findViewById(R.id.getAuthCode).performClick();
        return bind;
    }

    @Test
    public void bindsThePhoneBySmsCodeAndListsItsCameras() throws Exception {
        final AlertDialog bind = openBindDialog();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CameraCloudStandIn.smsCode(CameraTestSupport.PHONE) != null;
            }
        });
        ((EditText) bind.findViewById(R.id.authCodeEdit)).setText(CameraCloudStandIn.smsCode(CameraTestSupport.PHONE));
        bind.findViewById(R.id.bind).performClick();

        final ListView list = (ListView) activity.findViewById(R.id.lv_manage_device_list);
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertTrue(UserSession.loggedIn);
        // With a row present, the empty-state view must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_device).getVisibility());
        // Builds row 0 directly from the adapter to read its name view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("客厅摄像头", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());

        // Clicking row 0 must start the detail screen with 0 as the "position" extra; the default
        // of -1 tells a missing extra apart from 0.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("position", -1));
    }

    @Test
    public void aWrongCodeIsCounted() throws Exception {
        final AlertDialog bind = openBindDialog();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CameraCloudStandIn.smsCode(CameraTestSupport.PHONE) != null;
            }
        });
        ((EditText) bind.findViewById(R.id.authCodeEdit)).setText("000000x");
        // The typed code is made up, so binding must fail.
        bind.findViewById(R.id.bind).performClick();
        final TextView notice = (TextView) bind.findViewById(R.id.authCodeNotice);
        // Waits for the exact notice text for one failed attempt; because this is a full string
        // compare, any change of wording breaks the test.
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notice.getText().toString().equals("验证码错误1次，请检查后重新输入");
            }
        });
        // A failed bind leaves the session logged out.
        assertTrue(!UserSession.loggedIn);
    }

    @Test
    public void cancellingTheBindingLeavesTheList() throws Exception {
        // Starts the same way as openBindDialog, but the first dialog is dismissed with its
        // negative button.
        activity = Robolectric.buildActivity(ManageDeviceListActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CameraTestSupport.pass(0);
        // Declining the prompt finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
