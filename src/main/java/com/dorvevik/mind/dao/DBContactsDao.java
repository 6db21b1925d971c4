/*
 * greenDAO data-access object that maps DBContact entities to the six-column DBCONTACTS SQLite
 * table. createTable and dropTable manage the schema. bindValues writes an entity into a
 * statement, and readKey and both readEntity methods turn a cursor row back into an entity. All of
 * them depend on the column order 0 to 5 given by Properties, so moving or adding a column means
 * changing them together.
 */
package com.dorvevik.mind.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DBContactsDao extends AbstractDao<DBContact, Long> {
    public static final String TABLENAME = "DBCONTACTS";

    /**
     * Properties of entity DBContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in a row, and the true flag marks _id as the
         * primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property phoneNum = new Property(2, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property birthday = new Property(3, String.class, "birthday", false, "BIRTHDAY");
        public final static Property contactId = new Property(4, String.class, "contactId", false, "CONTACT_ID");
        public final static Property status = new Property(5, Integer.class, "status", false, "STATUS");
    }


    public DBContactsDao(DaoConfig config, MindDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns the row id when an
        // entity is inserted without one. ifNotExists adds IF NOT EXISTS so that a second call
        // does not fail on an existing table.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'PHONE_NUM' TEXT," + // 2: phone_num
                "'BIRTHDAY' TEXT," + // 3: birthday
                "'CONTACT_ID' TEXT," + // 4: contact_id
                "'STATUS' INTEGER);"); // 5: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBContact entity) {
        // A null field below is simply left unbound. Clearing first makes it NULL instead of a
        // value left over from an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Statement indices start at 1, one above the Properties ordinal. The entity's title,
        // subtitle, imageUrl, content and count fill NAME, PHONE_NUM, BIRTHDAY, CONTACT_ID and
        // STATUS, in that order.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(3, subtitle);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(6, count);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row that starts at offset. A NULL there gives null,
        // not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBContact readEntity(Cursor cursor, int offset) {

        // Passes the six columns in table order, mapping SQL NULL to null in each, so a missing
        // STATUS does not become 0.
        return new DBContact(
                cursor.isNull(offset + 0)? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1)? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2)? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3)? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4)? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5)? null : cursor.getInt(offset + 5)
        );
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBContact entity, int offset) {
        // Uses the same column-to-setter pairing that bindValues reads from, so a value written
        // and read back lands in the same property.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubtitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBContact entity, long rowId) {
        // Storing the new SQLite row id on the entity gives it its key for later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBContact entity) {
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

}
