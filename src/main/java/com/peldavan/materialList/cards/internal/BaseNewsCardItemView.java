/*
 * Binds a news card: everything PendingButtons binds, plus the mail text view.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.peldavan.materialList.R;
import com.peldavan.materialList.cards.ExtendedCard;

/**
 * A news item: image, title and text, its mail text, and left and right buttons.
 */
public abstract class BaseNewsCardItemView<T extends ExtendedCard> extends PendingButtons<T> {

    public BaseNewsCardItemView(Context context) {
        super(context);
    }

    public BaseNewsCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNewsCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void build(T card) {
        // Runs first so the title, description, image and the left and right buttons are set
        // before the mail text.
        super.build(card);
        // A null or empty mail text hides the view; a layout without mail_text_button is skipped.
        showText(R.id.mail_text_button, card.getMailButtonText());
    }
}
