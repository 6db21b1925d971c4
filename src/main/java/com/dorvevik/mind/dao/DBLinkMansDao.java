package com.dorvevik.mind.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBLINK_MANS": contacts imported from the phone book.
 */
public class DBLinkMansDao extends AbstractDao<DBLinkMan, Long> {

    public static final String TABLENAME = "DBLINK_MANS";

    /**
     * Properties of entity DBLinkMan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContactId = new Property(1, String.class, "contactId", false, "CONTACT_ID");
        public final static Property PhoneNum = new Property(2, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Sex = new Property(4, String.class, "sex", false, "SEX");
        public final static Property SaveType = new Property(5, String.class, "saveType", false, "SAVE_TYPE");
        public final static Property Birthday = new Property(6, String.class, "birthday", false, "BIRTHDAY");
        public final static Property BirthdayType = new Property(7, String.class, "birthdayType", false, "BIRTHDAY_TYPE");
        public final static Property IsExist = new Property(8, String.class, "isExist", false, "IS_EXIST");
        public final static Property HeadImg = new Property(9, String.class, "headImg", false, "HEAD_IMG");
    };

    public DBLinkMansDao(DaoConfig config) {
        super(config);
    }

    public DBLinkMansDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBLINK_MANS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTACT_ID\" TEXT," + // 1: contactId
                "\"PHONE_NUM\" TEXT," + // 2: phoneNum
                "\"NAME\" TEXT," + // 3: name
                "\"SEX\" TEXT," + // 4: sex
                "\"SAVE_TYPE\" TEXT," + // 5: saveType
                "\"BIRTHDAY\" TEXT," + // 6: birthday
                "\"BIRTHDAY_TYPE\" TEXT," + // 7: birthdayType
                "\"IS_EXIST\" TEXT," + // 8: isExist
                "\"HEAD_IMG\" TEXT);"); // 9: headImg
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBLINK_MANS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBLinkMan entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }

        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(3, phoneNum);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(5, sex);
        }

        String saveType = entity.getSaveType();
        if (saveType != null) {
            stmt.bindString(6, saveType);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(7, birthday);
        }

        String birthdayType = entity.getBirthdayType();
        if (birthdayType != null) {
            stmt.bindString(8, birthdayType);
        }

        String isExist = entity.isExist();
        if (isExist != null) {
            stmt.bindString(9, isExist);
        }

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(10, headImg);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBLinkMan readEntity(Cursor cursor, int offset) {
        DBLinkMan entity = new DBLinkMan();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBLinkMan entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhoneNum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSex(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSaveType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBirthday(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthdayType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExist(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHeadImg(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBLinkMan entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBLinkMan entity) {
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
