/*
 * ExtendedCard variant that adds nothing but naming material_news_card as its layout.
 */
package com.peldavan.materialList.cards;

import android.content.Context;

import com.peldavan.materialList.R;

public class UpdateCard extends ExtendedCard {

    public UpdateCard(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.material_news_card;
    }

}
