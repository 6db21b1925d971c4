package com.dorvevik.mind.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBADDRESS": the user's delivery addresses, each linked to DBUserDetails through
 * DETAILS_ID.
 */
public class DBAddressDao extends AbstractDao<DBAddress, Long> {

    public static final String TABLENAME = "DBADDRESS";

    /**
     * Properties of entity DBAddress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AddressId = new Property(1, int.class, "addressId", false, "ADDRESS_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ProvinceId = new Property(3, Integer.class, "provinceId", false, "PROVINCE_ID");
        public final static Property CityId = new Property(4, Integer.class, "cityId", false, "CITY_ID");
        public final static Property AreaId = new Property(5, Integer.class, "areaId", false, "AREA_ID");
        public final static Property Province = new Property(6, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(7, String.class, "city", false, "CITY");
        public final static Property Area = new Property(8, String.class, "area", false, "AREA");
        public final static Property Address = new Property(9, String.class, "address", false, "ADDRESS");
        public final static Property Mobile = new Property(10, String.class, "mobile", false, "MOBILE");
        public final static Property IsDefault = new Property(11, Integer.class, "isDefault", false, "IS_DEFAULT");
        public final static Property DetailsId = new Property(12, long.class, "detailsId", false, "DETAILS_ID");
    };

    public DBAddressDao(DaoConfig config) {
        super(config);
    }

    public DBAddressDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBADDRESS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ADDRESS_ID\" INTEGER NOT NULL," + // 1: addressId
                "\"NAME\" TEXT," + // 2: name
                "\"PROVINCE_ID\" INTEGER," + // 3: provinceId
                "\"CITY_ID\" INTEGER," + // 4: cityId
                "\"AREA_ID\" INTEGER," + // 5: areaId
                "\"PROVINCE\" TEXT," + // 6: province
                "\"CITY\" TEXT," + // 7: city
                "\"AREA\" TEXT," + // 8: area
                "\"ADDRESS\" TEXT," + // 9: address
                "\"MOBILE\" TEXT," + // 10: mobile
                "\"IS_DEFAULT\" INTEGER," + // 11: isDefault
                "\"DETAILS_ID\" INTEGER NOT NULL);"); // 12: detailsId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBADDRESS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBAddress entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAddressId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindLong(4, provinceId);
        }

        Integer cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindLong(5, cityId);
        }

        Integer areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindLong(6, areaId);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(7, province);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(8, city);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(9, area);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(11, mobile);
        }

        Integer isDefault = entity.getIsDefault();
        if (isDefault != null) {
            stmt.bindLong(12, isDefault);
        }
        stmt.bindLong(13, entity.getDetailsId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBAddress readEntity(Cursor cursor, int offset) {
        DBAddress entity = new DBAddress();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBAddress entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddressId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProvinceId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCityId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAreaId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setProvince(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setArea(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAddress(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMobile(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsDefault(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDetailsId(cursor.getLong(offset + 12));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBAddress entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBAddress entity) {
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

    private de.greenrobot.dao.query.Query<DBAddress> dBUserDetails_AddressesQuery;

    /** Internal query to resolve the "addresses" to-many relationship of DBUserDetails. */
    public java.util.List<DBAddress> _queryDBUserDetails_Addresses(long detailsId) {
        synchronized (this) {
            if (dBUserDetails_AddressesQuery == null) {
                de.greenrobot.dao.query.QueryBuilder<DBAddress> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DetailsId.eq(null));
                dBUserDetails_AddressesQuery = queryBuilder.build();
            }
        }
        de.greenrobot.dao.query.Query<DBAddress> query = dBUserDetails_AddressesQuery.forCurrentThread();
        query.setParameter(0, detailsId);
        return new java.util.ArrayList<DBAddress>(query.list());
    }

}
