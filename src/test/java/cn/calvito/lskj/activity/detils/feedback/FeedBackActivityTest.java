/*
 * Fills the feedback form through the fill helper and checks what the cloud receives. A complete
 * form produces one feedback record. Its other field joins the gateway's version and id, and a
 * thanks dialog follows whose dismissal closes the screen. An empty text is caught by a hint
 * dialog and a malformed address by a toast, and neither reaches the cloud.
 */
package cn.calvito.lskj.activity.detils.feedback;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.calvito.lskj.activity.detils.DetilsHosts;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Feedback with a phone number and an e-mail address reaches the cloud. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedBackActivityTest {
    private DetilsHosts d;
    private FeedBackActivity screen;

    @Before
    public void start() throws Exception {
        d = DetilsHosts.connected();
        screen = DetilsHosts.open(FeedBackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Each call overwrites all three fields and taps send, so a later call in the same test keeps
     * nothing from an earlier one.
     */
    private void fill(String content, String phone, String email) {
        ((EditText) screen.findViewById(R.id.et_feed_back_content)).setText(content);
        ((EditText) screen.findViewById(R.id.et_feed_back_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_feed_back_email)).setText(email);
        screen.findViewById(R.id.btn_feed_back_send).performClick();
    }

    @Test
    public void theFeedbackIsSentAndThanked() {
        fill("定时有时不准", "13800138000", "user@example.com");

        assertTrue(waitFor(() -> !d.hosts.cloud.feedbacks().isEmpty()));
        Map<String, String> sent = d.hosts.cloud.feedbacks().get(0);
        assertEquals("定时有时不准", sent.get("content"));
        assertEquals("13800138000", sent.get("phone"));
        assertEquals("user@example.com", sent.get("email"));
        // Built as version, underscore, id, so a gateway with version V and id X gives V_X.
        assertEquals(d.gateway.getVer() + "_" + d.gateway.getId(), sent.get("other"));
        // Only the prefix is pinned, and the rest of the software field is left unchecked.
        assertTrue(sent.get("software").startsWith("hyzm_"));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && DetilsHosts.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("感谢您的意见反馈，我们会尽快处理")));

        ShadowDialog.getLatestDialog().dismiss();
        // The screen closes only after the thanks dialog goes away, and asynchronously, hence the
        // wait.
        assertTrue(waitFor(screen::isFinishing));
    }

    @Test
    public void anEmptyTextOrABadAddressIsNotSent() {
        fill("", "", "");
        // Empty content is reported in a dialog, not as a field error or toast.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(DetilsHosts.texts(hint.getWindow().getDecorView()).contains("反馈内容不能为空"));

        fill("灯不亮", "", "user.example.com");
        // With content present, the address user.example.com fails the address check and is
        // reported as a toast.
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());

        // The condition is never true, so this just lets a full second pass for any late upload
        // before the cloud is checked for emptiness.
        waitFor(() -> false, 1000);
        assertTrue(d.hosts.cloud.feedbacks().isEmpty());
        assertFalse(screen.isFinishing());
    }
}
