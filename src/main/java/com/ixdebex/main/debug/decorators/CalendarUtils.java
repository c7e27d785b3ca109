package com.ixdebex.main.debug.decorators;

import java.util.Calendar;

/**
 * Calendar helpers of the calendar widget.
 */
public class CalendarUtils {

    /** A new Calendar at the current moment, in the default time zone and locale. */
    public static Calendar getInstance() {
        return Calendar.getInstance();
    }
}
