/*
 * Drives the voice dialog end to end: each test starts the voice module, taps the float ball to
 * open its dialog, says a sentence once the recognizer listens, and checks the command string the
 * gateway got, the spoken reply, or the vibration given when nothing is sent. Lamp, area, scene,
 * fan, curtain and switch sentences go to the gateway, while a stored air-conditioner name goes to
 * the IR module instead.
 */
package cn.calvito.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import cn.calvito.le_android_sdk.command.ColorTempCodec;

import com.iflytek.cloud.SpeechStandIn;
import com.zalsatec.sdk.lskj.IrTestSupport;
import com.zalsatec.sdk.lskj.service.YKService;
import com.zalsatec.sdk.lskj.voice.CommandParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * A spoken command, through the float ball's dialog, reaches the gateway as the command
 * it means (the rules rebuilt from the gateway's device, area and scene lists); the replies to
 * what can't be done.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    private Voice voice;

    private void start() throws Exception {
        voice = Voice.start();
        // Opens the dialog by tapping the float ball, which every spoken command below needs.
        Voice.tap(Voice.ball(), 0);
    }

    @After
    public void stop() {
        if (voice != null) {
            voice.stop();
        }
    }

    /** Says text once the recognizer listens again, and gives what the gateway got. */
    private String command(String text) {
        // Waiting first means back-to-back calls only speak once the previous command has been
        // handled and listening has resumed.
        assertTrue(Voice.until(Voice::listening));
        // Only the first message the gateway got is returned; if none was sent, get(0) throws and
        // the test fails.
        return voice.command(text).get(0);
    }

    @Test
    public void lampByName() throws Exception {
        start();
        assertEquals("/C002/02-04-02XXXXXXXX00XXXXXXXXXXXXXXXXXXXX", command("打开卧室灯"));
        // 0x0320 is 800, the result the message describes.
        assertEquals("brightness 1000 - 200", "/C002/03-08-020320XXXXXXXXXXXX00XXXXXXXXXXXX", command("书房灯调暗一点"));
        assertEquals("/C002/01-03-0203E8XXXXXXXXXXXXXXXXXXXXXXXXXX", command("把客厅灯调亮一点"));
        // Fifty percent becomes 0x01F4, which is 500; the next line shows a bare fifty gives the
        // same value.
        assertEquals("/C002/01-03-0201F4XXXXXXXXXXXXXXXXXXXXXXXXXX", command("客厅灯亮度调到百分之五十"));
        assertEquals("/C002/01-03-0201F4XXXXXXXXXXXXXXXXXXXXXXXXXX", command("客厅灯调为五十"));
        // The warm-light word is sent as the codec's hex for 3000, so this string follows whatever
        // ColorTempCodec encodes.
        assertEquals("/C002/01-03-02XXXX" + ColorTempCodec.colorTempToHex(3000) + "00XXXXXXXXXXXXXXXXXXXX", command("客厅灯暖光"));
        assertTrue(Voice.spokeOneOf("好", "好的", "没问题", "已执行"));
    }

    @Test
    public void areaAndScene() throws Exception {
        start();
        // Closing an area sends one command addressed to its lamps 01, 04 and 07 together.
        assertEquals("the lamps of the area", "/C002/01,04,07-FF-01XXXXXXXX00XXXXXX00XXXXXXXXXXXX", command("关闭客厅"));
        assertEquals("scene 01 by its number", "/C002/01-0-02XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", command("执行回家模式"));
    }

    @Test
    public void fanSpeedOnAHighStatusByte() throws Exception {
        // Device 06's status data is set before start so its rules are built from it; 0x9B is its
        // sixth byte, the same position the command's changed byte takes after five X bytes.
        voice = Voice.start(gateway -> gateway.getDevice("06").data = "02" + "02BC" + "4000" + "9B" + "000000" + "00");
        Voice.tap(Voice.ball(), 0);
        // 0x9B and 0x9C differ only in the low three bits, 011 against 100.
        assertEquals("0x9B with speed bits 100", "/C002/06-12-XXXXXXXXXX9CXXXXXXXXXXXXXXXXXXXX", command("风扇高速"));
        // Low gear gives 0x9A, bits 010, with the rest of the byte kept.
        assertEquals("/C002/06-12-XXXXXXXXXX9AXXXXXXXXXXXXXXXXXXXX", command("风扇调到低档"));
    }

    @Test
    public void curtainAndSwitch() throws Exception {
        start();
        assertEquals("/C002/81-B0-0201F400800000000000XXXXXXXXXXXX", command("窗帘开到一半"));
        assertEquals("/C002/82-B1-01XXXX00800100000000XXXXXXXXXXXX", command("关掉一路开关"));
    }

    @Test
    public void irRemoteThroughTheChatRouter() throws Exception {
        voice = Voice.start();
        IrTestSupport ir = new IrTestSupport();
        try {
            ir.setUp();
            ir.startSdk();
            ir.storeRemote("7011", "卧室空调");
            // As Home starts the IR module's service.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), YKService.class).putExtra("CMD", "start");
            Robolectric.buildService(YKService.class, intent).create().startCommand(0, 1);
            // The parser keys remotes by the pinyin of their name; the dialog opens only after
            // this entry is loaded.
            assertTrue(Voice.until(() -> CommandParser.getInstance().remoteEntries.containsKey("woshikongtiao")));
            Voice.tap(Voice.ball(), 0);
            assertTrue(Voice.until(Voice::listening));
            voice.say("打开卧室空调");
            assertTrue(Voice.until(() -> ir.writeCount() == 1));
            assertTrue(ir.lastSent().startsWith("7011:"));
            assertTrue(Voice.spokeOneOf("好", "好的", "没问题", "已执行"));
            // The gateway gets nothing: this sentence goes out only as an IR write.
            assertTrue(voice.control().isEmpty());
        } finally {
            ir.tearDown();
        }
    }

    @Test
    public void rankingLongerNameFirst() throws Exception {
        start();
        // 客厅灯 is a lamp and 客厅 an area: both rules match, the longer name wins.
        assertEquals("/C002/01-03-02XXXXXXXX00XXXXXXXXXXXXXXXXXXXX", command("打开客厅灯"));
        assertEquals(1, voice.received(2).size());
    }

    @Test
    public void unknownDeviceIsNotUnderstood() throws Exception {
        start();
        assertTrue(Voice.until(Voice::listening));
        // Said directly rather than through command(), whose get(0) would fail since nothing is
        // sent.
        voice.say("打开冰箱");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // An unknown name ends in a vibration pattern, and the last check shows nothing was
        // spoken.
        assertTrue(Voice.until(() -> shadowOf(vibrator).getPattern() != null));
        assertTrue("it listens again", Voice.until(Voice::listening));
        assertTrue(voice.control().isEmpty());
        assertTrue(SpeechStandIn.spoken().isEmpty());
    }

    @Test
    public void valuesOutOfRange() throws Exception {
        start();
        assertTrue(Voice.until(Voice::listening));
        voice.say("书房灯调亮一点");
        assertTrue("书房灯 is on at 1000", Voice.spoke("已经最亮了,不能再亮了"));
        assertTrue(Voice.until(Voice::listening));
        voice.say("客厅灯亮度调到两百");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue("200% is no value", Voice.until(() -> shadowOf(vibrator).getPattern() != null));
        assertEquals(Arrays.asList(), voice.control());
        assertEquals("brightness 0 is sent as 5", "/C002/01-03-020005XXXXXXXXXXXXXXXXXXXXXXXXXX", command("客厅灯亮度调到零"));
    }

    @Test
    public void aLongerNumberIsNotCutShort() throws Exception {
        // 一百八十 was taken as 80 (the any slot took 一百); it is out of range like 两百.
        start();
        assertTrue(Voice.until(Voice::listening));
        voice.say("客厅灯亮度调到一百八十");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Waiting on either outcome lets a wrongly sent value end the wait at once and fail the
        // next check instead of timing out.
        assertTrue(Voice.until(() -> shadowOf(vibrator).getPattern() != null || !voice.control().isEmpty()));
        assertEquals("180% is no value", Arrays.asList(), voice.control());
    }
}
