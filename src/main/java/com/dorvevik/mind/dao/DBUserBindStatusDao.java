package com.dorvevik.mind.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBUSER_BIND_STATUS": the user's account bindings and coupons (type, amount, code),
 * each linked to DBUserDetails through USER_ID.
 */
public class DBUserBindStatusDao extends AbstractDao<DBUserCoupon, Long> {

    public static final String TABLENAME = "DBUSER_BIND_STATUS";

    /**
     * Properties of entity DBUserCoupon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Amount = new Property(2, Integer.class, "amount", false, "AMOUNT");
        public final static Property Code = new Property(3, String.class, "code", false, "CODE");
        public final static Property UserId = new Property(4, long.class, "userId", false, "USER_ID");
    };

    public DBUserBindStatusDao(DaoConfig config) {
        super(config);
    }

    public DBUserBindStatusDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBUSER_BIND_STATUS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"AMOUNT\" INTEGER," + // 2: amount
                "\"CODE\" TEXT," + // 3: code
                "\"USER_ID\" INTEGER NOT NULL);"); // 4: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBUSER_BIND_STATUS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBUserCoupon entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        Integer amount = entity.getAmount();
        if (amount != null) {
            stmt.bindLong(3, amount);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
        stmt.bindLong(5, entity.getUserId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBUserCoupon readEntity(Cursor cursor, int offset) {
        DBUserCoupon entity = new DBUserCoupon();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBUserCoupon entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAmount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserId(cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBUserCoupon entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBUserCoupon entity) {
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

    private de.greenrobot.dao.query.Query<DBUserCoupon> dBUserDetails_CouponsQuery;

    /** Internal query to resolve the "coupons" to-many relationship of DBUserDetails. */
    public java.util.List<DBUserCoupon> _queryDBUserDetails_Coupons(long userId) {
        synchronized (this) {
            if (dBUserDetails_CouponsQuery == null) {
                de.greenrobot.dao.query.QueryBuilder<DBUserCoupon> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq(null));
                dBUserDetails_CouponsQuery = queryBuilder.build();
            }
        }
        de.greenrobot.dao.query.Query<DBUserCoupon> query = dBUserDetails_CouponsQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

}
