/*
 * Binds a BasicImageButtonsCard: PendingButtons sets the text buttons, then a click handler on the
 * delete button forwards each tap to the card's delete listener.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.peldavan.materialList.R;
import com.peldavan.materialList.cards.BasicImageButtonsCard;

/**
 * Builds a BasicImageButtonsCard: its text buttons and its delete button.
 */
public class BasicImageButtonsCardItemView extends PendingButtons<BasicImageButtonsCard> {

    public BasicImageButtonsCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void build(final BasicImageButtonsCard card) {
        super.build(card);
        // The layout must contain delete_button, otherwise setOnClickListener throws a
        // NullPointerException.
        final View delete = findViewById(R.id.delete_button);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after build still applies;
                // with none set the tap is ignored.
                if (card.getOnDeleteButtonPressedListener() != null) {
                    card.getOnDeleteButtonPressedListener().onButtonPressedListener(delete, card);
                }
            }
        });
    }
}
