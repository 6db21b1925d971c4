package com.dorvevik.mind.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBINVOICE": the user's invoice heads, each linked to DBUserDetails through USER_ID.
 */
public class DBInvoiceDao extends AbstractDao<DBInvoice, Long> {

    public static final String TABLENAME = "DBINVOICE";

    /**
     * Properties of entity DBInvoice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property InvoiceHead = new Property(1, String.class, "invoiceHead", false, "INVOICE_HEAD");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
    };

    public DBInvoiceDao(DaoConfig config) {
        super(config);
    }

    public DBInvoiceDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBINVOICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"INVOICE_HEAD\" TEXT," + // 1: invoiceHead
                "\"USER_ID\" INTEGER NOT NULL);"); // 2: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBINVOICE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBInvoice entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String invoiceHead = entity.getInvoiceHead();
        if (invoiceHead != null) {
            stmt.bindString(2, invoiceHead);
        }
        stmt.bindLong(3, entity.getUserId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBInvoice readEntity(Cursor cursor, int offset) {
        DBInvoice entity = new DBInvoice();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBInvoice entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInvoiceHead(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBInvoice entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBInvoice entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    private de.greenrobot.dao.query.Query<DBInvoice> dBUserDetails_InvoicesQuery;

    /** Internal query to resolve the "invoices" to-many relationship of DBUserDetails. */
    public java.util.List<DBInvoice> _queryDBUserDetails_Invoices(long userId) {
        synchronized (this) {
            if (dBUserDetails_InvoicesQuery == null) {
                de.greenrobot.dao.query.QueryBuilder<DBInvoice> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq(null));
                dBUserDetails_InvoicesQuery = queryBuilder.build();
            }
        }
        de.greenrobot.dao.query.Query<DBInvoice> query = dBUserDetails_InvoicesQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

}
