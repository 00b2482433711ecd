/*
 * Opens DeviceDetailActivity with an index into UserSession.channels after setUp signs in and
 * loads exactly one camera with a name, Wi-Fi SSID, LED on and three recordings. Tests read the
 * displayed fields, click checkboxes and follow dialogs, then assert the effect on the
 * CameraStandIn camera record and on UserSession.channels. Values filled in later by the screen
 * are polled with waitFor; CameraTestSupport.pass runs work posted by dialog buttons.
 */
package com.lorreno.demo.old;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.huayilighting.smart.R;
import com.lorreno.demo.CameraTestSupport;
import com.lorreno.demo.UserSession;
import com.lorreno.demo.listview.RecordListActivity;
import com.lorreno.opensdk.CameraStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.CameraCloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail of a listed camera (extra "position"): what the camera reports, its switches,
 * rename and delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class DeviceDetailActivityTest {
    private static final String SN = "5K0A1B2C3D";
    private CameraStandIn.Camera camera;
    private DeviceDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.start();
        camera = CameraStandIn.addCamera(SN, "ABC123");
        camera.owner = CameraTestSupport.PHONE;
        camera.online = true;
        camera.wifiSsid = "HomeAP";
        camera.led = "on";
        camera.name = "门口";
        // Three recordings, each with a begin and end time; the screen shows their count, "3".
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> record = new HashMap<>();
            record.put("beginTime", "2024-01-0" + i + " 10:00:00");
            record.put("endTime", "2024-01-0" + i + " 10:05:00");
            camera.records.add(record);
        }
        CameraTestSupport.signIn();
        UserSession.loadChannels();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The single channel is index 0, which open() passes as the "position" extra.
                return UserSession.channels.size() == 1;
            }
        });
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
    }

    /**
     * Polls until the TextView with this id shows exactly the given text.
     */
    private void waitForText(final int id, final String text) throws Exception {
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void showsWhatTheCameraReportsAndSendsTheSwitches() throws Exception {
        open();
        assertEquals("门口", ((TextView) activity.findViewById(R.id.tv_display_name)).getText().toString());
        // tv_bindTime shows the serial number here.
        assertEquals(SN, ((TextView) activity.findViewById(R.id.tv_bindTime)).getText().toString());
        waitForText(R.id.tv_wifi, "HomeAP");
        waitForText(R.id.tv_alarm_video_num, "3");
        final CheckBox led = (CheckBox) activity.findViewById(R.id.sc_led);
        final CheckBox motion = (CheckBox) activity.findViewById(R.id.sc_dynamic_check);
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No alarm plan yet: the screen gives the camera an all-day one and ticks the box.
                return led.isChecked() && motion.isChecked() && camera.alarmRules.size() == 1;
            }
        });
        // The plan the screen creates starts at 00:00:00.
        assertEquals("00:00:00", camera.alarmRules.get(0).get("beginTime"));

        // Unticking the LED sends "off", the reverse box sends direction "reverse", and unticking
        // motion sets the first alarm rule's enable to false.
        led.performClick();
        ((CheckBox) activity.findViewById(R.id.cb_is_reverse)).performClick();
        motion.performClick();
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "off".equals(camera.led) && "reverse".equals(camera.direction)
                        && Boolean.FALSE.equals(camera.alarmRules.get(0).get("enable"));
            }
        });

        activity.findViewById(R.id.ll_alarm_video).performClick();
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordListActivity.class.getName(), records.getComponent().getClassName());
        // The records screen gets the serial followed by "$0", the channel index, as its "UUID"
        // extra.
        assertEquals(SN + "$0", records.getStringExtra("UUID"));
    }

    @Test
    public void renamesAndDeletes() throws Exception {
        CameraCloudStandIn.bindPhone(CameraTestSupport.PHONE);
        open();
        activity.findViewById(R.id.ll_rename).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's text field is found by walking its decor view.
        android.widget.EditText name = findEditText(rename.getWindow().getDecorView());
        name.setText("车库");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // pass(0) runs the rename posted by the button; the new name then appears on screen, on
        // the camera and in the loaded channel.
        CameraTestSupport.pass(0);
        waitForText(R.id.tv_display_name, "车库");
        assertEquals("车库", camera.name);
        assertEquals("车库", UserSession.channels.get(0).getName());

        // Confirming the unbind clears the camera's owner, empties UserSession.channels and
        // finishes the screen.
        activity.findViewById(R.id.tv_unbind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraTestSupport.pass(0);
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertNull(camera.owner);
        assertTrue(UserSession.channels.isEmpty());
    }

    @Test
    public void anOfflineCameraWithoutLightShowsOffline() throws Exception {
        // Offline with no LED value: the recordings field shows the offline text and the LED row
        // is hidden.
        camera.online = false;
        camera.led = null;
        open();
        waitForText(R.id.tv_alarm_video_num, "设备已离线");
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.ll_led).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void aStalePositionClosesTheScreen() throws Exception {
        // Index 5 is past the single loaded channel, so the activity finishes during setup.
        activity = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("position", 5)).setup().get();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null when the
     * tree holds none.
     */
    private static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
