/*
 * Shows drug names through a DrugsListAdapter inside a toolbar layout, with a FastScroller and an
 * options-menu search box. mSearchCheck is cleared when the menu is built and set when the search
 * item is chosen. After that, every query change reloads the full name list into the adapter and
 * filters it, and detaching the search view reloads the full list again. A row click passes the
 * row's name to a LoadDrugFromList task, whose onPostExecute opens DrugView with that name as the
 * LIST_TYPE extra.
 */
package com.ixdebex.main.mdesign.scrollview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixdebex.main.R;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.interfaces.LoadDrugOnClick;
import com.ixdebex.main.interfaces.RecyclerViewClickListener;
import com.ixdebex.main.itemviews.DrugView;
import com.ixdebex.main.session.SessionManager;

public class DrugsListScrollFragmentWithToolbar extends Fragment implements RecyclerViewClickListener, LoadDrugOnClick {
    DrugsListAdapter contacts;
    RecyclerView recyclerView;
    SessionManager sm;
    DrugDatabase db;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_drug_list_scroller_with_toolbar, container, false);
        // The database is kept in a field because query changes and the search view's detach
        // listener both reload all names from it.
        sm = new SessionManager(getActivity().getApplicationContext());
        db = new DrugDatabase(getActivity().getApplicationContext(), sm.databaseSelector());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        contacts = new DrugsListAdapter(getActivity().getApplicationContext(), this);

        recyclerView.setAdapter(contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        FastScroller fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);

        return rootView;
    }

    public void viewDrug() {
    }

    public void startDrugViewActivity(String DrugName) {
    }

    private boolean mSearchCheck;

    @Override
    public void recyclerViewListClicked(View v, int position) {
        // The name comes from the clicked row's TextView, so the position argument is not used.
        String temp = ((TextView) v.findViewById(R.id.drugs_row_item)).getText().toString();
        try {
            // Exceptions thrown while starting the task are logged to Crashlytics, and the click
            // is otherwise dropped.
            new LoadDrugFromList(temp).execute();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onProgresListener(int progress) {

    }

    /**
     * Does no background work. It only defers opening DrugView to onPostExecute, which runs on the
     * UI thread.
     */
    class LoadDrugFromList extends AsyncTask<Void, Void, Void> {
        String drugnam;

        public LoadDrugFromList(String drugname) {
            drugnam = drugname;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // The fragment may be detached by the time the task finishes; getActivity is then null
            // and nothing is opened.
            if (getActivity() != null) {
                try {
                    Intent intent = new Intent(getActivity(), DrugView.class);
                    // The drug name, not an id, is sent under the LIST_TYPE key.
                    intent.putExtra("LIST_TYPE", drugnam);
                    getActivity().startActivity(intent);
                } catch (NullPointerException ex) {

                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menusearchonly, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);

        SearchView searchView = (SearchView) menuItem.getActionView();
        // The hint text comes from string resources, and the hint colour is set on the inner
        // search_src_text field.
        searchView.setQueryHint(getActivity().getString(R.string.poket_drug_list_search_text));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.poket_text_white));

        searchView.setOnQueryTextListener(onQuerySearchView);

        // Restore the full list once the search view is closed
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View arg0) {

            }

            @Override
            public void onViewDetachedFromWindow(View arg0) {
                // Loading from the database, rather than reusing the adapter's lists, brings back
                // the names an earlier filter removed.
                contacts.setItems(db.getAll_drug());
                contacts.notifyDataSetChanged();
            }
        });

        mSearchCheck = false;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {

            if (mSearchCheck) {
                // Both adapter lists are reset to every stored name before filtering, so each
                // query runs over the complete set regardless of earlier queries.
                contacts.setItems(db.getAll_drug());
                contacts.getFilter().filter(s.toString().toLowerCase());
                contacts.notifyDataSetChanged();
            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                // Typing only filters after this flag is set, and returning true below consumes
                // every menu selection.
                mSearchCheck = true;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the options menu, so onCreateOptionsMenu runs and adds the search box.
        setHasOptionsMenu(true);
    }
}
