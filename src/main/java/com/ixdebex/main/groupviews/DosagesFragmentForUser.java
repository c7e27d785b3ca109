/*
 * Shows one swipeable page per user, each holding that user's taken-dose view, with a matching row
 * of tabs. onCreateView loads the user list from the local database, takes only the signed-in user
 * for patients and all local users for caregivers and doctors, sets the adapter on the ViewPager,
 * and then adds one tab per user in list order. The tab setup and the adapter share the list lum,
 * so tab index and page index map to the same user. Page swipes select the tab and tab taps move
 * the pager, keeping the two in step.
 */
package com.ixdebex.main.groupviews;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdebex.main.GeneralViews.AlarmTakensCategoryPerUserView;
import com.ixdebex.main.R;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;

public class DosagesFragmentForUser extends Fragment implements MaterialTabListener {

    AlarmDBHelper dbHelper;
    ArrayList<LocalUserModel> lum;

    SessionManager sm;
    private Tracker mTracker;
    MaterialTabHost tabHost;
    ViewPager pager;
    ViewPagerAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        // The activity is kept as the hosting FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    private FragmentActivity myContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.drugs_viewpager, container,

                false);

        dbHelper = new AlarmDBHelper(getActivity().getApplicationContext());
        sm = new SessionManager(getActivity().getApplicationContext());

        if (!sm.isCareGiver() && !sm.isDoctor()) {
            lum = dbHelper.getUserDetails(sm.getUserId());
        } else {
            lum = dbHelper.getAllLocalUserList();
        }

        // Obtain the shared Tracker instance.
        Analytics application = (Analytics) getActivity().getApplication();
        // The application object must be the Analytics subclass, or the cast above throws
        // ClassCastException. One screen-view hit is sent each time the view is created.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("DosagesFragmentForUser");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        // init view pager
        tabHost = (MaterialTabHost) rootView.findViewById(R.id.tabHost);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment. FragmentStatePagerAdapter destroys off-screen pages and recreates them through
        // getItem when they are needed again.
        FragmentManager fragManager = getChildFragmentManager();
        adapter = new ViewPagerAdapter(fragManager);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });

        // insert a tab for each user
        if (lum.size() != 0) {
            // A tab shows the name and surname joined by a space when the name is non-empty,
            // otherwise the email. For example, name "A" and surname "B" give "A B", while an
            // empty name with email "e" gives "e".
            for (int i = 0; i < lum.size(); i++) {
                MaterialTab tab = tabHost.newTab();
                tab.setTabListener(this);
                if (!lum.get(i).getName().equalsIgnoreCase("")) {
                    tab.setText(lum.get(i).getName() + " " + lum.get(i).getSurname());
                } else {
                    tab.setText(lum.get(i).getEmail());
                }
                tabHost.addTab(tab);

            }
        }

        return rootView;
    }

    @Override
    public void onTabSelected(MaterialTab materialTab) {
        // Tab position equals the index into lum, so this jumps to that user's page.
        pager.setCurrentItem(materialTab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page is built from the user id at the same index in lum. Because getCount is
         * lum.size(), an empty list means the pager requests no pages.
         */
        @Override
        public Fragment getItem(final int position) {
            Fragment newFrag = new Fragment();
            if (lum.size() != 0) {
                newFrag = AlarmTakensCategoryPerUserView.newInstance(lum.get(position).getUserId());
            } else {
                newFrag = new AlarmTakensCategoryPerUserView();
            }
            return newFrag;
        }

        @Override
        public int getCount() {
            return lum.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the bare index with a leading space, so the third page gets " 2". The
            // readable user labels are set on the tabs in onCreateView instead.
            return " " + position;
        }
    }
}
