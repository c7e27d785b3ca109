// Stand-in for hootsuite nachos' Chip (chips text view, not served here): one chip is a span over
// its text in the NachoTextView, shown on a solid background and carrying the data it was made with.
package com.hootsuite.nachos.chip;

import android.text.style.BackgroundColorSpan;

public class Chip extends BackgroundColorSpan {
    private final String text;
    private final Object data;

    public Chip(CharSequence text, Object data) {
        super(0xFFCFE3F5);
        this.text = text.toString();
        this.data = data;
    }

    public CharSequence getText() {
        return text;
    }

    public Object getData() {
        return data;
    }
}
