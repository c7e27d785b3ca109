/*
 * Binds a WelcomeCard or TakeAllCard: the base texts, then the subtitle and button text, then a
 * click handler that forwards taps to the card's listener.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.peldavan.materialList.R;
import com.peldavan.materialList.cards.WelcomeCard;

/**
 * Builds a welcome or take-all card: title, subtitle, description and its one button.
 */
public class WelcomeCardItemView extends BaseTextCardItemView<WelcomeCard> {

    public WelcomeCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void build(final WelcomeCard card) {
        super.build(card);
        showText(R.id.subtitleTextView, card.getSubtitle());
        // A null or empty button text hides the button, though the click handler below is still
        // attached.
        showText(R.id.card_button, card.getButtonText());
        final View button = findViewById(R.id.card_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set after build still counts; without one the
                // tap does nothing.
                if (card.getOnButtonPressedListener() != null) {
                    card.getOnButtonPressedListener().onButtonPressedListener(button, card);
                }
            }
        });
    }
}
