/*
 * Adds nothing to BaseTextCardItemView: it binds the title, description and image of an
 * InteractionCard, and its constructors only pass through to LinearLayout's so subclasses can be
 * inflated from layouts.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.peldavan.materialList.cards.InteractionCard;

/**
 * The base of the interaction card's item view.
 */
public abstract class InteractionCardItemView<T extends InteractionCard> extends BaseTextCardItemView<T> {

    public InteractionCardItemView(Context context) {
        super(context);
    }

    public InteractionCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractionCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
