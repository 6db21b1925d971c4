package com.dorvevik.mind.view;

/** One tag of a mTagView: its text and how it is drawn (colours as ARGB, size in sp). */
public class TagItem {
    public String text;
    public int textColor = 0xff666666;
    public int borderColor = 0xffb8b8b8;
    public float textSize = 14f;
    /** Whether the tag is chosen (TagView toggles it). */
    public boolean selected;
    /** What the tag stands for, when it differs from its text. */
    public String value;

    public TagItem(String text) {
        this.text = text;
        this.value = text;
    }
}
