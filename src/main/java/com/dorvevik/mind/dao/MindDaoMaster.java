/*
 * Builds and upgrades the SQLite schema for ten greenDAO entity tables and hands out sessions over
 * them. BaseOpenHelper creates every table when the database file is new. On a version change,
 * DatabaseOpenHelper first makes sure the goods table exists and then runs MigrationHelper over
 * all ten DAO classes; the helper rebuilds each table and keeps the columns that are still
 * present. The constructor registers the same ten DAO classes, so newSession can pass their
 * configs on to MindDaoSession.
 */
package com.dorvevik.mind.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Master of DAO (schema version 12): knows all DAOs.
*/
public class MindDaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper and AbstractDaoMaster both receive this value; raising it makes Android
     * call onUpgrade on databases created at a lower version.
     */
    public static final int SCHEMA_VERSION = 12;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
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
    
    /**
     * Left abstract because SQLiteOpenHelper requires an onUpgrade, which only subclasses supply.
     */
    public static abstract class BaseOpenHelper extends SQLiteOpenHelper {

        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false means no IF NOT EXISTS guard; onCreate only runs on a database that
            // has no version yet, so no table can already be there.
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
            // With true, an existing goods table is left alone; after this line the migration
            // finds the table present and takes the copy path for it too.
            DBGoodsDao.createTable(db, true);
            // All tables are migrated; a table that is missing is created by the migration.
            MigrationHelper.getInstance().migrate(db, DBUserDetailsDao.class, DBUserDao.class, DBSettingDao.class, DBGoodsDao.class, DBAddressDao.class,
                    DBUserBindStatusDao.class, DBLinkMansDao.class, DBInvoiceDao.class, DBVoiceDao.class, DBContactsDao.class);
        }

    }

    /**
     * Each registration adds a DaoConfig to daoConfigMap; the sessions clone those configs, so a
     * DAO left out here cannot be built by any session.
     */
    public MindDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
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
    
    /** A new session with a per-session identity scope, as newSession(). */
    public MindDaoSession createSession() {
        return newSession();
    }

    @Override
    public MindDaoSession newSession() {
        // Session scope caches the entities loaded in this session by key, so loading the same row
        // twice returns the same object.
        return new MindDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public MindDaoSession newSession(IdentityScopeType type) {
        return new MindDaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Keeps the rows of the given tables across a schema upgrade: each table is copied to a
     * temporary table, dropped and created anew from its DAO, and the columns that both versions
     * have are copied back. New columns get their defaults; columns that went away are dropped.
     */
    static class MigrationHelper {

        /**
         * Created on first use by getInstance; the helper holds no other state.
         */
        private static MigrationHelper instance;

        static MigrationHelper getInstance() {
            if (instance == null) {
                instance = new MigrationHelper();
            }
            return instance;
        }

        @SafeVarargs
        final void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                // The DaoConfig supplies the table name and the mapped properties, which give the
                // new column set.
                DaoConfig config = new DaoConfig(db, daoClass);
                String table = config.tablename;
                // A table that does not exist yet has no rows to keep, so it is only created.
                if (!tableExists(db, table)) {
                    createTable(db, daoClass);
                    continue;
                }
                // For example, a table named ORDERS is moved aside as ORDERS_TEMP.
                String temp = table + "_TEMP";
                // A temporary table left from an interrupted run would make the rename below fail,
                // so it is dropped first.
                db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
                // The table is recreated from the DAO's current definition under its original
                // name.
                createTable(db, daoClass);
                List<String> oldColumns = columns(db, temp);
                StringBuilder common = new StringBuilder();
                // Only the columns of the new schema that also exist in the old table are copied.
                // For example, old columns A and B with new columns A and C copy only A, C takes
                // its default and B is discarded with the temporary table.
                for (Property property : config.properties) {
                    if (oldColumns.contains(property.columnName)) {
                        if (common.length() > 0) {
                            common.append(',');
                        }
                        common.append('"').append(property.columnName).append('"');
                    }
                }
                // With no shared column, no INSERT is run and the rebuilt table starts empty.
                if (common.length() > 0) {
                    db.execSQL("INSERT INTO \"" + table + "\" (" + common + ") SELECT " + common
                            + " FROM \"" + temp + "\"");
                }
                db.execSQL("DROP TABLE \"" + temp + "\"");
            }
        }

        private static void createTable(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
            try {
                // Calls the DAO's static createTable(SQLiteDatabase, boolean) by reflection with
                // true, so each class passed to migrate must declare that method.
                daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, true);
            } catch (Exception e) {
                // Reflection failures are rethrown unchecked, so the upgrade stops instead of
                // leaving a table half migrated unnoticed.
                throw new IllegalStateException("Cannot create the table of " + daoClass.getSimpleName(), e);
            }
        }

        private static boolean tableExists(SQLiteDatabase db, String table) {
            // The name is bound as an argument, and a count above zero in sqlite_master means the
            // table exists.
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] {table});
            try {
                return cursor.moveToFirst() && cursor.getInt(0) > 0;
            } finally {
                cursor.close();
            }
        }

        private static List<String> columns(SQLiteDatabase db, String table) {
            List<String> names = new ArrayList<String>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(nameIndex));
                }
            } finally {
                cursor.close();
            }
            return names;
        }
    }
}
