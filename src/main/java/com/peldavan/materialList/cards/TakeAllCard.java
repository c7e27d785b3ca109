package com.peldavan.materialList.cards;

import android.content.Context;

import com.peldavan.materialList.R;

/**
 * A title with one button that answers every pending dose at once.
 */
public class TakeAllCard extends WelcomeCard {

    public TakeAllCard(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.material_take_all_card;
    }
}
