package com.dorvevik.mind.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBSETTING": the server's settings (v1/setting/info), kept as one row with id 1.
 */
public class DBSettingDao extends AbstractDao<DBLinkManWithRemark, Long> {

    public static final String TABLENAME = "DBSETTING";

    /**
     * Properties of entity DBLinkManWithRemark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BestIntroduction = new Property(1, String.class, "bestIntroduction", false, "BEST_INTRODUCTION");
        public final static Property ServicePhone = new Property(2, String.class, "servicePhone", false, "SERVICE_PHONE");
        public final static Property UserProtocol = new Property(3, String.class, "userProtocol", false, "USER_PROTOCOL");
        public final static Property ShareLogo = new Property(4, String.class, "shareLogo", false, "SHARE_LOGO");
        public final static Property BirthdayWiki = new Property(5, String.class, "birthdayWiki", false, "BIRTHDAY_WIKI");
        public final static Property MyBirthdayWiki = new Property(6, String.class, "myBirthdayWiki", false, "MY_BIRTHDAY_WIKI");
        public final static Property GiftScene = new Property(7, String.class, "giftScene", false, "GIFT_SCENE");
        public final static Property GiftHoliday = new Property(8, String.class, "giftHoliday", false, "GIFT_HOLIDAY");
        public final static Property GiftService = new Property(9, String.class, "giftService", false, "GIFT_SERVICE");
        public final static Property GiftIntroduction = new Property(10, String.class, "giftIntroduction", false, "GIFT_INTRODUCTION");
    };

    public DBSettingDao(DaoConfig config) {
        super(config);
    }

    public DBSettingDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBSETTING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BEST_INTRODUCTION\" TEXT," + // 1: bestIntroduction
                "\"SERVICE_PHONE\" TEXT," + // 2: servicePhone
                "\"USER_PROTOCOL\" TEXT," + // 3: userProtocol
                "\"SHARE_LOGO\" TEXT," + // 4: shareLogo
                "\"BIRTHDAY_WIKI\" TEXT," + // 5: birthdayWiki
                "\"MY_BIRTHDAY_WIKI\" TEXT," + // 6: myBirthdayWiki
                "\"GIFT_SCENE\" TEXT," + // 7: giftScene
                "\"GIFT_HOLIDAY\" TEXT," + // 8: giftHoliday
                "\"GIFT_SERVICE\" TEXT," + // 9: giftService
                "\"GIFT_INTRODUCTION\" TEXT);"); // 10: giftIntroduction
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBSETTING\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBLinkManWithRemark entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bestIntroduction = entity.getBestIntroduction();
        if (bestIntroduction != null) {
            stmt.bindString(2, bestIntroduction);
        }

        String servicePhone = entity.getServicePhone();
        if (servicePhone != null) {
            stmt.bindString(3, servicePhone);
        }

        String userProtocol = entity.getUserProtocol();
        if (userProtocol != null) {
            stmt.bindString(4, userProtocol);
        }

        String shareLogo = entity.getShareLogo();
        if (shareLogo != null) {
            stmt.bindString(5, shareLogo);
        }

        String birthdayWiki = entity.getBirthdayWiki();
        if (birthdayWiki != null) {
            stmt.bindString(6, birthdayWiki);
        }

        String myBirthdayWiki = entity.getMyBirthdayWiki();
        if (myBirthdayWiki != null) {
            stmt.bindString(7, myBirthdayWiki);
        }

        String giftScene = entity.getGiftScene();
        if (giftScene != null) {
            stmt.bindString(8, giftScene);
        }

        String giftHoliday = entity.getGiftHoliday();
        if (giftHoliday != null) {
            stmt.bindString(9, giftHoliday);
        }

        String giftService = entity.getGiftService();
        if (giftService != null) {
            stmt.bindString(10, giftService);
        }

        String giftIntroduction = entity.getGiftIntroduction();
        if (giftIntroduction != null) {
            stmt.bindString(11, giftIntroduction);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBLinkManWithRemark readEntity(Cursor cursor, int offset) {
        DBLinkManWithRemark entity = new DBLinkManWithRemark();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBLinkManWithRemark entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBestIntroduction(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServicePhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserProtocol(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShareLogo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBirthdayWiki(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMyBirthdayWiki(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGiftScene(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGiftHoliday(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGiftService(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGiftIntroduction(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBLinkManWithRemark entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBLinkManWithRemark entity) {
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
