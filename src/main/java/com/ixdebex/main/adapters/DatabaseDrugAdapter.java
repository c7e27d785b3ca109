/*
 * Lists drug models by name, each with the same rounded artwork avatar, and filters them by name
 * prefix. A tap passes the drug's id to the owning fragment, which the click handler casts to
 * DatabaseDrugList. As in the contacts list, the constructor stores one list as both the shown
 * list and the full list. Filter results replace only the shown list, so every search runs against
 * the full one.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdebex.main.GeneralViews.DatabaseDrugList;
import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.DatabaseDrugModel;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.util.ArrayList;
import java.util.List;

public class DatabaseDrugAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<DatabaseDrugModel> mAlarms;
    /**
     * Must be a DatabaseDrugList, since the row click casts it to that type to open the drug view.
     */
    private Fragment fragment;
    /**
     * Source list for filtering. It starts as the same object as mAlarms, not a copy.
     */
    private ArrayList<DatabaseDrugModel> mAlarms_normal;
    private AlarmDBHelper dbHelper;

    public DatabaseDrugAdapter(Context context, ArrayList<DatabaseDrugModel> databaseDrugModel, Fragment fragment){
        mContext = context;
        mAlarms = databaseDrugModel;
        this.fragment = fragment;
        mAlarms_normal = mAlarms;
    }

    /**
     * Replaces only the shown list and does not notify. Filtering still uses the constructor's
     * list.
     */
    public void setAlarms(ArrayList<DatabaseDrugModel> alarms) {
        mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) { return  mAlarms != null ? mAlarms.get(position) : null; }

    public void clear(){
        mAlarms.clear();
    }

    @Override
    public long getItemId(int position) { return  mAlarms != null ? mAlarms.get(position).id : 0;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dbHelper = new AlarmDBHelper(mContext);
        // Inflates only when no recycled row is offered. Every field below is rewritten, so reused
        // rows show current data.
        if(convertView == null){

            LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.database_drugs_row , parent, false);

        }

        final DatabaseDrugModel model = (DatabaseDrugModel) getItem(position);

        TextView txtName = (TextView) convertView.findViewById(R.id.database_drugs_row_item);
        txtName.setText(model.getName());

        // The row view's own id becomes the drug id, so the view itself identifies the drug it
        // shows.
        convertView.setId(model.getId());

        ImageView image = (ImageView)convertView.findViewById(R.id.database_drugs_row_image) ;
        // Every row gets the same artwork image, wrapped so it draws as a rounded avatar.
        BitmapDrawable draw = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.artwork);
        image.setImageDrawable(new RoundedAvatarDrawable(draw.getBitmap()));

        // A fresh listener on each bind captures this row's model, so a recycled row opens the
        // drug it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((DatabaseDrugList)fragment).startDrugViewActivity(model.getId());

            }
        });

        return convertView;
    }

    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Installs the filtered list and redraws. An empty constraint yields
                // mAlarms_normal, bringing back the full list.
                mAlarms = (ArrayList<DatabaseDrugModel>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<DatabaseDrugModel> FilteredArrList = new ArrayList<DatabaseDrugModel>();

                if (mAlarms == null) {
                    // do nothing
                }
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = mAlarms_normal.size();
                    results.values = mAlarms_normal;
                } else {
                    // Lowercased once so each name only needs lowercasing too. For example, "asp"
                    // matches "Aspirin" but not "Baby Aspirin".
                    constraint = constraint.toString().toLowerCase();
                    // filter the full list, not the previously filtered one
                    ArrayList<DatabaseDrugModel> source = mAlarms_normal != null ? mAlarms_normal : mAlarms;
                    for (int i = 0; i < source.size(); i++) {
                        String data = source.get(i).getName();
                        if (data.toLowerCase().startsWith(constraint.toString()) ) {
                            FilteredArrList.add(source.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
