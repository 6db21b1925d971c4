/*
 * Persists recorded sound message entries through greenDAO. The static methods create and drop the
 * table, bindValues and the two readEntity methods convert between entity and row, and
 * updateKeyAfterInsert copies the new row id back. The CREATE column order, the bind indexes, the
 * cursor offsets and the Properties ordinals describe the same six columns and must change
 * together.
 */
package com.dorvevik.mind.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps the recorded sound messages (UserInfo2: token = local path, account = remote name, avatar =
 * domain, createTime = time stamp, updateTime = duration) to the DBVOICE table, with the
 * auto-incremented "_id" column as the key.
 */
public class DBVoiceDao
  extends AbstractDao<UserInfo2, Long>
{
  public static final String TABLENAME = "DBVOICE";
  
  public DBVoiceDao(DaoConfig paramDaoConfig, MindDaoSession paramDaoSession)
  {
    super(paramDaoConfig, paramDaoSession);
  }
  
  public static void createTable(SQLiteDatabase paramSQLiteDatabase, boolean paramBoolean)
  {
    String str = paramBoolean ? "IF NOT EXISTS " : "";
    // TIME_STAMP and DURATION are INTEGER columns bound and read as longs; the other three data
    // columns are TEXT.
    paramSQLiteDatabase.execSQL("CREATE TABLE " + str + "'DBVOICE' (" + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + "'LOCAL_PATH' TEXT," + "'REMOTE_NAME' TEXT," + "'DOMAIN' TEXT," + "'TIME_STAMP' INTEGER," + "'DURATION' INTEGER);");
  }
  
  public static void dropTable(SQLiteDatabase paramSQLiteDatabase, boolean paramBoolean)
  {
    // With true a missing table is not an error; with false, execSQL throws when the table is
    // absent.
    String str = paramBoolean ? "IF EXISTS " : "";
    paramSQLiteDatabase.execSQL("DROP TABLE " + str + "'DBVOICE'");
  }
  
  @Override
  protected void bindValues(SQLiteStatement paramSQLiteStatement, UserInfo2 paramDBVoice)
  {
    // The statement is reused between entities, so bindings are cleared first; each null field
    // below is skipped and so binds as NULL.
    paramSQLiteStatement.clearBindings();
    // A null id binds NULL to the INTEGER PRIMARY KEY, so SQLite assigns the next row id on
    // insert.
    Object localObject = paramDBVoice.getId();
    if (localObject != null) {
      paramSQLiteStatement.bindLong(1, ((Long)localObject).longValue());
    }
    localObject = paramDBVoice.getToken();
    if (localObject != null) {
      paramSQLiteStatement.bindString(2, (String)localObject);
    }
    localObject = paramDBVoice.getAccount();
    if (localObject != null) {
      paramSQLiteStatement.bindString(3, (String)localObject);
    }
    localObject = paramDBVoice.getAvatar();
    if (localObject != null) {
      paramSQLiteStatement.bindString(4, (String)localObject);
    }
    localObject = paramDBVoice.getCreateTime();
    if (localObject != null) {
      paramSQLiteStatement.bindLong(5, ((Long)localObject).longValue());
    }
    localObject = paramDBVoice.getUpdateTime();
    if (localObject != null) {
      paramSQLiteStatement.bindLong(6, ((Long)localObject).longValue());
    }
  }
  
  @Override
  public void readEntity(Cursor paramCursor, UserInfo2 paramDBVoice, int paramInt)
  {
    // paramInt is this entity's first column in the cursor; with paramInt 0 the duration is read
    // from column 5. NULL checks come first because getLong would not give null for a NULL column.
    paramDBVoice.setId(paramCursor.isNull(paramInt + 0) ? null : Long.valueOf(paramCursor.getLong(paramInt + 0)));
    paramDBVoice.setToken(paramCursor.isNull(paramInt + 1) ? null : paramCursor.getString(paramInt + 1));
    paramDBVoice.setAccount(paramCursor.isNull(paramInt + 2) ? null : paramCursor.getString(paramInt + 2));
    paramDBVoice.setAvatar(paramCursor.isNull(paramInt + 3) ? null : paramCursor.getString(paramInt + 3));
    paramDBVoice.setCreateTime(paramCursor.isNull(paramInt + 4) ? null : Long.valueOf(paramCursor.getLong(paramInt + 4)));
    paramDBVoice.setUpdateTime(!paramCursor.isNull(paramInt + 5) ? Long.valueOf(paramCursor.getLong(paramInt + 5)) : null);
  }
  
  @Override
  public Long getKey(UserInfo2 paramDBVoice)
  {
    // A null entity gives a null key instead of throwing.
    if (paramDBVoice != null) {
      return paramDBVoice.getId();
    }
    return null;
  }
  
  @Override
  protected boolean isEntityUpdateable()
  {
    return true;
  }
  
  @Override
  public UserInfo2 readEntity(Cursor paramCursor, int paramInt)
  {
    // UserInfo2's constructor argument order must match the six column offsets read here.
    return new UserInfo2(paramCursor.isNull(paramInt + 0) ? null : Long.valueOf(paramCursor.getLong(paramInt + 0)),
        paramCursor.isNull(paramInt + 1) ? null : paramCursor.getString(paramInt + 1),
        paramCursor.isNull(paramInt + 2) ? null : paramCursor.getString(paramInt + 2),
        paramCursor.isNull(paramInt + 3) ? null : paramCursor.getString(paramInt + 3),
        paramCursor.isNull(paramInt + 4) ? null : Long.valueOf(paramCursor.getLong(paramInt + 4)),
        !paramCursor.isNull(paramInt + 5) ? Long.valueOf(paramCursor.getLong(paramInt + 5)) : null);
  }
  
  @Override
  public Long readKey(Cursor paramCursor, int paramInt)
  {
    // Only the key column is read; a NULL id gives null.
    if (paramCursor.isNull(paramInt + 0)) {
      return null;
    }
    return Long.valueOf(paramCursor.getLong(paramInt + 0));
  }
  
  @Override
  protected Long updateKeyAfterInsert(UserInfo2 paramDBVoice, long paramLong)
  {
    // Stores the assigned row id on the entity so it matches its row, and returns it as the key.
    paramDBVoice.setId(Long.valueOf(paramLong));
    return Long.valueOf(paramLong);
  }
  
  /**
   * Each ordinal is the column's bind index in bindValues minus one and its offset in readEntity;
   * only id is the primary key.
   */
  public static class Properties
  {
    public static final Property domain = new Property(3, String.class, "domain", false, "DOMAIN");
    public static final Property duration;
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property localPath = new Property(1, String.class, "local_path", false, "LOCAL_PATH");
    public static final Property remoteName = new Property(2, String.class, "remote_name", false, "REMOTE_NAME");
    public static final Property timeStamp = new Property(4, Long.class, "time_stamp", false, "TIME_STAMP");
    
    static
    {
      duration = new Property(5, Long.class, "duration", false, "DURATION");
    }
  }
}
