/*
 * Runs LC_DeviceAddActivity under Robolectric against CameraStandIn and CameraCloudStandIn. setUp
 * adds the access point "HomeAP" with its password and makes the WifiManager report a connection
 * to it, so the screen pre-fills that SSID. open() builds the activity and fillIn types serial,
 * Wi-Fi password and device code and presses next. The tests then follow two pagers, vp_step_one
 * for the hint steps and vp_add_devices for the wait, bind and result pages, advancing time with
 * CameraTestSupport.pass and polling with waitFor. Outcomes are read from the CameraStandIn camera
 * record (online, wifiSsid, owner), the activity result, the newest dialog and toasts.
 */
package com.lorreno.demo.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.huayilighting.smart.R;
import com.lorreno.demo.CameraTestSupport;
import com.lorreno.demo.old.ManageDeviceListActivity;
import com.lorreno.opensdk.CameraStandIn;
import com.lorreno.opensdk.configwifi.LCOpenSDK_ConfigWifi;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

import standin.CameraCloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a camera as Home's "+" starts it (LC_DeviceAddActivity, no extras), through its
 * steps: serial number, Wi-Fi and device code, bind check, power hint, Wi-Fi setup, online check,
 * bind, result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class LC_DeviceAddActivityTest {
    /**
     * Serial number used for the single camera each test registers.
     */
    private static final String SN = "5K0A1B2C3D";
    private ActivityController<LC_DeviceAddActivity> controller;
    private LC_DeviceAddActivity activity;

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.start();
        CameraStandIn.accessPoint("HomeAP", "12345678");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is given in quotes, as Android reports it; the screen shows it unquoted, as the
        // first test asserts.
        shadowOf(info).setSSID("\"HomeAP\"");
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        // finish() stops the countdown threads of the wait pages, which would tick on for a minute.
        if (activity != null) {
            activity.finish();
        }
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked at once.
        controller = Robolectric.buildActivity(LC_DeviceAddActivity.class).setup();
        activity = controller.get();
    }

    private void fillIn(String sn, String password, String code) {
        ((EditText) activity.findViewById(R.id.le_et_device_sn)).setText(sn);
        ((EditText) activity.findViewById(R.id.le_et_wifi_pwd)).setText(password);
        ((EditText) activity.findViewById(R.id.le_et_device_code)).setText(code);
        activity.findViewById(R.id.btn_next).performClick();
    }

    /**
     * Text of the android.R.id.message view of the most recent dialog, which is how AlertDialog
     * messages are compared in these tests.
     */
    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void addsAPoweredCameraToTheAccount() throws Exception {
        // Camera with device code ABC123, unowned and offline.
        CameraStandIn.addCamera(SN, "ABC123");
        CameraTestSupport.signIn();
        open();
        assertEquals("HomeAP", ((EditText) activity.findViewById(R.id.le_et_ssid)).getText().toString());

        fillIn(SN, "12345678", "ABC123");
        // Not bound to anyone and still offline: the power hint comes next.
        final MyViewPagerProbe steps = new MyViewPagerProbe(activity, R.id.vp_step_one);
        // Waits for step page 1, the power hint; its next button moves to page 2, the Wi-Fi setup.
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return steps.current() == 1;
            }
        });
        activity.findViewById(R.id.btn_step_two_next).performClick();
        assertEquals(2, steps.current());

        // Passing JOIN_MS lets the Wi-Fi configuration join the camera to HomeAP; the add pager is
        // then on page 1, the online check, with the camera online on that SSID.
        CameraTestSupport.pass(LCOpenSDK_ConfigWifi.JOIN_MS);
        final MyViewPagerProbe pages = new MyViewPagerProbe(activity, R.id.vp_add_devices);
        assertEquals(1, pages.current());
        assertTrue(CameraStandIn.camera(SN).online);
        assertEquals("HomeAP", CameraStandIn.camera(SN).wifiSsid);

        // Another 2000 ms leads past the online check to the bind; page 2 is the result, reached
        // only once the camera's owner is the signed-in phone.
        CameraTestSupport.pass(2000);
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.current() == 2;
            }
        });
        assertEquals(CameraTestSupport.PHONE, CameraStandIn.camera(SN).owner);
        // The activity sets RESULT_OK with the serial in the "DEVICEID" extra for whoever started
        // it.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(SN, result.getStringExtra("DEVICEID"));
        // The cloud's device list for the phone is updated asynchronously, so it is polled rather
        // than asserted.
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CameraCloudStandIn.devicesOf(CameraTestSupport.PHONE).contains(SN);
            }
        });

        activity.findViewById(R.id.btn_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theQrLabelFillsSerialAndCode() throws Exception {
        CameraTestSupport.signIn();
        open();
        activity.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        // CaptureActivity.code is static, so the finally block clears it to keep it from reaching
        // other tests.
        CaptureActivity.code = "{\"SN\":\"" + SN + "\",\"RC\":\"ABC123\",\"DT\":\"TP1\"}";
        try {
            CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
            shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } finally {
            CaptureActivity.code = null;
        }
        assertEquals(SN, ((EditText) activity.findViewById(R.id.le_et_device_sn)).getText().toString());
        assertEquals("ABC123", ((EditText) activity.findViewById(R.id.le_et_device_code)).getText().toString());
    }

    @Test
    public void aCameraOfAnotherAccountIsRefused() throws Exception {
        // The camera is owned by another phone, so the bind check answers with the must-delete
        // dialog instead of moving on.
        CameraStandIn.addCamera(SN, "ABC123").owner = "13900139000";
        CameraTestSupport.signIn();
        open();
        fillIn(SN, "12345678", "ABC123");
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.lc_add_view_other_bind_must_delete).equals(latestDialogMessage());
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // pass(0) runs the work the positive button posts, after which the activity is finishing.
        CameraTestSupport.pass(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongDeviceCodeIsNotBound() throws Exception {
        CameraStandIn.addCamera(SN, "ABC123");
        CameraTestSupport.signIn();
        open();
        // The device code does not match the camera's ABC123, so Wi-Fi setup still runs but the
        // bind is refused.
        fillIn(SN, "12345678", "XYZ999");
        final MyViewPagerProbe steps = new MyViewPagerProbe(activity, R.id.vp_step_one);
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return steps.current() == 1;
            }
        });
        activity.findViewById(R.id.btn_step_two_next).performClick();
        CameraTestSupport.pass(LCOpenSDK_ConfigWifi.JOIN_MS);
        CameraTestSupport.pass(2000);
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refusal surfaces only as a toast containing DV1016; the camera's owner stays
                // null.
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("DV1016");
            }
        });
        assertNull(CameraStandIn.camera(SN).owner);
    }

    @Test
    public void aRetryWithTheRightCodeBindsAfterAFailedBind() throws Exception {
        // After a bind with a wrong code, a retry with the right one left the check dialog up forever.
        aWrongDeviceCodeIsNotBound();
        // The wait page counts 40 s of real time, then its dialog leads back to the first step.
        final String timeout = activity.getString(R.string.hint_config_time_out);
        // Polls real time for up to 60 s, since the wait page counts real rather than simulated
        // time, running pass(0) every 10 ms so posted main-looper work executes; the loop stops as
        // soon as the timeout message is the newest dialog.
        for (long end = System.currentTimeMillis() + 60000; !timeout.equals(latestDialogMessage()) && System.currentTimeMillis() < end; Thread.sleep(10)) {
            CameraTestSupport.pass(0);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads back to the first step; pass(100) lets that settle before the
        // form is filled again.
        CameraTestSupport.pass(100);
        fillIn(SN, "12345678", "ABC123");
        // The check dialog is up as soon as next is pressed; the test then waits for it to close
        // and expects the owner set and the add pager on the result page 2.
        assertEquals(activity.getString(R.string.lc_add_view_check_device_state), latestDialogMessage());
        final Dialog check = ShadowDialog.getLatestDialog();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !check.isShowing();
            }
        });
        assertEquals(CameraTestSupport.PHONE, CameraStandIn.camera(SN).owner);
        assertEquals(2, new MyViewPagerProbe(activity, R.id.vp_add_devices).current());
    }

    @Test
    public void aWrongWifiPasswordNeverBringsTheCameraOnline() throws Exception {
        CameraStandIn.addCamera(SN, "ABC123");
        CameraTestSupport.signIn();
        open();
        // Password differs from the access point's 12345678, so the camera never joins.
        fillIn(SN, "87654321", "ABC123");
        final MyViewPagerProbe steps = new MyViewPagerProbe(activity, R.id.vp_step_one);
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return steps.current() == 1;
            }
        });
        activity.findViewById(R.id.btn_step_two_next).performClick();
        // Twice the join time passes with the add pager still on page 0 and the camera offline.
        CameraTestSupport.pass(LCOpenSDK_ConfigWifi.JOIN_MS * 2);
        assertEquals(0, new MyViewPagerProbe(activity, R.id.vp_add_devices).current());
        assertTrue(!CameraStandIn.camera(SN).online);
    }

    @Test
    public void withoutABoundPhoneTheCameraListOpensForBinding() throws Exception {
        // Only the saved phone, token and userType are set, with no sign-in; the screen then
        // finishes and opens ManageDeviceListActivity with isNeedBackToAdd true.
        UserSession_setSaved();
        open();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageDeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNeedBackToAdd", false));
    }

    private static void UserSession_setSaved() {
        // Writes UserSession's static fields directly, as if credentials had been saved earlier,
        // without any login call.
        com.lorreno.demo.UserSession.phone = CameraTestSupport.PHONE;
        com.lorreno.demo.UserSession.token = CameraTestSupport.ACCOUNT_KEY;
        com.lorreno.demo.UserSession.userType = "20";
    }

    /** The current page of a pager in the screen. */
    static class MyViewPagerProbe {
        /**
         * The pager whose current page is reported; fixed at construction.
         */
        private final android.support.v4.view.ViewPager pager;

        MyViewPagerProbe(Activity activity, int id) {
            // The id must name a support ViewPager in the activity's layout or the cast fails.
            pager = (android.support.v4.view.ViewPager) activity.findViewById(id);
        }

        int current() {
            // Zero-based page index, so 0 is the first page.
            return pager.getCurrentItem();
        }
    }
}
