/*
 * Builds one greenDAO session over a database, holding a DAO for NotifyWidgetItemBean and one for
 * SecurityRecordBean. The constructor copies each DaoConfig from the shared map and gives the copy
 * an identity scope of the requested type. It then builds the DAO on that copy and registers it
 * under its entity class, so callers use either the getters or the base session's entity-keyed
 * methods.
 */
package cn.calvito.lskj.gen;

import cn.calvito.lskj.base.NotifyWidgetItemBean;
import cn.calvito.lskj.base.SecurityRecordBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig notifyWidgetItemBeanConfig;
    private final DaoConfig securityRecordBeanConfig;

    private final NotifyWidgetItemBeanDao notifyWidgetItemBeanDao;
    private final SecurityRecordBeanDao securityRecordBeanDao;


    @SuppressWarnings("unchecked")
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);
        // Cloning keeps the identity scope per session rather than on the map's shared config. The
        // map must hold both DAO classes, or get returns null and clone throws.
        notifyWidgetItemBeanConfig = daoConfigMap.get(NotifyWidgetItemBeanDao.class).clone();
        notifyWidgetItemBeanConfig.initIdentityScope(type);
        securityRecordBeanConfig = daoConfigMap.get(SecurityRecordBeanDao.class).clone();
        securityRecordBeanConfig.initIdentityScope(type);
        notifyWidgetItemBeanDao = new NotifyWidgetItemBeanDao(notifyWidgetItemBeanConfig, this);
        securityRecordBeanDao = new SecurityRecordBeanDao(securityRecordBeanConfig, this);

        registerDao(NotifyWidgetItemBean.class, notifyWidgetItemBeanDao);
        registerDao(SecurityRecordBean.class, securityRecordBeanDao);

    }

    public NotifyWidgetItemBeanDao getNotifyWidgetItemBeanDao() {
        return notifyWidgetItemBeanDao;
    }

    public SecurityRecordBeanDao getSecurityRecordBeanDao() {
        return securityRecordBeanDao;
    }

}
