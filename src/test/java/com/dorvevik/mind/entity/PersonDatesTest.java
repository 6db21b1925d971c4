package com.dorvevik.mind.entity;

import com.dorvevik.mind.date.BirthDate;
import com.dorvevik.mind.date.LunarDate;

import org.junit.Test;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The date rules that version A's birthday lists and reminders rest on. */
public class PersonDatesTest {

    @Test
    public void lunarAndSolarConvertBothWays() {
        BirthDate newYear = new LunarDate(2024, 1, 1).toSolar();
        assertEquals("2024-2-10", newYear.getYear() + "-" + newYear.getMonth() + "-" + newYear.getDay());

        // 2023 had a leap second month: it began on 22 March; the leap month is negative
        com.dorvevik.mind.calendar.LunarDate leap = new BirthDate(2023, 3, 22).getLunarDate();
        assertEquals(2023, leap.getYear());
        assertEquals(-2, leap.getMonth());
        assertEquals(1, leap.getDay());
        assertTrue(leap.isLeapMonth());

        BirthDate back = LunarDate.of(leap).toSolar();
        assertEquals(22, back.getDay());
        assertEquals(3, back.getMonth());
    }

    @Test
    public void daysLeftRunIntoNextYearOnceTheDateHasPassed() {
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        Person p = solar(1990, yesterday.getMonthValue(), yesterday.getDayOfMonth());
        assertEquals(ChronoUnit.DAYS.between(today, yesterday.plusYears(1)), p.getDaysLeft());

        assertEquals(0, solar(1990, today.getMonthValue(), today.getDayOfMonth()).getDaysLeft());
    }

    @Test
    public void leapDayBirthdayFallsOnTheLastDayOfFebruaryInOtherYears() {
        LocalDate today = LocalDate.now();
        long expected = -1;
        boolean moved = false;
        for (int y = today.getYear(); expected < 0; y++) {
            LocalDate d = LocalDate.of(y, 2, LocalDate.of(y, 2, 1).lengthOfMonth());
            if (!d.isBefore(today)) {
                expected = ChronoUnit.DAYS.between(today, d);
                moved = d.getDayOfMonth() == 28;
            }
        }
        ChangeFlag flag = new ChangeFlag();
        assertEquals(expected, solar(2000, 2, 29).getSolarDays(flag));
        assertEquals(moved, flag.isChanged());
    }

    @Test
    public void lunarRecordCountsToItsLunarDay() {
        LocalDate today = LocalDate.now();
        com.dorvevik.mind.calendar.LunarDate l = new BirthDate(today.getYear(), today.getMonthValue(),
                today.getDayOfMonth()).getLunarDate();
        Person p = new Person();
        p.setCalendarType(Person.CALENDAR_LUNAR);
        p.setYear(1980);
        p.setMonth(Math.abs(l.getMonth()));
        p.setDay(l.getDay());
        assertEquals(0, p.getDaysLeft());
    }

    private static Person solar(int year, int month, int day) {
        Person p = new Person();
        p.setCalendarType(Person.CALENDAR_SOLAR);
        p.setYear(year);
        p.setMonth(month);
        p.setDay(day);
        return p;
    }
}
