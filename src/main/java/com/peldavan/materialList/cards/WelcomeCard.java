/*
 * Adds a subtitle, a button text and one listener to SimpleCard for WelcomeCardItemView to show;
 * TakeAllCard keeps all of it and only swaps the layout.
 */
package com.peldavan.materialList.cards;

import android.content.Context;

import com.peldavan.materialList.R;

/**
 * A title, subtitle and description with one button.
 */
public class WelcomeCard extends SimpleCard {
    private String subtitle;
    private String buttonText;
    /**
     * Left null, a tap on the card button does nothing; WelcomeCardItemView reads it at click
     * time, not at bind time.
     */
    private OnButtonPressListener onButtonPressedListener;

    public WelcomeCard(Context context) {
        super(context);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public OnButtonPressListener getOnButtonPressedListener() {
        return onButtonPressedListener;
    }

    public void setOnButtonPressedListener(OnButtonPressListener listener) {
        onButtonPressedListener = listener;
    }

    @Override
    public int getLayout() {
        // Also serves as the adapter's view type, so the root of this layout must be an item view
        // whose build accepts a WelcomeCard.
        return R.layout.material_welcome_card;
    }
}
