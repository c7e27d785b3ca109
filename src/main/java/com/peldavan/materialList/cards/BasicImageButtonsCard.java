package com.peldavan.materialList.cards;

import android.content.Context;

import com.peldavan.materialList.R;

/**
 * An image, title and description with left and right text buttons and a delete button.
 */
public class BasicImageButtonsCard extends ExtendedCard {
    private OnButtonPressListener onDeleteButtonPressedListener;

    public BasicImageButtonsCard(Context context) {
        super(context);
    }

    public OnButtonPressListener getOnDeleteButtonPressedListener() {
        return onDeleteButtonPressedListener;
    }

    public void setOnDeleteButtonPressedListener(OnButtonPressListener listener) {
        onDeleteButtonPressedListener = listener;
    }

    @Override
    public int getLayout() {
        return R.layout.material_basic_image_buttons_card;
    }
}
