/*
 * An autocomplete field that shows a clear icon at its end while it holds text. A TextWatcher adds
 * the icon whenever the text is non-empty and removes it when the text becomes empty. onTouchEvent
 * treats a lift inside the icon's strip as a clear tap. The view never erases the text itself; it
 * only calls the optional listener.
 */
package com.ixdebex.main.mdesign;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with a clear button at its end while it holds text; a tap on the button
 * is handed to the OnClearListener, which decides what clearing means.
 */
public class DbAutoCompleteTextView extends AutoCompleteTextView {
    private Drawable clearButton;
    private OnClearListener onClearListener;

    public interface OnClearListener {
        void onClear();
    }

    public DbAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearButton = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Bounds must be set here because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws the drawable at the bounds it already has.
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from code also runs this watcher, so the icon follows every change.
                if (s.length() == 0) {
                    hideClearButton();
                } else {
                    setCompoundDrawables(null, null, clearButton, null);
                }
            }
        });
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    /**
     * The next non-empty text change shows the icon again.
     */
    public void hideClearButton() {
        setCompoundDrawables(null, null, null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the end drawable, so taps count only while the icon is shown. With width 400,
        // right padding 16 and a 48 px icon, a lift at x greater than 336 counts.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()) {
            if (onClearListener != null) {
                onClearListener.onClear();
            }
            // The tap is consumed even with no listener, so it never reaches the text field's own
            // touch handling.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
