/*
 * Wizard page that keeps dosage values in the inherited data bundle, shows them through
 * SelectDosageFragment and summarises them as two review items; it always reports itself as
 * completed.
 */
package com.ixdebex.main.createdrugwizard.model;

import android.support.v4.app.Fragment;

import com.ixdebex.main.createdrugwizard.ui.SelectDosageFragment;

import java.util.ArrayList;

public class SelectDosagePage extends Page {
    public static final String DOSAGE_OCCR = "doageOcc";
    public static final String DOSAGE_PF = "doagePf";
    public static final String DOSAGE_COUNT = "dosageCount";

    public SelectDosagePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    /**
     * Saves the chosen value under DOSAGE_PF, then notifies the model so that listeners see the
     * updated bundle.
     */
    public void SelectDosage(String DosagePf) {
        getData().putString(DOSAGE_PF, (DosagePf != null) ? DosagePf : null);
        notifyDataChanged();
    }

    @Override
    public Fragment createFragment() {
        return SelectDosageFragment.create(getKey());
    }

    // XXX: How to declare resources??
    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // The review lists DOSAGE_COUNT and DOSAGE_OCCR, not the DOSAGE_PF value that SelectDosage
        // stores.
        dest.add(new ReviewItem("Dawka leku", mData.getString(DOSAGE_COUNT), getKey(), -1));
        dest.add(new ReviewItem("Powtórzeń ", mData.getString(DOSAGE_OCCR), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        return true;
    }
}
