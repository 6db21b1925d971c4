/*
 * Maps goods entities to the DBGOODS SQLite table through greenDAO. The static createTable and
 * dropTable build or remove the table, and bindValues turns an entity into insert or update
 * parameters. The two readEntity methods and readKey turn cursor rows back into entities and keys,
 * and updateKeyAfterInsert stores the row id SQLite assigns. The CREATE statement, the bind
 * indexes, the cursor offsets and the Properties ordinals all describe one column order, so all
 * four must change together.
 */
package com.dorvevik.mind.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DBGoodsDao
  extends AbstractDao<DBGoods, Long>
{
  public static final String TABLENAME = "DBGOODS";
  
  public DBGoodsDao(DaoConfig paramDaoConfig, MindDaoSession paramDaoSession)
  {
    super(paramDaoConfig, paramDaoSession);
  }
  
  public static void createTable(SQLiteDatabase paramSQLiteDatabase, boolean paramBoolean)
  {
    // With true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it when the table
    // already exists does nothing instead of throwing.
    String str = paramBoolean ? "IF NOT EXISTS " : "";
    paramSQLiteDatabase.execSQL("CREATE TABLE " + str + "'DBGOODS' (" + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + "'GOODS_ID' TEXT," + "'GOODS_SUB_ID' TEXT," + "'GOODS_NAME' TEXT," + "'GOODS_SUBTITLE' TEXT," + "'GOODS_IMAGE' TEXT," + "'DISCOUNT_PRICE' TEXT," + "'GOODS_NUM' TEXT);");
  }
  
  public static void dropTable(SQLiteDatabase paramSQLiteDatabase, boolean paramBoolean)
  {
    // With true a missing table is ignored; with false, DROP TABLE on a missing table makes
    // execSQL throw.
    String str = paramBoolean ? "IF EXISTS " : "";
    paramSQLiteDatabase.execSQL("DROP TABLE " + str + "'DBGOODS'");
  }
  
  @Override
  protected void bindValues(SQLiteStatement paramSQLiteStatement, DBGoods paramDBGoods)
  {
    // The statement is reused, so it is cleared first: a field that is null on this entity is
    // skipped below and must bind as NULL rather than keep the previous entity's value.
    paramSQLiteStatement.clearBindings();
    // Bind indexes are 1-based and follow the CREATE column order. A null key binds NULL, so on
    // insert SQLite picks the next AUTOINCREMENT value.
    Object localObject = paramDBGoods.getId2();
    if (localObject != null) {
      paramSQLiteStatement.bindLong(1, ((Long)localObject).longValue());
    }
    localObject = paramDBGoods.getGoodsId();
    if (localObject != null) {
      paramSQLiteStatement.bindString(2, (String)localObject);
    }
    localObject = paramDBGoods.getGoodsSubId();
    if (localObject != null) {
      paramSQLiteStatement.bindString(3, (String)localObject);
    }
    localObject = paramDBGoods.getGoodsName();
    if (localObject != null) {
      paramSQLiteStatement.bindString(4, (String)localObject);
    }
    localObject = paramDBGoods.getGoodsSubtitle();
    if (localObject != null) {
      paramSQLiteStatement.bindString(5, (String)localObject);
    }
    localObject = paramDBGoods.getGoodsImage();
    if (localObject != null) {
      paramSQLiteStatement.bindString(6, (String)localObject);
    }
    localObject = paramDBGoods.getDiscountPrice();
    if (localObject != null) {
      paramSQLiteStatement.bindString(7, (String)localObject);
    }
    localObject = paramDBGoods.getGoodsNum();
    if (localObject != null) {
      paramSQLiteStatement.bindString(8, (String)localObject);
    }
  }
  
  @Override
  public void readEntity(Cursor paramCursor, DBGoods paramDBGoods, int paramInt)
  {
    // paramInt is the cursor column where this entity's columns begin, so offset k reads the k-th
    // table column; with paramInt 2 the goods name comes from column 5. Each column is checked
    // with isNull first so that NULL becomes a null field rather than whatever getLong or
    // getString would give.
    paramDBGoods.setId(paramCursor.isNull(paramInt + 0) ? null : Long.valueOf(paramCursor.getLong(paramInt + 0)));
    paramDBGoods.setGoodsId(paramCursor.isNull(paramInt + 1) ? null : paramCursor.getString(paramInt + 1));
    paramDBGoods.setGoodsSubId(paramCursor.isNull(paramInt + 2) ? null : paramCursor.getString(paramInt + 2));
    paramDBGoods.setGoodsName(paramCursor.isNull(paramInt + 3) ? null : paramCursor.getString(paramInt + 3));
    paramDBGoods.setGoodsSubtitle(paramCursor.isNull(paramInt + 4) ? null : paramCursor.getString(paramInt + 4));
    paramDBGoods.setGoodsImage(paramCursor.isNull(paramInt + 5) ? null : paramCursor.getString(paramInt + 5));
    paramDBGoods.setDiscountPrice(paramCursor.isNull(paramInt + 6) ? null : paramCursor.getString(paramInt + 6));
    paramDBGoods.setGoodsNum(!paramCursor.isNull(paramInt + 7) ? paramCursor.getString(paramInt + 7) : null);
  }
  
  @Override
  public Long getKey(DBGoods paramDBGoods)
  {
    if (paramDBGoods != null) {
      return paramDBGoods.getId2();
    }
    return null;
  }
  
  @Override
  protected boolean isEntityUpdateable()
  {
    // Returning true lets the framework write into loaded entities, such as setting the key
    // through updateKeyAfterInsert.
    return true;
  }
  
  @Override
  public DBGoods readEntity(Cursor paramCursor, int paramInt)
  {
    // Builds a new entity from the same eight columns in the same order readEntity uses to fill an
    // existing one, so the constructor's argument order must match that column order.
    return new DBGoods(paramCursor.isNull(paramInt + 0) ? null : Long.valueOf(paramCursor.getLong(paramInt + 0)),
        paramCursor.isNull(paramInt + 1) ? null : paramCursor.getString(paramInt + 1),
        paramCursor.isNull(paramInt + 2) ? null : paramCursor.getString(paramInt + 2),
        paramCursor.isNull(paramInt + 3) ? null : paramCursor.getString(paramInt + 3),
        paramCursor.isNull(paramInt + 4) ? null : paramCursor.getString(paramInt + 4),
        paramCursor.isNull(paramInt + 5) ? null : paramCursor.getString(paramInt + 5),
        paramCursor.isNull(paramInt + 6) ? null : paramCursor.getString(paramInt + 6),
        !paramCursor.isNull(paramInt + 7) ? paramCursor.getString(paramInt + 7) : null);
  }
  
  @Override
  public Long readKey(Cursor paramCursor, int paramInt)
  {
    // Reads only the key column at the given offset, returning null for a NULL id.
    if (paramCursor.isNull(paramInt + 0)) {
      return null;
    }
    return Long.valueOf(paramCursor.getLong(paramInt + 0));
  }
  
  @Override
  protected Long updateKeyAfterInsert(DBGoods paramDBGoods, long paramLong)
  {
    // paramLong is the row id SQLite assigned on insert. Writing it back makes the caller's entity
    // match its stored row, and the same value is returned as the key.
    paramDBGoods.setId(Long.valueOf(paramLong));
    return Long.valueOf(paramLong);
  }
  
  /**
   * Column descriptors for building queries. Each ordinal equals the column's position in the
   * CREATE statement and its cursor offset, only id is marked as the primary key, and the last
   * argument is the SQL column name.
   */
  public static class Properties
  {
    public static final Property DiscountPrice = new Property(6, String.class, "Discount_price", false, "DISCOUNT_PRICE");
    public static final Property GoodsId;
    public static final Property GoodsImage;
    public static final Property GoodsName = new Property(3, String.class, "Goods_name", false, "GOODS_NAME");
    public static final Property GoodsNum;
    public static final Property GoodsSubId;
    public static final Property GoodsSubtitle;
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    
    static
    {
      GoodsId = new Property(1, String.class, "Goods_id", false, "GOODS_ID");
      GoodsSubId = new Property(2, String.class, "Goods_sub_id", false, "GOODS_SUB_ID");
      GoodsSubtitle = new Property(4, String.class, "Goods_subtitle", false, "GOODS_SUBTITLE");
      GoodsImage = new Property(5, String.class, "Goods_image", false, "GOODS_IMAGE");
      GoodsNum = new Property(7, String.class, "Goods_num", false, "GOODS_NUM");
    }
  }
}
