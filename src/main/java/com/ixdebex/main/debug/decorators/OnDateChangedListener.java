/*
 * Callback receiving the calendar widget and the newly chosen day.
 */
package com.ixdebex.main.debug.decorators;

public interface OnDateChangedListener {
    void onDateChanged(MaterialCalendarView widget, CalendarDay date);
}
