package com.dorvevik.mind.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Pinyin of Chinese names (for sorting and section letters), through the platform's ICU
 * transliterator, without tone marks.
 */
public class PinyinUtils {

    private static Transliterator transliterator;

    private static synchronized Transliterator transliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }

    /** For example 张三 gives "zhang san"; other text is returned lower-cased. Null gives "". */
    public static String toPinyin(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        String latin;
        try {
            latin = transliterator().transliterate(text);
        } catch (Throwable e) {
            latin = text;
        }
        return latin.toLowerCase(Locale.US).trim();
    }

    /** The first letter of the text as a one-letter string, "#" when it does not start with a letter. */
    public static String getFirstLetter(String pinyin) {
        if (pinyin == null || pinyin.length() == 0) {
            return "#";
        }
        char c = pinyin.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c);
        }
        return "#";
    }
}
