package com.ixdebex.main.debug.decorators;

/**
 * Implement both: shouldDecorate picks which days get styled, and decorate sets how each picked
 * day looks.
 */
public interface DayViewDecorator {

    /**
     * Decide if a particular day should be decorated
     *
     * @param day the day in question
     * @return true if the day should be decorated
     */
    public boolean shouldDecorate(CalendarDay day);

    /**
     * Set decoration options on a facade that control how a day is displayed
     *
     * @param view facade to apply changes to
     */
    public void decorate(DayViewFacade view);
}
