package com.ixdebex.main.createdrugwizard.model;

/**
 * Interface for notifications from the model.
 */
public interface ModelCallbacks {
    /**
     * Called for a single page's data change; tree structure changes use onPageTreeChanged.
     */
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
