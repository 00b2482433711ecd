/*
 * Static greenDAO access to stored Key records, wired at class load from the DaoSession of
 * TTLockSDKManger. Keys are looked up by access token plus lock MAC, and they are saved, updated
 * or deleted through the shared KeyDao.
 */
package cn.calvito.ttlock.keydb;

import cn.calvito.ttlock.TTLockSDKManger;
import cn.calvito.ttlock.model.DaoSession;
import cn.calvito.ttlock.model.Key;
import cn.calvito.ttlock.model.KeyDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 钥匙数据的数据库操作
 */
public class KeyStore {
    private static boolean enabled = true;
    private static KeyDao keyDao;
    private static DaoSession daoSession;

    private static QueryBuilder queryBuilder;

    static {
        // Runs once, on first use of the class, so TTLockSDKManger must already provide a
        // DaoSession by then.
        daoSession = TTLockSDKManger.getInstance().getDaoSession();
        keyDao = daoSession.getKeyDao();
        queryBuilder = keyDao.queryBuilder();
    }

    /**
     * 查找钥匙
     */
    public static Key findKey(String accessToken, String lockMac) {
        // A fresh builder on each call keeps where conditions from earlier lookups from piling up
        // on the shared one.
        queryBuilder = keyDao.queryBuilder();
        List<Key> keyList = (List<Key>) queryBuilder.where(KeyDao.Properties.AccessToken.eq(accessToken), KeyDao.Properties.LockMac.eq(lockMac)).list();

        // Several matches yield the first one, and no match yields null.
        return keyList.size() > 0 ? keyList.get(0) : null;
    }

    /**
     * 删除全部钥匙
     */
    public static void deleteAll() {
        keyDao.deleteAll();
    }

    /**
     * 删除钥匙
     */
    public static void delete(Key key) {
        keyDao.delete(key);
    }

    /**
     * 保存钥匙信息
     */
    public static void saveAll(List<Key> keyList) {
        // greenDAO's saveInTx inserts or updates each key in one transaction; an empty list writes
        // nothing.
        keyDao.saveInTx(keyList);
    }

    public static void update(Key key) {
        keyDao.update(key);
    }
}
