/*
 * Holds three text styling values as strings and moves them between Android components as a
 * Parcel. The fields are public, so the setters and getters are just another way to reach the same
 * state.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TextAttributesModel implements Parcelable {
    public String textSize;
    public String textColor;
    public String end;

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
    public void setEnd(String end) {
        this.end = end;
    }
    public String getTextSize() {
        return textSize;
    }
    public String getTextColor() {
        return textColor;
    }
    public String getEnd() {
        return end;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(textSize);
        dest.writeString(textColor);
        dest.writeString(end);
    }


    public static final Creator<TextAttributesModel> CREATOR = new Creator<TextAttributesModel>() {
        @Override
        public TextAttributesModel[] newArray(int size) {
            return new TextAttributesModel[size];
        }

        // Rebuilds the object through the no-argument constructor and reads textSize, textColor
        // and end in the order writeToParcel wrote them. Reordering one side alone swaps values
        // between fields.
        @Override
        public TextAttributesModel createFromParcel(Parcel source) {
            TextAttributesModel model = new TextAttributesModel();
            model.textSize = source.readString();
            model.textColor = source.readString();
            model.end = source.readString();
            return model;
        }
    };
}
