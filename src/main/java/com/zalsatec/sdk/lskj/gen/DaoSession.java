/*
 * Holds one DAO per table for a single session, each built on its own copy of the master's
 * DaoConfig. The constructor works in three passes: it clones each config and sets up its identity
 * scope, then builds each DAO on its config, then registers each DAO under an entity class. That
 * last pass lets AbstractDaoSession's generic entity calls find the right DAO. The DAO objects are
 * created once here and reused for the session's whole life.
 */
package com.zalsatec.sdk.lskj.gen;

import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.bean_dao.RemoteDetailsEntry;
import com.zalsatec.sdk.lskj.bean_dao.Scene;
import com.zalsatec.sdk.lskj.bean_dao.StringPair;
import com.zalsatec.sdk.lskj.bean_dao.StringTriple;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final BrandEntryDao brandEntryDao;
    private final DaoConfig brandEntryDaoConfig;
    private final DeviceTypeEntryDao deviceTypeEntryDao;
    private final DaoConfig deviceTypeEntryDaoConfig;
    private final MyRemoteControlEntryDao myRemoteControlEntryDao;
    private final DaoConfig myRemoteControlEntryDaoConfig;
    private final RemoteDetailsEntryDao remoteDetailsEntryDao;
    private final DaoConfig remoteDetailsEntryDaoConfig;
    private final SceneDao sceneDao;
    private final DaoConfig sceneDaoConfig;

    public DaoSession(Database database, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map) {
        super(database);
        // The config is cloned so the identity scope set up on the next line belongs to this
        // session only. The master's shared map stays untouched. If a DAO class is not registered
        // in DaoMaster, map.get returns null and this line throws.
        this.brandEntryDaoConfig = map.get(BrandEntryDao.class).clone();
        this.brandEntryDaoConfig.initIdentityScope(identityScopeType);
        this.deviceTypeEntryDaoConfig = map.get(DeviceTypeEntryDao.class).clone();
        this.deviceTypeEntryDaoConfig.initIdentityScope(identityScopeType);
        this.myRemoteControlEntryDaoConfig = map.get(MyRemoteControlEntryDao.class).clone();
        this.myRemoteControlEntryDaoConfig.initIdentityScope(identityScopeType);
        this.remoteDetailsEntryDaoConfig = map.get(RemoteDetailsEntryDao.class).clone();
        this.remoteDetailsEntryDaoConfig.initIdentityScope(identityScopeType);
        this.sceneDaoConfig = map.get(SceneDao.class).clone();
        this.sceneDaoConfig.initIdentityScope(identityScopeType);
        // The DAOs are built only after every config has its identity scope, because greenDAO's
        // AbstractDao takes the scope from its config when it is constructed.
        this.brandEntryDao = new BrandEntryDao(this.brandEntryDaoConfig, this);
        this.deviceTypeEntryDao = new DeviceTypeEntryDao(this.deviceTypeEntryDaoConfig, this);
        this.myRemoteControlEntryDao = new MyRemoteControlEntryDao(this.myRemoteControlEntryDaoConfig, this);
        this.remoteDetailsEntryDao = new RemoteDetailsEntryDao(this.remoteDetailsEntryDaoConfig, this);
        this.sceneDao = new SceneDao(this.sceneDaoConfig, this);
        // Registration is keyed by entity class, not by DAO name. StringTriple is routed to
        // brandEntryDao and StringPair to deviceTypeEntryDao, so a generic session call with one
        // of those entity types goes to that table.
        registerDao(StringTriple.class, this.brandEntryDao);
        registerDao(StringPair.class, this.deviceTypeEntryDao);
        registerDao(MyRemoteControlEntry.class, this.myRemoteControlEntryDao);
        registerDao(RemoteDetailsEntry.class, this.remoteDetailsEntryDao);
        registerDao(Scene.class, this.sceneDao);
    }

    /**
     * Each getter returns the single instance made in the constructor, so every caller shares that
     * DAO's identity scope within this session.
     */
    public DeviceTypeEntryDao getDeviceTypeEntryDao() {
        return this.deviceTypeEntryDao;
    }

    public MyRemoteControlEntryDao getMyRemoteControlEntryDao() {
        return this.myRemoteControlEntryDao;
    }

    public RemoteDetailsEntryDao getRemoteDetailsEntryDao() {
        return this.remoteDetailsEntryDao;
    }

    public SceneDao getSceneDao() {
        return this.sceneDao;
    }

}
