// Stand-in for blunderer materialdesignlibrary's ViewPagerActivity (UI library, not served here):
// an AppCompat activity holding one ViewPager over the handler's pages.
package com.blunderer.materialdesignlibrary.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.blunderer.materialdesignlibrary.handlers.ActionBarHandler;
import com.blunderer.materialdesignlibrary.handlers.ViewPagerHandler;

/**
 * Unlike the library, which shows a page indicator when showViewPagerIndicator returns true and
 * sets up the action bar from its handler, this stub never calls showViewPagerIndicator and
 * ignores the handler it fetches.
 */
public abstract class ViewPagerActivity extends AppCompatActivity {
    protected ViewPager mViewPager;

    public abstract ViewPagerHandler getViewPagerHandler();

    public abstract int defaultViewPagerPageSelectedPosition();

    public abstract boolean showViewPagerIndicator();

    public abstract boolean replaceActionBarTitleByViewPagerPageTitle();

    protected abstract ActionBarHandler getActionBarHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarHandler();
        final ViewPagerHandler handler = getViewPagerHandler();
        mViewPager = new ViewPager(this);
        mViewPager.setId(View.generateViewId());
        setContentView(mViewPager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return handler.getFragments().get(position);
            }

            @Override
            public int getCount() {
                return handler.getFragments().size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return handler.getTitles().get(position);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (replaceActionBarTitleByViewPagerPageTitle()) {
                    setTitle(handler.getTitles().get(position));
                }
            }
        });
        int start = defaultViewPagerPageSelectedPosition();
        mViewPager.setCurrentItem(start);
        if (replaceActionBarTitleByViewPagerPageTitle()) {
            setTitle(handler.getTitles().get(start));
        }
    }
}
