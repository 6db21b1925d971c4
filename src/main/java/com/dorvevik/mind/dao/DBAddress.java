/*
 * Holds one postal address (name, phone, region ids and names, default flag), built from a JSON
 * object or array, copied, compared field by field, and passed between Android components as a
 * Parcelable. fromJson fills every field except detailsId. The parcel carries every field except
 * id and Is_default, so an address rebuilt from a Parcel has those two null. copy, isSameAs,
 * toString and both parcel methods each list the fields one by one, so a new field has to be added
 * to each of them, with the parcel writer and reader kept in the same order.
 */
package com.dorvevik.mind.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBAddress implements Parcelable {
    /**
     * fromJson fills both id and addressId from the same JSON key "Id". id is boxed, so it can be
     * null, as it is after unparceling.
     */
    private Long id;
    private int addressId;
    private String Name;
    private Integer Province_id;

    private Integer City_id;
    private Integer Area_id;
    private String Province;
    private String City;

    private String Area;
    private String Address;
    private String Mobile;
    /**
     * Boxed, so it may be null. getIsDefault returns it unchanged, while getIs_default maps null
     * to 0.
     */
    private Integer Is_default;
    /**
     * fromJson does not set this, so it stays 0 there. It is set through the constructor or
     * setDetailsId, and it does travel in the parcel.
     */
    private long detailsId;

    public DBAddress() {
    }

    public DBAddress(Long id, int addressId, String name, Integer province_id, Integer city_id,
                     Integer area_id, String province, String city, String area, String address,
                     String mobile, Integer is_default, long detailsId) {
        this.id = id;
        this.addressId = addressId;
        Name = name;
        Province_id = province_id;
        City_id = city_id;
        Area_id = area_id;
        Province = province;
        City = city;
        Area = area;
        Address = address;
        Mobile = mobile;
        Is_default = is_default;
        this.detailsId = detailsId;
    }

    public Long getId() {
        return id;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public long getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(long detailsId) {
        this.detailsId = detailsId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Integer getProvinceId() {
        return Province_id;
    }

    public void setProvinceId(Integer province_id) {
        Province_id = province_id;
    }

    public Integer getCityId() {
        return City_id;
    }

    public void setCityId(Integer city_id) {
        City_id = city_id;
    }

    public Integer getAreaId() {
        return Area_id;
    }

    public void setAreaId(Integer area_id) {
        Area_id = area_id;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public Integer getIsDefault() {
        return Is_default;
    }

    public void setIsDefault(Integer is_default) {
        Is_default = is_default;
    }

    /** 1 for the default address, 2 for the others (0 when unset). */
    public int getIs_default() {
        // Unboxing a null Is_default would throw NullPointerException, so null is turned into 0
        // first.
        return Is_default == null ? 0 : Is_default;
    }

    public void setIs_default(int is_default) {
        Is_default = is_default;
    }

    /**
     * Returns false for a null argument. Boxed ids are compared with equals, where null matches
     * only null. Strings go through textEquals, and addressId and detailsId use ==.
     */
    public boolean isSameAs(DBAddress object) {
        return object != null &&
                (this.id == null ? object.getId() == null : this.id.equals(object.getId())) &&
                this.addressId == object.getAddressId() &&
                textEquals(Name, object.getName()) &&
                (this.Province_id == null ? object.getProvinceId() == null : this.Province_id.equals(object.getProvinceId())) &&
                (this.City_id == null ? object.getCityId() == null : this.City_id.equals(object.getCityId())) &&
                (this.Area_id == null ? object.getAreaId() == null : this.Area_id.equals(object.getAreaId())) &&
                textEquals(Province, object.getProvince()) &&
                textEquals(City, object.getCity()) &&
                textEquals(Area, object.getArea()) &&
                textEquals(Address, object.getAddress()) &&
                textEquals(Mobile, object.getMobile()) &&
                this.Is_default == object.getIsDefault() &&
                this.detailsId == object.getDetailsId();
    }

    /**
     * Null-aware string equality. Two nulls are equal, and a null against any string is not:
     * (null, "") gives false. Otherwise String.equals decides.
     */
    public boolean textEquals(String f, String s) {
        if (f == null || s == null) {
            return f == s;
        }
        return f.equals(s);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an address parsed from JSON with none of
     * these text keys counts as empty. Ids, the default flag and detailsId are not checked.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(Address) && TextUtils.isEmpty(Name)
                && TextUtils.isEmpty(Province) && TextUtils.isEmpty(City)
                && TextUtils.isEmpty(Area) && TextUtils.isEmpty(Mobile);
    }

    @Override
    public String toString() {
        return "DBAddress{" +
                "id=" + id +
                ", addressId=" + addressId +
                ", Name='" + Name + '\'' +
                ", Province_id=" + Province_id +
                ", City_id=" + City_id +
                ", Area_id=" + Area_id +
                ", Province='" + Province + '\'' +
                ", City='" + City + '\'' +
                ", Area='" + Area + '\'' +
                ", Address='" + Address + '\'' +
                ", Mobile='" + Mobile + '\'' +
                ", Is_default=" + Is_default +
                ", detailsId=" + detailsId +
                '}';
    }

    /**
     * Builds a new instance holding the same field values. Strings and the boxed numbers are
     * immutable, so later setter calls on either object leave the other unchanged.
     */
    public DBAddress copy() {
        DBAddress data = new DBAddress();
        data.setId(this.id);
        data.setAddressId(this.addressId);
        data.setName(this.Name);
        data.setProvinceId(this.Province_id);
        data.setCityId(this.City_id);
        data.setAreaId(this.Area_id);
        data.setProvince(this.Province);
        data.setCity(this.City);
        data.setArea(this.Area);
        data.setAddress(this.Address);
        data.setMobile(this.Mobile);
        data.setIsDefault(this.Is_default);
        data.setDetailsId(this.detailsId);
        return data;
    }

    // 解析地址json
    public static DBAddress fromJson(JSONObject obj) {
        // A missing key falls back to 0 for optLong and optInt and to "" for optString, so no
        // field set here ends up null. A null object returns null rather than an empty address.
        if (obj != null) {
            DBAddress address = new DBAddress();
            address.setId(obj.optLong("Id"));
            address.setAddressId(obj.optInt("Id"));
            address.setName(obj.optString("Name"));
            address.setProvinceId(obj.optInt("Province_id"));
            address.setCityId(obj.optInt("City_id"));
            address.setAreaId(obj.optInt("Area_id"));
            address.setProvince(obj.optString("Province"));
            address.setCity(obj.optString("City"));
            address.setArea(obj.optString("Area"));
            address.setAddress(obj.optString("Address"));
            address.setMobile(obj.optString("Mobile"));
            address.setIsDefault(obj.optInt("Is_default"));
            return address;
        }
        return null;
    }

    /**
     * Always returns a list, never null. A null or empty array gives an empty list.
     */
    public static ArrayList<DBAddress> listFromJson(JSONArray arr) {
        ArrayList<DBAddress> ret = new ArrayList<DBAddress>();
        if (arr == null || arr.length() == 0)
            return ret;
        for (int i = 0; i < arr.length(); i++) {
            // optJSONObject yields null for an element that is not an object, and fromJson(null)
            // returns null. Such elements therefore become null entries, and the list keeps the
            // array's length and indices.
            JSONObject obj = arr.optJSONObject(i);
            ret.add(fromJson(obj));
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these back one to one, so the order here is fixed. The region ids
        // use writeValue so that a null survives.
        dest.writeInt(this.addressId);
        dest.writeString(this.Name);
        dest.writeValue(this.Province_id);
        dest.writeValue(this.City_id);
        dest.writeValue(this.Area_id);
        dest.writeString(this.Province);
        dest.writeString(this.City);
        dest.writeString(this.Area);
        dest.writeString(this.Address);
        dest.writeString(this.Mobile);
        dest.writeLong(this.detailsId);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reading out of order would
     * shift every later value into the wrong field.
     */
    public static final Creator<DBAddress> CREATOR = new Creator<DBAddress>() {
        public DBAddress createFromParcel(Parcel source) {
            DBAddress address = new DBAddress();
            address.addressId = source.readInt();
            address.Name = source.readString();
            address.Province_id = (Integer) source.readValue(Integer.class.getClassLoader());
            address.City_id = (Integer) source.readValue(Integer.class.getClassLoader());
            address.Area_id = (Integer) source.readValue(Integer.class.getClassLoader());
            address.Province = source.readString();
            address.City = source.readString();
            address.Area = source.readString();
            address.Address = source.readString();
            address.Mobile = source.readString();
            address.detailsId = source.readLong();
            return address;
        }

        public DBAddress[] newArray(int size) {
            return new DBAddress[size];
        }
    };
}
