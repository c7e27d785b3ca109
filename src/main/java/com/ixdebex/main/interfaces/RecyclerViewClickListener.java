/*
 * Callback that reports which view in a list was clicked and its position.
 */
package com.ixdebex.main.interfaces;

import android.view.View;

public interface RecyclerViewClickListener {
    void recyclerViewListClicked(View v,int position);
}
