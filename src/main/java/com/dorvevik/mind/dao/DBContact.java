/*
 * Holds one contact card's values (id, title, subtitle, image url, content and a count) plus a
 * checked flag that lives only in memory. Callers fill it through the six-argument constructor or
 * the setters and read it back through the getters, with no logic or checks in between.
 */
package com.dorvevik.mind.dao;

public class DBContact
{
  /**
   * Neither constructor sets this, so it starts false and changes only through setChecked.
   */
  private boolean checked;
  /**
   * Boxed, so it can be null; unboxing getCount() into an int without a check would throw.
   */
  private Integer count;
  private String content;
  private String imageUrl;
  private Long id;
  private String subtitle;
  private String title;
  
  public DBContact() {}
  
  public DBContact(Long paramLong, String paramString1, String paramString2, String paramString3, String paramString4, Integer paramInteger)
  {
    this.id = paramLong;
    this.title = paramString1;
    this.subtitle = paramString2;
    this.imageUrl = paramString3;
    this.content = paramString4;
    this.count = paramInteger;
  }
  
  public String getContent()
  {
    return this.content;
  }
  
  public Integer getCount()
  {
    return this.count;
  }
  
  public Long getId()
  {
    return this.id;
  }
  
  public String getImageUrl()
  {
    return this.imageUrl;
  }
  
  public String getSubtitle()
  {
    return this.subtitle;
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public boolean isChecked()
  {
    return this.checked;
  }
  
  public void setChecked(boolean paramBoolean)
  {
    this.checked = paramBoolean;
  }
  
  public void setContent(String paramString)
  {
    this.content = paramString;
  }
  
  public void setCount(Integer paramInteger)
  {
    this.count = paramInteger;
  }
  
  public void setId(Long paramLong)
  {
    this.id = paramLong;
  }
  
  public void setImageUrl(String paramString)
  {
    this.imageUrl = paramString;
  }
  
  public void setSubtitle(String paramString)
  {
    this.subtitle = paramString;
  }
  
  public void setTitle(String paramString)
  {
    this.title = paramString;
  }
}
