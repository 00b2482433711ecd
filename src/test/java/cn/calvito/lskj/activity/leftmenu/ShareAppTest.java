/*
 * Checks the share screen, which draws the download address given in its "input_url" extra as a QR
 * code, and that it closes with an error toast when the address is empty. It runs under native
 * graphics so the drawn image holds real pixels for DetilsHosts.qrText to decode.
 */
package cn.calvito.lskj.activity.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import cn.calvito.lskj.activity.detils.DetilsHosts;
import cn.calvito.lskj.activity.leftmenu.setting.SettingActivity;

import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's download address as a QR code, from the settings' share entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAppTest {
    /**
     * Fresh for each test, so earlier state doesn't reach these screens.
     */
    private MenuHosts m;

    @Before
    public void start() throws Exception {
        m = MenuHosts.start();
    }

    @After
    public void stop() {
        m.stop();
    }

    @Test
    public void theCodeReadsAsTheDownloadAddress() throws Exception {
        SettingActivity settings = MenuHosts.open(SettingActivity.class);
        settings.findViewById(R.id.setting_share_txt).performClick();
        Intent intent = MenuHosts.started(settings, ShareAppActivity.class);
        ShareAppActivity share = MenuHosts.open(ShareAppActivity.class, intent).get();

        // The decoded QR text must equal the address the settings screen passed, character for
        // character.
        assertEquals(intent.getStringExtra("input_url"), DetilsHosts.qrText(share.findViewById(R.id.iv_share_app_img)));
    }

    @Test
    public void anEmptyAddressClosesTheScreen() {
        // An empty address is passed directly, without going through the settings screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAppActivity.class).putExtra("input_url", "");
        ShareAppActivity share = MenuHosts.open(ShareAppActivity.class, intent).get();
        assertEquals(share.getString(R.string.share_un_know_error), MenuHosts.toast());
        // The screen finishes right away and never draws an image.
        assertTrue(share.isFinishing());
        assertNull(((ImageView) share.findViewById(R.id.iv_share_app_img)).getDrawable());
    }
}
