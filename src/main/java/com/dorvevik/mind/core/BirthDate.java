package com.dorvevik.mind.core;

import android.text.TextUtils;

import com.dorvevik.mind.utils.PrefUtils;

/**
 * The signed-in user's standing: the level the server gave the account.
 */
public class BirthDate {

    private static BirthDate instance;

    public static synchronized BirthDate getInstance() {
        if (instance == null) {
            instance = new BirthDate();
        }
        return instance;
    }

    /** The user's level as a number, 0 when none is known. */
    public int getLevel() {
        String level = PrefUtils.getUserLevel(null);
        if (TextUtils.isEmpty(level)) {
            return 0;
        }
        try {
            return Integer.parseInt(level.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
