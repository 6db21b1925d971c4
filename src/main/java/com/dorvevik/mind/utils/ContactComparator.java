package com.dorvevik.mind.utils;

import com.dorvevik.mind.entity.Person;

import java.util.Comparator;

/**
 * Orders contacts by the pinyin of their names (names without pinyin after the others).
 */
public class ContactComparator implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        return sortKey(a).compareTo(sortKey(b));
    }

    static String sortKey(Object o) {
        if (!(o instanceof Person)) {
            return "~";
        }
        Person p = (Person) o;
        String key = p.getPinyin();
        if (StringUtils.isEmpty(key)) {
            key = PinyinUtils.toPinyin(p.getName());
        }
        if (StringUtils.isEmpty(key)) {
            return "~";
        }
        key = key.toUpperCase();
        return Character.isLetter(key.charAt(0)) ? key : "~" + key;
    }
}
