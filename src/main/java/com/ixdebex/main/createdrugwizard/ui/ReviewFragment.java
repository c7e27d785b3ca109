/*
 * Final wizard step: it shows one list row per review item of every page. On attach it takes the
 * model from the host activity, which must implement Callbacks, and registers for changes. Any
 * data or tree change rebuilds the whole row list from the current page sequence and then
 * refreshes the adapter. Tapping a row hands that row's page key back to the activity, and
 * detaching unregisters the fragment from the model.
 */
package com.ixdebex.main.createdrugwizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdebex.main.createdrugwizard.model.AbstractWizardModel;
import com.ixdebex.main.createdrugwizard.model.ModelCallbacks;
import com.ixdebex.main.createdrugwizard.model.Page;
import com.ixdebex.main.createdrugwizard.model.ReviewItem;

import java.util.ArrayList;

/**
 * The last step: every page's answers, one row each; a tap opens that page for editing.
 */
public class ReviewFragment extends ListFragment implements ModelCallbacks {
    private Callbacks mCallbacks;
    private AbstractWizardModel mWizardModel;
    /**
     * The adapter is built on this same list instance, so the list is cleared and refilled in
     * place, never replaced.
     */
    private ArrayList<ReviewItem> mCurrentReviewItems = new ArrayList<ReviewItem>();
    private ArrayAdapter<ReviewItem> mAdapter;

    public interface Callbacks {
        AbstractWizardModel onGetModel();

        void onEditScreenAfterReview(String pageKey);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting fails with a ClassCastException when the host activity does not implement
        // Callbacks.
        mCallbacks = (Callbacks) activity;
        mWizardModel = mCallbacks.onGetModel();
        mWizardModel.registerListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Two-line rows. The override writes the title to text1 and the entered value to text2,
        // because the base adapter would only put toString into text1.
        mAdapter = new ArrayAdapter<ReviewItem>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, mCurrentReviewItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ReviewItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDisplayValue());
                return row;
            }
        };
        setListAdapter(mAdapter);
        // Fills the rows now, because changes that came before the adapter existed rebuilt the
        // item list but refreshed nothing.
        onPageTreeChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mWizardModel.unregisterListener(this);
        mCallbacks = null;
    }

    @Override
    public void onPageTreeChanged() {
        // A tree change is handled like a data change of no particular page; onPageDataChanged
        // ignores which page changed.
        onPageDataChanged(null);
    }

    @Override
    public void onPageDataChanged(Page changedPage) {
        mCurrentReviewItems.clear();
        for (Page page : mWizardModel.getCurrentPageSequence()) {
            page.getReviewItems(mCurrentReviewItems);
        }
        // mAdapter is still null between onAttach and onActivityCreated; changes in that window
        // only update the item list.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the same list the adapter shows, so it picks the tapped row's item.
        mCallbacks.onEditScreenAfterReview(mCurrentReviewItems.get(position).getPageKey());
    }
}
