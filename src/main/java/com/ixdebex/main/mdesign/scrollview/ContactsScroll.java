/*
 * Inflates the contacts scroller layout, fills its RecyclerView from a LargeAdapter built with the
 * application context, and lays the rows out vertically from top to bottom. It then passes that
 * RecyclerView to the layout's FastScroller once the adapter and layout manager are in place.
 */
package com.ixdebex.main.mdesign.scrollview;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdebex.main.R;

public class ContactsScroll extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_scroller);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setAdapter(new LargeAdapter(getApplicationContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
    }

}
