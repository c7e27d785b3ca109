/*
 * Adds nothing to BaseTextCardItemView: it binds the title, description and image of a
 * FeelingCard, and its constructors only pass through to LinearLayout's so subclasses can be
 * inflated from layouts.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.peldavan.materialList.cards.FeelingCard;

/**
 * The base of the feeling card's item view.
 */
public abstract class FeelingCardItemView<T extends FeelingCard> extends BaseTextCardItemView<T> {

    public FeelingCardItemView(Context context) {
        super(context);
    }

    public FeelingCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeelingCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
