/*
 * Holds one DAO per entity table for a single greenDAO session. The constructor clones each
 * DaoConfig from the master's shared map, gives the clone an identity scope of the requested type,
 * builds the DAO on it and registers the DAO under an entity class. That registration lets the
 * session's generic entity methods find the DAO. Because the configs are clones, each session
 * keeps its own entity caches, which clearIdentityScopes empties; the getters hand out the DAOs
 * built here.
 */
package com.dorvevik.mind.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class MindDaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the master's configs; they carry this session's identity
     * scopes.
     */
    private final DaoConfig userConfig;
    private final DaoConfig userDetailsConfig;
    private final DaoConfig addressConfig;
    private final DaoConfig userBindStatusConfig;
    private final DaoConfig settingConfig;
    private final DaoConfig linkMansConfig;
    private final DaoConfig goodsConfig;
    private final DaoConfig invoiceConfig;
    private final DaoConfig voiceConfig;
    private final DaoConfig contactsConfig;

    private final DBUserDao userDao;
    private final DBUserDetailsDao userDetailsDao;
    private final DBAddressDao addressDao;
    private final DBUserBindStatusDao userBindStatusDao;
    private final DBSettingDao settingDao;
    private final DBLinkMansDao linkMansDao;
    private final DBGoodsDao goodsDao;
    private final DBInvoiceDao invoiceDao;
    private final DBVoiceDao voiceDao;
    private final DBContactsDao contactsDao;

    public MindDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must contain each of the ten DAO classes; a missing one makes get return
        // null, and clone then throws. Cloning keeps this session's cache apart from the master
        // and from other sessions.
        userConfig = daoConfigMap.get(DBUserDao.class).clone();
        // The identity scope is set up on the clone, so its type applies only to this session.
        userConfig.initIdentityScope(type);

        userDetailsConfig = daoConfigMap.get(DBUserDetailsDao.class).clone();
        userDetailsConfig.initIdentityScope(type);

        addressConfig = daoConfigMap.get(DBAddressDao.class).clone();
        addressConfig.initIdentityScope(type);

        userBindStatusConfig = daoConfigMap.get(DBUserBindStatusDao.class).clone();
        userBindStatusConfig.initIdentityScope(type);

        settingConfig = daoConfigMap.get(DBSettingDao.class).clone();
        settingConfig.initIdentityScope(type);

        linkMansConfig = daoConfigMap.get(DBLinkMansDao.class).clone();
        linkMansConfig.initIdentityScope(type);

        goodsConfig = daoConfigMap.get(DBGoodsDao.class).clone();
        goodsConfig.initIdentityScope(type);

        invoiceConfig = daoConfigMap.get(DBInvoiceDao.class).clone();
        invoiceConfig.initIdentityScope(type);

        voiceConfig = daoConfigMap.get(DBVoiceDao.class).clone();
        voiceConfig.initIdentityScope(type);

        contactsConfig = daoConfigMap.get(DBContactsDao.class).clone();
        contactsConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, and each one gets this session
        // as its owner.
        userDao = new DBUserDao(userConfig, this);
        userDetailsDao = new DBUserDetailsDao(userDetailsConfig, this);
        addressDao = new DBAddressDao(addressConfig, this);
        userBindStatusDao = new DBUserBindStatusDao(userBindStatusConfig, this);
        settingDao = new DBSettingDao(settingConfig, this);
        linkMansDao = new DBLinkMansDao(linkMansConfig, this);
        goodsDao = new DBGoodsDao(goodsConfig, this);
        invoiceDao = new DBInvoiceDao(invoiceConfig, this);
        voiceDao = new DBVoiceDao(voiceConfig, this);
        contactsDao = new DBContactsDao(contactsConfig, this);

        // registerDao keys each DAO by the entity class given here; the session's generic methods
        // such as insert(entity) look the DAO up by the entity's runtime class.
        registerDao(DBUser.class, userDao);
        registerDao(DBUserDetails.class, userDetailsDao);
        registerDao(DBAddress.class, addressDao);
        registerDao(DBUserCoupon.class, userBindStatusDao);
        registerDao(DBLinkManWithRemark.class, settingDao);
        registerDao(DBLinkMan.class, linkMansDao);
        registerDao(DBGoods.class, goodsDao);
        registerDao(DBInvoice.class, invoiceDao);
        registerDao(UserInfo2.class, voiceDao);
        registerDao(DBContact.class, contactsDao);
    }
    
    /**
     * Empties the entity caches of all ten tables, so later loads read rows from the database
     * again instead of returning cached objects.
     */
    public void clearIdentityScopes() {
        userConfig.getIdentityScope().clear();
        userDetailsConfig.getIdentityScope().clear();
        addressConfig.getIdentityScope().clear();
        userBindStatusConfig.getIdentityScope().clear();
        settingConfig.getIdentityScope().clear();
        linkMansConfig.getIdentityScope().clear();
        goodsConfig.getIdentityScope().clear();
        invoiceConfig.getIdentityScope().clear();
        voiceConfig.getIdentityScope().clear();
        contactsConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance built in the constructor.
     */
    public DBUserDao getUserDao() {
        return userDao;
    }

    public DBUserDetailsDao getUserDetailsDao() {
        return userDetailsDao;
    }

    public DBAddressDao getAddressDao() {
        return addressDao;
    }

    public DBUserBindStatusDao getUserBindStatusDao() {
        return userBindStatusDao;
    }

    public DBSettingDao getSettingDao() {
        return settingDao;
    }

    public DBLinkMansDao getLinkMansDao() {
        return linkMansDao;
    }

    public DBGoodsDao getGoodsDao() {
        return goodsDao;
    }

    public DBInvoiceDao getInvoiceDao() {
        return invoiceDao;
    }

    public DBVoiceDao getVoiceDao() {
        return voiceDao;
    }

    public DBContactsDao getContactsDao() {
        return contactsDao;
    }

}
