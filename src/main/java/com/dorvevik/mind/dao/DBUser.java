package com.dorvevik.mind.dao;

import de.greenrobot.dao.DaoException;

/**
 * A user row with a required to-one link to DBUserDetails through detailsId.
 */
public class DBUser
{
  private Long detailsIdKey;
  private transient MindDaoSession daoSession;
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
  public void setDaoSession(MindDaoSession paramDaoSession)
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
      DBUserDetails localDBUserDetails = this.daoSession.getUserDetailsDao().load(Long.valueOf(l));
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

  /** The login token, kept in the name column (see AuthUtil.saveToken). */
  public String getToken()
  {
    return this.name;
  }

  public void setToken(String paramString)
  {
    this.name = paramString;
  }

  /** The server's user id (uid), which is also the id of the user's details row. */
  public long getUserId()
  {
    return this.detailsId;
  }

  /** What the server knows the user by in a request (its callers send it as "token"): the session token. */
  public String getUid()
  {
    return this.name;
  }

  public String getUuid()
  {
    return getUid();
  }

  /** The user's details; the same as getDetails. */
  public DBUserDetails getUserDetails()
  {
    return getDetails();
  }

  public DBUserDetails getUserDetail()
  {
    return getDetails();
  }

  public DBUserDetails getDetail()
  {
    return getDetails();
  }

  public DBUserDetails getProfile()
  {
    return getDetails();
  }

  /**
   * The user's profile as the screens show it (id, name, avatar, mobile, gender, points), read
   * from the details; null when the details cannot be loaded.
   */
  public UserInfo getUserInfo()
  {
    DBUserDetails localDBUserDetails;
    try
    {
      localDBUserDetails = getDetails();
    }
    catch (DaoException localDaoException)
    {
      return null;
    }
    if (localDBUserDetails == null) {
      return null;
    }
    return new UserInfo(this.detailsId, localDBUserDetails);
  }

  /**
   * A read-only view of the signed-in user's profile.
   */
  public static class UserInfo
  {
    private final long uid;
    private final DBUserDetails details;

    UserInfo(long paramLong, DBUserDetails paramDBUserDetails)
    {
      this.uid = paramLong;
      this.details = paramDBUserDetails;
    }

    public long getUserId()
    {
      return this.uid;
    }

    public long getUid()
    {
      return this.uid;
    }

    public String getName()
    {
      return this.details.getNick_name();
    }

    public String getAvatar()
    {
      return this.details.getAvatarUrl();
    }

    public String getMobile()
    {
      return this.details.getMobile();
    }

    public int getGender()
    {
      Integer localInteger = this.details.getGender();
      return localInteger == null ? 0 : localInteger.intValue();
    }

    /**
     * Whether the user has set up the reminder book: 0 until the user's own gender is known
     * (then the screens stop asking for it first).
     */
    public int getNoticeStatus()
    {
      return this.details.getNoticeStatus();
    }

    /** The user's points. */
    public Integer getPoint()
    {
      return this.details.getScore();
    }
  }
}
