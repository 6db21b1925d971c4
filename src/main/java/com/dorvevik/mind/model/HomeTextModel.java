/*
 * Carries a name, a text and an optional TextAttributesModel between Android components as a
 * Parcel, writing and reading the three fields in the same order.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeTextModel implements Parcelable {
    public String name;
    public String text;
    public TextAttributesModel textAttributesModel;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(text);
        // writeParcelable records the class name before the content and accepts null. That is why
        // readParcelable below needs TextAttributesModel's class loader, and it returns null when
        // null was written.
        dest.writeParcelable(textAttributesModel,flags);
    }


    public static final Parcelable.Creator<HomeTextModel> CREATOR = new Parcelable.Creator<HomeTextModel>() {
        @Override
        public HomeTextModel[] newArray(int size) {
            return new HomeTextModel[size];
        }

        @Override
        public HomeTextModel createFromParcel(Parcel source) {
            HomeTextModel mHomeTextModel = new HomeTextModel();
            mHomeTextModel.name = source.readString();
            mHomeTextModel.text = source.readString();
            mHomeTextModel.textAttributesModel = source.readParcelable(TextAttributesModel.class.getClassLoader());
            return mHomeTextModel;
        }
    };
}
