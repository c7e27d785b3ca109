package com.peldavan.materialList.cards;

import android.content.Context;

import com.peldavan.materialList.R;

/**
 * A description with a left and a right text button.
 */
public class BasicButtonsCard extends ExtendedCard {

    public BasicButtonsCard(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.material_basic_buttons_card;
    }
}
