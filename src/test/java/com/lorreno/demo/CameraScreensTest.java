/*
 * Opens the record list, alarm message and live view screens with the extras the camera detail
 * passes, against one camera: online, owned by the signed-in phone, with one record and one alarm.
 * setUp resets the camera support, signs in and waits for the channel list to hold the camera
 * before any screen is built, since each screen finds its channel from the UUID extra. The screens
 * load off the main thread, so tests wait on list rows or run the main looper before checking.
 */
package com.lorreno.demo;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.huayilighting.smart.R;
import com.lorreno.demo.listview.RecordListActivity;
import com.lorreno.demo.mediaplay.MediaPlayActivity;
import com.lorreno.demo.message.AlarmMessageActivity;
import com.lorreno.opensdk.CameraStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The three screens the camera detail opens, with the extras it gives them: local records, alarm
 * messages and the full-screen live view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class CameraScreensTest {
    /**
     * The camera serial; the UUID extras add "$0" after it.
     */
    private static final String SN = "5K0A1B2C3D";
    private CameraStandIn.Camera camera;

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.start();
        camera = CameraStandIn.addCamera(SN, "ABC123");
        // Owned by the phone number signIn uses.
        camera.owner = CameraTestSupport.PHONE;
        camera.online = true;
        Map<String, Object> record = new HashMap<>();
        record.put("beginTime", "2024-03-01 08:00:00");
        record.put("endTime", "2024-03-01 08:10:00");
        camera.records.add(record);
        Map<String, Object> alarm = new HashMap<>();
        alarm.put("time", "2024-03-01 08:00:05");
        alarm.put("name", "移动侦测");
        camera.alarms.add(alarm);
        // Signing in waits until UserSession.loggedIn, so channels load for a logged-in session.
        CameraTestSupport.signIn();
        UserSession.loadChannels();
        // Waits up to 30 seconds, running the main looper every 10 ms, for the single camera's
        // channel.
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.channels.size() == 1;
            }
        });
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        CameraTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the screen sets it, so it is checked before the count.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void recordListShowsTheLocalRecords() throws Exception {
        RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class, new Intent()
                .putExtra("UUID", SN + "$0").putExtra("TYPE", 2).putExtra("MEDIA_TITLE", R.string.local_records_name))
                .setup().get();
        assertEquals("本地录像", ((TextView) activity.findViewById(R.id.tv_media_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.lv_media_list);
        waitForRows(list, 1);
        // One row per record, begin and end time joined by " - ".
        assertEquals("2024-03-01 08:00:00 - 2024-03-01 08:10:00", list.getAdapter().getItem(0));
    }

    @Test
    public void recordListOfAnOfflineCameraSaysSo() throws Exception {
        // Set before the screen is built, so the list loads empty and the empty text names the
        // offline state.
        camera.online = false;
        final RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class, new Intent()
                .putExtra("UUID", SN + "$0").putExtra("TYPE", 2).putExtra("MEDIA_TITLE", R.string.local_records_name))
                .setup().get();
        // Waiting for zero rows also waits for the adapter to exist, so the load has finished
        // before the empty view is read.
        waitForRows((ListView) activity.findViewById(R.id.lv_media_list), 0);
        TextView empty = (TextView) activity.findViewById(R.id.tv_media_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("设备已离线", empty.getText().toString());
    }

    @Test
    public void alarmMessagesAreListed() throws Exception {
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class, new Intent()
                .putExtra("sn", SN).putExtra("UUID", SN + "$0").putExtra("index", 0)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_media_list);
        waitForRows(list, 1);
        // Time and alarm name joined by two spaces.
        assertEquals("2024-03-01 08:00:05  移动侦测", list.getAdapter().getItem(0));
    }

    @Test
    public void liveViewPlaysTheChosenCamera() throws Exception {
        // The bytes the camera streams, read back below from the file.
        camera.stream = "ts-data".getBytes("UTF-8");
        final MediaPlayActivity activity = Robolectric.buildActivity(MediaPlayActivity.class, new Intent()
                .putExtra("UUID", SN + "$0").putExtra("TYPE", 1).putExtra("MEDIA_TITLE", R.string.live_play_name))
                .setup().get();
        assertEquals("实时预览", ((TextView) activity.findViewById(R.id.tv_media_title)).getText().toString());
        // pass(0) runs main-looper messages already due without moving the clock.
        CameraTestSupport.pass(0);
        // Pan/tilt on also hands the camera's raw stream to the file the live view keeps.
        activity.findViewById(R.id.live_ptz).performClick();
        CameraTestSupport.pass(0);
        java.io.File file = new java.io.File(activity.getFilesDir(), "streamCallback.ts");
        assertEquals("ts-data", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(View.GONE, activity.findViewById(R.id.live_play_load).getVisibility());
    }

    @Test
    public void anUnknownChannelClosesTheScreens() {
        Intent intent = new Intent().putExtra("UUID", "nothing$0");
        // The UUID names no loaded channel, so both screens finish during setup.
        assertEquals(true, Robolectric.buildActivity(RecordListActivity.class, intent).setup().get().isFinishing());
        assertEquals(true, Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get().isFinishing());
    }
}
