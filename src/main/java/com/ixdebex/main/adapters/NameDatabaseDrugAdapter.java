/*
 * Backs a filterable drug-name list in which each row shows the drug name, its pharmaceutical form
 * and an icon. Two list fields work together: mAllAlarms is the source that every filter pass
 * reads, and mAlarms is what getCount, getItem and getView show. The filter does a
 * case-insensitive prefix match on names, publishes its result into mAlarms and then notifies the
 * view. The icon path depends on the session's IsNonPL flag and on the drug's visual form model.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.mdesign.PillVisualForm;
import com.ixdebex.main.mdesign.visualformdrawer.VisualFormDrawer;
import com.ixdebex.main.models.DatabaseDrugModel;
import com.ixdebex.main.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class NameDatabaseDrugAdapter extends BaseAdapter implements Filterable {

    /**
     * The rows currently shown; after a non-empty filter this is a new list, separate from
     * mAllAlarms.
     */
    private ArrayList<DatabaseDrugModel> mAlarms;
    private ArrayList<DatabaseDrugModel> mAllAlarms;
    private Context mContext;
    private SessionManager sm;

    public NameDatabaseDrugAdapter(Context context, ArrayList<DatabaseDrugModel> databaseDrugModel) {
        mContext = context;
        this.mAlarms = databaseDrugModel;
        // Both fields start as the same object, so until a filter publishes a new list, clear()
        // empties the full list as well.
        this.mAllAlarms = databaseDrugModel;
        this.sm = new SessionManager(context);
    }

    public void setAlarms(ArrayList<DatabaseDrugModel> alarms) {
        this.mAlarms = alarms;
        // Resetting both fields drops any filtered view, and nothing is notified here.
        this.mAllAlarms = alarms;
    }

    @Override
    public int getCount() {
        return (mAlarms != null) ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mAlarms != null) ? mAlarms.get(position) : null;
    }

    public void clear() {
        mAlarms.clear();
    }

    @Override
    public long getItemId(int position) {
        return (mAlarms != null) ? mAlarms.get(position).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.database_drug_spinner_custom, parent, false);
        }

        DatabaseDrugModel model = (DatabaseDrugModel) getItem(position);
        TextView txtName = ((TextView) convertView
                .findViewById(R.id.database_drugs_row_item));
        TextView pform = (TextView) convertView.findViewById(R.id.pForm);
        txtName.setText(model.getName());
        pform.setText(model.getClearTxtPharmaceuticalForm());
        // The row view's own id is set to the drug id, so a caller holding the view can read which
        // drug it shows.
        convertView.setId(model.getId());
        ImageView image = (ImageView) convertView.findViewById(R.id.database_drugs_row_image);
        // There are four icon cases: non-PL with a shaped visual form gets a generated pill
        // bitmap; non-PL with an unshaped form, or any PL session, gets the pharmaceutical form
        // drawable; non-PL without a visual form gets that drawable wrapped in a VisualFormDrawer.
        if(sm.IsNonPL()){
            if(model.getVisualFormModel()!=null){
                // With a visual form model but no Shape, the icon comes from the pharmaceutical form type.
                if(model.getVisualFormModel().Shape!=null){
                    // Only an empty form label is replaced by the lowercased shape name, e.g. a
                    // Shape of ROUND shows as round.
                    if(pform.getText().equals(""))pform.setText(model.getVisualFormModel().Shape.toLowerCase());
                    Bitmap colorbitmap = PillVisualForm.createPillBitmap(model.getVisualFormModel() ,mContext);
                    image.setImageBitmap(colorbitmap);
                }
                else{
                    // Commas are stripped from the form text before the resource lookup, and the
                    // cast requires that resource to be a bitmap drawable.
                    BitmapDrawable draw = (BitmapDrawable) mContext.getResources()
                            .getDrawable(model.getImagePFType(mContext,
                            model.getTxtPharmaceuticalForm().replaceAll(",", "")).intValue());
                    image.setImageDrawable(draw);
                }

            }
            else{
                BitmapDrawable draw = (BitmapDrawable) mContext.getResources()
                        .getDrawable(model.getImagePFType(mContext,
                                model.getTxtPharmaceuticalForm().replaceAll(",", "")).intValue());
                // The visual form model passed here is null, as this branch runs only when it is
                // missing.
                VisualFormDrawer formDrawer = new VisualFormDrawer(draw.getBitmap() ,model.getVisualFormModel());
                image.setImageDrawable(formDrawer);
            }}
        else{

            BitmapDrawable draw = (BitmapDrawable) mContext.getResources()
                    .getDrawable(model.getImagePFType(mContext,
                    model.getTxtPharmaceuticalForm().replaceAll(",", "")).intValue());
            image.setImageDrawable(draw);
        }

    return convertView;
}

    @Override
    public Filter getFilter() {

        // A new Filter is built on each call; under the Filter contract, performFiltering runs on
        // a worker thread and publishResults on the UI thread.
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The filtered list replaces mAlarms; the next filter pass still starts from the
                // full list.
                mAlarms = (ArrayList<DatabaseDrugModel>) results.values;
                notifyDataSetChanged();
            }


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<DatabaseDrugModel> FilteredArrList = new ArrayList<>();

                if (mAllAlarms == null) {
                }

                // A null or empty constraint returns the full list itself, unfiltered.
                if (constraint == null || constraint.length() == 0) {

                    results.count = mAllAlarms.size();
                    // Returning mAllAlarms itself means publishResults makes both fields share one
                    // list again.
                    results.values = mAllAlarms;
                } else {
                    constraint = constraint.toString().toLowerCase();

                    // Case-insensitive prefix match on the drug name
                    for (int i = 0; i < mAllAlarms.size(); i++) {
                        String data = mAllAlarms.get(i).getName();

                        // For example, a constraint of Asp becomes asp and matches aspirin but not
                        // paracetamol; an empty source list yields an empty result.
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            FilteredArrList.add(mAllAlarms.get(i));
                        }
                    }


                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
