package com.dorvevik.mind.dao;

import de.greenrobot.dao.DaoException;

/**
 * A user row with a required to-one link to DBUserDetails through detailsId.
 */
public class DBUser
{
  private Long detailsIdKey;
  private transient DaoSession daoSession;
  private DBUserDetails details;
  private long detailsId;
  private Long id;
  private Integer level;
  private String name;
  private transient DBUserDao userDao;
  
  public DBUser() {}
  
  public DBUser(Long paramLong1, String paramString, Integer paramInteger, long paramLong2)
  {
    this.id = paramLong1;
    this.name = paramString;
    this.level = paramInteger;
    this.detailsId = paramLong2;
  }
  
  /**
   * getDetails cannot load until this is called. Passing null detaches the entity.
   */
  public void setDaoSession(DaoSession paramDaoSession)
  {
    this.daoSession = paramDaoSession;
    this.userDao = paramDaoSession != null ? paramDaoSession.getUserDao() : null;
  }
  
  /**
   * Loads details lazily and caches them against the id they were loaded for, so a changed
   * detailsId triggers a reload. It throws when detached. The load runs outside the lock, which
   * only keeps details and its key consistent.
   */
  public DBUserDetails getDetails()
  {
    long l = this.detailsId;
    if ((this.detailsIdKey == null) || (!this.detailsIdKey.equals(Long.valueOf(l))))
    {
      if (this.daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      DBUserDetails localDBUserDetails = (DBUserDetails)this.daoSession.getUserDetailsDao().load(Long.valueOf(l));
      synchronized (this)
      {
        this.details = localDBUserDetails;
        this.detailsIdKey = Long.valueOf(l);
      }
    }
    return this.details;
  }
  
  public long getDetailsId()
  {
    return this.detailsId;
  }
  
  public Long getId()
  {
    return this.id;
  }
  
  public Integer getLevel()
  {
    return this.level;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  /**
   * Null is rejected because detailsId cannot be null. The details must already have an id, or
   * unboxing it throws.
   */
  public void setDetails(DBUserDetails paramDBUserDetails)
  {
    if (paramDBUserDetails == null) {
      throw new DaoException("To-one property 'detailsId' has not-null constraint; cannot set to-one to null");
    }
    synchronized (this)
    {
      this.details = paramDBUserDetails;
      this.detailsId = paramDBUserDetails.getId().longValue();
      this.detailsIdKey = Long.valueOf(this.detailsId);
    }
  }
  
  /**
   * Leaves the cached details in place, but getDetails sees the changed id and reloads.
   */
  public void setDetailsId(long paramLong)
  {
    this.detailsId = paramLong;
  }
  
  public void setId(Long paramLong)
  {
    this.id = paramLong;
  }
  
  public void setLevel(Integer paramInteger)
  {
    this.level = paramInteger;
  }
  
  public void setName(String paramString)
  {
    this.name = paramString;
  }
}
