/*
 * Summarizes one drug's lactation, pregnancy, alcohol and driving codes and turns each code into a
 * green, red or gray icon. Each drawable getter needs a Context to load resources, and it reads
 * the current field value at the moment it is called. The code scales are not the same: for drink
 * and drive, 0 means green, while for pregnancy and lactation, 1 means green and 0 means gray. A
 * null code gives gray in every getter.
 */
package com.ixdebex.main.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdebex.main.R;

public class InteractionOverallModel {

    public String drugName;
    /**
     * These codes are boxed, so null means not set, which every drawable getter shows as gray.
     */
    public Integer lac;
    public Integer preg;
    public Integer drink;
    public Integer drive;
    public Integer DrugId;
    /**
     * Short-info ids are stored apart from the codes above, and no drawable getter reads them.
     */
    public Integer lac_shortinfo;
    public Integer preg_shortinfo;

    public Integer getDrugId() {
        return DrugId;
    }

    public Integer getLac_shortinfo() {
        return lac_shortinfo;
    }

    public Integer getPreg_shortinfo() {
        return preg_shortinfo;
    }

    public void setLac_shortinfo(Integer lac_shortinfo) {
        this.lac_shortinfo = lac_shortinfo;
    }

    public void setPreg_shortinfo(Integer preg_shortinfo) {
        this.preg_shortinfo = preg_shortinfo;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    /**
     * Returns green for 0 and red for any other non-null value, for example 3 or -1. Null gives
     * gray.
     */
    public Drawable getDrinkDrawable(Context context)  {
        Drawable drawable;
        if (drink!=null){
             // The null check above must come first, because comparing with 0 unboxes drink and
             // would fail on null.
             if (drink == 0) drawable = context.getResources().getDrawable(R.drawable.drink_ico_green);
             else
                 drawable = context.getResources().getDrawable(R.drawable.drink_ico_red);
        }else drawable = context.getResources().getDrawable(R.drawable.drink_ico_gray);
        return drawable;
    }

    /**
     * Works like the drink getter. Both non-zero branches load the same red icon, so 1, 2 or -5
     * all give red, 0 gives green and null gives gray.
     */
    public Drawable getDriveDrawable(Context context) {
        Drawable drawable;
        if (drive!=null){
            if (drive == 0) drawable = context.getResources().getDrawable(R.drawable.drive_ico_green);
            else if(drive == 1) drawable = context.getResources().getDrawable(R.drawable.drive_ico_red);
            else drawable = context.getResources().getDrawable(R.drawable.drive_ico_red);
        }else drawable = context.getResources().getDrawable(R.drawable.drive_ico_gray);
        return drawable;
    }

    /**
     * 1 gives green, 2 through 10 give red, and 0 or null give gray. A value outside 0 to 10, for
     * example 11 or -1, matches no case, so the initial null is returned.
     */
    public Drawable getPregDrawable(Context context) {
        Drawable drawable = null;
        if (preg!=null)
            switch (preg) {
                case (1):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_green);
                    break;
                case (2):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_red);
                    break;
                case (3):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_red);
                    break;
                case (4):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_red);
                    break;
                case (5):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_red);
                    break;
                case (6):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_red);
                    break;
                case (7):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_red);
                    break;
                case (8):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_red);
                    break;
                case (9):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_red);
                    break;
                case (10):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_red);
                    break;
                case (0):
                    drawable = context.getResources().getDrawable(R.drawable.preg_ico_gray);
                    break;
            }
        else drawable = context.getResources().getDrawable(R.drawable.preg_ico_gray);
        return drawable;
    }

    /**
     * Uses the same scale as the pregnancy getter with the feeding icons. For example, 1 gives
     * green and 7 gives red. A value outside 0 to 10 leaves the drawable null.
     */
    public Drawable getLacDrawable(Context context) {
        Drawable drawable = null;
        // The switch is reached only when lac is non-null, because switching on a null Integer
        // would throw when it unboxes.
        if (lac!=null)
            switch (lac) {
                case (1):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_green);
                    break;
                case (2):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_red);
                    break;
                case (3):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_red);
                    break;
                case (4):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_red);
                    break;
                case (5):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_red);
                    break;
                case (6):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_red);
                    break;
                case (7):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_red);
                    break;
                case (8):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_red);
                    break;
                case (9):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_red);
                    break;
                case (10):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_red);
                    break;
                case (0):
                    drawable = context.getResources().getDrawable(R.drawable.feed_ico_gray);
                    break;
            }
        else drawable = context.getResources().getDrawable(R.drawable.feed_ico_gray);
        return drawable;
    }

    public void setDrugId(Integer drugId) {
        DrugId = drugId;
    }

    public Integer getDrink() {
        return drink;
    }

    public void setDrink(Integer drink) {
        this.drink = drink;
    }

    public Integer getDrive() {
        return drive;
    }

    public void setDrive(Integer drive) {
        this.drive = drive;
    }

    public Integer getLac() {
        return lac;
    }

    public void setLac(Integer lac) {
        this.lac = lac;
    }

    public Integer getPreg() {
        return preg;
    }

    public void setPreg(Integer preg) {
        this.preg = preg;
    }

}
