/*
 * Holds the data for a card with four images and one press listener per image, as plain fields
 * with getters and setters that do no checks. getLayout names material_interaction_card as the
 * layout to inflate. InteractionCardItem's build copies the drawables into the view once, so a
 * drawable changed later shows only after the next build. The listeners are read from the card
 * each time an image is clicked, so a listener set after build still fires.
 */
package com.peldavan.materialList.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.peldavan.materialList.R;

/**
 * This class is the component set to show a card view with four
 * interaction images (drink, drive, pregnancy and lactation), each with
 * its own press listener.
 *
 */
public class InteractionCard extends SimpleCard {

    /**
     * Any listener may stay null; InteractionCardItem checks for null on click and then does
     * nothing.
     */
    OnButtonPressListener drinkListener;
    OnButtonPressListener driveListener;
    OnButtonPressListener lacListener;
    OnButtonPressListener pregListener;
    /**
     * Each drawable is passed as it stands to ImageView.setImageDrawable when the card is built.
     */
    Drawable drink;
    Drawable drive;
    Drawable preg;
    Drawable lac;

    public OnButtonPressListener getDrinkListener() {
        return drinkListener;
    }

    public OnButtonPressListener getDriveListener() {
        return driveListener;
    }

    public OnButtonPressListener getLacListener() {
        return lacListener;
    }

    public OnButtonPressListener getPregListener() {
        return pregListener;
    }

    public void setDrinkListener(OnButtonPressListener drinkListener) {
        this.drinkListener = drinkListener;
    }

    public void setDriveListener(OnButtonPressListener driveListener) {
        this.driveListener = driveListener;
    }

    public void setLacListener(OnButtonPressListener lackListener) {
        this.lacListener = lackListener;
    }

    public void setPregListener(OnButtonPressListener pregListener) {
        this.pregListener = pregListener;
    }

    // Getters and Setters

    public Drawable getDrink() {
        return drink;
    }

    public void setDrink(Drawable drink) {
        this.drink = drink;
    }

    public Drawable getDrive() {
        return drive;
    }

    public void setDrive(Drawable drive) {
        this.drive = drive;
    }

    public Drawable getPreg() {
        return preg;
    }

    public void setPreg(Drawable preg) {
        this.preg = preg;
    }

    public Drawable getLac() {
        return lac;
    }

    public void setLac(Drawable lac) {
        this.lac = lac;
    }

    /**
     * Constructor of the class.
     *
     * @param context The context of the application.
     */
    public InteractionCard(Context context) {
        super(context);
    }

    /**
     * InteractionCardItem looks up im_drink, im_drive, im_preg, im_lac and rel_interaction by id
     * in this layout.
     */
    @Override
    public int getLayout() {
        return R.layout.material_interaction_card;
    }
}
