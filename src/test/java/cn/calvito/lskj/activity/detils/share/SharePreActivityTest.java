/*
 * Runs SharePreActivity on a logged-in connected DetilsHosts with a share code whose fetch time is
 * set so that it expires within seconds. The countdown is driven by moving the clock forward with
 * later inside waitFor until the expired text appears. The refresh button then fetches a new code
 * from the cloud, and the result is stored in preferences as code_content and code_gateway.
 */
package cn.calvito.lskj.activity.detils.share;

import static cn.calvito.le_android_sdk.Hosts.later;
import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.activity.detils.DetilsHosts;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The share code as a QR with its three-minute countdown, fetched again when it runs out. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SharePreActivityTest {
    private DetilsHosts d;
    private SharePreActivity screen;
    /**
     * The countdown text view, looked up once in start and read by both tests.
     */
    private TextView countdown;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
        d.loggedIn();
        // As the gateway list leaves it after fetching a code, nearly three minutes ago.
        PreferenceHelper.getInstance().putValue("code_time", System.currentTimeMillis() - 170000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePreActivity.class);
        // The qr_code extra is the JSON the screen draws, holding the share code and the gateway
        // id.
        intent.putExtra("qr_code", "{\"share_code\":\"abcdefgh\",\"device_id\":\"" + d.gateway.getId() + "\"}");
        intent.putExtra("gateInfoId", d.gateway.getId());
        screen = DetilsHosts.open(SharePreActivity.class, intent);
        countdown = screen.findViewById(R.id.tv_left_time);
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void theCodeRunsOutAndIsFetchedAgain() {
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.sharePre_activity_img)).getDrawable()).getBitmap());
        assertTrue(countdown.getText().toString().matches("二维码将在 0分\\d\\d秒 后失效"));
        // Each poll advances the clock by one second with later(1000), so the seconds left run out
        // well before the 20000 limit.
        assertTrue(waitFor(() -> {
            later(1000);
            return countdown.getText().toString().equals("二维码已过期，请刷新");
        }, 20000));
        View refresh = screen.findViewById(R.id.btn_re_get);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // The previous content is kept so the test can show that the refresh stored a different
        // code.
        String old = PreferenceHelper.getInstance().getString("code_content");
        refresh.performClick();

        assertTrue(waitFor(() -> refresh.getVisibility() == View.GONE));
        // After a refresh the countdown restarts from a full three minutes and may already have
        // ticked once to 2分5x.
        assertTrue(countdown.getText().toString().matches("二维码将在 (3分00|2分5\\d)秒 后失效"));
        String fresh = PreferenceHelper.getInstance().getString("code_content");
        assertTrue(fresh.contains("share_code") && !fresh.equals(old));
        assertEquals(d.gateway.getId(), PreferenceHelper.getInstance().getString("code_gateway"));
    }

    @Test
    public void aRefusedRefreshIsShown() {
        assertTrue(waitFor(() -> {
            later(1000);
            return screen.findViewById(R.id.btn_re_get).getVisibility() == View.VISIBLE;
        }, 20000));
        // An expired account key makes the cloud refuse the refresh; the toast starts with 分享失败：
        // and the refresh button stays visible for another try.
        SdkApplication.instance.setAccountKey("expired");

        screen.findViewById(R.id.btn_re_get).performClick();

        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败：")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_re_get).getVisibility());
    }
}
