package com.ixdebex.main.debug.decorators;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a {@link DayViewDecorator} is handed: it collects the spans laid over a day's number and the
 * drawable behind it, which the calendar then applies to that day's tile.
 */
public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();
    Drawable background;

    /** Adds a text span (style, size, a dot...) over the whole day number. */
    public void addSpan(Object span) {
        spans.add(span);
    }

    /** Sets the drawable shown behind the day. */
    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }
}
