package com.dorvevik.mind.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBUSER_DETAILS": the signed-in user's profile, with to-many addresses, invoices and
 * coupons loaded lazily through the session.
 */
public class DBUserDetailsDao extends AbstractDao<DBUserDetails, Long> {

    public static final String TABLENAME = "DBUSER_DETAILS";

    /**
     * Properties of entity DBUserDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Vip = new Property(2, Boolean.class, "vip", false, "VIP");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Age = new Property(4, Integer.class, "age", false, "AGE");
        public final static Property City = new Property(5, String.class, "city", false, "CITY");
        public final static Property Province = new Property(6, String.class, "province", false, "PROVINCE");
        public final static Property Height = new Property(7, Integer.class, "height", false, "HEIGHT");
        public final static Property Email = new Property(8, String.class, "email", false, "EMAIL");
        public final static Property Weight = new Property(9, Integer.class, "weight", false, "WEIGHT");
        public final static Property Phone = new Property(10, String.class, "phone", false, "PHONE");
        public final static Property Company = new Property(11, String.class, "company", false, "COMPANY");
        public final static Property Job = new Property(12, String.class, "job", false, "JOB");
        public final static Property Zip = new Property(13, String.class, "zip", false, "ZIP");
        public final static Property IdCard = new Property(14, String.class, "idCard", false, "ID_CARD");
        public final static Property Bio = new Property(15, String.class, "bio", false, "BIO");
        public final static Property Remark = new Property(16, String.class, "remark", false, "REMARK");
        public final static Property Score = new Property(17, Integer.class, "score", false, "SCORE");
        public final static Property UserId = new Property(18, long.class, "userId", false, "USER_ID");
    };

    public DBUserDetailsDao(DaoConfig config) {
        super(config);
    }

    public DBUserDetailsDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBUSER_DETAILS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"VIP\" INTEGER," + // 2: vip
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"AGE\" INTEGER," + // 4: age
                "\"CITY\" TEXT," + // 5: city
                "\"PROVINCE\" TEXT," + // 6: province
                "\"HEIGHT\" INTEGER," + // 7: height
                "\"EMAIL\" TEXT," + // 8: email
                "\"WEIGHT\" INTEGER," + // 9: weight
                "\"PHONE\" TEXT," + // 10: phone
                "\"COMPANY\" TEXT," + // 11: company
                "\"JOB\" TEXT," + // 12: job
                "\"ZIP\" TEXT," + // 13: zip
                "\"ID_CARD\" TEXT," + // 14: idCard
                "\"BIO\" TEXT," + // 15: bio
                "\"REMARK\" TEXT," + // 16: remark
                "\"SCORE\" INTEGER," + // 17: score
                "\"USER_ID\" INTEGER NOT NULL);"); // 18: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBUSER_DETAILS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBUserDetails entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        Boolean vip = entity.isVip();
        if (vip != null) {
            stmt.bindLong(3, vip ? 1L: 0L);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(5, age);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(6, city);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(7, province);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(8, height);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }

        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(10, weight);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(11, phone);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(12, company);
        }

        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(13, job);
        }

        String zip = entity.getZip();
        if (zip != null) {
            stmt.bindString(14, zip);
        }

        String idCard = entity.getIdCard();
        if (idCard != null) {
            stmt.bindString(15, idCard);
        }

        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(16, bio);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(17, remark);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(18, score);
        }
        stmt.bindLong(19, entity.getUserId());
    }

    /** Entities loaded through the app's MindDaoSession can resolve their relations. */
    @Override
    protected void attachEntity(DBUserDetails entity) {
        super.attachEntity(entity);
        if (session instanceof MindDaoSession) {
            entity.setDaoSession((MindDaoSession) session);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBUserDetails readEntity(Cursor cursor, int offset) {
        DBUserDetails entity = new DBUserDetails();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBUserDetails entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVip(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAge(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvince(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHeight(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWeight(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setPhone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCompany(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setJob(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setZip(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIdCard(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBio(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRemark(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setScore(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setUserId(cursor.getLong(offset + 18));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBUserDetails entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBUserDetails entity) {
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

    /**
     * Loads the details with the given key, attached to the session so that their addresses,
     * invoices and coupons can be resolved; null when there is no such row.
     */
    public DBUserDetails loadDeep(Long key) {
        return load(key);
    }

}
