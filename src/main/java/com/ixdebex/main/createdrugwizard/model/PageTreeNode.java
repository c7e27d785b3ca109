/*
 * Contract for tree nodes that find a Page by key and append their current page sequence to a
 * list.
 */
package com.ixdebex.main.createdrugwizard.model;

import java.util.ArrayList;

public interface PageTreeNode {
    public Page findByKey(String key);

    public void flattenCurrentPageSequence(ArrayList<Page> dest);
}
