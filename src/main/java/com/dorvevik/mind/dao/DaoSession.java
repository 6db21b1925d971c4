/*
 * Holds one greenDAO session over the SQLite database with six DAOs. For each DAO it clones the
 * shared config, sets up an identity scope of the requested type, builds the DAO bound to this
 * session and registers it under an entity class. The base session uses that class key to pick a
 * DAO for its generic calls. clear() empties each config's identity cache.
 */
package com.dorvevik.mind.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBUserDaoConfig;
    private final DaoConfig dBUserDetailsDaoConfig;
    private final DaoConfig dBAddressDaoConfig;
    private final DaoConfig dBUserBindStatusDaoConfig;
    private final DaoConfig dBSettingDaoConfig;
    private final DaoConfig dBLinkMansDaoConfig;

    private final DBUserDao dBUserDao;
    private final DBUserDetailsDao dBUserDetailsDao;
    private final DBAddressDao dBAddressDao;
    private final DBUserBindStatusDao dBUserBindStatusDao;
    private final DBSettingDao dBSettingDao;
    private final DBLinkMansDao dBLinkMansDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope instead of sharing cached
        // entities with other sessions made from the same map. A missing map entry makes get
        // return null and the clone call throws.
        dBUserDaoConfig = daoConfigMap.get(DBUserDao.class).clone();
        // The scope type decides whether entities loaded by key are cached and reused as the same
        // object within this session.
        dBUserDaoConfig.initIdentityScope(type);

        dBUserDetailsDaoConfig = daoConfigMap.get(DBUserDetailsDao.class).clone();
        dBUserDetailsDaoConfig.initIdentityScope(type);

        dBAddressDaoConfig = daoConfigMap.get(DBAddressDao.class).clone();
        dBAddressDaoConfig.initIdentityScope(type);

        dBUserBindStatusDaoConfig = daoConfigMap.get(DBUserBindStatusDao.class).clone();
        dBUserBindStatusDaoConfig.initIdentityScope(type);

        dBSettingDaoConfig = daoConfigMap.get(DBSettingDao.class).clone();
        dBSettingDaoConfig.initIdentityScope(type);

        dBLinkMansDaoConfig = daoConfigMap.get(DBLinkMansDao.class).clone();
        dBLinkMansDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has been cloned and scoped, and each keeps a
        // reference to this session.
        dBUserDao = new DBUserDao(dBUserDaoConfig, this);
        dBUserDetailsDao = new DBUserDetailsDao(dBUserDetailsDaoConfig, this);
        dBAddressDao = new DBAddressDao(dBAddressDaoConfig, this);
        dBUserBindStatusDao = new DBUserBindStatusDao(dBUserBindStatusDaoConfig, this);
        dBSettingDao = new DBSettingDao(dBSettingDaoConfig, this);
        dBLinkMansDao = new DBLinkMansDao(dBLinkMansDaoConfig, this);

        // The class passed as the key decides which DAO the base session's generic insert, update,
        // delete and load calls use for objects of that class.
        registerDao(DBUser.class, dBUserDao);
        registerDao(DBUserDetails.class, dBUserDetailsDao);
        registerDao(DBAddress.class, dBAddressDao);
        registerDao(DBUserCoupon.class, dBUserBindStatusDao);
        registerDao(DBLinkManWithRemark.class, dBSettingDao);
        registerDao(DBLinkMan.class, dBLinkMansDao);
    }

    public void clear() {
        // Only the in-memory caches are emptied; database rows are untouched, and later loads read
        // fresh objects from the database.
        dBUserDaoConfig.getIdentityScope().clear();
        dBUserDetailsDaoConfig.getIdentityScope().clear();
        dBAddressDaoConfig.getIdentityScope().clear();
        dBUserBindStatusDaoConfig.getIdentityScope().clear();
        dBSettingDaoConfig.getIdentityScope().clear();
        dBLinkMansDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single instance built in the constructor, so repeated calls share
     * one DAO and its cache.
     */
    public DBUserDao getDBUserDao() {
        return dBUserDao;
    }

    public DBUserDetailsDao getDBUserDetailsDao() {
        return dBUserDetailsDao;
    }

    public DBAddressDao getDBAddressDao() {
        return dBAddressDao;
    }

    public DBUserBindStatusDao getDBUserBindStatusDao() {
        return dBUserBindStatusDao;
    }

    public DBSettingDao getDBSettingDao() {
        return dBSettingDao;
    }

    public DBLinkMansDao getDBLinkMansDao() {
        return dBLinkMansDao;
    }

}
