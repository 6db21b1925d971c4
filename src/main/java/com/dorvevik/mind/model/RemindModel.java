/*
 * Holds one reminder record and moves it two ways: setData builds it from a server JSON object,
 * and the Parcelable pair (the Parcel constructor reached through CREATOR, and writeToParcel)
 * carries it between Android components. A Parcel stores no field names, so the Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. The getters and setters are the
 * only other access to the state.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RemindModel implements Parcelable {
    private int id;

    private String name;

    private String Avtar;

    private String dateTime;

    private String giftTime;

    private String giftType;

    private String SceneName;

    private String Mobile;

    private int scene;

    private int relation;

    public RemindModel() {
    }

    /**
     * Reads int id, then seven strings, then the scene and relation ints. Reordering a line here
     * or in writeToParcel shifts every later field, so that, for example, name would receive the
     * avatar string.
     */
    protected RemindModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        Avtar = in.readString();
        dateTime = in.readString();
        giftTime = in.readString();
        giftType = in.readString();
        SceneName = in.readString();
        Mobile = in.readString();
        scene = in.readInt();
        relation = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when unparcelling; newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<RemindModel> CREATOR = new Creator<RemindModel>() {
        @Override
        public RemindModel createFromParcel(Parcel in) {
            return new RemindModel(in);
        }

        @Override
        public RemindModel[] newArray(int size) {
            return new RemindModel[size];
        }
    };

    /**
     * Copies each JSON key into its field with optInt and optString, so a missing key gives 0 for
     * ints and an empty string for text rather than an exception; for example {"Id":7} yields id
     * 7, name "" and relation 0. The argument must not be null, since the first opt call would
     * then throw.
     */
    public static RemindModel setData(JSONObject jsonObject){
        RemindModel remindModel = new RemindModel();
        remindModel.setId(jsonObject.optInt("Id"));
        remindModel.setName(jsonObject.optString("Name"));
        remindModel.setAvtar(jsonObject.optString("Avatar"));
        // The gift type field is filled from the Date_type key, while Gift_time feeds giftTime two
        // lines below.
        remindModel.setGiftType(jsonObject.optString("Date_type"));
        remindModel.setDateTime(jsonObject.optString("Date_time"));
        remindModel.setGiftTime(jsonObject.optString("Gift_time"));
        remindModel.setSceneName(jsonObject.optString("Scene_name"));
        remindModel.setMobile(jsonObject.optString("Mobile"));
        remindModel.setScene(jsonObject.optInt("Scene"));
        remindModel.setRelation(jsonObject.optInt("Relation"));

        return remindModel;
    }

    public String getAvtar() {
        return Avtar;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getGiftTime() {
        return giftTime;
    }

    public String getGiftType() {
        return giftType;
    }

    public int getId() {
        return id;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getName() {
        return name;
    }

    public int getRelation() {
        return relation;
    }

    public int getScene() {
        return scene;
    }

    public String getSceneName() {
        return SceneName;
    }

    public void setAvtar(String avtar) {
        Avtar = avtar;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setGiftTime(String giftTime) {
        this.giftTime = giftTime;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setSceneName(String sceneName) {
        SceneName = sceneName;
    }

    @Override
    public String toString() {
        return "RemindModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", Avtar='" + Avtar + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", giftTime='" + giftTime + '\'' +
                ", giftType='" + giftType + '\'' +
                ", SceneName='" + SceneName + '\'' +
                ", Mobile='" + Mobile + '\'' +
                ", scene=" + scene +
                ", relation=" + relation +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same ten values in the order the Parcel constructor reads them. Flags is not
     * used, and describeContents returns 0 because no file descriptors are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(Avtar);
        dest.writeString(dateTime);
        dest.writeString(giftTime);
        dest.writeString(giftType);
        dest.writeString(SceneName);
        dest.writeString(Mobile);
        dest.writeInt(scene);
        dest.writeInt(relation);
    }
}
