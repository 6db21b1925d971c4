package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CardTextStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    private int align;
    private int color;
    private int height;
    private int left;
    private int maxLength;
    private String text;
    private int top;
    private int width;

    public CardTextStyle() {
    }

    public int getAlign() {
        return align;
    }

    public int getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getText() {
        return text;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

}
