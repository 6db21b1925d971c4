package com.dorvevik.mind.utils;

import com.dorvevik.mind.entity.Person;

import java.util.Comparator;

/**
 * Orders contacts for the import lists: by the first letter of their pinyin ("#" last). With
 * bySection the section title ("A".."Z", "#") decides first.
 */
public class ContactComparator2 implements Comparator<Object> {

    private final boolean bySection;

    public ContactComparator2() {
        this(false);
    }

    public ContactComparator2(boolean bySection) {
        this.bySection = bySection;
    }

    @Override
    public int compare(Object a, Object b) {
        if (bySection && a instanceof Person && b instanceof Person) {
            String sa = section((Person) a);
            String sb = section((Person) b);
            if (!sa.equals(sb)) {
                return sectionOrder(sa) - sectionOrder(sb);
            }
        }
        return ContactComparator.sortKey(a).compareTo(ContactComparator.sortKey(b));
    }

    private static String section(Person p) {
        if (!StringUtils.isEmpty(p.getSection())) {
            return p.getSection();
        }
        return PinyinUtils.getFirstLetter(PinyinUtils.toPinyin(p.getName())).toUpperCase();
    }

    private static int sectionOrder(String section) {
        char c = section.isEmpty() ? '#' : Character.toUpperCase(section.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : 'Z' + 1;
    }
}
