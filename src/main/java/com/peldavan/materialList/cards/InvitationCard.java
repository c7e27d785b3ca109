/*
 * Card type that keeps ExtendedCard's data and only names material_invitation_card_layout as its
 * layout.
 */
package com.peldavan.materialList.cards;

import android.content.Context;

import com.peldavan.materialList.R;

public class InvitationCard extends ExtendedCard {

    public InvitationCard(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.material_invitation_card_layout;
    }
}
