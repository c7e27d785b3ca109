/*
 * Base of a wizard model. A subclass supplies the root pages once, while the model is being built.
 * Pages report their changes to the model as its ModelCallbacks, and the model passes each report
 * on to every registered listener. save and load move each page's Bundle in and out of one parent
 * Bundle, keyed by the page key.
 */
package com.ixdebex.main.createdrugwizard.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the wizard's pages and passes every page change on to the registered listeners.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {
    protected Context mContext;
    private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();
    private List<Page> mRootPages;

    public AbstractWizardModel(Context context) {
        mContext = context;
        // Runs inside the base constructor, so a subclass's onNewRootPageList runs before the
        // subclass's own field initialisers and cannot use them.
        mRootPages = onNewRootPageList();
    }

    protected abstract List<Page> onNewRootPageList();

    @Override
    public void onPageDataChanged(Page page) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageTreeChanged();
        }
    }

    /**
     * Returns the first page, in root order, whose own findByKey matches, or null when none does.
     */
    public Page findByKey(String key) {
        for (Page page : mRootPages) {
            Page found = page.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each page's data is kept under its key.
     */
    public void load(Bundle savedValues) {
        for (String key : savedValues.keySet()) {
            // Every saved key must name an existing page, or findByKey returns null here.
            // resetData also notifies listeners, so each restored page is reported once.
            findByKey(key).resetData(savedValues.getBundle(key));
        }
    }

    public Bundle save() {
        Bundle bundle = new Bundle();
        // Only the pages in the current sequence are saved, one entry per page key, which is the
        // shape load reads back.
        for (Page page : getCurrentPageSequence()) {
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    /**
     * Builds a new list on every call by letting each root page add itself, and any pages below
     * it, in order.
     */
    public List<Page> getCurrentPageSequence() {
        ArrayList<Page> flattened = new ArrayList<Page>();
        for (Page page : mRootPages) {
            page.flattenCurrentPageSequence(flattened);
        }
        return flattened;
    }
}
