/*
 * ExtendedCard variant whose only addition is naming material_pending_drug_card_layout as its
 * layout resource.
 */
package com.peldavan.materialList.cards;

import android.content.Context;

import com.peldavan.materialList.R;

public class PendingDrugCard extends ExtendedCard {

    public PendingDrugCard(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.material_pending_drug_card_layout;
    }
}
