/*
 * Checks YKService's three jobs against the IR fixture. Starting it builds the command parser's
 * remote entries, synonyms and rules, and the scene manager's per-remote actions, from the stored
 * remotes. A later start whose intent carries "yk_list" sends each scene entry's saved action as
 * IR. A restart with a null intent after the remotes are deleted rebuilds the parser with no
 * entries. Each test stores its remotes before startWithRules, which waits until the "yk.power"
 * rule exists.
 */
package com.zalsatec.sdk.lskj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvito.lskj_base.yk.scene.SceneManager;
import com.calvito.lskj_base.yk.scene.YKinfo;
import com.zalsatec.sdk.lskj.IrTestSupport;
import com.zalsatec.sdk.lskj.voice.CommandParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.calvito.le_android_sdk.common.SdkApplication;

/** YKService: voice rules from the remotes, scene storage, scene runs sent as IR. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkApplication.class)
public class YKServiceTest {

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
     * Waits for the "yk.power" pattern itself rather than any pattern, so the rules built from the
     * remotes are in place when it returns.
     */
    private ServiceController<YKService> startWithRules() throws Exception {
        ServiceController<YKService> service = Robolectric.buildService(YKService.class).create();
        // This first start uses start id 1; later starts in a test pass 2 and 3.
        service.startCommand(0, 1);
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CommandParser.getInstance().patterns.containsKey("yk.power");
            }
        });
        return service;
    }

    @Test
    public void rulesAndSceneActionsComeFromTheStoredRemotes() throws Exception {
        ir.storeRemote("2011", "客厅电视");
        ir.storeRemote("7011", "卧室空调");
        startWithRules();
        // Each stored remote must show up among the parser's remote entries, and the air
        // conditioner also among the "air_name" synonyms.
        assertTrue(CommandParser.getInstance().remoteEntries.containsKey("ketingdianshi"));
        assertTrue(CommandParser.getInstance().remoteEntries.containsKey("woshikongtiao"));
        assertTrue(CommandParser.getInstance().synonyms.get("air_name").contains("woshikongtiao"));

        List<YKinfo> infos = SceneManager.getInstance().getYkInfos();
        // One YKinfo per stored remote, in the order the remotes were stored: the TV's first
        // action is "开关" and the air conditioner's is "关闭".
        assertEquals(2, infos.size());
        assertEquals("开关", infos.get(0).getActionList().get(0));
        assertEquals("关闭", infos.get(1).getActionList().get(0));
    }

    @Test
    public void aSceneRunSendsEachRemotesAction() throws Exception {
        ir.storeRemote("2011", "客厅电视");
        ir.storeRemote("7011", "卧室空调");
        ServiceController<YKService> service = startWithRules();
        YKinfo tv = new YKinfo();
        tv.setName("客厅电视");
        tv.setSaveAction("开关");
        YKinfo air = new YKinfo();
        air.setName("卧室空调");
        air.setSaveAction("关闭");
        ArrayList<YKinfo> scene = new ArrayList<YKinfo>();
        scene.add(tv);
        scene.add(air);
        // Scenes are saved under an id and read back by it; both entries must survive the round
        // trip.
        SceneManager.getInstance().saveScenes("33-89ABCDEF", scene);
        assertEquals(2, SceneManager.getInstance().getYkInfos("33-89ABCDEF").size());

        // The scene goes in the intent's "yk_list" extra. Passing the same service controller
        // keeps the rules built by the first start.
        service.withIntent(new Intent().putExtra("yk_list", scene)).startCommand(0, 2);
        // The sends are only expected once the clock is moved on by 1000 ms.
        IrTestSupport.advance(1000);
        // Two entries give exactly two writes, the TV's first.
        assertEquals(2, ir.writeCount());
        // The text of a write starts after its first byte and decodes as UTF-8, so bytes 1 to the
        // end are compared here.
        assertEquals("2011:power", new String(ir.blaster.standInWrites().get(0), 1, ir.blaster.standInWrites().get(0).length - 1, "UTF-8"));
        assertEquals("7011:off", ir.lastSent());
    }

    @Test
    public void removedRemotesLeaveTheRulesAndARestartWithoutIntentIsHarmless() throws Exception {
        ir.storeRemote("2011", "客厅电视");
        ServiceController<YKService> service = startWithRules();
        // All stored remotes are removed after the rules were built from them.
        com.zalsatec.sdk.lskj.database.DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().deleteAll();
        // The null intent is passed straight to onStartCommand. The wait below expects this start
        // to rebuild the parser's entries from the now empty store.
        service.get().onStartCommand(null, 0, 3);
        IrTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CommandParser.getInstance().remoteEntries.isEmpty();
            }
        });
        // Map equality compares contents, so any empty map held by the parser matches.
        assertEquals(Collections.emptyMap(), CommandParser.getInstance().remoteEntries);
    }
}
