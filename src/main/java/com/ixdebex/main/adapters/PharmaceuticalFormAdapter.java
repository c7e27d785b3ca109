package com.ixdebex.main.adapters;

import android.content.Context;

import android.widget.ArrayAdapter;

import com.ixdebex.main.models.PharmaceuticalFormModel;

import java.util.List;

/**
 * The pharmaceutical forms of one drug, for the wizard's form spinner.
 */
public class PharmaceuticalFormAdapter extends ArrayAdapter<PharmaceuticalFormModel> {

    public PharmaceuticalFormAdapter(Context context, List<PharmaceuticalFormModel> forms) {
        super(context, android.R.layout.simple_spinner_dropdown_item, forms);
    }
}
