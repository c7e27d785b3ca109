/*
 * Concrete view for a BasicImageButtonsCard that adds only constructors. Its build is
 * BasePendingButtonsCardItemView's, which sets up the collapsible snooze, more, left and right
 * buttons and the divider.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.peldavan.materialList.cards.BasicImageButtonsCard;

public class PendingCardItemView extends BasePendingButtonsCardItemView<BasicImageButtonsCard> {

    public PendingCardItemView(Context context) {
        super(context);
    }

    public PendingCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PendingCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
