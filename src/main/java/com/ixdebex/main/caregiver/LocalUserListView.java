/*
 * Lists the local users linked to the signed-in caregiver and offers two floating buttons that
 * start the invite and user-creation screens. onCreateView reads the user list from AlarmDBHelper
 * for the SessionManager's user id and hands it to LocalUsersAdapter together with this fragment.
 * It also reports screen and button events through the application's analytics tracker. When the
 * fragment is built through openWithHelper, the same method opens the button menu and shows a
 * guide pointing at the invite button. loadUserDetails is how the adapter, which holds this
 * fragment, can open one user's details.
 */
package com.ixdebex.main.caregiver;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixdebex.main.R;
import com.ixdebex.main.adapters.LocalUsersAdapter;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.expanders.ExpandableGrid;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.itemviews.UserAddingPanelView;
import com.ixdebex.main.itemviews.UserDetailsView;
import com.ixdebex.main.itemviews.UserInvitePanelView;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.showcase.showcaseview.OnShowcaseEventListener;
import com.ixdebex.main.showcase.showcaseview.ShowcaseView;
import com.ixdebex.main.showcase.showcaseview.targets.ViewTarget;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Local user list view
 * This view represents the list of local users managed by this caregiver
 */
public class LocalUserListView extends Fragment implements OnShowcaseEventListener {
    AlarmDBHelper dbh;
    SessionManager session;
    ListView lv;
    ExpandableGrid gridView;
    /**
     * Starts empty so the field is not null before onCreateView replaces it with the database
     * result.
     */
    ArrayList<LocalUserModel> careTakersList = new ArrayList<LocalUserModel>();
    LocalUsersAdapter lua;
    FloatingActionButton fab1;
    FloatingActionButton fab2;
    FloatingActionMenu fam;
    /**
     * Set in onCreateView; until then it is null.
     */
    private Tracker mTracker;


    /**
     * Fragments need a public no-argument constructor so the system can recreate them; options
     * travel in the arguments bundle instead.
     */
    public LocalUserListView() {
    }

    /**
     * Marks the fragment with HELPER set to true in its arguments, which onCreateView reads to
     * open the menu and show the guide over the invite button.
     */
    public static LocalUserListView openWithHelper() {
        LocalUserListView userHomeView = new LocalUserListView();
        Bundle bundle = new Bundle();
        bundle.putBoolean("HELPER", true);
        userHomeView.setArguments(bundle);
        return userHomeView;
    }

    /**
     * Sends one event hit with the screen name as its category. A NullPointerException, such as
     * when mTracker is still null because onCreateView has not run, is swallowed, so the event is
     * dropped.
     */
    public void sendAnalytics(String screenName, String action) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(screenName)
                    .setAction(action)
                    .build());

        } catch (NullPointerException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.drug_local, container, false);

        fam = (FloatingActionMenu) rootView.findViewById(R.id.fam_usermenu);
        fab1 = (FloatingActionButton) rootView.findViewById(R.id.fab1);
        fab2 = (FloatingActionButton) rootView.findViewById(R.id.fab2);

        // The cast requires the application class to be Analytics; any other application class
        // makes this throw ClassCastException.
        Analytics application = (Analytics) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The screen name is set before the hit is sent so the screen view is recorded under this
        // name.
        mTracker.setScreenName("LocalUserListView");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), UserInvitePanelView.class);
                sendAnalytics("LocalUsersInvitation type", "user invite");
                // Started through the activity rather than the fragment, so the result for
                // REQUEST_INVITE is delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(i, DrawerActivity.REQUEST_INVITE);
            }
        });

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), UserAddingPanelView.class);
                sendAnalytics("LocalUsersInvitation type", "user create");
                getActivity().startActivityForResult(i, DrawerActivity.REQUEST_ADD_USER);
            }
        });


        // Stays false when there are no arguments or no HELPER key, as with the plain constructor.
        Boolean helper = false;
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("HELPER")) {
            helper = getArguments().getBoolean("HELPER");
        }

        dbh = new AlarmDBHelper(getActivity());
        session = new SessionManager(getActivity());
        lv = (ListView) rootView.findViewById(R.id.drugListView);

        // Replaces the initial empty list with the users for the current session id.
        careTakersList = dbh.getAllLocalUserListWithUppers(session.getUserId());

        // Only shows the empty-state text; for a non-empty list its visibility is left as the
        // layout defines it.
        if (careTakersList.size() == 0) {
            rootView.findViewById(R.id.txt_no_users).setVisibility(View.VISIBLE);
        }
        // Passing this fragment lets the adapter call back into it, for example through
        // loadUserDetails.
        lua = new LocalUsersAdapter(getActivity(), careTakersList, this);
        lv.setAdapter(lua);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Opens the menu first so fab1, the guide's target, is visible when the guide appears.
        if (helper) {
            fam.open(true);
            // Places the guide's close button at the bottom left, 200 pixels in from the bottom
            // and left edges.
            final RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lps.bottomMargin = 200;
            lps.leftMargin = 200;


            ShowcaseView sv = new ShowcaseView.Builder(getActivity(), true)
                    .setTarget(new ViewTarget(rootView.findViewById(R.id.fab1)))
                    .setContentTitle(getActivity().getResources().getString(R.string.poket_add_user_helper_title))
                    .setContentText(getActivity().getResources().getString(R.string.poket_add_user_helper_content))
                    .setStyle(R.style.CustomShowcaseTheme3)
                    .setShowcaseEventListener(this)
                    .build();
            // Touches still reach the views underneath, and a touch outside the highlighted area
            // hides the guide.
            sv.setBlocksTouches(false);
            sv.setHideOnTouchOutside(true);
            sv.setButtonPosition(lps);
            sv.setButtonText(getString(R.string.poket_text_close));
            sv.show();
        }

        return rootView;
    }

    public void loadUserDetails(String userId) {
        Intent intent = new Intent(getActivity().getApplicationContext(), UserDetailsView.class);
        intent.putExtra("UserId", userId);
        // Unlike the buttons, this starts from the fragment with request code 0, so the result
        // comes to this fragment's onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {

    }
}
