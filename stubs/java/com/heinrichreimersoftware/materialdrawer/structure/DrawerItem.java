// Stand-in for heinrichreimer materialdrawer's DrawerItem (UI library, not served here): one entry
// of the navigation drawer, a primary text, an optional secondary text and an icon.
package com.heinrichreimersoftware.materialdrawer.structure;

import android.graphics.drawable.Drawable;

public class DrawerItem {
    private String textPrimary;
    private String textSecondary;
    private Drawable image;

    public DrawerItem setTextPrimary(String textPrimary) {
        this.textPrimary = textPrimary;
        return this;
    }

    public DrawerItem setTextSecondary(String textSecondary) {
        this.textSecondary = textSecondary;
        return this;
    }

    public DrawerItem setImage(Drawable image) {
        this.image = image;
        return this;
    }

    public String getTextPrimary() {
        return textPrimary;
    }

    public String getTextSecondary() {
        return textSecondary;
    }

    public Drawable getImage() {
        return image;
    }
}
