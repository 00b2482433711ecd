/*
 * Writes values of each supported type through PreferenceHelper and reads them back through
 * getInstance(), checks the fallback each getter gives for a key never stored, and checks that
 * remove2 brings that fallback back. setContext runs before each test, ahead of any getInstance
 * call.
 */
package com.calvito.lskj_base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.calvito.le_android_sdk.common.SdkApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app keeps its settings (server address, flags, gang names, login) through PreferenceHelper:
 * a stored value comes back, a missing key gives the type's default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class PreferenceHelperTest {

    @Before
    public void setUp() {
        PreferenceHelper.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedValuesComeBack() {
        PreferenceHelper helper = PreferenceHelper.getInstance();
        helper.putValue("SERVER_URL_HEAD", "http://127.0.0.1:8080/");
        helper.putValue("VOICE_IS_AUTO_NEXT", true);
        helper.putValue("yk_scene_delay_time", 500);
        // A long beyond the int range comes back whole.
        helper.putValue("last_time", 1234567890123L);
        helper.putValue("ratio", 0.5f);

        // Another helper reads the same "get_share" file.
        PreferenceHelper other = PreferenceHelper.getInstance();
        assertEquals("http://127.0.0.1:8080/", other.getString("SERVER_URL_HEAD"));
        assertTrue(other.getBoolean("VOICE_IS_AUTO_NEXT"));
        assertEquals(500, other.getInt("yk_scene_delay_time"));
        assertEquals(Long.valueOf(1234567890123L), other.getLong("last_time"));
        // getValue selects the type by a name string, here "Float".
        assertEquals(Float.valueOf(0.5f), other.<Float>getValue("ratio", "Float"));
        assertTrue(other.contains("SERVER_URL_HEAD"));
    }

    @Test
    public void missingKeysGiveTheDefaults() {
        PreferenceHelper helper = PreferenceHelper.getInstance();
        // The string fallback is "unKown", not null or empty.
        assertEquals("unKown", helper.getString("no_such_key"));
        assertFalse(helper.getBoolean("no_such_key"));
        assertEquals(0, helper.getInt("no_such_key"));
        assertEquals(Long.valueOf(0L), helper.getLong("no_such_key"));
        assertFalse(helper.contains("no_such_key"));
        // Unlike the typed getters, getValue on a missing key gives null.
        assertNull(helper.getValue("no_such_key", "Double"));
    }

    @Test
    public void removedKeyFallsBackToTheDefault() {
        PreferenceHelper helper = PreferenceHelper.getInstance();
        // The key follows the gateway:sn: form with a suffix, as per-device settings use.
        helper.putValue("G1:0A:2", "台灯");
        assertEquals("台灯", helper.getString("G1:0A:2"));
        helper.remove2("G1:0A:2");
        assertEquals("unKown", helper.getString("G1:0A:2"));
    }
}
