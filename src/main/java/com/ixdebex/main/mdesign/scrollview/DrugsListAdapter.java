/*
 * Supplies a RecyclerView with drug names loaded from the DrugDatabase chosen by the session,
 * sorted alphabetically. It keeps two lists: allItems is the full source and items is what is
 * shown. The Filter from getFilter searches allItems on a worker thread and publishes its matches
 * into items only, and setItems replaces both lists, which drops any filter. Each row's ViewHolder
 * forwards clicks, with the row position, to the listener given to the constructor, and
 * getTextToShowInBubble returns the first letter of a shown name.
 */
package com.ixdebex.main.mdesign.scrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.interfaces.BubbleTextGetter;
import com.ixdebex.main.interfaces.RecyclerViewClickListener;
import com.ixdebex.main.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DrugsListAdapter extends RecyclerView.Adapter<DrugsListAdapter.ViewHolder> implements BubbleTextGetter {

    public Context context;
    private List<String> items;
    private List<String> allItems;
    /**
     * Each adapter keeps its own listener, which receives its rows' clicks.
     */
    private RecyclerViewClickListener itemListener;


    public DrugsListAdapter(Context context, RecyclerViewClickListener itemListener) {
        this.context = context;
        this.itemListener = itemListener;

        // The session picks which database to open. The names are sorted in place, and then both
        // fields take that same list object.
        SessionManager sm = new SessionManager(context);
        DrugDatabase db = new DrugDatabase(context, sm.databaseSelector());
        List<String> items = db.getAll_drug();
        Collections.sort(items);

        this.items = items;
        this.allItems = items;
    }

    /**
     * Both fields point at the new list, so a later filter searches it rather than the
     * constructor's list. Callers still call notifyDataSetChanged to redraw.
     */
    public void setItems(List<String> list) {
        items = list;
        allItems = list;
    }

    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<String>) results.values;
                notifyDataSetChanged();

            }

            // Runs on a Filter worker thread and filters the full, unfiltered list.
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<String> source = allItems;
                ArrayList<String> FilteredArrList = new ArrayList<>();

                if (items == null) {
                }
                // An empty query returns the full list, bringing back names dropped by an
                // earlier filter.
                if (constraint == null || constraint.length() == 0) {
                    results.count = source.size();
                    results.values = source;
                } else {
                    // Keep only the names that start with the typed text, ignoring case
                    constraint = constraint.toString().toLowerCase();
                    int i;
                    for (i = 0; i < source.size(); i++) {
                        String data = source.get(i);
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            FilteredArrList.add(data);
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

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.local_drugs_row_item, parent, false);
        return new ViewHolder(parent.getContext(), view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String text = items.get(position);
        // Names are rendered as HTML, so any markup or entities in a stored name are interpreted
        // rather than shown literally.
        holder.setText(Html.fromHtml(text));
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Takes the first character of the shown name at this position, so every name must be
        // non-empty and pos must index the filtered list, not allItems.
        return Character.toString(items.get(pos).charAt(0));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private Context context;
        private final TextView textView;

        /**
         * Clicks are taken from the drugs_ripple layout rather than from the TextView itself.
         */
        private ViewHolder(Context context, View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.drugs_row_item);


            RelativeLayout ripple = (RelativeLayout) itemView.findViewById(R.id.drugs_ripple);
            ripple.setOnClickListener(this);

            this.context = context;
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }

        @Override
        public void onClick(View v) {
            // Sends the row's position to the adapter's listener.
            itemListener.recyclerViewListClicked(v, this.getPosition());


        }
    }
}
