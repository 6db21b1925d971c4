// Stand-in for an in-house text helper (com.vendor.base.lang.text.TextChecker), not published anywhere.
package com.vendor.base.lang.text;

public class TextChecker {

    private TextChecker() {
    }

    /** True for null and for a string with no characters. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
