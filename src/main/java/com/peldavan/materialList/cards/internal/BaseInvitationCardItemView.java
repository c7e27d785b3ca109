package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.peldavan.materialList.cards.ExtendedCard;

/**
 * An invitation: the sender's picture, title and message with accept and decline buttons.
 */
public abstract class BaseInvitationCardItemView<T extends ExtendedCard> extends PendingButtons<T> {

    public BaseInvitationCardItemView(Context context) {
        super(context);
    }

    public BaseInvitationCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseInvitationCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
