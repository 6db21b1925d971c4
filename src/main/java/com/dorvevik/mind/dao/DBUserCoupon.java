/*
 * Holds one coupon belonging to a user (id, type, amount and code) plus the owning user's id, with
 * plain getters and setters and no checks.
 */
package com.dorvevik.mind.dao;

public class DBUserCoupon
{
  private Integer amount;
  private String code;
  private Long id;
  private Integer type;
  /**
   * Primitive, so a coupon made with the no-argument constructor belongs to user 0 until setUserId
   * is called; type and amount are boxed and may be null.
   */
  private long userId;
  
  public DBUserCoupon() {}
  
  public DBUserCoupon(Long paramLong, Integer paramInteger1, Integer paramInteger2, String paramString, long paramLong2)
  {
    this.id = paramLong;
    this.type = paramInteger1;
    this.amount = paramInteger2;
    this.code = paramString;
    this.userId = paramLong2;
  }
  
  public Integer getAmount()
  {
    return this.amount;
  }
  
  public String getCode()
  {
    return this.code;
  }
  
  public Long getId()
  {
    return this.id;
  }
  
  public Integer getType()
  {
    return this.type;
  }
  
  public long getUserId()
  {
    return this.userId;
  }
  
  public void setAmount(Integer paramInteger)
  {
    this.amount = paramInteger;
  }
  
  public void setCode(String paramString)
  {
    this.code = paramString;
  }
  
  public void setId(Long paramLong)
  {
    this.id = paramLong;
  }
  
  public void setType(Integer paramInteger)
  {
    this.type = paramInteger;
  }
  
  public void setUserId(long paramLong)
  {
    this.userId = paramLong;
  }
}
