/*
 * Lists drug names through a DrugsListAdapter, with a FastScroller and a toolbar search box.
 * onActivityCreated turns on the options menu, and onCreateOptionsMenu installs the SearchView and
 * clears mSearchCheck. onOptionsItemSelected sets mSearchCheck once the search item is chosen, so
 * typed text only filters the adapter after that. A row click arrives through
 * recyclerViewListClicked, which reads the name from the clicked row, shows it in a toast, and
 * opens DrugView with the id the database gives for that name.
 */
package com.ixdebex.main.mdesign.scrollview;

import android.content.Intent;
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
import android.widget.Toast;

import com.ixdebex.main.R;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.interfaces.RecyclerViewClickListener;
import com.ixdebex.main.itemviews.DrugView;
import com.ixdebex.main.session.SessionManager;

public class DrugsListScrollFragment extends Fragment implements RecyclerViewClickListener {
    DrugsListAdapter contacts;
    RecyclerView recyclerView;
    SessionManager sm;
    DrugDatabase db;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_contacts_scroller, container, false);
        // The session and database are created before the adapter. The database is kept in a field
        // for the name-to-id lookup when a row is clicked.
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

    /**
     * Passes the database's id for this display name to DrugView under the DRUG_ID extra.
     */
    public void startDrugViewActivity(String DrugName) {
        Intent intent = new Intent(getActivity(), DrugView.class);
        intent.putExtra("DRUG_ID", db.getDrugIdFromName(DrugName));
        startActivity(intent);
    }

    private boolean mSearchCheck;

    @Override
    public void recyclerViewListClicked(View v, int position){
        Toast.makeText(getActivity().getApplicationContext(),((TextView)  v.findViewById(R.id.drugs_row_item)).getText().toString(), Toast.LENGTH_SHORT).show();
        this.startDrugViewActivity(((TextView)  v.findViewById(R.id.drugs_row_item)).getText().toString());
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the search-only menu and shows its search item. The hint colour is set on the
        // SearchView's inner text field, found by the search_src_text id.
        inflater.inflate(R.menu.menusearchonly, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);

        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint("search");
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.poket_text_white));

        searchView.setOnQueryTextListener(onQuerySearchView);

        // Returning false lets the SearchView carry on with its normal close handling after the
        // toast.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Toast.makeText(getActivity(), "klik", Toast.LENGTH_SHORT).show();
                return false;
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
                // Filtering runs asynchronously, so this immediate notifyDataSetChanged redraws
                // the previous items. The matches appear when publishResults runs on the UI
                // thread.
                contacts.getFilter().filter(s.toString().toLowerCase());
                contacts.notifyDataSetChanged();
            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Tapping the search item turns on query filtering, and returning true below marks
            // every menu selection as handled.
            case R.id.menu_search:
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
        // Without this the host never calls onCreateOptionsMenu for this fragment, and no search
        // box appears.
        setHasOptionsMenu(true);
    }
}
