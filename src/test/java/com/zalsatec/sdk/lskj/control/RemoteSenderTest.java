/*
 * Drives spoken commands all the way to IR. Each test stores remotes through the fixture first,
 * then starts YKService so the command parser has rules, then passes text to the command executor
 * and compares the blaster's writes. Because commands run asynchronously, say idles the main
 * looper before any assertion reads what was sent. The tests cover air-conditioner state kept
 * between commands, TV keys, a learned key, and commands that must not be guessed.
 */
package com.zalsatec.sdk.lskj.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvito.lskj_base.yk.command.CommandExecutor;
import com.calvito.lskj_base.yk.command.CommandResult;
import com.zalsatec.sdk.lskj.IrTestSupport;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.YKService;
import com.zalsatec.sdk.lskj.service.YkUtils;
import com.zalsatec.sdk.lskj.voice.CommandParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import cn.calvito.le_android_sdk.common.SdkApplication;

/** A spoken command sent as IR (YKService's bridge to RemoteSender). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class RemoteSenderTest {

    private final IrTestSupport ir = new IrTestSupport();

    @Before
    public void setUp() throws Exception {
        ir.setUp();
        ir.startSdk();
    }

    @After
    public void tearDown() {
        ir.tearDown();
    }

    /**
     * The service builds the parser's rules asynchronously, so this waits until at least one
     * pattern exists; speaking before that would find no rule to match.
     */
    private void startService() throws Exception {
        Robolectric.buildService(YKService.class).create().startCommand(0, 1);
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !CommandParser.getInstance().patterns.isEmpty();
            }
        });
    }

    /**
     * Idling after execute lets the queued send reach the blaster before the caller reads
     * lastSent.
     */
    private CommandResult say(String text) {
        CommandResult result = CommandExecutor.getInstance().execute(text);
        IrTestSupport.idle();
        return result;
    }

    @Test
    public void airConditionerByVoiceKeepsModeSpeedAndPower() throws Exception {
        ir.storeRemote("7011", "卧室空调");
        startService();
        say("打开卧室空调");
        // Each expected string is the full code the blaster received, so the state kept between
        // commands shows in consecutive assertions: 26 stays after the fan-speed change, and the
        // speed part stays after switching mode.
        assertEquals("7011:r_s0_24_u0_l0_sl0", ir.lastSent());
        say("卧室空调调到26度");
        assertEquals("7011:r_s0_26_u0_l0_sl0", ir.lastSent());
        say("卧室空调高风");
        assertEquals("7011:r_s3_26_u0_l0_sl0", ir.lastSent());
        say("卧室空调制热");
        assertEquals("7011:h_s3_22_u0_l0_sl0", ir.lastSent());
        say("关闭卧室空调");
        assertEquals("7011:off", ir.lastSent());
        say("打开卧室空调");
        // Turning on again after the off command must resend the last state sent before it, not
        // the state sent by the first 打开.
        assertEquals("7011:h_s3_22_u0_l0_sl0", ir.lastSent());
    }

    @Test
    public void tvAndLearnedKeysByVoice() throws Exception {
        ir.storeRemote("2011", "客厅电视");
        // The learned remote goes straight into the DAO with type YkUtils.lastIndex, and its study
        // keys map a key name to a hex code.
        MyRemoteControlEntry fan = new MyRemoteControlEntry();
        fan.name = "风扇遥控";
        fan.mac = IrTestSupport.MAC;
        fan.setType(YkUtils.lastIndex);
        fan.setStudyKey("{\"摇头\":\"0211223344\"}");
        DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().insert(fan);
        startService();

        say("客厅电视音量增加");
        assertEquals("2011:vol+", ir.lastSent());
        say("客厅电视静音");
        assertEquals("2011:mute", ir.lastSent());
        assertTrue(say("风扇遥控摇头").isHandled());
        // The learned code "0211223344" has ten hex digits, so five bytes starting with 0x02. The
        // test therefore checks the raw last write instead of lastSent.
        assertEquals(5, ir.blaster.standInWrites().get(ir.writeCount() - 1).length);
        assertEquals(0x02, ir.blaster.standInWrites().get(ir.writeCount() - 1)[0]);
    }

    @Test
    public void unknownDevicesAndSeveralAirConditionersAreNotGuessed() throws Exception {
        ir.storeRemote("7011", "卧室空调");
        ir.storeRemote("7021", "客厅空调");
        startService();
        // A device with no stored remote is not handled at all.
        assertFalse(say("打开洗衣机").isHandled());
        CommandResult choose = say("打开空调");
        assertTrue(choose.isHandled());
        // With two air conditioners stored, "打开空调" is handled by a reply naming both, and nothing
        // is sent.
        assertTrue(choose.getReply(), choose.getReply().contains("卧室空调") && choose.getReply().contains("客厅空调"));
        assertEquals(0, ir.writeCount());
    }
}
