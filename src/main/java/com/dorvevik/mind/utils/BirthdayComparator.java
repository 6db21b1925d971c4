package com.dorvevik.mind.utils;

import com.dorvevik.mind.date.BirthDate;
import com.dorvevik.mind.entity.Person;

import java.util.Comparator;

/**
 * Orders records by their date of birth, earliest first; records without a date or year come
 * last, then the local id decides.
 */
public class BirthdayComparator implements Comparator<Person> {

    @Override
    public int compare(Person a, Person b) {
        BirthDate da = a.getYear() > 0 ? a.getSolarDate() : null;
        BirthDate db = b.getYear() > 0 ? b.getSolarDate() : null;
        if (da != null && db != null) {
            int days = db.daysFrom(da);
            if (days != 0) {
                return days > 0 ? -1 : 1;
            }
        } else if (da != null) {
            return -1;
        } else if (db != null) {
            return 1;
        }
        return Integer.compare(a.getLocalId(), b.getLocalId());
    }
}
