package com.ixdebex.main.GeneralViews;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixdebex.main.itemviews.DrugView;

/**
 * Host of a DatabaseDrugAdapter list: a tapped row opens that drug's page.
 */
public class DatabaseDrugList extends Fragment {

    public void startDrugViewActivity(Integer drugId) {
        Intent intent = new Intent(getActivity(), DrugView.class);
        intent.putExtra("DRUG_ID", drugId);
        startActivity(intent);
    }
}
