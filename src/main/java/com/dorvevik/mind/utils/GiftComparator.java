package com.dorvevik.mind.utils;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * Orders the milestones of an anniversary by date. Each milestone carries "gap", the days from
 * it to today (positive once it lies behind), so a larger gap is an earlier date. Items that are
 * Comparable order themselves.
 */
public class GiftComparator implements Comparator<Object> {

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object a, Object b) {
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return Integer.compare(gap(b), gap(a));
    }

    static int gap(Object o) {
        if (o == null) {
            return Integer.MIN_VALUE;
        }
        try {
            Field field = o.getClass().getDeclaredField("gap");
            field.setAccessible(true);
            return field.getInt(o);
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }
}
