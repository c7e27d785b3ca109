package com.ixdebex.main.debug.decorators.format;

import com.ixdebex.main.debug.decorators.CalendarDay;

/**
 * Interface to generate the text for a month title
 */
public interface TitleFormatter {

    /**
     * Generate title for a month
     *
     * @param day any day in the month you want the title for
     * @return text to display as title
     */
    public CharSequence format(CalendarDay day);

}
