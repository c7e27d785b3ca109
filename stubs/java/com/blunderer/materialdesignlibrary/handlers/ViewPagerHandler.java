// Stand-in for blunderer materialdesignlibrary's ViewPagerHandler (UI library, not served here):
// the titled pages a ViewPagerActivity shows, in order.
package com.blunderer.materialdesignlibrary.handlers;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerHandler {
    final List<String> titles = new ArrayList<>();
    final List<Fragment> fragments = new ArrayList<>();

    public ViewPagerHandler(Context context) {
    }

    public ViewPagerHandler addPage(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
        return this;
    }

    public List<String> getTitles() {
        return titles;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }
}
