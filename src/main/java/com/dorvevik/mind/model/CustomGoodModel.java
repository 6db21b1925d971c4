/*
 * Turns a JSON array of item entries into a list of models, and carries those models between
 * Android components as Parcels. parseCustomListFromJsonData walks the array, takes each element's
 * nested "attributes" object and passes it to parseCustomFromJsonData, which copies four string
 * fields. img is never filled there and stays null unless setImg is called. writeToParcel and the
 * Parcel constructor handle the five fields in one fixed order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomGoodModel implements Parcelable{
  private String img;
  private String src;
  private String title;
  private String href;
  private String englisth_name;
  /**
   * Returns null for a null object. Otherwise optString gives an empty string for each absent key,
   * so the model is still built; for example, {"title":"A"} yields title "A" with empty href, src
   * and englisth_name.
   */
  private static CustomGoodModel parseCustomFromJsonData(JSONObject obj){
      CustomGoodModel customGoodModel;
      if (obj == null){
        customGoodModel = null;
      } else {
        try {
          customGoodModel = new CustomGoodModel();
          customGoodModel.setEnglisth_name(obj.optString("English_name"));
          customGoodModel.setHref(obj.optString("href"));
          customGoodModel.setSrc(obj.optString("src"));
          customGoodModel.setTitle(obj.optString("title"));
        }catch (Exception e){
          customGoodModel = null;
        }
      }
      return customGoodModel;
  }
  /**
   * Returns null, not an empty list, when the array is null or empty, and also when any exception
   * is thrown. An element that is not a JSON object makes optJSONObject(i) return null, the next
   * optJSONObject call then throws, and the whole result is dropped.
   */
  public static ArrayList<CustomGoodModel> parseCustomListFromJsonData(JSONArray array){
    ArrayList<CustomGoodModel> customGoodModelList;
    if (array == null || array.length()==0){
      customGoodModelList = null;
    }else {
      try {
        customGoodModelList = new ArrayList<>();
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
          obj = array.optJSONObject(i);
          obj = obj.optJSONObject("attributes");
          if (obj != null) {
            CustomGoodModel customGoodModel = parseCustomFromJsonData(obj);
            if (customGoodModel != null){
              customGoodModelList.add(customGoodModel);
            }
          }
        }
      }catch (Exception e){
        customGoodModelList = null;
      }
    }
    return customGoodModelList;
  }
  public String getImg() {
    return img;
  }

  public void setImg(String img) {
    this.img = img;
  }

  public String getSrc() {
    return src;
  }

  public void setSrc(String src) {
    this.src = src;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getHref() {
    return href;
  }

  public void setHref(String href) {
    this.href = href;
  }

  public String getEnglisth_name() {
    return englisth_name;
  }

  public void setEnglisth_name(String englisth_name) {
    this.englisth_name = englisth_name;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.img);
    dest.writeString(this.src);
    dest.writeString(this.title);
    dest.writeString(this.href);
    dest.writeString(this.englisth_name);
  }

  public CustomGoodModel() {
  }

  /**
   * Reads the fields in the same order writeToParcel writes them; changing either order alone
   * shifts values into the wrong fields.
   */
  protected CustomGoodModel(Parcel in) {
    this.img = in.readString();
    this.src = in.readString();
    this.title = in.readString();
    this.href = in.readString();
    this.englisth_name = in.readString();
  }

  public static final Creator<CustomGoodModel> CREATOR = new Creator<CustomGoodModel>() {
    @Override
    public CustomGoodModel createFromParcel(Parcel source) {
      return new CustomGoodModel(source);
    }

    @Override
    public CustomGoodModel[] newArray(int size) {
      return new CustomGoodModel[size];
    }
  };
}
