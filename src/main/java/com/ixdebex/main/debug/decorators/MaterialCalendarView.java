/*
 * Builds the whole calendar in code and rebuilds every day tile whenever the shown month, the date
 * bounds, the first week day, the tile size, the decorators or the selection change. month holds
 * day 1 of the shown month. From it, rebuild derives the title, the week day header starting at
 * firstDayOfWeek, and a six-by-seven grid that starts on the week holding the first of the month.
 * Each tile of the shown month runs through every decorator, and the selection highlight takes the
 * place of any decorator background. Days outside the bounds are greyed and get no click listener.
 */
package com.ixdebex.main.debug.decorators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdebex.main.debug.decorators.format.DateFormatTitleFormatter;
import com.ixdebex.main.debug.decorators.format.TitleFormatter;
import com.ixdebex.main.debug.decorators.format.WeekDayFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A month calendar: a title with previous / next month arrows, a row of week day names and six
 * weeks of day tiles. Decorators style the tiles; tapping a day between the minimum and maximum
 * dates selects it and tells the OnDateChangedListener. Each day tile is tagged with its
 * CalendarDay.
 */
public class MaterialCalendarView extends LinearLayout {

    /**
     * Translucent ARGB colour of the selected day's background; it takes the place of any
     * background a decorator set.
     */
    private static final int SELECTION_COLOR = 0x663F51B5;

    private final TextView title;
    private final LinearLayout weekDays;
    private final LinearLayout weeks;
    private final TitleFormatter titleFormatter = new DateFormatTitleFormatter();
    private final List<DayViewDecorator> decorators = new ArrayList<>();

    private OnDateChangedListener listener;
    /**
     * Uses the Calendar constants, SUNDAY (1) to SATURDAY (7).
     */
    private int firstDayOfWeek = Calendar.SUNDAY;
    private int tileSizePx;
    private CalendarDay minimumDate;
    private CalendarDay maximumDate;
    private CalendarDay selectedDate;
    /**
     * Always set to day 1 of the shown month.
     */
    private Calendar month;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tileSizePx = dp(44);
        month = CalendarUtils.getInstance();
        // Pinned to day 1, so adding a month never clamps: from 31 January, one month on would
        // fall back to 28 February.
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = arrow("<", -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.addView(previous, new LayoutParams(dp(48), dp(48)));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow(">", 1), new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekDays = new LinearLayout(context);
        addView(weekDays);
        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);
        // title, weekDays, weeks and decorators are all set before this first rebuild, which reads
        // each of them.
        rebuild();
    }

    private TextView arrow(String text, final int step) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setGravity(Gravity.CENTER);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the shown month only; the selected date stays as it was.
                month.add(Calendar.MONTH, step);
                rebuild();
            }
        });
        return arrow;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    public void setFirstDayOfWeek(int day) {
        firstDayOfWeek = day;
        rebuild();
    }

    public void setMinimumDate(Date date) {
        // Keeps only the date, so the bounds are compared as whole days at midnight.
        minimumDate = day(date);
        rebuild();
    }

    public void setMaximumDate(Date date) {
        maximumDate = day(date);
        rebuild();
    }

    public void setTileSizeDp(int size) {
        tileSizePx = dp(size);
        rebuild();
    }

    public void addDecorators(DayViewDecorator... decorators) {
        this.decorators.addAll(Arrays.asList(decorators));
        rebuild();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        rebuild();
    }

    /** Selects the day and shows its month; the listener is not told. */
    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        // getCalendar returns a new Calendar, so setting month to day 1 leaves the selected
        // CalendarDay unchanged.
        month = day.getCalendar();
        month.set(Calendar.DAY_OF_MONTH, 1);
        rebuild();
    }

    private static CalendarDay day(Date date) {
        Calendar calendar = CalendarUtils.getInstance();
        calendar.setTime(date);
        return new CalendarDay(calendar);
    }

    private boolean inRange(CalendarDay day) {
        Date date = day.getDate();
        // Both bounds include their own day, and a null bound leaves that side open.
        return (minimumDate == null || !date.before(minimumDate.getDate()))
                && (maximumDate == null || !date.after(maximumDate.getDate()));
    }

    private void rebuild() {
        title.setText(titleFormatter.format(new CalendarDay(month)));
        weekDays.removeAllViews();
        for (int i = 0; i < 7; i++) {
            TextView name = tile();
            // Rotates the day numbers so the header starts at firstDayOfWeek: with MONDAY (2), i =
            // 0 gives 2 (Monday) and i = 6 gives (1 + 6) % 7 + 1 = 1 (Sunday).
            name.setText(WeekDayFormatter.DEFAULT.format((firstDayOfWeek - 1 + i) % 7 + 1));
            weekDays.addView(name);
        }
        weeks.removeAllViews();
        Calendar cursor = (Calendar) month.clone();
        // Days to step back to the start of the first week: if the 1st is a Wednesday (4) and
        // weeks start on Monday (2), lead = (4 - 2 + 7) % 7 = 2.
        int lead = (cursor.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        cursor.add(Calendar.DAY_OF_MONTH, -lead);
        // Six weeks always fit a month: at most 6 lead days plus 31 days is 37, which is below 42.
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                // CalendarDay copies year, month and day, so moving cursor on does not change
                // tiles already made.
                row.addView(dayTile(new CalendarDay(cursor)));
                cursor.add(Calendar.DAY_OF_MONTH, 1);
            }
            weeks.addView(row);
        }
    }

    private TextView tile() {
        TextView tile = new TextView(getContext());
        tile.setGravity(Gravity.CENTER);
        tile.setLayoutParams(new LayoutParams(tileSizePx, tileSizePx));
        return tile;
    }

    private TextView dayTile(final CalendarDay day) {
        TextView tile = tile();
        // Days of the months before and after stay blank, with no text, tag or click listener.
        if (day.getMonth() != month.get(Calendar.MONTH)) {
            return tile;
        }
        DayViewFacade facade = new DayViewFacade();
        // Decorators run in the order they were added; their spans add up, and a later background
        // takes the place of an earlier one.
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        SpannableString text = new SpannableString(String.valueOf(day.getDay()));
        for (Object span : facade.spans) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tile.setText(text);
        tile.setTag(day);
        // The selection highlight wins over a decorator's background; a null background clears any
        // drawable.
        tile.setBackgroundDrawable(day.equals(selectedDate) ? new ColorDrawable(SELECTION_COLOR) : facade.background);
        // Out-of-range days keep their decoration but are greyed and cannot be tapped.
        if (!inRange(day)) {
            tile.setTextColor(Color.LTGRAY);
            return tile;
        }
        tile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDate = day;
                // Rebuilds before telling the listener, so the new highlight is already in place
                // when onDateChanged runs.
                rebuild();
                if (listener != null) {
                    listener.onDateChanged(MaterialCalendarView.this, day);
                }
            }
        });
        return tile;
    }
}
