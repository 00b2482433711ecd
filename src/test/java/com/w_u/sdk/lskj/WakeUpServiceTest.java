package com.w_u.sdk.lskj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.calvito.voice.Voice;

import com.baidu.speech.WakeUpStandIn;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

/** The wake word heard by the Baidu engine opens the float ball's dialog. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpServiceTest {
    private Voice voice;
    private ServiceController<WakeUpService> service;

    @Before
    public void start() throws Exception {
        // Cleared before the service starts, so listening state and spoken words do not carry over
        // from earlier tests.
        WakeUpStandIn.clear();
        voice = Voice.start();
        // Turned on before the service is created and started.
        PreferenceHelper.getInstance().putValue("VOICE_BAIDU_WAKEUP", true);
        // As Home starts it when the wake-up module is there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WakeUpService.class);
        intent.putExtra("CMD", "start");
        service = Robolectric.buildService(WakeUpService.class, intent).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        service.destroy();
        voice.stop();
    }

    @Test
    public void wakeWordOpensTheDialog() {
        assertTrue(WakeUpStandIn.isListening());
        WakeUpStandIn.say("小乐");
        assertTrue(Voice.spoke("在"));
        assertTrue(Voice.until(Voice::listening));
        assertFalse("the engine pauses while the dialog is open", WakeUpStandIn.isListening());
        // The spoken phrase must become exactly one command string, compared as given.
        assertEquals(Arrays.asList("/C002/FF-FF-02XXXXXXXX00XXXXXXXXXXXXXXXXXXXX"), voice.command("打开所有灯"));

        Voice.chatDialog().findViewById(R.id.iv_cloes_dialog).performClick();
        assertTrue("closing the dialog starts it again", Voice.until(WakeUpStandIn::isListening));
    }
}
