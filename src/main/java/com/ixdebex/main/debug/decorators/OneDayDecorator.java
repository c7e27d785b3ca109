package com.ixdebex.main.debug.decorators;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

/**
 * Marks today in bold, larger type.
 */
public class OneDayDecorator implements DayViewDecorator {

    private final CalendarDay date = new CalendarDay(CalendarUtils.getInstance());

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return date.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.4f));
    }
}
