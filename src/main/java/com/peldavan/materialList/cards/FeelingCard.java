package com.peldavan.materialList.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.peldavan.materialList.R;

/**
 * This class is the component set to show a card view with three
 * feeling images (good, neutral and bad), each with its own press listener.
 *
 */
public class FeelingCard extends SimpleCard {

    /**
     * Any listener may stay null; FeelingCardItem checks for null before each call, so an unset
     * listener makes that image do nothing when pressed.
     */
    OnButtonPressListener badListener;
    OnButtonPressListener goodListener;
    OnButtonPressListener neutralListener;
    /**
     * Each drawable is passed unchanged to ImageView.setImageDrawable when the item view is built,
     * so null leaves that image blank.
     */
    Drawable good;
    Drawable neutral;
    Drawable bad;

    public OnButtonPressListener getBadListener() {
        return badListener;
    }

    public OnButtonPressListener getNeutralListener() {
        return neutralListener;
    }

    public OnButtonPressListener getGoodListener() {
        return goodListener;
    }

    public void setBadListener(OnButtonPressListener badListener) {
        this.badListener = badListener;
    }

    public void setGoodListener(OnButtonPressListener goodListener) {
        this.goodListener = goodListener;
    }

    public void setNeutralListener(OnButtonPressListener neutralListener) {
        this.neutralListener = neutralListener;
    }

    // Getters and Setters

    public Drawable getGood() {
        return good;
    }

    public void setGood(Drawable good) {
        this.good = good;
    }

    public Drawable getNeutral() {
        return neutral;
    }

    public void setNeutral(Drawable neutral) {
        this.neutral = neutral;
    }

    public Drawable getBad() {
        return bad;
    }

    public void setBad(Drawable bad) {
        this.bad = bad;
    }

    /**
     * Constructor of the class.
     *
     * @param context The context of the application.
     */
    public FeelingCard(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        // FeelingCardItem looks up rel_interaction, im_good, im_neutral and im_bad by id, so this
        // layout must keep those ids.
        return R.layout.material_feeling_card;
    }
}
