/*
 * A calendar decorator that marks a fixed set of days. The calendar asks shouldDecorate for each
 * day, and decorate adds a span that paints a coloured dot below that day's number.
 */
package com.ixdebex.main.debug.decorators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Puts a dot of the given colour under each of the given days.
 */
public class EventDecorator implements DayViewDecorator {

    private final int color;
    private final HashSet<CalendarDay> dates;

    public EventDecorator(int color, Collection<CalendarDay> dates) {
        this.color = color;
        // Copied into a HashSet; contains uses CalendarDay equality, which compares only the date,
        // so any dose attached to a day is ignored.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(color));
    }

    /** A filled circle drawn centred below the text line. */
    static class DotSpan implements LineBackgroundSpan {
        final int color;

        DotSpan(int color) {
            this.color = color;
        }

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                                   int bottom, CharSequence text, int start, int end, int lineNumber) {
            int oldColor = paint.getColor();
            paint.setColor(color);
            // Centred on the line's horizontal midpoint, 6 px below its bottom, with a 5 px
            // radius; these are raw pixels, not dp.
            canvas.drawCircle((left + right) / 2f, bottom + 6, 5, paint);
            // The paint is also used to draw the text, so its colour is put back after the dot.
            paint.setColor(oldColor);
        }
    }
}
