/*
 * Exercises SecurityDialogActivity against the gateway that StandInHome runs. A security light is
 * added and the gateway reports its state. The tests then check which codes reach hosts.codes, the
 * popup's text, AlarmPlayer's sound, and the /C002/ command the popup sends when it closes. The
 * first test reports a state that yields code 110 and opens the popup with the DeviceInfo that
 * came with that code. The second reports a state that yields only 116 and opens the popup without
 * a device, which must send nothing.
 */
package cn.calvito.lskj.activity.security;

import static cn.calvito.lskj.activity.security.StandInHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.utils.AlarmPlayer;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.GatewayStandIn;

/** The security light's alarm popup, its sound, and the reset it sends on close. */
@RunWith(RobolectricTestRunner.class)
public class SecurityDialogActivityTest {
    /** Security light: on, brightness 1000; byte [20,22) carries the alarm state. */
    private static final String LIGHT = "02" + "03E8" + "4000" + "00" + "000000" + "00";
    /**
     * Holds the hosts, the gateway and every screen opened, so stop can close them in reverse
     * order.
     */
    private StandInHome home;

    @Before
    public void start() throws Exception {
        home = StandInHome.start();
        // The device is added before connect, so its paging includes it; it is reported under id
        // 89 with the data LIGHT plus "00".
        home.gateway().addDevice(new GatewayStandIn.Device("89", "5A3C0189", "0C", LIGHT + "00", "安防灯"));
        // The phone plays the alarm sound (raw/warming) for as long as the media lasts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // connect returns once the SDK's sensor and online lists are filled.
        home.connect();
    }

    @After
    public void stop() {
        home.stop();
    }

    /** The intent HomeActivity builds on code 110. */
    private Intent popup(DeviceInfo securityInfo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityDialogActivity.class);
        // The extra may be null, as in the second test.
        intent.putExtra("securityInfo", securityInfo);
        return intent;
    }

    @Test(timeout = 60000)
    public void theAlarmShowsSoundsAndIsResetOnClose() {
        // LIGHT is 20 characters long, so the two appended characters occupy positions 20 and 21,
        // the slice read back below.
        home.gateway().report("89", LIGHT + "41");
        assertTrue(waitFor(() -> home.hosts.codes.has(110)));
        // codes.codes and codes.objects are kept index for index, so the DeviceInfo sent with 110
        // sits at the same index.
        DeviceInfo light = (DeviceInfo) home.hosts.codes.objects.get(home.hosts.codes.codes.indexOf(110));

        SecurityDialogActivity screen = home.open(SecurityDialogActivity.class, popup(light));

        assertEquals("安防灯 安防灯检测到异常，请注意安全",
                ((TextView) screen.findViewById(R.id.security_dialog_contect_txt)).getText().toString());
        // AlarmPlayer.player is static; it is held here so its state can still be checked after
        // the screen closes.
        MediaPlayer sound = AlarmPlayer.player;
        assertTrue(sound.isPlaying());

        screen.findViewById(R.id.security_dialog_ok_btn).performClick();

        assertTrue(screen.isFinishing());
        // END is the state ShadowMediaPlayer enters once the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertTrue(waitFor(() -> home.gateway().getDevice("89").data.substring(20, 22).equals("60")));
        // The twenty X characters after 89-0C- put 60 at the same offset as in the device data,
        // and every other position is X.
        assertEquals("/C002/89-0C-XXXXXXXXXXXXXXXXXXXX60XXXXXXXXXX", home.lastCommand("/C002/"));
    }

    @Test(timeout = 60000)
    public void aResetStateRaisesNoAlarmAndAPopupWithoutDeviceSendsNothing() {
        // The reported state is already 60, the value that closing the popup sends.
        home.gateway().report("89", LIGHT + "60");
        assertTrue(waitFor(() -> home.hosts.codes.has(116)));
        // A condition that is never true makes waitFor run its full 300 ms, which gives any late
        // 110 time to arrive.
        waitFor(() -> false, 300);
        assertFalse(home.hosts.codes.has(110));

        SecurityDialogActivity screen = home.open(SecurityDialogActivity.class, popup(null));
        // Without a device, the text is only the message, without the device name in front of it.
        assertEquals("安防灯检测到异常，请注意安全",
                ((TextView) screen.findViewById(R.id.security_dialog_contect_txt)).getText().toString());
        screen.findViewById(R.id.security_dialog_ok_btn).performClick();

        assertTrue(screen.isFinishing());
        waitFor(() -> false, 300);
        // Even after a further 300 ms, the gateway has taken no /C002/ command.
        assertNull(home.lastCommand("/C002/"));
    }
}
