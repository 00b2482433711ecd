/*
 * Tests the voice float ball service through Voice. Voice starts the service with auto-next on and
 * the chat-list dialog (VD_TYPE 1), links the gateway, and gives helpers for tapping, speaking and
 * reading what was spoken or sent. A tap on the ball opens the chat dialog and the recognizer.
 * Phrases are then fed in, and the tests check the gateway's control commands, the spoken replies
 * and whether the recognizer opens again. Other tests cover the ball's menu, Home, wake-word mode,
 * the help screen round trip and rebuilding the ball.
 */
package cn.calvito.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.voice.model.ChatMessage;

import com.calvito.lskj_base.common.SessionManager;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;
import com.iflytek.cloud.ui.RecognizerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The float ball, its dialog and what is said in it. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallServiceTest {
    /**
     * The control command the gateway must get when all lights are turned on by voice, compared as
     * a whole string.
     */
    private static final String ALL_ON = "/C002/FF-FF-02XXXXXXXX00XXXXXXXXXXXXXXXXXXXX";
    /**
     * Made by start() for each test; stop() destroys the service and shuts the hosts down.
     */
    private Voice voice;

    @Before
    public void start() throws Exception {
        voice = Voice.start();
    }

    @After
    public void stop() {
        voice.stop();
    }

    @Test
    public void ballMenuAndTapToListen() {
        // At start the overlay holds only the ball.
        assertEquals(1, Voice.overlay().size());
        // Held 1000 ms, the press is long: tap() sends down, moves the clock on 1000 ms, and sends
        // up at down + 1050 ms.
        Voice.tap(Voice.ball(), 1000);
        assertEquals("a long press opens the menu", 2, Voice.overlay().size());
        ((LinearLayout) Voice.overlay().get(1)).getChildAt(0).performClick();
        assertTrue(PreferenceHelper.getInstance().getBoolean("VOICE_BAIDU_WAKEUP"));

        // With holdMs 0, down and up are 50 ms apart without moving the clock, which is a plain
        // tap that opens the dialog and the recognizer.
        Voice.tap(Voice.ball(), 0);
        assertTrue(Voice.listening());
        // command() returns only /C00 commands sent since this phrase, waiting up to 5 s for the
        // first one.
        assertEquals(Arrays.asList(ALL_ON), voice.command("打开所有灯"));
        assertTrue(Voice.spokeOneOf("好", "好的", "没问题", "已执行"));

        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        // Home is signalled by the close-system-dialogs broadcast with reason homekey; idling the
        // looper lets the receiver run.
        RuntimeEnvironment.getApplication().sendBroadcast(home);
        shadowOf(Looper.getMainLooper()).idle();
        // The service start the app requests on Home is delivered here by passing its intent to
        // startBall().
        voice.startBall(Voice.started(FloatBallService.class));
        assertTrue("Home closes the dialog", Voice.until(() -> !Voice.chatDialog().isShowing()));
    }

    @Test
    public void replyThenListensAgain() {
        Voice.tap(Voice.ball(), 0);
        assertEquals(Arrays.asList("/C002/01-03-02XXXXXXXX00XXXXXXXXXXXXXXXXXXXX"), voice.command("打开客厅灯"));
        assertTrue(Voice.spokeOneOf("好", "好的", "没问题", "已执行"));
        // Auto-next was turned on by Voice.start(), so after the reply the recognizer must reopen
        // without another tap.
        assertTrue("auto-next opens the recognizer again after the reply", Voice.until(Voice::listening));
        assertTrue(voice.command("关闭客厅灯").get(0).startsWith("/C002/01-03-01"));

        ListView chat = (ListView) Voice.chatDialog().findViewById(R.id.lv_chat);
        // Each phrase adds the said line and then its reply, so two phrases give at least 4 rows,
        // with items 0 and 1 for the first.
        Voice.until(() -> chat.getAdapter().getCount() >= 4);
        ChatMessage said = (ChatMessage) chat.getAdapter().getItem(0);
        ChatMessage reply = (ChatMessage) chat.getAdapter().getItem(1);
        assertEquals("打开客厅灯", said.getMessage());
        // Type 1 marks a line the user said.
        assertEquals(1, said.getType());
        assertEquals("[设备]客厅灯已打开", reply.getAction());
    }

    @Test
    public void wakeWordByListening() {
        // In wake-up mode, a goodbye does not close the dialog.
        PreferenceHelper.getInstance().putValue("VOICE_IS_WAKE_UP_MODE", true);
        Voice.tap(Voice.ball(), 0);
        voice.say("再见");
        assertTrue(Voice.spoke("好的，有事再叫我"));
        assertTrue("the dialog stays open, listening for the wake word", Voice.chatDialog().isShowing());

        voice.say("今天天气");
        // The wake word, said after an ordinary phrase, gets a greeting, and the recognizer then
        // listens for a command again.
        voice.say("小乐");
        assertTrue(Voice.spoke("您好，有什么可以帮到您"));
        assertTrue(Voice.until(Voice::listening));
        assertEquals(Arrays.asList(ALL_ON), voice.command("打开所有灯"));
    }

    @Test
    public void smallTalk() {
        Voice.tap(Voice.ball(), 0);
        voice.say("你好");
        assertTrue(Voice.spokeOneOf("您好啊,有什么事可以帮到您?", "有什么事可以帮到您?"));
        // Small talk sends no control command to the gateway.
        assertTrue(voice.control().isEmpty());
        assertTrue(Voice.until(Voice::listening));
        voice.say("你能干什么");
        assertTrue(Voice.spoke("我能帮您控制家电"));
        assertTrue(Voice.until(Voice::listening));
        // Outside wake-up mode, the exit phrase closes the dialog after the goodbye.
        voice.say("退出");
        assertTrue(Voice.spoke("好的，有事再叫我"));
        assertTrue("退出 closes the dialog", Voice.until(() -> !Voice.chatDialog().isShowing()));
    }

    @Test
    public void helpAndBack() {
        Voice.tap(Voice.ball(), 0);
        // The help icon starts VoiceHelpActivity and hides the chat dialog.
        Voice.chatDialog().findViewById(R.id.iv_show_help).performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceHelpActivity.class.getName(), help.getComponent().getClassName());
        assertFalse(Voice.chatDialog().isShowing());

        VoiceHelpActivity screen = Robolectric.buildActivity(VoiceHelpActivity.class, help).setup().get();
        screen.findViewById(R.id.tv_back).performClick();
        assertTrue(screen.isFinishing());
        Intent back = Voice.started(FloatBallService.class);
        // Back on the help screen asks the service, through the should_show_dialog extra, to show
        // its dialog again.
        assertTrue(back.getBooleanExtra("should_show_dialog", false));
        // Delivering that intent to the running service brings the dialog back.
        voice.startBall(back);
        Dialog dialog = Voice.chatDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.iv_begin_chat).performClick();
        assertEquals(Arrays.asList(ALL_ON), voice.command("打开所有灯"));
        // After the round trip the reply must still lead back to listening.
        assertTrue("the reply's next step is not dropped", Voice.until(Voice::listening));
    }

    @Test
    public void rebuildingTheBallKeepsOneBall() {
        // Settings' check after a permission round trip rebuilt the ball over the old one: two balls.
        assertEquals(1, Voice.overlay().size());
        // The check rebuilds the ball, yet the overlay must still hold exactly one view.
        assertTrue(SessionManager.getInstance().check(false));
        assertEquals(1, Voice.overlay().size());
    }
}
