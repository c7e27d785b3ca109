package com.ixdebex.main.debug.decorators.format;

import com.ixdebex.main.debug.decorators.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Display day titles using a {@linkplain DateFormat}
 */
public class DateFormatTitleFormatter implements TitleFormatter {

    private final DateFormat dateFormat;

    /**
     * Default format MMMM yyyy with current locale
     */
    public DateFormatTitleFormatter() {
        // The locale is read only once here, so a later locale change keeps the old month names.
        this.dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    }

    /**
     * Use a specific date format
     *
     * @param dateFormat date format to use
     */
    public DateFormatTitleFormatter(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        // Under the default pattern, every day of the same month gives the same title: month name,
        // then year.
        return dateFormat.format(day.getDate());
    }
}
