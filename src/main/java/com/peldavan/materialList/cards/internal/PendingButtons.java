/*
 * Extends the text binding with two buttons: build binds the base texts first, then bindButton
 * sets each button's text, colour and click handler from the card's left or right values.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.peldavan.materialList.R;
import com.peldavan.materialList.cards.ExtendedCard;
import com.peldavan.materialList.cards.OnButtonPressListener;

/**
 * A text card with a left and a right text button, each with its own text, colour and listener.
 * A button without text is hidden.
 */
public abstract class PendingButtons<T extends ExtendedCard> extends BaseTextCardItemView<T> {

    public PendingButtons(Context context) {
        super(context);
    }

    public PendingButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PendingButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void build(T card) {
        super.build(card);
        bindButton(R.id.left_text_button, card, card.getLeftButtonText(), card.getLeftButtonTextColor(), card.getOnLeftButtonPressedListener());
        bindButton(R.id.right_text_button, card, card.getRightButtonText(), card.getRightButtonTextColor(), card.getOnRightButtonPressedListener());
    }

    /**
     * Both button ids must exist in the layout: showText quietly skips a missing view, but
     * setOnClickListener below would then throw a NullPointerException.
     */
    private void bindButton(int id, final T card, String text, int color, final OnButtonPressListener listener) {
        final TextView button = (TextView) findViewById(id);
        showText(id, text);
        // With -1 the view keeps the colour it already has, which on a recycled view is whatever
        // an earlier bind left there.
        if (color != -1) {
            button.setTextColor(color);
        }
        // The listener is captured at bind time, so one changed on the card after build is used
        // only after the next bind; a null one leaves the button clickable but silent.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonPressedListener(button, card);
                }
            }
        });
    }
}
