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

/**
 * Alphabetical list of drug names that can be filtered by prefix and shows each name's first
 * letter in the fast scroll bubble.
 */
public final class DrugsListAdapter extends RecyclerView.Adapter<DrugsListAdapter.ViewHolder> implements BubbleTextGetter {

    public Context context;
    private List<String> items;
    /**
     * Static, so every adapter shares one listener: the most recently built adapter sets where
     * every row's clicks go.
     */
    private static RecyclerViewClickListener itemListener;


    public DrugsListAdapter(Context context, RecyclerViewClickListener itemListener) {
        this.context = context;
        this.itemListener = itemListener;

        SessionManager sm = new SessionManager(context);
        DrugDatabase db = new DrugDatabase(context, sm.databaseSelector());
        // Loads every drug name once, on the calling thread. The default string sort puts
        // uppercase letters before lowercase.
        List<String> items = db.getAll_drug();
        Collections.sort(items);

        this.items = items;
    }

    /**
     * Replaces the list without notifying the RecyclerView; callers must call notifyDataSetChanged
     * themselves.
     */
    public void setItems(List<String> list) {
        items = list;
    }

    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<String>) results.values;
                notifyDataSetChanged();

            }

            // Runs on a Filter worker thread and reads the list that is current at that moment,
            // which may already be filtered.
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<String> FilteredArrList = new ArrayList<>();

                if (items == null) {
                }
                // An empty query returns the current list as it is, so it does not bring back
                // names dropped by an earlier filter.
                if (constraint == null || constraint.length() == 0) {
                    results.count = items.size();
                    results.values = items;
                } else {
                    // Keep only the names that start with the typed text, ignoring case
                    constraint = constraint.toString().toLowerCase();
                    int i;
                    for (i = 0; i < items.size(); i++) {
                        String data = items.get(i);
                        // Matches prefixes only, e.g. "asp" keeps "Aspirin" but not "Baspin".
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            FilteredArrList.add(items.get(i));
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
        // Names are parsed as HTML, so entities and tags in the stored text are rendered, not
        // shown literally.
        holder.setText(Html.fromHtml(text));
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Throws if a name is empty.
        return Character.toString(items.get(pos).charAt(0));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    public static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private Context context;
        private final TextView textView;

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
            // Sends the row's position to the shared static listener.
            itemListener.recyclerViewListClicked(v, this.getPosition());


        }
    }
}
