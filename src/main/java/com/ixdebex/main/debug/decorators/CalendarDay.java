package com.ixdebex.main.debug.decorators;

import com.ixdebex.main.models.AlarmModel;

import java.util.Calendar;
import java.util.Date;

/**
 * One day of the calendar (year, 0-based month, day of month), optionally with the dose that falls
 * on it. Two days are equal when their dates are, whatever dose they carry.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;
    final AlarmModel alarmModel;

    public CalendarDay(Calendar calendar) {
        this(calendar, null);
    }

    public CalendarDay(Calendar calendar, AlarmModel alarmModel) {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.alarmModel = alarmModel;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** A new Calendar at midnight of this day. */
    public Calendar getCalendar() {
        Calendar calendar = CalendarUtils.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    public Date getDate() {
        return getCalendar().getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
