/*
 * Callback receiving the calendar widget and the day given on a month change.
 */
package com.ixdebex.main.debug.decorators;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
