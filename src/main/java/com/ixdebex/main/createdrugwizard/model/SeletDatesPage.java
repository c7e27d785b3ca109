/*
 * Wizard page for the treatment start and stop dates plus a description, shown through
 * SelectDatesFragment; each of the three values becomes its own review item, and the page always
 * counts as completed.
 */
package com.ixdebex.main.createdrugwizard.model;

import android.support.v4.app.Fragment;

import com.ixdebex.main.createdrugwizard.ui.SelectDatesFragment;

import java.util.ArrayList;

public class SeletDatesPage extends Page {

    public static final String START_DATE = "startDate";
    public static final String STOP_DATE = "stopDate";
    public static final String DESC = "Desc";

    public SeletDatesPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return SelectDatesFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem("Początek kuracji", mData.getString(START_DATE), getKey(), -1));
        dest.add(new ReviewItem("Koniec kuracji", mData.getString(STOP_DATE), getKey(), -1));
        dest.add(new ReviewItem("Opis", mData.getString(DESC), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // Returns true unconditionally, so the dates and description are never required for
        // completion.
        return true;
    }
}
