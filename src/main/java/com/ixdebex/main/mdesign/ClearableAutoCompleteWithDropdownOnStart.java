package com.ixdebex.main.mdesign;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A clearable autocomplete field whose list of choices opens before anything is typed.
 */
public class ClearableAutoCompleteWithDropdownOnStart extends DbAutoCompleteTextView {

    public ClearableAutoCompleteWithDropdownOnStart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
