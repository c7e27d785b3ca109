/*
 * Lists substances, each row showing a name and an active or inactive label, and filters them by
 * name prefix. Two lists are kept. mAlarms is what getCount, getItem and getView read.
 * mAlarms_normal is the list given to the constructor, which every filter pass searches. The
 * Filter builds results off the UI thread in performFiltering, and publishResults swaps them into
 * mAlarms and redraws.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixdebex.library.models.ActiveSubstancesModel;
import com.ixdebex.main.R;

import java.util.ArrayList;
import java.util.List;

public class ActiveSubstancesAdapter extends BaseAdapter  implements Filterable
{
    private Context mContext;
    /**
     * The list currently shown; starts as the same object as mAlarms_normal and is replaced by
     * setAlarms or a filter result.
     */
    private ArrayList<ActiveSubstancesModel> mAlarms;
    /**
     * The full list from the constructor; filtering reads it but nothing reassigns it.
     */
    private ArrayList<ActiveSubstancesModel> mAlarms_normal ;

    public ActiveSubstancesAdapter(Context context, ArrayList<ActiveSubstancesModel> ActiveSubstanceModel) {
        mContext = context;
        mAlarms = ActiveSubstanceModel;
        mAlarms_normal = mAlarms;

    }
    public void setAlarms(ArrayList<ActiveSubstancesModel> alarms)
    {
        mAlarms = alarms;
    }
    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    public Object getItem(int position) {
        return mAlarms != null ? mAlarms.get(position) : null;
    }

    public void clear()
    {
        // Empties the shown list in place; until setAlarms or a filter replaces mAlarms, that
        // object is also mAlarms_normal, so the full list empties too.
        mAlarms.clear();
    }

    public long getItemId(int position)
    {
        return mAlarms != null ? mAlarms.get(position).ActiveSubstanceId : 0;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        // A row is inflated only when no recycled view is given; its text views are looked up on
        // every call.
        if (view == null)
        {


            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.allergies_substances_row, parent, false);

        }

        ActiveSubstancesModel model = (ActiveSubstancesModel) getItem(position);
        TextView txtName = (TextView) view.findViewById(R.id.database_drugs_row_item);
        TextView allergie = (TextView) view.findViewById(R.id.active) ;
        String type = mContext.getString(R.string.active_substance);
        // SubstanceType 1 shows the inactive label; 0 and any other value show the active one.
        if(model.SubstanceType == 1)
            type = mContext.getString(R.string.inactive_substance);
        allergie.setText(type);
        txtName.setText(model.getActiveSubstance());
        // The row view takes the substance id as its view id, so code holding the view can read it
        // back.
        view.setId(model.getActiveSubstanceId());
        return view;
    }



    public Filter getFilter() {

        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setAlarms((ArrayList<ActiveSubstancesModel>) results.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<ActiveSubstancesModel> FilteredArrList = new ArrayList<>();

                if (mAlarms == null) {

                }

                // A null or empty query publishes the full list again.
                if (constraint == null || constraint.length() == 0) {

                    results.count = mAlarms_normal.size();
                    results.values = mAlarms_normal;
                }
                else {
                    String data;
                    // Matching is a case-insensitive prefix test: "ab" keeps "Abc" but not "Cab".
                    CharSequence sequence = constraint.toString().toLowerCase();
                    // Always filter the full list so shortening the query brings items back
                    for (int i = 0; i < mAlarms_normal.size(); i++)
                    {
                        data = mAlarms_normal.get(i).getActiveSubstance();
                        if (data.toLowerCase().startsWith(sequence.toString()))
                        {
                            FilteredArrList.add(mAlarms_normal.get(i));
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
