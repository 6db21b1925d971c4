// Stand-in for an in-house text helper (com.common.lang.util.text.TextUtil), not published anywhere.
package com.common.lang.util.text;

public class TextUtil {

    private TextUtil() {
    }

    /** True for null and for a string with no characters. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
