/*
 * Holds a contact like DBLinkMan plus a remark string, and doubles as a settings record. The
 * second group of accessors reads and writes the same fields under other names, so each setting
 * shares storage with one contact field and changing either name changes both. No field exists
 * only for the settings view.
 */
package com.dorvevik.mind.dao;

public class DBLinkManWithRemark
{
  private String birthday;
  private String birthdayType;
  private String contactId;
  private String headImg;
  private Long id;
  private String isExist;
  private String name;
  private String phoneNum;
  private String remark;
  private String saveType;
  private String sex;
  
  public DBLinkManWithRemark() {}
  
  /**
   * Arguments map positionally to id, contact id, phone number, name, sex, save type, birthday,
   * birthday type, exist flag, head image and remark, so a settings row is built by passing the
   * settings in that same order.
   */
  public DBLinkManWithRemark(Long paramLong, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8, String paramString9, String paramString10)
  {
    this.id = paramLong;
    this.contactId = paramString1;
    this.phoneNum = paramString2;
    this.name = paramString3;
    this.sex = paramString4;
    this.saveType = paramString5;
    this.birthday = paramString6;
    this.birthdayType = paramString7;
    this.isExist = paramString8;
    this.headImg = paramString9;
    this.remark = paramString10;
  }
  
  public String getBirthday()
  {
    return this.birthday;
  }
  
  public String getBirthdayType()
  {
    return this.birthdayType;
  }
  
  public String getContactId()
  {
    return this.contactId;
  }
  
  public String getHeadImg()
  {
    return this.headImg;
  }
  
  public Long getId()
  {
    return this.id;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getPhoneNum()
  {
    return this.phoneNum;
  }
  
  public String getRemark()
  {
    return this.remark;
  }
  
  public String getSaveType()
  {
    return this.saveType;
  }
  
  public String getSex()
  {
    return this.sex;
  }
  
  public String isExist()
  {
    return this.isExist;
  }
  
  public void setBirthday(String paramString)
  {
    this.birthday = paramString;
  }
  
  public void setBirthdayType(String paramString)
  {
    this.birthdayType = paramString;
  }
  
  public void setContactId(String paramString)
  {
    this.contactId = paramString;
  }
  
  public void setExist(String paramString)
  {
    this.isExist = paramString;
  }
  
  public void setHeadImg(String paramString)
  {
    this.headImg = paramString;
  }
  
  public void setId(Long paramLong)
  {
    this.id = paramLong;
  }
  
  public void setName(String paramString)
  {
    this.name = paramString;
  }
  
  public void setPhoneNum(String paramString)
  {
    this.phoneNum = paramString;
  }
  
  public void setRemark(String paramString)
  {
    this.remark = paramString;
  }
  
  public void setSaveType(String paramString)
  {
    this.saveType = paramString;
  }
  
  public void setSex(String paramString)
  {
    this.sex = paramString;
  }

  /*
   * As the settings row (v1/setting/info, id 1) the fields hold, in constructor order: best
   * introduction in contactId, service phone in phoneNum, user protocol in name, share logo in
   * sex, birthday wiki url in saveType, my birthday wiki in birthday, gift scene in birthdayType,
   * gift holiday in isExist, gift service url in headImg, gift introduction in remark.
   */

  public String getBestIntroduction()
  {
    // Reads contactId, so getContactId returns the same value.
    return this.contactId;
  }

  public void setBestIntroduction(String paramString)
  {
    // Writes contactId; a later setContactId overwrites this setting.
    this.contactId = paramString;
  }

  public String getServicePhone()
  {
    return this.phoneNum;
  }

  public void setServicePhone(String paramString)
  {
    // Writes phoneNum, the same value getPhoneNum returns.
    this.phoneNum = paramString;
  }

  public String getUserProtocol()
  {
    return this.name;
  }

  public void setUserProtocol(String paramString)
  {
    // Writes name; getName and getUserProtocol then both return it.
    this.name = paramString;
  }

  public String getShareLogo()
  {
    return this.sex;
  }

  public void setShareLogo(String paramString)
  {
    // Writes sex; getShareLogo and getSex read the same value.
    this.sex = paramString;
  }

  public String getBirthdayWiki()
  {
    return this.saveType;
  }

  public void setBirthdayWiki(String paramString)
  {
    // Writes saveType, which getBirthdayWiki, getWikiUrl and getSaveType all return.
    this.saveType = paramString;
  }

  /** The birthday wiki page; a reminder's id is appended as "?id=". */
  public String getWikiUrl()
  {
    // Same value as getBirthdayWiki and getSaveType; this getter appends nothing itself.
    return this.saveType;
  }

  public String getMyBirthdayWiki()
  {
    return this.birthday;
  }

  public void setMyBirthdayWiki(String paramString)
  {
    // Writes birthday, shared with getBirthday and getMyBirthdayWiki.
    this.birthday = paramString;
  }

  public String getGiftScene()
  {
    return this.birthdayType;
  }

  public void setGiftScene(String paramString)
  {
    // Writes birthdayType, shared with getBirthdayType.
    this.birthdayType = paramString;
  }

  public String getGiftHoliday()
  {
    return this.isExist;
  }

  public void setGiftHoliday(String paramString)
  {
    // Writes isExist, the string that isExist() returns.
    this.isExist = paramString;
  }

  public String getGiftService()
  {
    return this.headImg;
  }

  public void setGiftService(String paramString)
  {
    // Writes headImg, which getGiftService, getServiceUrl and getHeadImg all return.
    this.headImg = paramString;
  }

  /** The gift service page (the sound message and card services). */
  public String getServiceUrl()
  {
    return this.headImg;
  }

  public String getGiftIntroduction()
  {
    return this.remark;
  }

  public void setGiftIntroduction(String paramString)
  {
    // Writes remark, shared with getRemark.
    this.remark = paramString;
  }
}
