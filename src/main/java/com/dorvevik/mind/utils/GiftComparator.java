package com.dorvevik.mind.utils;

import java.util.Comparator;

/**
 * Orders the milestones of an anniversary by date. Each milestone carries "gap", the days from
 * it to today (positive once it lies behind), so a larger gap is an earlier date; the milestones
 * compare themselves that way.
 */
public class GiftComparator implements Comparator<Object> {

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object a, Object b) {
        return ((Comparable<Object>) a).compareTo(b);
    }
}
