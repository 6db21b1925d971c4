package com.dorvevik.mind.utils;

import com.dorvevik.mind.entity.Person;

import java.util.Comparator;

/**
 * Orders records the way they were entered: by the time they were created, oldest first, then by
 * name.
 */
public class NameComparator implements Comparator<Person> {

    @Override
    public int compare(Person a, Person b) {
        int byTime = Long.compare(a.getCreateTime(), b.getCreateTime());
        if (byTime != 0) {
            return byTime;
        }
        String na = a.getName() == null ? "" : a.getName();
        String nb = b.getName() == null ? "" : b.getName();
        return na.compareTo(nb);
    }
}
