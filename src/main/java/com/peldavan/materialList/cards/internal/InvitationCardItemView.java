/*
 * Concrete view that binds a BasicImageButtonsCard. It adds only the three standard view
 * constructors, so it can be created in code or from XML, and takes all binding from
 * BaseInvitationCardItemView.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.peldavan.materialList.cards.BasicImageButtonsCard;

public class InvitationCardItemView extends BaseInvitationCardItemView<BasicImageButtonsCard> {

    public InvitationCardItemView(Context context) {
        super(context);
    }

    public InvitationCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvitationCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
