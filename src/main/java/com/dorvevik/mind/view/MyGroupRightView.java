package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Letter index at the right of a group's member list: A to Z, then "#" for names that start with
 * no letter.
 */
public class MyGroupRightView extends MyLetterListView {

    /** The listener type the member screen implements; it hears the letter under the finger. */
    public interface OnGroupTouchingLetterChangedListener extends OnTouchingLetterChangedListener {
    }

    private static final String[] GROUP_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public MyGroupRightView(Context context) {
        super(context);
        setLetters(GROUP_LETTERS);
    }

    public MyGroupRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLetters(GROUP_LETTERS);
    }

    public MyGroupRightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLetters(GROUP_LETTERS);
    }
}
