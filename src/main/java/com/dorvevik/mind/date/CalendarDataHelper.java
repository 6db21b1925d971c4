package com.dorvevik.mind.date;

import android.content.Context;

import com.dorvevik.mind.entity.CalendarItem;

import java.util.ArrayList;

/**
 * The cells of a month grid whose weeks start on Monday: the days of the month, led by the last
 * days of the month before and filled up to whole weeks with the first days of the month after.
 */
public class CalendarDataHelper {

    public static ArrayList<CalendarItem> getMonthDays(Context context, BirthDate date) {
        ArrayList<CalendarItem> items = new ArrayList<>();
        BirthDate first = new BirthDate(date.getYear(), date.getMonth(), 1);
        int dayOfWeek = first.getDayOfWeek();
        // Sunday (0) counts as the 7th day, so a month starting on Sunday has 6 cells before it.
        int leading = (dayOfWeek == 0 ? 7 : dayOfWeek) - 1;
        BirthDate previous = first.copy();
        previous.addMonths(-1);
        int previousDays = BirthDate.daysOfMonth(previous.getYear(), previous.getMonth());
        for (int i = leading; i > 0; i--) {
            items.add(new CalendarItem(new BirthDate(previous.getYear(), previous.getMonth(),
                    previousDays - i + 1), false));
        }
        int days = BirthDate.daysOfMonth(first.getYear(), first.getMonth());
        for (int d = 1; d <= days; d++) {
            items.add(new CalendarItem(new BirthDate(first.getYear(), first.getMonth(), d), true));
        }
        BirthDate next = first.copy();
        next.addMonths(1);
        int d = 1;
        while (items.size() % 7 != 0) {
            items.add(new CalendarItem(new BirthDate(next.getYear(), next.getMonth(), d++), false));
        }
        return items;
    }
}
