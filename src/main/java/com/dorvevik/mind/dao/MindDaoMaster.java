package com.dorvevik.mind.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 12): knows all DAOs.
*/
public class MindDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper. Raising it makes an existing database run onUpgrade the next
     * time it is opened.
     */
    public static final int SCHEMA_VERSION = 12;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each DAO creates its own table. With ifNotExists false, the CREATE fails when that table
        // already exists.
        DBUserDao.createTable(db, ifNotExists);
        DBUserDetailsDao.createTable(db, ifNotExists);
        DBAddressDao.createTable(db, ifNotExists);
        DBUserBindStatusDao.createTable(db, ifNotExists);
        DBSettingDao.createTable(db, ifNotExists);
        DBLinkMansDao.createTable(db, ifNotExists);
        DBGoodsDao.createTable(db, ifNotExists);
        DBInvoiceDao.createTable(db, ifNotExists);
        DBVoiceDao.createTable(db, ifNotExists);
        DBContactsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBUserDao.dropTable(db, ifExists);
        DBUserDetailsDao.dropTable(db, ifExists);
        DBAddressDao.dropTable(db, ifExists);
        DBUserBindStatusDao.dropTable(db, ifExists);
        DBSettingDao.dropTable(db, ifExists);
        DBLinkMansDao.dropTable(db, ifExists);
        DBGoodsDao.dropTable(db, ifExists);
        DBInvoiceDao.dropTable(db, ifExists);
        DBVoiceDao.dropTable(db, ifExists);
        DBContactsDao.dropTable(db, ifExists);
    }
    
    public static abstract class BaseOpenHelper extends SQLiteOpenHelper {

        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // SQLiteOpenHelper calls this only when the database is first created, so no table
            // exists yet.
            createAllTables(db, false);
        }
    }
    
    /** On upgrade, creates the goods table if missing and migrates the existing tables. */
    public static class DatabaseOpenHelper extends BaseOpenHelper {

        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Created with IF NOT EXISTS before the migration, so the goods table is present when
            // it is passed to migrate below.
            DBGoodsDao.createTable(db, true);
            // Only these five tables are migrated. The bind status, link men, invoice, voice and
            // contacts tables are neither created nor changed by this upgrade.
            MigrationHelper.getInstance().migrate(db, DBUserDetailsDao.class, DBUserDao.class, DBSettingDao.class, DBGoodsDao.class, DBAddressDao.class);
        }

    }

    public MindDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered DAO gets an entry in daoConfigMap, and every session clones from that
        // map. A DAO left out here makes the MindDaoSession constructor fail when it looks up that
        // config.
        registerDaoClass(DBUserDao.class);
        registerDaoClass(DBUserDetailsDao.class);
        registerDaoClass(DBAddressDao.class);
        registerDaoClass(DBUserBindStatusDao.class);
        registerDaoClass(DBSettingDao.class);
        registerDaoClass(DBLinkMansDao.class);
        registerDaoClass(DBGoodsDao.class);
        registerDaoClass(DBInvoiceDao.class);
        registerDaoClass(DBVoiceDao.class);
        registerDaoClass(DBContactsDao.class);
    }
    
    @Override
    public MindDaoSession newSession() {
        // Default sessions use a per-session identity scope, so each session caches its own loaded
        // entities.
        return new MindDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public MindDaoSession newSession(IdentityScopeType type) {
        return new MindDaoSession(db, type, daoConfigMap);
    }
    
}
