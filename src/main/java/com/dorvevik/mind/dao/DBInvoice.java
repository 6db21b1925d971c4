/*
 * Holds an invoice head string with its id, the owning user's id and an in-memory deleted flag. It
 * is passed between components as a Parcelable or built from server JSON. fromJsonArray runs
 * fromJson over each array element. The Parcel constructor reads the four fields in exactly the
 * order writeToParcel writes them, so the two must change together.
 */
package com.dorvevik.mind.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBInvoice
  implements Parcelable
{
  /**
   * Android uses this to rebuild instances from a Parcel; newArray only allocates, leaving every
   * slot null.
   */
  public static final Parcelable.Creator<DBInvoice> CREATOR = new Parcelable.Creator()
  {
    public DBInvoice createFromParcel(Parcel paramAnonymousParcel)
    {
      return new DBInvoice(paramAnonymousParcel);
    }
    
    public DBInvoice[] newArray(int paramAnonymousInt)
    {
      return new DBInvoice[paramAnonymousInt];
    }
  };
  private boolean deleted = false;
  private Long invoiceId;
  private String invoiceHead;
  private long userId;
  
  public DBInvoice() {}
  
  protected DBInvoice(Parcel paramParcel)
  {
    this.invoiceId = ((Long)paramParcel.readValue(Long.class.getClassLoader()));
    this.invoiceHead = paramParcel.readString();
    this.userId = paramParcel.readLong();
    // The flag travels as one byte: any non-zero byte reads back as true, matching the 1 written
    // for true.
    this.deleted = paramParcel.readByte() != 0;
  }
  
  public DBInvoice(Long paramLong, String paramString, long paramLong1)
  {
    this.invoiceId = paramLong;
    this.invoiceHead = paramString;
    this.userId = paramLong1;
  }
  
  public static DBInvoice fromJson(JSONObject paramJSONObject, long paramLong)
  {
    DBInvoice localDBInvoice = null;
    // Returns null, not an empty invoice, when the JSON is null or the user id is 0. A missing
    // "Id" becomes 0 and a missing "Invoice_head" becomes an empty string, since optLong and
    // optString fall back to those.
    if ((paramJSONObject != null) && (0L != paramLong))
    {
      localDBInvoice = new DBInvoice();
      localDBInvoice.setId(Long.valueOf(paramJSONObject.optLong("Id")));
      localDBInvoice.setInvoiceHead(paramJSONObject.optString("Invoice_head"));
      localDBInvoice.setUserId(paramLong);
    }
    return localDBInvoice;
  }
  
  public static List<DBInvoice> fromJsonArray(JSONArray paramJSONArray, long paramLong)
  {
    int i = 0;
    Object localObject = null;
    // Null comes back, not an empty list, for a null or empty array or a user id of 0.
    if ((paramJSONArray != null) && (paramJSONArray.length() != 0) && (0L != paramLong))
    {
      int j = paramJSONArray.length();
      localObject = new ArrayList();
      while (i < j)
      {
        // optJSONObject gives null for an element that is not an object, and fromJson turns that
        // into null, so the element is skipped. Three elements with a plain string in the middle
        // give a list of two.
        DBInvoice localDBInvoice = fromJson(paramJSONArray.optJSONObject(i), paramLong);
        if (localDBInvoice != null) {
          ((List)localObject).add(localDBInvoice);
        }
        i += 1;
      }
    }
    return (List<DBInvoice>)localObject;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public Long getId()
  {
    return this.invoiceId;
  }
  
  public String getInvoiceHead()
  {
    return this.invoiceHead;
  }
  
  public long getUserId()
  {
    return this.userId;
  }
  
  public boolean isDeleted()
  {
    return this.deleted;
  }
  
  public void setDeleted(boolean paramBoolean)
  {
    this.deleted = paramBoolean;
  }
  
  public void setId(Long paramLong)
  {
    this.invoiceId = paramLong;
  }
  
  public void setInvoiceHead(String paramString)
  {
    this.invoiceHead = paramString;
  }
  
  public void setUserId(long paramLong)
  {
    this.userId = paramLong;
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeValue(this.invoiceId);
    paramParcel.writeString(this.invoiceHead);
    paramParcel.writeLong(this.userId);
    paramParcel.writeByte(this.deleted ? (byte) 1 : (byte) 0);
  }
}
