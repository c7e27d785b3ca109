package com.ixdebex.main.debug.decorators.format;

import com.ixdebex.main.debug.decorators.CalendarUtils;

/**
 * Interface for formatting UI labels related to week days
 */
public interface WeekDayFormatter {

    /**
     * Default week day formatter
     */
    public final WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());
    /**
     * Format a week day to a string
     *
     * @param dayOfWeek {@linkplain java.util.Calendar#SUNDAY}, {@linkplain java.util.Calendar#MONDAY}, etc.
     * @return the label for the day of the week
     */
    public CharSequence format(int dayOfWeek);

}
