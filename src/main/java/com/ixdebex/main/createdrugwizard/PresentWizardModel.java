package com.ixdebex.main.createdrugwizard;

import android.content.Context;

import com.ixdebex.main.createdrugwizard.model.AbstractWizardModel;
import com.ixdebex.main.createdrugwizard.model.Page;
import com.ixdebex.main.createdrugwizard.model.SelectDosagePage;
import com.ixdebex.main.createdrugwizard.model.SelectDrugPage;
import com.ixdebex.main.createdrugwizard.model.SeletDatesPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-drug wizard's pages, in the order CreateAlarmWizard relies on: drug, dosage, dates.
 * It is built before the activity has a context, so the page titles (also their keys) are fixed.
 */
public class PresentWizardModel extends AbstractWizardModel {

    public PresentWizardModel(Context context) {
        super(context);
    }

    @Override
    protected List<Page> onNewRootPageList() {
        List<Page> pages = new ArrayList<Page>();
        pages.add(new SelectDrugPage(this, "Drug").setRequired(true));
        pages.add(new SelectDosagePage(this, "Dosage"));
        pages.add(new SeletDatesPage(this, "Dates"));
        return pages;
    }
}
