/*
 * Wizard page for choosing a drug, shown through SelectDrugNameFragment; its review lists the
 * alarm recipient and the drug name, and it counts as completed only once a drug name is stored.
 */
package com.ixdebex.main.createdrugwizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixdebex.main.createdrugwizard.ui.SelectDrugNameFragment;

import java.util.ArrayList;

public class SelectDrugPage extends Page {

    public static final String DRUG_FOR_USER = "drugForUser";
    public static final String DRUG_NAME = "drugName";

    public SelectDrugPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return SelectDrugNameFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem("Alarm dla", mData.getString(DRUG_FOR_USER), getKey(), -1));
        dest.add(new ReviewItem("Wybrany lek", mData.getString(DRUG_NAME), getKey(), -1));
    }

    @Override
    public boolean isCompleted() {
        // TextUtils.isEmpty treats both a missing key (null) and an empty string as not completed.
        return !TextUtils.isEmpty(mData.getString(DRUG_NAME));
    }
}
