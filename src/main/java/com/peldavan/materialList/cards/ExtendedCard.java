/*
 * Stores the button texts, resolved button colours and press listeners that PendingButtons and the
 * item views built on it read each time a card is bound; the card itself draws nothing. The item
 * view applies these values in build, so a change made after the card is shown takes effect on the
 * next bind, unless a view looks its listener up at click time. Colours are given as resource ids
 * and turned into colour ints at once through the card's context.
 */
package com.peldavan.materialList.cards;

import android.content.Context;

/**
 * A SimpleCard with text buttons: left and right, and for pending doses snooze and more, for news
 * a mail text. A colour of -1 keeps the layout's own text colour.
 */
public abstract class ExtendedCard extends SimpleCard {
    private String leftButtonText;
    private String rightButtonText;
    private String snoozeButtonText;
    private String moreButtonText;
    private String mailButtonText;
    /**
     * -1 is the unset value that PendingButtons.bindButton checks before it calls setTextColor;
     * the setters below store whatever getColor returns.
     */
    private int leftButtonTextColor = -1;
    private int rightButtonTextColor = -1;
    private OnButtonPressListener onLeftButtonPressedListener;
    private OnButtonPressListener onRightButtonPressedListener;
    private OnButtonPressListener onSnoozeButtonPressedListener;
    private OnButtonPressListener onMoreButtonPressedListener;
    /**
     * Both divider flags are final constants, so isDividerVisible always returns true and
     * isFullWidthDivider always returns false for every card.
     */
    private final boolean dividerVisible = true;
    private final boolean fullWidthDivider = false;

    public ExtendedCard(Context context) {
        super(context);
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public String getSnoozeButtonText() {
        return snoozeButtonText;
    }

    public void setSnoozeButtonText(String snoozeButtonText) {
        this.snoozeButtonText = snoozeButtonText;
    }

    public String getMoreButtonText() {
        return moreButtonText;
    }

    public void setMoreButtonText(String moreButtonText) {
        this.moreButtonText = moreButtonText;
    }

    public String getMailButtonText() {
        return mailButtonText;
    }

    public void setMailButtonText(String mailButtonText) {
        this.mailButtonText = mailButtonText;
    }

    public int getLeftButtonTextColor() {
        return leftButtonTextColor;
    }

    /**
     * The resource is resolved when this is called, through the context given to the constructor,
     * so the field holds the final colour int and not the resource id; a later change to the
     * resources does not reach an already stored value.
     */
    public void setLeftButtonTextColorRes(int colorRes) {
        leftButtonTextColor = getContext().getResources().getColor(colorRes);
    }

    public int getRightButtonTextColor() {
        return rightButtonTextColor;
    }

    public void setRightButtonTextColorRes(int colorRes) {
        rightButtonTextColor = getContext().getResources().getColor(colorRes);
    }

    public OnButtonPressListener getOnLeftButtonPressedListener() {
        return onLeftButtonPressedListener;
    }

    public void setOnLeftButtonPressedListener(OnButtonPressListener listener) {
        onLeftButtonPressedListener = listener;
    }

    public OnButtonPressListener getOnRightButtonPressedListener() {
        return onRightButtonPressedListener;
    }

    public void setOnRightButtonPressedListener(OnButtonPressListener listener) {
        onRightButtonPressedListener = listener;
    }

    public OnButtonPressListener getOnSnoozeButtonPressedListener() {
        return onSnoozeButtonPressedListener;
    }

    public void setOnSnoozeButtonPressedListener(OnButtonPressListener listener) {
        onSnoozeButtonPressedListener = listener;
    }

    public OnButtonPressListener getOnMoreButtonPressedListener() {
        return onMoreButtonPressedListener;
    }

    public void setOnMoreButtonPressedListener(OnButtonPressListener listener) {
        onMoreButtonPressedListener = listener;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public boolean isFullWidthDivider() {
        return fullWidthDivider;
    }
}
