/*
 * A decorator that gives every Saturday and Sunday a translucent black background; one drawable is
 * shared by all the tiles it marks.
 */
package com.ixdebex.main.debug.decorators;

import android.graphics.drawable.ColorDrawable;

import java.util.Calendar;

/**
 * Shades Saturdays and Sundays.
 */
public class HighlightWeekendsDecorator implements DayViewDecorator {

    private final ColorDrawable highlight = new ColorDrawable(0x22000000);

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Builds a Calendar for the day to read its weekday.
        int weekDay = day.getCalendar().get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(highlight);
    }
}
