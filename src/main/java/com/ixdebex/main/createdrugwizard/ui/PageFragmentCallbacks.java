/*
 * Lets a fragment obtain the Page that matches a given key.
 */
package com.ixdebex.main.createdrugwizard.ui;

import com.ixdebex.main.createdrugwizard.model.Page;

public interface PageFragmentCallbacks {
    Page onGetPage(String key);
}
