/*
 * Holds a user's profile row together with lazily loaded lists of addresses, invoices and coupons
 * and a to-one link to its user. setDaoSession must be called before any list getter. Each list
 * getter queries once by this entity's id through the session and keeps the list for the life of
 * the object. The second group of accessors gives other names to the same columns, so a profile
 * setter and its plain counterpart overwrite each other.
 */
package com.dorvevik.mind.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class DBUserDetails
{
  private String avatar;
  private String bio;
  private String city;
  private String company;
  /**
   * Null means not loaded yet. Once set, the cached list is returned as is, so rows added to the
   * database later do not appear in it.
   */
  private List<DBAddress> addresses;
  private List<DBInvoice> invoices;
  /**
   * Transient, so Java serialization skips the session and DAO; a deserialized object is detached
   * until setDaoSession is called again.
   */
  private transient MindDaoSession daoSession;
  private String email;
  private Integer height;
  private Long id;
  private String idCard;
  private String job;
  private String nickname;
  private String phone;
  private String province;
  private String remark;
  private Integer score;
  private Long userIdKey;
  private DBUser user;
  private long userId;
  private transient DBUserDetailsDao userDetailsDao;
  private Integer weight;
  private Integer age;
  private List<DBUserCoupon> coupons;
  private String zip;
  private Boolean vip;
  
  public DBUserDetails() {}
  
  /**
   * Arguments map positionally to the fields in the assignment order below. The lists and the user
   * link are not set here; they load or are linked later.
   */
  public DBUserDetails(Long paramLong1, String paramString1, Boolean paramBoolean, String paramString2, Integer paramInteger1, String paramString3, String paramString4, Integer paramInteger2, String paramString5, Integer paramInteger3, String paramString6, String paramString7, String paramString8, String paramString9, String paramString10, String paramString11, String paramString12, Integer paramInteger4, long paramLong2)
  {
    this.id = paramLong1;
    this.nickname = paramString1;
    this.vip = paramBoolean;
    this.avatar = paramString2;
    this.age = paramInteger1;
    this.city = paramString3;
    this.province = paramString4;
    this.height = paramInteger2;
    this.email = paramString5;
    this.weight = paramInteger3;
    this.phone = paramString6;
    this.company = paramString7;
    this.job = paramString8;
    this.zip = paramString9;
    this.idCard = paramString10;
    this.bio = paramString11;
    this.remark = paramString12;
    this.score = paramInteger4;
    this.userId = paramLong2;
  }
  
  public void setDaoSession(MindDaoSession paramDaoSession)
  {
    this.daoSession = paramDaoSession;
    // A null session clears the DAO too, leaving the entity detached so the list getters throw.
    this.userDetailsDao = paramDaoSession != null ? paramDaoSession.getUserDetailsDao() : null;
  }
  
  public String getAvatar()
  {
    return this.avatar;
  }
  
  public String getBio()
  {
    return this.bio;
  }
  
  public List<DBAddress> getAddresses()
  {
    if (this.addresses == null)
    {
      // Without a session the list cannot be loaded, so this throws DaoException rather than
      // return null.
      if (this.daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      // id must be set, since id.longValue() throws NullPointerException on an entity without one.
      List<DBAddress> localList = this.daoSession.getAddressDao()._queryDBUserDetails_Addresses(this.id.longValue());
      // The query runs outside the lock. The second null check inside it keeps only the first list
      // if two threads load at once, so both callers see the same list.
      synchronized (this)
      {
        if (this.addresses == null) {
          this.addresses = localList;
        }
      }
    }
    return this.addresses;
  }
  
  public List<DBInvoice> getInvoices()
  {
    if (this.invoices == null)
    {
      if (this.daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      List<DBInvoice> localList = this.daoSession.getInvoiceDao()._queryDBUserDetails_Invoices(this.id.longValue());
      synchronized (this)
      {
        if (this.invoices == null) {
          this.invoices = localList;
        }
      }
    }
    return this.invoices;
  }
  
  public String getCity()
  {
    return this.city;
  }
  
  public String getCompany()
  {
    return this.company;
  }
  
  public List<DBUserCoupon> getCoupons()
  {
    if (this.coupons == null)
    {
      if (this.daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      // Coupons come from the DAO that the session returns from getUserBindStatusDao, queried by
      // this entity's id like the other lists.
      List<DBUserCoupon> localList = this.daoSession.getUserBindStatusDao()._queryDBUserDetails_Coupons(this.id.longValue());
      synchronized (this)
      {
        if (this.coupons == null) {
          this.coupons = localList;
        }
      }
    }
    return this.coupons;
  }
  
  public Integer getAge()
  {
    return this.age;
  }
  
  public String getEmail()
  {
    return this.email;
  }
  
  public Integer getHeight()
  {
    return this.height;
  }
  
  public Long getId()
  {
    return this.id;
  }
  
  public String getIdCard()
  {
    return this.idCard;
  }
  
  public String getJob()
  {
    return this.job;
  }
  
  public String getNickname()
  {
    return this.nickname;
  }
  
  public String getPhone()
  {
    return this.phone;
  }
  
  public String getProvince()
  {
    return this.province;
  }
  
  public String getRemark()
  {
    return this.remark;
  }
  
  public Integer getScore()
  {
    return this.score;
  }
  
  public long getUserId()
  {
    return this.userId;
  }
  
  public Integer getWeight()
  {
    return this.weight;
  }
  
  public String getZip()
  {
    return this.zip;
  }
  
  public Boolean isVip()
  {
    return this.vip;
  }
  
  public void setAge(Integer paramInteger)
  {
    this.age = paramInteger;
  }
  
  public void setAvatar(String paramString)
  {
    this.avatar = paramString;
  }
  
  public void setBio(String paramString)
  {
    this.bio = paramString;
  }
  
  public void setCity(String paramString)
  {
    this.city = paramString;
  }
  
  public void setCompany(String paramString)
  {
    this.company = paramString;
  }
  
  public void setEmail(String paramString)
  {
    this.email = paramString;
  }
  
  public void setHeight(Integer paramInteger)
  {
    this.height = paramInteger;
  }
  
  public void setId(Long paramLong)
  {
    this.id = paramLong;
  }
  
  public void setIdCard(String paramString)
  {
    this.idCard = paramString;
  }
  
  public void setJob(String paramString)
  {
    this.job = paramString;
  }
  
  public void setNickname(String paramString)
  {
    this.nickname = paramString;
  }
  
  public void setPhone(String paramString)
  {
    this.phone = paramString;
  }
  
  public void setProvince(String paramString)
  {
    this.province = paramString;
  }
  
  public void setRemark(String paramString)
  {
    this.remark = paramString;
  }
  
  public void setScore(Integer paramInteger)
  {
    this.score = paramInteger;
  }
  
  public void setUser(DBUser paramDBUser)
  {
    if (paramDBUser == null) {
      // userId is a primitive and cannot be null, so clearing the link is refused with a
      // DaoException.
      throw new DaoException("To-one property 'userId' has not-null constraint; cannot set to-one to null");
    }
    synchronized (this)
    {
      this.user = paramDBUser;
      // The user's id is copied into userId and userIdKey under the lock so the two stay equal; a
      // user with no id makes getId().longValue() throw.
      this.userId = paramDBUser.getId().longValue();
      this.userIdKey = Long.valueOf(this.userId);
    }
  }
  
  public void setUserId(long paramLong)
  {
    // Changes only userId; the cached user and userIdKey keep their old values.
    this.userId = paramLong;
  }
  
  public void setVip(Boolean paramBoolean)
  {
    this.vip = paramBoolean;
  }
  
  public void setWeight(Integer paramInteger)
  {
    this.weight = paramInteger;
  }
  
  public void setZip(String paramString)
  {
    this.zip = paramString;
  }

  /*
   * The profile of v2/user is stored in these columns (the order the login screens write them):
   * avatar url in phone, birthday in email, birthday type in age, gender in height, has-password
   * in vip, nick name in avatar, user name (the phone number) in nickname.
   */

  public String getAvatarUrl()
  {
    return this.phone;
  }

  public void setAvatarUrl(String paramString)
  {
    this.phone = paramString;
  }

  public String getBirthDate()
  {
    // Reads email, which getBirthday and getEmail also return.
    return this.email;
  }

  public void setBirthDate(String paramString)
  {
    this.email = paramString;
  }

  public String getBirthday()
  {
    return this.email;
  }

  /** 1 solar, 2 lunar. */
  public Integer getBirthday_type()
  {
    // Reads the age column; it is boxed and is null if never set.
    return this.age;
  }

  public void setBirthday_type(int paramInt)
  {
    // Boxes the int into age, so getAge afterwards returns the same number.
    this.age = Integer.valueOf(paramInt);
  }

  /** 1 male, 2 female, 0 or null unknown. */
  public Integer getGender()
  {
    // Reads height; callers unboxing it must handle null, which UserInfo.getGender maps to 0.
    return this.height;
  }

  public void setGender(int paramInt)
  {
    // Writes height, which also drives getNoticeStatus: setting 1 or 2 turns it to 1, and setting
    // 0 turns it back to 0.
    this.height = Integer.valueOf(paramInt);
  }

  public void setIs_set_pwd(boolean paramBoolean)
  {
    // Stored in vip, so isVip returns the same flag, boxed.
    this.vip = Boolean.valueOf(paramBoolean);
  }

  public String getNick_name()
  {
    return this.avatar;
  }

  public void setNick_name(String paramString)
  {
    // Writes avatar, the same field getAvatar and getRealName read.
    this.avatar = paramString;
  }

  /** The name the user chose (the nick name). */
  public String getRealName()
  {
    return this.avatar;
  }

  /** The user name, which is the user's phone number. */
  public String getUser_name()
  {
    return this.nickname;
  }

  public void setUser_name(String paramString)
  {
    // Writes nickname, which getNickname and getMobile also return.
    this.nickname = paramString;
  }

  public String getMobile()
  {
    return this.nickname;
  }

  /** The server's user id. */
  public long getUid()
  {
    return this.userId;
  }

  public List<DBAddress> getAddressList()
  {
    // Same list as getAddresses, with the same session requirement and caching.
    return getAddresses();
  }

  /**
   * The reminder-book status: 0 until the user's own gender is known (stored from the server's
   * user answer or from the gender popup), then 1.
   */
  public int getNoticeStatus()
  {
    // A null height gives 0, height 0 gives 0 and height 2 gives 1; any non-zero value, even one
    // outside 1 and 2, counts as known.
    return this.height == null || this.height.intValue() == 0 ? 0 : 1;
  }

  public List<DBInvoice> getInvoiceList()
  {
    return getInvoices();
  }
}
