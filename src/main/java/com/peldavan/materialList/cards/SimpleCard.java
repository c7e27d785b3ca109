/*
 * Holds the three values BaseTextCardItemView.build reads: a null title or description hides its
 * view, and the drawable goes straight to the image view, so null clears the image.
 */
package com.peldavan.materialList.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.peldavan.materialList.model.Card;

/**
 * A card with a title, a description (simple HTML) and an image; each may stay unset.
 */
public abstract class SimpleCard extends Card {
    private String title;
    /**
     * Kept as raw markup; BaseTextCardItemView parses it with Html.fromHtml on each bind.
     */
    private String description;
    private Drawable drawable;

    public SimpleCard(Context context) {
        super(context);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
