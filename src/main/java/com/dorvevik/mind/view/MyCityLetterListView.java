package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Letter index beside the city and contact lists: "热门" for the header block of hot and recent
 * cities first, then A to Z.
 */
public class MyCityLetterListView extends MyLetterListView {

    private static final String[] CITY_LETTERS = {"热门", "A", "B", "C", "D", "E", "F", "G", "H",
            "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};

    public MyCityLetterListView(Context context) {
        super(context);
        setLetters(CITY_LETTERS);
    }

    public MyCityLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLetters(CITY_LETTERS);
    }

    public MyCityLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLetters(CITY_LETTERS);
    }
}
