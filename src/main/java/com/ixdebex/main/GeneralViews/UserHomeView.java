/*
 * Builds the home screen fragment of the drawer activity: a card list with the drug interaction
 * summary, pending and upcoming doses, wellbeing, allergy and welcome prompts, invitations and
 * push messages, plus a floating action menu. onCreateView reads the session and the local alarm
 * database, then calls loadCards, loadItems and loadPushes in that order to fill mListView. It
 * installs one dismiss callback that reacts to each card by the type number its builder set. Card
 * buttons make their card dismissible and dismiss it, so that shared callback does the follow-up
 * work: marking pushes read, answering invitations through ApiConfirm, and keeping pendingCards
 * and model aligned. Dose actions go through DrugOnTimeAction, which reports them and, for
 * snoozes, reschedules the alarm. Many handlers cast getActivity() to DrawerActivity, so the
 * fragment must be hosted by that activity and attached when they run.
 */
package com.ixdebex.main.GeneralViews;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.CustomEvent;
import com.peldavan.materialList.cards.BasicButtonsCard;
import com.peldavan.materialList.cards.BasicImageButtonsCard;
import com.peldavan.materialList.cards.FeelingCard;
import com.peldavan.materialList.cards.InteractionCard;
import com.peldavan.materialList.cards.InvitationCard;
import com.peldavan.materialList.cards.OnButtonPressListener;
import com.peldavan.materialList.cards.PendingDrugCard;
import com.peldavan.materialList.cards.TakeAllCard;
import com.peldavan.materialList.cards.UpdateCard;
import com.peldavan.materialList.cards.WelcomeCard;
import com.peldavan.materialList.controller.OnDismissCallback;
import com.peldavan.materialList.events.DismissEvent;
import com.peldavan.materialList.model.Card;
import com.peldavan.materialList.view.MaterialListView;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.LocalUsersAdapter;
import com.ixdebex.main.adapters.PhotoChooserAdapter;
import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.createdrugwizard.CreateAlarmWizard;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.drawer.DrawerActivity;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.helpers.TimeFormatterHelper;
import com.ixdebex.main.http.AddFeelingStatus;
import com.ixdebex.main.http.ApiInvite;
import com.ixdebex.main.http.DrugActionOnTime;
import com.ixdebex.main.http.GetActiveUsersForUser;
import com.ixdebex.main.http.SendMessage;
import com.ixdebex.main.http.UpdateUserDetails;
import com.ixdebex.main.itemviews.AllergiesPicker;
import com.ixdebex.main.mdesign.PillVisualForm;
import com.ixdebex.main.mdesign.visualformdrawer.VisualFormDrawer;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.InteractionOverallModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.models.VisualForm;
import com.ixdebex.main.notifications.EventNotification;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.showcase.showcaseview.OnShowcaseEventListener;
import com.ixdebex.main.showcase.showcaseview.ShowcaseView;
import com.ixdebex.main.showcase.showcaseview.targets.ViewTarget;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnShowcaseEventListener so the help overlay built in onCreateView can report back to
 * this fragment; all three overlay callbacks at the end of the class are empty.
 */
public class UserHomeView extends Fragment implements OnShowcaseEventListener {

    /**
     * Card list filled in onCreateView. When loadCards adds a take-all card it sits at position 0,
     * and the pending-card branch of the dismiss callback relies on that position.
     */
    private MaterialListView mListView;


    /**
     * Session state read throughout: user id, role (caregiver or doctor), interface mode,
     * first-run and allergy flags. It is assigned in onCreateView, so the click listener and the
     * card handlers depend on onCreateView having run.
     */
    SessionManager sm;
    /**
     * Local store of alarms, user details, pushes, feelings and allergies; created in onCreateView
     * from the application context.
     */
    AlarmDBHelper dbHelper;
    /**
     * Drug data source opened with the database chosen by sm.databaseSelector(); it supplies pill
     * visual forms, the overall interaction model and the interaction texts.
     */
    DrugDatabase db;

    /**
     * Calendar captured when the view is built; incomingDosageTime compares a dose hour with its
     * hour of day, and nothing refreshes it while the view lives.
     */
    Calendar cal;

    /**
     * Answer handed from an invitation card's button to the dismiss callback: true for accept,
     * false for decline, null until the first button press.
     */
    Boolean InviteAccepted;

    /**
     * Unread push messages loaded by loadPushes, in the order the database returns them.
     */
    public ArrayList<PushModel> pushes;

    /**
     * Invitation pushes of type 106 still waiting for an answer. The dismiss callback finds one by
     * LOCAL_ID, which matches the invitation card's tag, and removes it once the answer has been
     * sent.
     */
    ArrayList<PushModel> invitations = new ArrayList<>();
    Handler handlerTimer;
    /**
     * Analytics tracker taken from the application object in onCreateView, before any listener
     * here can fire.
     */
    private Tracker mTracker;

    Boolean isTimerWorking = false;
    Timer timer;
    /**
     * Pending-dose cards kept parallel to model, so index x in both lists is the same dose. They
     * are separate instances from the cards added to mListView, so the dismiss callback matches
     * them by getId(), which holds the dose's remoteRxId.
     */
    ArrayList<PendingDrugCard> pendingCards = new ArrayList<>();

    /**
     * Receiver for ACTION_MAIN broadcasts; replaced in onResume and cleared in onPause, so it is
     * non-null only while one is registered or about to be.
     */
    private BroadcastReceiver feedReceiver;

    /**
     * Pending alarms loaded by loadCards. The take-all card walks it in order and expects the
     * pending cards in mListView to appear in that same order.
     */
    ArrayList<AlarmModel> model = new ArrayList<AlarmModel>();
    /**
     * Details of the signed-in user from the local database. When isHealthPointAvailable() is
     * true, pending cards get no taken label, a health-point card is added and no take-all card is
     * created.
     */
    LocalUserModel lum;
    /**
     * Set by loadCards when more than one dose is pending, whether or not the take-all card was
     * actually added.
     */
    public Boolean takeall;


    /**
     * Floating action menu holding the five action buttons; opened from code when a help overlay
     * is shown.
     */
    FloatingActionMenu fam;
    private FloatingActionButton fab1;
    private FloatingActionButton fab2;
    private FloatingActionButton fab3;
    private FloatingActionButton fab4;
    private FloatingActionButton fab5;


    /**
     * Help-overlay flags, all false unless fragment arguments from openWithHelper set them in
     * onCreateView.
     */
    Boolean helper = false;
    Boolean helper_new_drug = false;
    Boolean helper_search = false;


    /**
     * Leaves takeall false until loadCards runs, and creates a Handler bound to the thread that
     * constructs the fragment.
     */
    public UserHomeView() {
        takeall = false;
        this.handlerTimer = new Handler();
    }


    /**
     * Shared by all five floating buttons. Each id starts a different DrawerActivity screen and
     * writes a log entry with the user id; the label chosen in the switch is then sent as one
     * analytics event in the UserHomeActions category.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Label kept when the view id matches none of the five buttons, so an event is still
            // sent.
            String action = "defaultAction";
            switch (v.getId()) {
                case R.id.fab1:
                    ((DrawerActivity)getActivity()).startInvite();
                    action = "Start Invite";
                    new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "startInvite click");
                    break;
                case R.id.fab2:
                    ((DrawerActivity)getActivity()).startSC(v);
                    action = "Start Scann";
                    new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "startSC click");
                    break;
                case R.id.fab3:
                    ((DrawerActivity)getActivity()).startAC(v);
                    action = "Start New Med";
                    new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "startAC click");
                    break;
                case R.id.fab5:
                    ((DrawerActivity)getActivity()).startMESSAGE(v);
                    action = "Start Message";
                    new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "startMESSAGE click");
                    break;
                case R.id.fab4:
                    ((DrawerActivity)getActivity()).startLIST(v);
                    action = "Start Drug List";
                    new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "startLIST click");
                    break;
            }
             mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UserHomeActions")
                    .setAction(action)
                    .build());
        }
    };

    /**
     * Registers a new receiver for ACTION_MAIN broadcasts on every resume; onPause removes it, so
     * it only acts while the fragment is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        feedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String alert = intent.getStringExtra("pkt_push");
                String user_change = intent.getStringExtra("pkt_type");
                // Broadcasts are ignored unless the activity reports that a refresh is wanted.
                // Then the home fragment is reloaded, and for pkt_type values "109" or "10"
                // (compared ignoring case) refreshProfileList and refreshItems also run.
                if (((DrawerActivity)context).getRefresh()) {

                    ((DrawerActivity)context).loadFragment(DrawerActivity.HOME);
                    if(user_change != null){
                        if (user_change.equalsIgnoreCase("109")) {
                            ((DrawerActivity) getActivity()).refreshProfileList();
                            ((DrawerActivity) getActivity()).refreshItems();
                        }
                        if (user_change.equalsIgnoreCase("10")) {
                            ((DrawerActivity) getActivity()).refreshProfileList();
                            ((DrawerActivity) getActivity()).refreshItems();
                        }
                    }
                }

            }
        };
        getActivity().registerReceiver(feedReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check and reset keep a later onPause or onDestroyView from unregistering the
        // same receiver twice, which the platform would reject.
        if (feedReceiver != null) {
            getActivity().unregisterReceiver(feedReceiver);
            feedReceiver = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {



    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // sv is only built when helper is set, so the overlay is hidden only in that case.
        if(helper){
           sv.hide();
        }
        // Failures while unregistering are swallowed, as the receiver may already have been
        // removed from the activity.
        if (this.feedReceiver != null) {
            try {
                getActivity().unregisterReceiver(this.feedReceiver);
                this.feedReceiver = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Factory for a home view that opens with a help overlay. HELPER is always set; type 0 adds
     * the flag that points the overlay at fab3 (new medication), type 1 the flag that points it at
     * fab4 (drug list). Any other type sets HELPER alone.
     */
    public static UserHomeView openWithHelper(Integer type) {
        UserHomeView userHomeView = new UserHomeView();
        Bundle bundle = new Bundle();
        bundle.putBoolean("HELPER", true);

        switch (type){
            case 0:
                //pokazuj tip dla nowego dawkowania;
                 bundle.putBoolean("HELPER_NEW_DRUG", true);
                break;
            case 1:
                // i tutaj pokazuj tip dla szukania leku
                 bundle.putBoolean("HELPER_SEARCH_DRUG", true);
                break;
        }
        userHomeView.setArguments(bundle);
        return userHomeView;
    }

    ShowcaseView sv;

    /**
     * Builds the view and fills the card list. Order matters: sm, dbHelper, db and lum must be set
     * before any card builder runs, the interaction card is added before the dose cards, and
     * loadCards fills pendingCards before the dismiss callback can look them up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.main_view, container, false);
        fam = (FloatingActionMenu) rootView.findViewById(R.id.menu);
        fam.bringToFront();
        // Touches outside the menu do not close it, so it stays open behind a help overlay.
        fam.setClosedOnTouchOutside(false);

        fab1 = (FloatingActionButton) rootView.findViewById(R.id.fab1);
        fab2 = (FloatingActionButton) rootView.findViewById(R.id.fab2);
        fab3 = (FloatingActionButton) rootView.findViewById(R.id.fab3);
        fab4 = (FloatingActionButton) rootView.findViewById(R.id.fab4);
        fab5 = (FloatingActionButton) rootView.findViewById(R.id.fab5);

        // The application object is cast to Analytics to reach the shared tracker; the screen view
        // is reported once per view creation.
        Analytics application = (Analytics) getActivity().getApplication();

        mTracker = application.getDefaultTracker();

        mTracker.setScreenName("UserHome");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        fab1.setOnClickListener(clickListener);
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
        fab4.setOnClickListener(clickListener);
        fab5.setOnClickListener(clickListener);

        Bundle extras = getArguments();


        // Each flag is read only when its key is present, so a fragment created without arguments
        // keeps all three false.
        if(extras != null)
        {
            if(extras.containsKey("HELPER"))
                helper = getArguments().getBoolean("HELPER");
            if(extras.containsKey("HELPER_NEW_DRUG"))
                helper_new_drug = getArguments().getBoolean("HELPER_NEW_DRUG");
            if(extras.containsKey("HELPER_SEARCH_DRUG"))
                helper_search = getArguments().getBoolean("HELPER_SEARCH_DRUG");
        }

        // Layout for the overlay's close button: bottom-aligned with 200 px margins from the
        // bottom and left edges.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_LEFT);
        lps.bottomMargin = 200;
        lps.leftMargin = 200;

        // Opens the action menu so the targeted button is visible, then builds an overlay for the
        // flag that is set; if both flags were set, the search overlay replaces the first one.
        if(helper){
            fam.open(true);
            if(helper_new_drug){
                sv = new ShowcaseView.Builder(getActivity(), true)
                    .setTarget(new ViewTarget(rootView.findViewById(R.id.fab3)))
                    .setContentTitle(getActivity().getString(R.string.poket_helper_new_drug_title))
                    .setContentText(getActivity().getString(R.string.poket_helper_new_drug_summary))
                    .setStyle(R.style.CustomShowcaseTheme3)
                    .setShowcaseEventListener(this)
                    .build();
                // Only the new-dosage overlay lets touches pass through and closes on an outside
                // touch; the search overlay keeps the builder defaults.
                sv.setBlocksTouches(false);
                sv.setHideOnTouchOutside(true);
            }
            if(helper_search){
               sv = new ShowcaseView.Builder(getActivity(), true)
                       .setTarget(new ViewTarget(rootView.findViewById(R.id.fab4)))
                       .setContentTitle(getActivity().getString(R.string.poket_helper_search_drug_title))
                       .setContentText(getActivity().getString(R.string.poket_helper_search_drug_summary))
                       .setStyle(R.style.CustomShowcaseTheme3)
                       .setShowcaseEventListener(this)
                       .build();
            }
            // The close button position, its text and the activity's helper flag are applied to
            // whichever overlay was built last.
            sv.setButtonPosition(lps);
            sv.setButtonText(getActivity().getString(R.string.poket_text_close));
            sv.show();
            ((DrawerActivity)getActivity()).setHelper(true);
        }

        // This receiver differs from the onResume one: it reloads home and refreshes profiles and
        // items on every broadcast, without checking getRefresh().
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        feedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String alert = intent.getStringExtra("pkt_push");
                String user_change = intent.getStringExtra("pkt_type");

                ((DrawerActivity)context).loadFragment(DrawerActivity.HOME);
                ((DrawerActivity) getActivity()).refreshProfileList();
                ((DrawerActivity) getActivity()).refreshItems();
                if(user_change != null){
                    if (user_change.equalsIgnoreCase("109")) {
                        ((DrawerActivity) getActivity()).refreshProfileList();
                        ((DrawerActivity) getActivity()).refreshItems();
                    }
                    if (user_change.equalsIgnoreCase("10")) {
                        ((DrawerActivity) getActivity()).refreshProfileList();
                        ((DrawerActivity) getActivity()).refreshItems();
                    }
                }
            }
        };

        try {
            getActivity().unregisterReceiver(feedReceiver);
            getActivity().registerReceiver(feedReceiver, intentFilter);
        } catch (Exception exceptoon) {

        }

        dbHelper = new AlarmDBHelper(getActivity().getApplicationContext());
        sm = new SessionManager(getActivity().getApplicationContext());
        // The drug database is picked per session through databaseSelector(), so every later
        // lookup in db uses that choice.
        db = new DrugDatabase(getActivity(), sm.databaseSelector());
        this.lum = dbHelper.getSingleUserDetails(sm.getUserId());

        // fab2 (scan) is hidden when IsNonPL() is true, and fab4 (drug list) in the basic
        // interface.
        if (sm.IsNonPL()) {
            fab2.setVisibility(View.GONE);
        }

        if(sm.isBasicInterface()) {
           fab4.setVisibility(View.GONE);
        }

        // Calendar in the default time zone, used later by incomingDosageTime to compare hours of
        // day.
        this.cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        mListView = (MaterialListView) rootView.findViewById(R.id.material_listview);

        // The interaction card is added only when all four drawables are set: always for a user
        // without alarms, otherwise only when every category came back from the drug database.
        InteractionCard ic = getInteractioncard();

        if(ic.getDrink() != null && ic.getDrive() != null && ic.getLac() != null &&  ic.getPreg() != null) {
           mListView.add(ic);
        }

        // On first run the introduction dialog opens only for a user whose stored name is empty; a
        // user with a name just has the first-run flag cleared.
        if (sm.isFirstTime()) {
            if (lum.getName().equalsIgnoreCase("")) {
                openIntroduction();
            } else {
                sm.setFirstTime(false);
            }
        }

        // Pending doses come first, then upcoming doses with the welcome, feeling and allergy
        // cards, then the health-point card, then the push cards. loadCards may also put the
        // take-all card at position 0.
        loadCards();

        loadItems();

        if(lum.isHealthPointAvailable()) {
            mListView.add(healthPointCard());
        }

        loadPushes();
        // One callback handles every dismissal, whether swiped or triggered by a card button, and
        // branches on the type number each card builder set.
        mListView.setOnDismissCallback(new OnDismissCallback() {
            @Override
            public void onDismiss(Card card, int i) {
                // Type 0 is used by info and update cards, whose tag is the push LOCAL_ID, so the
                // push is marked read in the database.
                if (card.getType().equals(0)) {
                    dbHelper.markAsReaded((Integer) card.getTag());
                }

                // Dismissing the welcome card (type 5) ends first-run mode.
                if (card.getType().equals(5)) {
                    sm.setFirstTime(false);
                }

                // A pending dose was dismissed: it is removed from pendingCards and model at the
                // same index so they stay aligned. If it was the last one and a take-all card was
                // added (takeall set, no health point), the card at position 0 is dismissed too,
                // which reloads home through the type 3 branch.
                if (card.getType().equals(2)) {
                    if (pendingCards.size() != 0) {
                        for (int x = 0; x < pendingCards.size(); x++) {
                            if (pendingCards.get(x).getId() == card.getId()) {
                                if (pendingCards.size() == 1 && takeall && lum != null && !lum.isHealthPointAvailable()) {
                                    Card temp = mListView.getCard(0);
                                    temp.setDismissible(true);
                                    try {
                                        mListView.onCardDismiss(new DismissEvent(temp));
                                    } catch (NullPointerException npe) {

                                    }
                                    mListView.refreshDrawableState();
                                }
                                pendingCards.remove(x);
                                model.remove(x);
                            }
                        }
                    }
                    // The ongoing dose alert is stopped for every pending-card dismissal, whether
                    // or not a matching entry was found.
                    EventNotification.stop(getActivity());

                }

                // Take-all card dismissed: home is reloaded so the list is rebuilt from the
                // database; a null activity after detaching is ignored.
                if (card.getType().equals(3)) {
                    try {
                        ((DrawerActivity)getActivity()).loadFragment(DrawerActivity.HOME);
                    } catch (NullPointerException npull) {

                    }
                } else if (card.getType().equals(9)) {
                    // The answer goes to the invitation whose local id is the card's tag.
                    // InviteAccepted is set by the card's button just before the dismiss,
                    // and it is reset so a later dismiss does not reuse it.
                    if (invitations == null || invitations.size() < 1) {

                    } else {
                        // The invitation whose LOCAL_ID equals the card tag gets an ApiConfirm
                        // with the stored answer.
                        for (int x = 0; x < invitations.size(); x++) {
                            if (invitations.get(x).getLOCAL_ID().equals(card.getTag())) {
                                new ApiConfirm(invitations.get(x),InviteAccepted).execute();
                                InviteAccepted = false;
                                invitations.remove(x);
                            }
                        }
                    }
                    // The invitation push is marked read whether or not a matching invitation was
                    // still held.
                    dbHelper.markAsReaded((Integer) card.getTag());

                }
            }
        });
        return rootView;
    }

    /**
     * Caregivers and doctors see the pending alarms of all users, others only their own. Each
     * alarm gets one card stored in pendingCards and a second, separate card added to the list.
     * With two or more alarms takeall is set and, unless the user has isHealthPointAvailable(), a
     * take-all card goes to the front of the list.
     */
    public void loadCards(){
        if(sm.isCareGiver() || sm.isDoctor()) {
            model = dbHelper.getAlarmsPendingCreated();
        } else {
            model = dbHelper.getAlarmsPendingCreatedForUserId(sm.getUserId());
        }

       if ( model != null && model.size() != 0) {
            for (int x = 0; x < model.size(); x++) {
                pendingCards.add(pendingDrugCard(model.get(x)));
                mListView.add(pendingDrugCard(model.get(x)));
            }
            if (model.size() > 1) {
                takeall = true;
                if(lum != null &&  !lum.isHealthPointAvailable()) {
                    mListView.addAtStart(takeAllCard());
                }
            }
        }
    }

    /**
     * Turns each unread push into a card by its type: 106 becomes an invitation card and is also
     * kept in invitations, 900 an update card, anything else an info card.
     */
    public void loadPushes(){
        this.pushes = dbHelper.getPushMessages(false);
        if ( pushes != null && pushes.size() != 0) {
            for (int x = 0; x < pushes.size(); x++) {
                if (pushes.get(x).getTYPE() == 106) {
                    invitations.add(pushes.get(x));
                    mListView.add(invitationCard(pushes.get(x)));
                } else if (pushes.get(x).getTYPE() == 900) {
                    mListView.add(updateCard(pushes.get(x)));
                } else {

                    mListView.add(infoCard(pushes.get(x)));
                }
            }
        }
    }

    /**
     * Adds the upcoming-dose cards, or the welcome card when there are none, then the wellbeing
     * and allergy prompts. Alarms whose shift_type equals -1 are left out before counting.
     */
    public void loadItems(){
       ArrayList<AlarmModel> incomingDosagesList = new ArrayList<>();
        if(sm.isCareGiver() || sm.isDoctor()) {
            ArrayList<AlarmModel> temp_incomingDosagesList = dbHelper.getCalendarAlarms();
            for(AlarmModel am: temp_incomingDosagesList){
                if(!am.shift_type.equals(-1))
                    incomingDosagesList.add(am);
            }
        } else {
            ArrayList<AlarmModel> temp_incomingDosagesList = dbHelper.getCalendarAlarmsForUser(sm.getUserId());
            for(AlarmModel am: temp_incomingDosagesList){
                if(!am.shift_type.equals(-1))
                    incomingDosagesList.add(am);
            }
        }

        // The pro interface shows every upcoming dose. Otherwise the first two are shown plus each
        // later one whose hour equals the hour of the last one counted; e.g. hours 8, 12, 12, 12,
        // 18 start at drugs = 2, rise to 3 and 4 for the two later 12s, and 18 does not match, so
        // four cards are shown.
        int drugs = 0;

        if(sm.isProInterface()){
            drugs = incomingDosagesList.size();
        } else if(incomingDosagesList.size() > 2){

            drugs = 2;

            for (int i = 2; i < incomingDosagesList.size(); i++) {
                if (incomingDosagesList.get(i).getTimeHour() ==  incomingDosagesList.get(drugs-1).getTimeHour()) {
                     drugs++;

                }
            }
        } else {
            drugs = incomingDosagesList.size();
        }

        if ( incomingDosagesList == null || incomingDosagesList.size() == 0) {
            mListView.add(welcomeCard());
        } else {
            for (int x = 0; x < drugs; x++) {
                mListView.add(incomingDosageTime(incomingDosagesList.get(x)));
            }
            // The wellbeing card is added only for non-doctors, only when at least one upcoming
            // dose exists, and only while the database reports the feeling card as active for the
            // user.
            if (!sm.isDoctor()) {
               if ( dbHelper.IsFeelingCardActive(sm.getUserId())) {
                   mListView.add(getFeelingCard());
                }
            }
        }
        // The allergy prompt appears while no allergies are stored for the user and either
        // displayAllergy() is set or, failing that, getAllergyInfo() is true.
        if (sm.displayAllergy()) {
            if ( dbHelper.getAllergiesForUserId(sm.getUserId()) == null) {
                 mListView.add(allergiesCard());
            }
        } else {
            if (sm.getAllergyInfo()) {
                if (dbHelper.getAllergiesForUserId(sm.getUserId()) == null) {
                    mListView.add(allergiesCard());
                }
            }
        }
    }

    /**
     * Prompt about allergies, type 904. Both answers record the choice with updateAllergyInfo and
     * clear the create flag before dismissing the card; the yes answer then opens AllergiesPicker.
     */
    public BasicButtonsCard allergiesCard() {

        BasicButtonsCard allergyCard = new BasicButtonsCard(getActivity().getApplicationContext());

        allergyCard.setDescription(getString(R.string.poket_allergy_card_description));
        allergyCard.setLeftButtonText(getString(R.string.poket_allergy_card_yes));
        allergyCard.setLeftButtonTextColorRes(R.color.poket_text_secondary);

        allergyCard.setRightButtonText(getString(R.string.poket_allergy_card_no));
        allergyCard.setRightButtonTextColorRes(R.color.poket_text_secondary);

        allergyCard.setOnLeftButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                sm.updateAllergyInfo(true);
                sm.createAllergyInfo(false);
                mListView.onCardDismiss(new DismissEvent(card));
                Intent intent = new Intent(getActivity().getApplicationContext(), AllergiesPicker.class);
                startActivity(intent);
            }
        });

        allergyCard.setOnRightButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                sm.updateAllergyInfo(false);
                sm.createAllergyInfo(false);
                mListView.onCardDismiss(new DismissEvent(card));
            }
        });

        allergyCard.setType(904);
        allergyCard.setDismissible(true);

        return allergyCard;
    }

    /**
     * Starts the medication wizard with RXID -1 and request code 0; the welcome card's button
     * calls it.
     */
    public void startAC() {

        Intent intent = new Intent(getActivity().getApplicationContext(), CreateAlarmWizard.class);
        intent.putExtra("RXID", -1L);
        startActivityForResult(intent, 0);

    }

    public static Uri ResourceToUri(Context context, int resID) {
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        context.getResources().getResourcePackageName(resID) + '/' +
                        context.getResources().getResourceTypeName(resID) + '/' +
                        context.getResources().getResourceEntryName(resID) );
    }

    /**
     * Non-cancellable first-run dialog that collects a name, an avatar and the weekly summary
     * switch. finalLum is the same object as the field lum, so edits here change lum directly; its
     * Photo is set to index 0 before the user picks anything.
     */
    public void openIntroduction() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.first_launch);
        dialog.setCancelable(false);

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        MaterialEditText name = (MaterialEditText) dialog.findViewById(R.id.message_input_title);

        final Spinner resourceSpinner = (Spinner) dialog.findViewById(R.id.user_photo_selector);

        final ArrayList<Integer> photos = new ArrayList<>();

        final LocalUserModel finalLum = lum;

        // Positions 0 to 3 of this list are the only indices that can later be saved as Photo.
        photos.add(R.drawable.user1);
        photos.add(R.drawable.user2);
        photos.add(R.drawable.user3);
        photos.add(R.drawable.user4);

        finalLum.Photo = String.valueOf(0);

        PhotoChooserAdapter photoChooserAdapter = new PhotoChooserAdapter(getActivity(), photos);

        resourceSpinner.setAdapter(photoChooserAdapter);

        resourceSpinner.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner parent, View view, int position, long id) {
                // The chosen avatar is stored as its position in the list
                finalLum.Photo = String.valueOf(position);
                return true;
            }
        });

        Switch sw1 = (Switch) dialog.findViewById(R.id.sw1);

        final Switch sw2 = (Switch) dialog.findViewById(R.id.sw2);
        final Switch sw3= (Switch) dialog.findViewById(R.id.sw3);
        final Switch sw4 = (Switch) dialog.findViewById(R.id.sw4);

        Switch sw5 = (Switch) dialog.findViewById(R.id.sw5);
        // The weekly summary switch writes notification_week_summary to the default shared
        // preferences on each click, with commit(), so the value is stored at once and independent
        // of which button closes the dialog.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        sw5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("notification_week_summary", sw5.isChecked());
                editor.commit();
            }
        });

        // Cancel only leaves first-run mode; nothing is written to the database or sent, though
        // finalLum already holds any avatar index that was picked.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sm.setFirstTime(false);
                dialog.dismiss();
                new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "introduction btn_cancel");
            }
        });

        // OK keeps the stored name when the field is empty, otherwise stores the trimmed text. It
        // then writes the details locally, sends them to the server on a new single-thread
        // executor, reloads the drawer profiles and leaves first-run mode.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!name.getText().toString().equalsIgnoreCase("")) {
                    finalLum.Name = name.getText().toString().trim();
                }
                new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "introduction btn_ok");
                dbHelper.updateUserDetails(finalLum);
                new UpdateUserDetails(getActivity(), finalLum).executeOnExecutor(Executors.newSingleThreadExecutor());
                ((DrawerActivity) getActivity()).loadProfiles();
                sm.setFirstTime(false);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Builds the interaction summary for the user's distinct drugs. When the user has alarms, each
     * category present in the overall model gets its drawable and a click listener that opens
     * openInteractionDialog. A user without alarms gets four green icons and no listeners.
     */
    public InteractionCard getInteractioncard() {
        InteractionCard interactionCard = new InteractionCard(getActivity().getApplicationContext());

        ArrayList<InteractionOverallModel> interactionOverallModels = dbHelper.getDistinctUserDrugs(sm.getUserId());

        final InteractionOverallModel interactionOverallModel = db.getInteractionOverall(interactionOverallModels);

        if (dbHelper.haveAlarms(sm.getUserId())) { // dodaje opis oddzialywan.
            if (interactionOverallModel != null) {
                if (interactionOverallModel.drink != null) {
                    interactionCard.setDrink(interactionOverallModel.getDrinkDrawable(getActivity()));

                    interactionCard.setDrinkListener(new OnButtonPressListener() {
                        @Override
                        public void onButtonPressedListener(View view, Card card) {
                            openInteractionDialog("drink", interactionOverallModel.getDrink());
                        }
                    });

                }
                if (interactionOverallModel.drive != null) {
                    interactionCard.setDrive(interactionOverallModel.getDriveDrawable(getActivity()));

                    interactionCard.setDriveListener(new OnButtonPressListener() {
                        @Override
                        public void onButtonPressedListener(View view, Card card) {
                            openInteractionDialog("drive", interactionOverallModel.getDrive());
                        }
                    });
                }
                // Lactation and pregnancy dialogs receive the short-info values, while drink and
                // drive receive the plain category values.
                if (interactionOverallModel.lac != null) {
                    interactionCard.setLac(interactionOverallModel.getLacDrawable(getActivity()));

                    interactionCard.setLacListener(new OnButtonPressListener() {
                        @Override
                        public void onButtonPressedListener(View view, Card card) {
                            openInteractionDialog("lac", interactionOverallModel.getLac_shortinfo());
                        }
                    });
                }
                if (interactionOverallModel.preg != null) {
                    interactionCard.setPreg(interactionOverallModel.getPregDrawable(getActivity()));

                    interactionCard.setPregListener(new OnButtonPressListener() {
                        @Override
                        public void onButtonPressedListener(View view, Card card) {
                            openInteractionDialog("preg", interactionOverallModel.getPreg_shortinfo());
                        }
                    });
                }
            }
        } else {  // tez dodaw od razu zielone ikony do oddzialywan.
            interactionCard.setDrink(getResources().getDrawable(R.drawable.drink_ico_green));
            interactionCard.setDrive(getResources().getDrawable(R.drawable.drive_ico_green));
            interactionCard.setLac(getResources().getDrawable(R.drawable.feed_ico_green));
            interactionCard.setPreg(getResources().getDrawable(R.drawable.preg_ico_green));
        }

        return interactionCard;
    }

    /**
     * Records a wellbeing answer (0 bad, 1 neutral, 2 good) locally, sends it only when online,
     * and sends a sentence with the user's name and the answer as an analytics action. It then
     * sets up the rating prompt, which may show after 10 days from install and 20 launches,
     * reminding after 3 days; any failure there is ignored.
     */
    public void feelingAction(Integer feel) {
        (dbHelper).insertFeelAction(sm.getUserId(), feel);

        String msg = lum.getName()+" "+lum.getSurname() + getActivity().getResources().getString(R.string.poket_text_checked_that);

        // Any other feel value leaves the message without a wellbeing suffix, while the value is
        // still stored and sent.
        switch (feel) {
            case 0:
                msg = msg + getActivity().getString(R.string.poket_wellbeing_bad);
                break;
            case 1:
                msg = msg + getActivity().getString(R.string.poket_wellbeing_neutral);
                break;
            case 2:
                msg = msg+  getActivity().getString(R.string.poket_wellbeing_good);
                break;
        }


        if (isOnline(getActivity())) {
            new AddFeelingStatus(getActivity(), feel).execute();
        }

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getActivity().getString(R.string.poket_wellbeing_info))
                .setAction(msg)
                .build());

        try {
            AppRate.with(getActivity().getApplicationContext())
                    .setInstallDays(10)
                    .setLaunchTimes(20)
                    .setRemindInterval(3)
                    .setShowLaterButton(true)
                    .setDebug(false)
                    .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                        @Override
                        public void onClickButton(int which) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Rating")
                                    .setAction("Rating action nr " + which)
                                    .build());
                            // A press on any rating dialog button is logged with its index and
                            // then opens the store listing.
                            RateApp();
                        }
                    })
                    .monitor();

            AppRate.showRateDialogIfMeetsConditions(getActivity()); // Shows the Rate Dialog when conditions are met.
        } catch (Exception e) {

        }
    }

    /**
     * Opens the app's store listing through the market scheme; if no app handles that scheme it
     * falls back to the web listing. Both paths check connectivity first and only show a toast
     * when offline.
     */
    private void RateApp() {
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // The flags open the store in a separate document task and keep it out of this app's
        // history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            if (isOnline(getActivity())) {
                startActivity(goToMarket);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), R.string.poket_text_no_internet, Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException e) {
            if (isOnline(getActivity().getApplicationContext())) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            } else {
                Toast.makeText(getActivity().getApplicationContext(), R.string.poket_text_no_internet, Toast.LENGTH_SHORT).show();


            }
        }
    }

    /**
     * Wellbeing card with three mood icons at alpha 120 of 255, roughly half opacity. Good is
     * tinted green and bad with the accent color through SRC_IN, which keeps each icon's shape;
     * neutral keeps its own color. Each button records its answer and dismisses the card.
     */
    public FeelingCard getFeelingCard() {
        FeelingCard feelingCard = new FeelingCard(getActivity().getApplicationContext());
        Drawable good = getActivity().getResources().getDrawable(R.drawable.ic_mood_black_48dp);
        good.setAlpha(120);
        int primaryColor = getActivity().getResources().getColor(R.color.poket_green_smile);
        good.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        feelingCard.setGood(good);

        Drawable neutral = getActivity().getResources().getDrawable(R.drawable.ic_mood_indecisive_black_48dp);
        neutral.setAlpha(120);
        feelingCard.setNeutral(neutral);

        Drawable bad = getActivity().getResources().getDrawable(R.drawable.ic_mood_bad_black_48dp);
        bad.setAlpha(120);
        int redcolor = getActivity().getResources().getColor(R.color.poket_accent);
        bad.setColorFilter(redcolor, PorterDuff.Mode.SRC_IN);
        feelingCard.setBad(bad);


        feelingCard.setBadListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                feelingAction(0);
                card.setDismissible(true);
                mListView.onCardDismiss(new DismissEvent(card));
            }
        });

        feelingCard.setNeutralListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                feelingAction(1);
                card.setDismissible(true);
                mListView.onCardDismiss(new DismissEvent(card));
            }
        });

        feelingCard.setGoodListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                feelingAction(2);
                card.setDismissible(true);
                mListView.onCardDismiss(new DismissEvent(card));
            }
        });

        // Only caregivers and doctors get a dismissible card; for a patient it becomes dismissible
        // only when an answer button sets it.
        if(sm.isCareGiver() || sm.isDoctor()) {
            feelingCard.setDismissible(true);
        } else {
            feelingCard.setDismissible(false);
        }
        // Type 41 has no branch in the dismiss callback, so dismissing it does nothing more.
        feelingCard.setType(41);

        return feelingCard;
    }

    /**
     * Shown when no upcoming dose exists. Its button opens the medication wizard and ends
     * first-run mode, and dismissing the card (type 5) ends first-run mode as well.
     */
    public WelcomeCard welcomeCard() {

        WelcomeCard wecomeCard = new WelcomeCard(getActivity().getApplicationContext());

        wecomeCard.setTitle(getActivity().getString(R.string.poket_welcome_card_title));
        wecomeCard.setSubtitle(getActivity().getString(R.string.poket_welcome_card_sub_title));
        wecomeCard.setDescription(getActivity().getString(R.string.poket_welcome_card_description));
        wecomeCard.setButtonText(getActivity().getString(R.string.poket_welcome_card_button_text));
        wecomeCard.setDismissible(true);
        wecomeCard.setType(5);

        wecomeCard.setOnButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                startAC();
                sm.setFirstTime(false);
                new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "WelcomeCard click");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UserHomeView")
                        .setAction("WelcomeCard click")
                        .build());
            }
        });

        return wecomeCard;

    }

    /**
     * Static card of type 6, added when the user's details report isHealthPointAvailable(); the
     * dismiss callback has no branch for it.
     */
    public WelcomeCard healthPointCard() {

        WelcomeCard heatlhPointCard = new WelcomeCard(getActivity().getApplicationContext());

        heatlhPointCard.setTitle("Health Point");
        heatlhPointCard.setSubtitle("Your account is assigned with RFID tag that can be used to receive medications from HealthPoint.");
        heatlhPointCard.setDescription("When you will be notified about a need to take your medication, please" +
                " go to HealthPoint device installed at your location and scan your RFID/ID card to receive scheduled " +
                "medicines.");

        heatlhPointCard.setDismissible(true);
        heatlhPointCard.setType(6);

        return heatlhPointCard;

    }

    /**
     * Invitation card for a type 106 push. Sender names shorter than three characters are left out
     * of the title. The sender photo falls back to the artwork drawable when loading throws a
     * NullPointerException. The tag carries the push LOCAL_ID for the dismiss callback.
     */
    public InvitationCard invitationCard(final PushModel pm) {
        InvitationCard invitationCard = new InvitationCard(getActivity().getApplicationContext());
        if (pm.getUSER_NAME().length() >= 3) {
            invitationCard.setTitle(getActivity().getString(R.string.poket_text_invitation_from) + pm.getUSER_NAME());
        } else {
            invitationCard.setTitle(getActivity().getString(R.string.poket_text_invitation));
        }

        // The analytics event is sent each time the card is built, not when the invitation is
        // answered.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Invitation")
                .setAction("from user")
                .build());

        invitationCard.setDescription(pm.getMESSAGE());

        AlarmModel imageModel = new AlarmModel();

        Bitmap bitmap = null;
        try {
            bitmap = imageModel.getUserPhotoDrawable(getActivity(), pm.getSENDER_USER_ID());
        } catch (NullPointerException e) {
            bitmap = null;
        }
        if (bitmap != null) {
            invitationCard.setDrawable(new RoundedAvatarDrawable(bitmap));
        } else {
            BitmapDrawable draw = ((BitmapDrawable) getResources().getDrawable(R.drawable.artwork));

            invitationCard.setDrawable(new RoundedAvatarDrawable(draw.getBitmap()));
        }


        invitationCard.setLeftButtonText(getActivity().getString(R.string.poket_invitation_decline));
        invitationCard.setRightButtonText(getActivity().getString(R.string.poket_invitation_accept));

        // Not dismissible until a button sets it, so the card only leaves the list with an answer
        // stored in InviteAccepted.
        invitationCard.setDismissible(false);

        invitationCard.setTag(pm.getLOCAL_ID());

        invitationCard.setOnLeftButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {

                card.setDismissible(true);
                InviteAccepted = false;
                mListView.onCardDismiss(new DismissEvent(card));

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Invitation")
                        .setAction("dismissed")
                        .build());
            }
        });

        invitationCard.setOnRightButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {

                card.setDismissible(true);
                InviteAccepted = true;
                mListView.onCardDismiss(new DismissEvent(card));

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Invitation")
                        .setAction("accepted")
                        .build());
            }
        });

        invitationCard.setType(9);

        return invitationCard;

    }

    /**
     * Card for a dose that is due now. The description is the dosage plus the drug description
     * when one exists, worded for the health-point flag when the user has it. The title joins the
     * corrected hour and minute with a colon, converted to 12-hour form by TimeFormatterHelper
     * when LocationUSType() is true, then adds the drug name.
     */
    public PendingDrugCard pendingDrugCard(final AlarmModel pendingModel) {
        PendingDrugCard card = new PendingDrugCard(getActivity().getApplicationContext());

        if (pendingModel.getDescription() != null && !pendingModel.getDescription().equals("")) {
            if(lum != null &&  lum.isHealthPointAvailable()) {
                card.setDescription("Take "+pendingModel.getAlarmDosage() + " "+ pendingModel.getDescription()+" from HealthPoint device");
            } else {
                card.setDescription(pendingModel.getAlarmDosage() + " " + pendingModel.getDescription() );
            }
        } else {
            if(lum != null &&  lum.isHealthPointAvailable()) {
                card.setDescription("Take "+pendingModel.getAlarmDosage() + " from HealthPoint device" );
            } else {
                card.setDescription(pendingModel.getAlarmDosage());
            }

        }

        String localized_time = pendingModel.getCorrectedTimeHour()+":"+ pendingModel.getCorrectedTimeMinute();
        if (new LocationHelper().LocationUSType()) {
            localized_time = new TimeFormatterHelper().From24UsingHourAndMinuteFromString(pendingModel.getCorrectedTimeHour(), pendingModel.getCorrectedTimeMinute());
        }

        card.setTitle(localized_time + " - " + pendingModel.getName());
        // The tag holds the local alarm id; the card id set further down holds remoteRxId.
        card.setTag(pendingModel.getId());


        // A dose for the signed-in user shows the pill: the visual form image when IsNonPL() is
        // true and a shape is known, otherwise a dosage-type icon. A dose for another user shows
        // that user's photo.
        if (pendingModel.alarmForUserId.equalsIgnoreCase(sm.getUserId())) {
            VisualForm tempForm = null;
            try {
                // Any failure reading the visual form, including a non-numeric rUserDrugId, leaves
                // tempForm null, so the icon paths below are used.
                if (pendingModel.rUserDrugId != null) {
                    tempForm = db.getVisualFormByUserDrugId(Integer.valueOf(pendingModel.rUserDrugId));
                }
            } catch (Exception e) {

            }

            if (sm.IsNonPL()) {
                if (tempForm != null) {
                    if (tempForm.Shape != null) {
                        Bitmap colorbitmap = PillVisualForm.createPillBitmap(tempForm, getActivity());



                        // The pill is drawn centred on a grey square with rounded_width sides;
                        // e.g. a 96 px square and a 64 px pill give left = top = (96 - 64) / 2 =
                        // 16.
                        float w = getResources().getDimension (R.dimen.rounded_width);
                        float h = getResources().getDimension (R.dimen.rounded_width);

                        // Center the pill image on a grey square background
                        Bitmap newBitmap = Bitmap.createBitmap((int) w, (int) h,
                                colorbitmap.getConfig());
                        Canvas canvas = new Canvas(newBitmap);
                        canvas.drawColor(Color.parseColor("#dadada"));
                        float left = (w - colorbitmap.getWidth()) / 2.0f;
                        float top = (h - colorbitmap.getHeight()) / 2.0f;

                        canvas.drawBitmap(colorbitmap, left, top, null);



                        card.setDrawable(new RoundedAvatarDrawable(newBitmap));
                    }
                } else {
                    BitmapDrawable draw = ((BitmapDrawable) getActivity().getResources().getDrawable(pendingModel.getImagePFType(getActivity().getApplicationContext(), pendingModel.getAlarmDosage())));
                    card.setDrawable(new VisualFormDrawer(draw.getBitmap(), tempForm));
                }
            } else {
                BitmapDrawable draw = ((BitmapDrawable) getResources().getDrawable(pendingModel.getImagePFType(getActivity().getApplicationContext(), pendingModel.getAlarmDosage())));
                card.setDrawable(new RoundedAvatarDrawable(draw.getBitmap()));
            }

        } else {
            Bitmap b = pendingModel.getUserPhotoDrawable(getActivity(), pendingModel.alarmForUserId);
            card.setDrawable(new RoundedAvatarDrawable(b));
        }

        // The taken label is set only when the user has no health point; the other three buttons
        // are always labelled.
        if(lum == null ||  !lum.isHealthPointAvailable()) {
            card.setLeftButtonText(getActivity().getString(R.string.poket_pending_action_text_1));
        }
        card.setRightButtonText(getActivity().getString(R.string.poket_pending_action_text_2));

        card.setSnoozeButtonText(getActivity().getString(R.string.poket_pending_action_text_3));
        card.setMoreButtonText(getActivity().getString(R.string.poket_pending_action_text_4));

        // remoteRxId is the id matched against pendingCards in the dismiss callback and the
        // notification id cancelled by every action button.
        card.setId(pendingModel.remoteRxId);

        // The more button only silences the ongoing alert; the card stays in the list.
        card.setOnMoreButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card carda) {

                EventNotification.stop(getActivity());

            }
        });

        // Snooze, not taken and taken follow the same steps with actions 2, 0 and 1: snackbar,
        // report through DrugOnTimeAction, cancel the notification, make the card dismissible,
        // dismiss it and stop the alert.
        card.setOnSnoozeButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                ((DrawerActivity)getActivity()).showSnac(pendingModel.getName() + getActivity().getString(R.string.poket_pending_drug_action_2));
                new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "pendingDrugCard snooze");
                DrugOnTimeAction(pendingModel, 2);
                cancelNotification(getActivity(), pendingModel.remoteRxId);
                card.setDismissible(true);
                mListView.onCardDismiss(new DismissEvent(card));

                EventNotification.stop(getActivity());

            }
        });

        card.setOnRightButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                ((DrawerActivity)getActivity()).showSnac(pendingModel.getName() + getActivity().getString(R.string.poket_pending_drug_action_0));
                new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "pendingDrugCard no taken");
                DrugOnTimeAction(pendingModel, 0);
                cancelNotification(getActivity(), pendingModel.remoteRxId);
                card.setDismissible(true);
                mListView.onCardDismiss(new DismissEvent(card));
                EventNotification.stop(getActivity());
            }
        });

        card.setOnLeftButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "pendingDrugCard taken");
                ((DrawerActivity)getActivity()).showSnac(pendingModel.getName() + getActivity().getString(R.string.poket_pending_drug_action_1));
                DrugOnTimeAction(pendingModel, 1);
                cancelNotification(getActivity(), pendingModel.remoteRxId);
                card.setDismissible(true);
                mListView.onCardDismiss(new DismissEvent(card));
                EventNotification.stop(getActivity());
            }
        });

        // Caregivers and doctors get a dismissible card; for other users it becomes dismissible
        // only when an action button sets it.
        if(sm.isCareGiver() || sm.isDoctor()) {
            card.setDismissible(true);
        } else {
            card.setDismissible(false);
        }
        card.setType(2);

        return card;
    }

    /**
     * Card that marks every pending dose as taken in one step. Dismissing it (type 3) reloads the
     * home view through the dismiss callback.
     */
    public TakeAllCard takeAllCard() {

        TakeAllCard card = new TakeAllCard(getActivity().getApplicationContext());

        card.setTitle(getActivity().getString(R.string.poket_take_all_button_title));
        card.setButtonText(getActivity().getString(R.string.poket_take_all_button_text));

        card.setDismissible(true);

        card.setOnButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "TakeAllCard");
                EventNotification.stop(getActivity());
                int i = 0;
                // Pending cards follow the take-all card and the interaction card, when shown.
                int first = 0;
                while (!mListView.getCard(first).getType().equals(2))
                    first++;
                String multipleDosages = "";
                // Each dose is reported with action 1, its notification is cancelled and its card
                // dismissed. Drug names are gathered for one snackbar, skipping a name already
                // contained in the text ignoring case; e.g. Iron, Zinc, iron gives "Iron, Zinc".
                for (AlarmModel am : model) {
                    DrugOnTimeAction(am, 1);
                    cancelNotification(getActivity(), am.remoteRxId);
                    // Pending cards begin at first, in the same order as model. A dismissed card
                    // leaves the list later, from a posted task, so positions hold in this loop.
                    Card temp = mListView.getCard(first + i);
                    temp.setDismissible(true);
                    try {
                        mListView.onCardDismiss(new DismissEvent(temp));
                    } catch (NullPointerException npe) {
                         Log.d("onCardDismiss",npe.toString());
                    }
                    if (!multipleDosages.equalsIgnoreCase("")) {
                        if (!multipleDosages.toLowerCase().contains(am.getName().toLowerCase())) {
                            multipleDosages = multipleDosages + ", " + am.getName();
                        }
                    } else {
                        multipleDosages = am.getName();
                    }
                    i++;
                }
                if(multipleDosages != null)
                    ((DrawerActivity)getActivity()).showSnac(multipleDosages + getActivity().getString(R.string.taken));

            }
        });

        card.setType(3);

        return card;

    }

    /**
     * Card for an upcoming dose: the title is the drug name, the image is the pill, a dosage icon
     * or another user's photo, the description says when the dose is due, and the left button
     * shows the corrected time. The card is typed 1 and is not dismissible by swipe.
     */
    public BasicImageButtonsCard incomingDosageTime(AlarmModel upperLevelModel) {

        BasicImageButtonsCard card = new BasicImageButtonsCard(getActivity().getApplicationContext());
        card.setTag(upperLevelModel.getId());


        // This local lum shadows the field; it is replaced with another user's details only when
        // the dose belongs to someone else, and is then used for that user's name or email in the
        // text.
        LocalUserModel lum = new LocalUserModel();

        Boolean forMe;
        forMe = true;

        VisualForm tempForm = null;
        try {
            if (upperLevelModel.getUserDrugId() != null) {
                tempForm = db.getVisualFormByUserDrugId(Integer.valueOf(upperLevelModel.getUserDrugId()));
            }
        } catch (Exception e) {

        }

        if (upperLevelModel.alarmForUserId.equalsIgnoreCase(sm.getUserId())) {
          card.setTitle(upperLevelModel.getName());

            // Image building is wrapped so an OutOfMemoryError leaves the card without an image
            // instead of ending the app.
            try {
                if (sm.IsNonPL()) {
                    if (tempForm != null) {
                        if (tempForm.Shape != null) {
                            Bitmap colorbitmap = PillVisualForm.createPillBitmap(tempForm, getActivity());

                            float w = getResources().getDimension (R.dimen.rounded_width);
                            float h = getResources().getDimension (R.dimen.rounded_width);

                            Bitmap newBitmap = Bitmap.createBitmap((int) w, (int) h,
                                    colorbitmap.getConfig());
                            Canvas canvas = new Canvas(newBitmap);
                            canvas.drawColor(Color.parseColor("#dadada"));
                            float left = (w - colorbitmap.getWidth()) / 2.0f;
                            float top = (h - colorbitmap.getHeight()) / 2.0f;
                            canvas.drawBitmap(colorbitmap, left, top, null);



                            card.setDrawable(new RoundedAvatarDrawable(newBitmap));
                        }
                    } else {
                        BitmapDrawable draw = ((BitmapDrawable) getActivity().getResources().getDrawable(upperLevelModel.getImagePFType(getActivity().getApplicationContext(), upperLevelModel.getAlarmDosage())));
                        card.setDrawable(new RoundedAvatarDrawable(draw.getBitmap()));
                    }
                } else {
                    BitmapDrawable draw = ((BitmapDrawable) getResources().getDrawable(upperLevelModel.getImagePFType(getActivity().getApplicationContext(), upperLevelModel.getAlarmDosage())));
                    card.setDrawable(new RoundedAvatarDrawable(draw.getBitmap()));
                }

            } catch (OutOfMemoryError e) {
                Log.d("OutOfMemoryError",e.toString());
            }

        } else {
            forMe = false;
            // Another user's dose: forMe becomes false so every text below is prefixed with that
            // user's name, or email when the name is empty, inside a font tag.
            lum = dbHelper.getSingleUserDetails(upperLevelModel.alarmForUserId);
            String name = lum.getName();

            card.setTitle(upperLevelModel.getName());

            if (lum != null) {
                try {
                    card.setDrawable(new RoundedAvatarDrawable(lum.getUserPhotoDrawable(getActivity().getApplicationContext())));
                } catch (OutOfMemoryError e) {
                     Log.d("OutOfMemoryError",e.toString());
                }
            }
        }
        String text = "";
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getDefault());
        c.setTimeInMillis(System.currentTimeMillis());

        Calendar c2 = Calendar.getInstance();
        c2.setTimeZone(TimeZone.getDefault());
        c2.setTimeInMillis(upperLevelModel.date_for_alarm.getTime());

        //Dates to compare


        Date d1 = new Date();
        d1.setTime(c.getTimeInMillis());

        Date d2 = new Date();
        d2.setTime(c2.getTimeInMillis());

        // diff is the time until the dose in milliseconds, split into whole days, hours within the
        // day (modulo 24) and minutes within the hour; e.g. 26 h 10 min gives diffDays 1,
        // diffHours 2 and diffMinutes 10.
        long diff = d2.getTime() - d1.getTime();

        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);
        // Under a day: under an hour the text gives the minutes with the dosage; e.g. a dose 45
        // minutes away shows 45 with the minutes suffix.
        if(diffDays == 0) {
            if(diffHours == 0) {
                // A dose less than a minute away still reads as 1 minute rather than 0.
                if(diffMinutes == 0){
                    diffMinutes = 1;
                }
                if(forMe) {
                    text = getActivity().getString(R.string.poket_incoming_dosage_take)+upperLevelModel.getAlarmDosage()+getActivity().getString(R.string.R_string_poket_incoming_dosage_take_in)+diffMinutes+getActivity().getString(R.string.poket_incoming_dosage_take_in_min);
                } else {
                   if(!lum.getName().equalsIgnoreCase("")) {
                        text = "<font color='"+  "000000" +"'>"+lum.getName()+"</font> - "+upperLevelModel.getAlarmDosage()+getActivity().getString(R.string.R_string_poket_incoming_dosage_take_in)+diffMinutes+getActivity().getString(R.string.poket_incoming_dosage_take_in_min);
                    } else {
                       text = "<font color='"+  "000000" +"'>"+lum.getEmail()+"</font> - "+upperLevelModel.getAlarmDosage()+getActivity().getString(R.string.R_string_poket_incoming_dosage_take_in)+diffMinutes+getActivity().getString(R.string.poket_incoming_dosage_take_in_min);
                   }
                }
            } else { //teraz tu ustaw wartości na powyżej godziny
                 // Exactly one and two hours have their own phrases, each including the dosage.
                 if(diffHours == 1){
                     if(forMe){
                         text = getActivity().getString(R.string.poket_incoming_dosage_take)+upperLevelModel.getAlarmDosage()+getActivity().getString(R.string.poket_incoming_dosage_take_in_hours);
                     } else {
                        if(!lum.getName().equalsIgnoreCase("")) {
                            text = "<font color='"+  "000000" +"'>"+lum.getName()+"</font> - "+upperLevelModel.getAlarmDosage()+getActivity().getString(R.string.poket_incoming_dosage_take_in_hours);
                        } else {
                            text = "<font color='"+  "000000" +"'>"+lum.getEmail()+"</font> - "+upperLevelModel.getAlarmDosage()+getActivity().getString(R.string.poket_incoming_dosage_take_in_hours);
                        }

                     }

                 }
                if (diffHours == 2){
                    if(forMe){
                            text = getActivity().getString(R.string.poket_incoming_dosage_take)+upperLevelModel.getAlarmDosage()+getActivity().getString(R.string.poket_incoming_dosage_in_two_hours);
                        } else {
                          if(!lum.getName().equalsIgnoreCase("")) {
                              text = "<font color='"+  "000000" +"'>"+lum.getName()+"</font> - "+upperLevelModel.getAlarmDosage()+getActivity().getString(R.string.poket_incoming_dosage_in_two_hours);
                          } else {
                            text = "<font color='"+  "000000" +"'>"+lum.getEmail()+"</font> - "+upperLevelModel.getAlarmDosage()+getActivity().getString(R.string.poket_incoming_dosage_in_two_hours);
                          }
                        }

                }
                // Beyond two hours: 21 to 23 hours use the one-day phrase. From 3 to 20 hours, a
                // dose whose hour is earlier than cal's hour uses the one-day phrase, otherwise
                // the text gives the hour count; e.g. at 14:00 a dose at 09:00 is 19 h away and 9
                // < 14, so one-day, while a dose at 20:00 is 6 h away and shows 6 hours.
                if(diffHours > 2) {
                     Log.d("diffHours",diffHours+"");
                    if (diffHours > 20 && diffHours < 48) {
                            text = getActivity().getString(R.string.poket_incoming_dosage_day_1);
                        } else if (diffHours >= 48 && diffHours <72){
                            text = getActivity().getString(R.string.string_poket_incoming_dosage_day_2);
                        } else if (diffHours >= 72 && diffHours <96){
                            text = getActivity().getString(R.string.string_poket_incoming_dosage_day_3);
                        } else if (diffHours >= 96 && diffHours <120){
                            text = getActivity().getString(R.string.poket_incoming_dosage_day_4);
                        } else if (diffHours >= 120 && diffHours <144){
                            text = getActivity().getString(R.string.poket_incoming_dosage_day_5);
                        } else if (diffHours >= 144 && diffHours <168){
                            text = getActivity().getString(R.string.poket_incoming_dosage_day_6);
                        } else if (diffHours >= 168 && diffHours <192){
                            text = getActivity().getString(R.string.poket_incoming_dosage_day_7);
                        } else {
                            if(upperLevelModel.getTimeHour() < cal.get(Calendar.HOUR_OF_DAY)) {
                                if(diffHours < 24) {
                                    if(forMe) {
                                        text = getActivity().getString(R.string.poket_incoming_dosage_day_1);
                                    } else {
                                        if(!lum.getName().equalsIgnoreCase("")) {
                                            text = "<font color='"+  "000000" +"'>"+lum.getName()+"</font> - "+getActivity().getString(R.string.poket_incoming_dosage_day_1);
                                        } else {
                                            text = "<font color='"+  "000000" +"'>"+lum.getEmail()+"</font> - "+getActivity().getString(R.string.poket_incoming_dosage_day_1);
                                        }

                                    }
                                } else {
                                    text = getActivity().getString(R.string.R_string_poket_incoming_dosage_in_hours)+diffHours+getActivity().getString(R.string.poket_incoming_dosage_hours);
                                }

                            } else {
                                text = getActivity().getString(R.string.R_string_poket_incoming_dosage_in_hours)+diffHours+getActivity().getString(R.string.poket_incoming_dosage_hours);
                                   }
                    }
                }
            }
        } else {

            // A full day or more shows diffDays + 1; e.g. a dose 26 h away gives diffDays 1, and
            // the text shows 2 days.
            if(forMe) {
               text = getActivity().getString(R.string.R_string_poket_incoming_dosage_take_in)+(diffDays+1)+getActivity().getString(R.string.poket_incoming_dosage_take_in_days);

            } else {
                if(!lum.getName().equalsIgnoreCase("")) {
                    text = "<font color='"+  "000000" +"'>"+lum.getName()+"</font> - "+getActivity().getString(R.string.R_string_poket_incoming_dosage_take_in)+(diffDays+1)+getActivity().getString(R.string.poket_incoming_dosage_take_in_days);
                } else {
                    text = "<font color='"+  "000000" +"'>"+lum.getEmail()+"</font> - "+getActivity().getString(R.string.R_string_poket_incoming_dosage_take_in)+(diffDays+1)+getActivity().getString(R.string.poket_incoming_dosage_take_in_days);
                }

            }
        }



        card.setDescription(text);

        // The time button uses the same 12-hour conversion as the pending cards.
        String localized_time = upperLevelModel.getCorrectedTimeHour()+":"+ upperLevelModel.getCorrectedTimeMinute();

        if(new LocationHelper().LocationUSType()) {
            localized_time = new TimeFormatterHelper().From24UsingHourAndMinuteFromString(upperLevelModel.getCorrectedTimeHour(), upperLevelModel.getCorrectedTimeMinute());
        }

        card.setLeftButtonText(localized_time);

        card.setRightButtonText(getActivity().getString(R.string.poket_text_more));

        // The delete button dismisses the card directly through the list.
        card.setOnDeleteButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                mListView.onCardDismiss(new DismissEvent(card));
            }
        });

        card.setDismissible(false);

        card.setType(1);
        return card;
    }

    /**
     * Card for a plain push, typed 0 so dismissing it marks the push read by its LOCAL_ID tag. The
     * image is the sender photo when the sender id is set, non-empty and not "0", otherwise the
     * account icon. The right button opens a reply dialog addressed to the sender.
     */
    public BasicImageButtonsCard infoCard(PushModel pushModel) {
        BasicImageButtonsCard card = new BasicImageButtonsCard(getActivity().getApplicationContext());

        card.setTag(pushModel.getLOCAL_ID());

        card.setDescription(pushModel.getMESSAGE());
        card.setTitle(pushModel.getTITLE());

        Bitmap userImage = null;
        Boolean haveImage = false;


        BitmapDrawable draw = ((BitmapDrawable) getResources().getDrawable(R.drawable.poket_logo_icon_72));

        try {
            if ( pushModel.getSENDER_USER_ID() != null) {
                if (pushModel.getSENDER_USER_ID().length() != 0 && !pushModel.getSENDER_USER_ID().equalsIgnoreCase("0")) {

                    AlarmModel imageModel = new AlarmModel();
                    try {
                        userImage = imageModel.getUserPhotoDrawable(getActivity(), pushModel.getSENDER_USER_ID());
                        haveImage = true;
                    } catch (NullPointerException e) {
                        // A failed photo lookup keeps haveImage false and switches to the account
                        // icon.
                        draw = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_account_circle_white_24dp));

                    }

                } else {
                    draw = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_account_circle_white_24dp));
                }

            } else {
                draw = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_account_circle_white_24dp));

            }
        } catch (OutOfMemoryError e) {

        }

        // The message is lowercased before the check, so the warning template is matched against
        // lowercase text. A match, or type 1001, forces the warning icon and shows the template as
        // title with its first letter uppercased.
        if (pushModel.getMESSAGE().toLowerCase().contains(getString(R.string.poket_template_warning)) || pushModel.getTYPE() == 1001 ) {
            draw = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_warning_red_24dp));
            haveImage = false;
            String input = getString(R.string.poket_template_warning);
            card.setTitle(Character.toUpperCase(input.charAt(0)) + input.substring(1));
        }
        card.setDismissible(true);

        // Icons are centred on a grey square the same way as pills; if that drawing throws, the
        // raw icon bitmap is used.
        if(haveImage){
            card.setDrawable(new RoundedAvatarDrawable(userImage));
        } else if(draw != null){
            try {
                Bitmap colorbitmap = draw.getBitmap();

                float w = getResources().getDimension (R.dimen.rounded_width);
                float h = getResources().getDimension (R.dimen.rounded_width);

                Bitmap newBitmap = Bitmap.createBitmap((int) w, (int) h,
                        colorbitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawColor(Color.parseColor("#dadada"));
                float left = (w - colorbitmap.getWidth()) / 2.0f;
                float top = (h - colorbitmap.getHeight()) / 2.0f;
                canvas.drawBitmap(colorbitmap, left, top, null);
                card.setDrawable(new RoundedAvatarDrawable(newBitmap));

            } catch (Exception e) {
                card.setDrawable(new RoundedAvatarDrawable(draw.getBitmap()));
            }

        }

        // Type 901 replaces any image chosen above with the mall icon on a grey square.
        if (pushModel.getTYPE() == 901) {
            Drawable roundedShoppingCart = getResources().getDrawable(R.drawable.ic_local_mall_gray_54_24dp);
            Bitmap colorbitmap = ((BitmapDrawable) roundedShoppingCart).getBitmap();

            float w = getResources().getDimension (R.dimen.rounded_width);
            float h = getResources().getDimension (R.dimen.rounded_width);

            Bitmap newBitmap = Bitmap.createBitmap((int) w, (int) h,
                    colorbitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.parseColor("#dadada"));
            float left = (w - colorbitmap.getWidth()) / 2.0f;
            float top = (h - colorbitmap.getHeight()) / 2.0f;

            canvas.drawBitmap(colorbitmap, left, top, null);

            card.setDrawable(new RoundedAvatarDrawable(newBitmap));
        }


        // The time comes from the push as one string and is converted with the one-string
        // formatter for 12-hour locations.
        String localized_time = pushModel.getOnlyHourAndMinute();
        if (new LocationHelper().LocationUSType()) {
            localized_time = new TimeFormatterHelper().From24UsingHourAndMinuteFromOneString(pushModel.getOnlyHourAndMinute());
        }


        card.setLeftButtonText(localized_time);

        card.setOnDeleteButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                card.setDismissible(true);
                mListView.onCardDismiss(new DismissEvent(card));
            }
        });

        card.setOnRightButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                startMessage(pushModel.getSENDER_USER_ID());
            }
        });

        card.setRightButtonText("ODPOWIEDZ");

        card.setType(0);

        return card;
    }

    /**
     * Card for update pushes (type 900), also typed 0 so dismissing it marks the push read. EXTRAS
     * labels the mail button, the left button just dismisses and logs a skip, and the read-more
     * button opens ENTITY with a ref parameter appended and then dismisses the card.
     */
    public UpdateCard updateCard(final PushModel pushModel) {
        PreferenceManager.getDefaultSharedPreferences(getActivity());

        UpdateCard card = new UpdateCard(getActivity().getApplicationContext());

        card.setTag(pushModel.getLOCAL_ID());

        card.setDescription(pushModel.getMESSAGE());
        card.setTitle(pushModel.getTITLE());


        card.setMailButtonText(pushModel.getEXTRAS());

        card.setDismissible(true);
        // The warning icon is used when either the title or the message, lowercased, contains the
        // warning template.
        if (pushModel.getTITLE().toLowerCase().contains(getString(R.string.poket_template_warning)) ||
                pushModel.getMESSAGE().toLowerCase().contains(getString(R.string.poket_template_warning))) {
            card.setDrawable(getResources().getDrawable(R.drawable.ic_warning_red_24dp));
        } else {
            card.setDrawable(getResources().getDrawable(R.drawable.product_icon));
        }

        card.setLeftButtonText(getString(R.string.poket_text_ok));

        card.setOnLeftButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                card.setDismissible(true);
                mListView.onCardDismiss(new DismissEvent(card));
                new Logger(new CustomEvent("CommunityUpdate"), sm.getUserId(), "Skipped");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CommunityUpdate")
                        .setAction("Skipped")
                        .build());

            }
        });

        card.setOnRightButtonPressedListener(new OnButtonPressListener() {
            @Override
            public void onButtonPressedListener(View view, Card card) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The ref parameter is joined with '&', not '?', onto the ENTITY text.
                i.setData(Uri.parse(pushModel.getENTITY()+"&ref=CaregiverByIxdeBex"));
                startActivity(i);
                card.setDismissible(true);
                mListView.onCardDismiss(new DismissEvent(card));

                new Logger(new CustomEvent("CommunityUpdate"), sm.getUserId(), "Clicked more info");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CommunityUpdate")
                        .setAction("Clicked more info")
                        .build());
            }
        });

        card.setRightButtonText(getString(R.string.poket_text_read_more));

        card.setType(0);
        return card;

    }

    /**
     * Message dialog aimed at userId. The spinner lists the matching local users and the first
     * one's id becomes the recipient; with no match the recipient stays null.
     */
    public void startMessage(String userId) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.send_message);

        Spinner userSpin = (Spinner) dialog.findViewById(R.id.rd_spn_mode);

        ArrayList<LocalUserModel> localUserModels =  dbHelper.getUserDetails(userId);

        String finalid = null;

        if(localUserModels.size() != 0) {
               finalid = localUserModels.get(0).getUserId();
                LocalUsersAdapter localUsersAdapter = new LocalUsersAdapter(getActivity(), localUserModels, null);
                userSpin.setAdapter(localUsersAdapter);
        }

        dialog.show();

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final String finalId = finalid;

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = ((MaterialEditText)dialog.findViewById(R.id.message_input_title)).getText().toString();
                String msg = ((MaterialEditText)dialog.findViewById(R.id.message_input_msg)).getText().toString();

                // Title and message each need at least two characters; otherwise an error is shown
                // on that field and the dialog stays open.
                if(title == null || title.length() < 2) {
                    ((MaterialEditText)dialog.findViewById(R.id.message_input_title)).setError("Podaj tytuł!");
                    return;
                }
                if(msg == null || msg.length() < 2) {
                    ((MaterialEditText)dialog.findViewById(R.id.message_input_msg)).setError("Podaj wiadomość!");
                    return;
                }

                PushModel pm = new PushModel();

                pm.setTITLE(title);
                pm.setMESSAGE(msg);
                pm.setSENDER_USER_ID(sm.getUserId());
                pm.setREAD(true);
                // The message is sent only when online with a known recipient, and only then
                // marked synced. It is always stored locally as read, so an unsent message stays
                // with IS_SYNC unset.
                if(isOnline(getActivity()) && finalId != null) {

                    new SendMessage(getActivity().getApplicationContext(), Integer.valueOf(finalId), msg, title).execute();
                    pm.setIS_SYNC(true);
                }

                dbHelper.createPushMessage(pm);

                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a SweetAlertDialog for one interaction category. not_type is the dialog type: 2, the
     * success style, for a harmless value, and 3, the warning style, otherwise; a null value
     * always uses 3 with the no-information texts.
     */
    public void openInteractionDialog(String type, Integer value) {
        String title = "";
        String content = "";
        Integer not_type = 2;


        new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "openInteractionDialog"+type);

         if (value != null) {
             mTracker.send(new HitBuilders.EventBuilder()
                     .setCategory("InteractionDialog")
                     .setAction(type)
                     .build());

            // Drink: 0 means allowed. Otherwise the do-not-drink header is prefixed to the alcohol
            // observation, which is looked up only when IsNonPL() is true; without it the content
            // is just the header and a space.
            if (type.equalsIgnoreCase("drink")) {
                title = getActivity().getString(R.string.poket_popup_drink);

                if (value == 0) {
                    content = getActivity().getResources().getString(R.string.do_drink);
                } else {
                    not_type = 3;

                    String content_head = getActivity().getResources().getString(R.string.do_not_drink);

                    if (sm.IsNonPL()) {
                        content = db.getAlcoholObservation(value);
                        if (content == null || content.equalsIgnoreCase("")) {
                            content = getActivity().getString(R.string.poket_interaction_no_info);
                        }
                    }

                    content = content_head+" "+content;
                }
            }

            // Drive: a non-zero value shows the do-not-drive text, which IsNonPL() replaces
            // entirely with the drive short info or the no-info text.
            if (type.equalsIgnoreCase("drive")) {
                title = getActivity().getString(R.string.poket_popup_drive);

                if (value == 0) {
                    content = getActivity().getResources().getString(R.string.do_drive);
                } else {
                    not_type = 3;
                    content = getActivity().getResources().getString(R.string.do_not_drive);

                    if (sm.IsNonPL()) {
                        content = db.getDriveShortinfo(value);
                        if (content == null || content.equalsIgnoreCase("")) {
                            content = getActivity().getString(R.string.poket_interaction_no_info);
                        }
                    }
                }
            }

            // Pregnancy and lactation keep type 2 only for values 5 and 8, and always look up the
            // short info for the value, falling back to the no-info text.
            if (type.equalsIgnoreCase("preg")) {
                title = getActivity().getString(R.string.poket_popup_preg);
                if (value == 5 || value == 8) {

                } else {
                    not_type = 3;
                }
                content = db.getPregShortInfo(value);
                if (content == null || content.equalsIgnoreCase("")) {
                    content = getActivity().getString(R.string.poket_interaction_no_info);
                }
            }

            if (type.equalsIgnoreCase("lac")) {
                title = getActivity().getString(R.string.poket_popup_lac);
                if (value == 5 || value == 8) {

                } else {
                    not_type = 3;
                }
                content = db.getLacShortInfo(value);
                if (content == null || content.equalsIgnoreCase("")) {
                    content = getActivity().getString(R.string.poket_interaction_no_info);
                }
            }
        } else {
            title = getActivity().getString(R.string.poket_text_no_info_interaction);
            content = getActivity().getString(R.string.poket_text_interaction_not_available);
            not_type = 3;
        }
        // The confirm listener is set after show() and only closes the dialog; back or an outside
        // touch also closes it.
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), not_type);


        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(true);
        pDialog.show();
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                pDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isTimerWorking) {
            try {
                timer.cancel();
                isTimerWorking = false;
            } catch (Exception e) {

            }
        }

    }

    /**
     * Counts as online when an active network exists and is connected or still connecting; no
     * active network counts as offline.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Cancels a posted notification by id; the dose card buttons pass the dose's remoteRxId.
     */
    public static void cancelNotification(Context ctx, int notifyId)
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }


    /**
     * Declares the options menu once the host activity exists, so onCreateOptionsMenu is called.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.userhomemenu, menu);
    }

    /**
     * menu_add opens the message screen; every item, handled or not, is reported as consumed by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                ((DrawerActivity)getActivity()).startMessageView();
                new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "startMessageView click");
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Records the chosen action on the alarm, logs it and reports it. Snooze (2) waits for a delay
     * choice in a non-cancellable dialog, schedules a repeat alarm after that many minutes and
     * then reports action 2. Other actions, such as 0 and 1 from the dose cards, are reported at
     * once. Failures to start a report are only logged.
     */
    public void DrugOnTimeAction(AlarmModel model, Integer action){
        new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "DrugOnTimeAction"+action);
        model.alarmAction = action;

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("DrugOnTimeAction")
                .setAction("Action:"+action)
                .build());

        // Action 2 is snooze: let the user pick a delay of 15, 30 or 60 minutes
        if(action == 2) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.snooze_layout_view);
            dialog.setCancelable(false);
            Button snooze_1 = (Button) dialog.findViewById(R.id.snooze_1);
            Button snooze_2 = (Button) dialog.findViewById(R.id.snooze_2);
            Button snooze_3 = (Button) dialog.findViewById(R.id.snooze_3);

            snooze_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.snooze_snoozed_med),Toast.LENGTH_SHORT).show();
                    AlarmManagerHelper.setRepeatAlarm(getActivity(), model, 15);

                    try {
                        new DrugActionOnTime(getActivity().getApplicationContext(), model, 2, true).execute();
                    } catch (Exception e) {
                        Log.d("DrugAction", "fail");
                    } finally {
                        Log.d("DrugAction", "final");
                    }

                    new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "snooze_1");
                    dialog.dismiss();
                }
            });

            snooze_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.snooze_snoozed_30_med),Toast.LENGTH_SHORT).show();
                    AlarmManagerHelper.setRepeatAlarm(getActivity(), model, 30);

                    try {
                        new DrugActionOnTime(getActivity().getApplicationContext(), model, 2, true).execute();
                    } catch (Exception e) {
                        Log.d("DrugAction", "fail");
                    } finally {
                        Log.d("DrugAction", "final");
                    }

                    new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "snooze_2");
                    dialog.dismiss();
                }
            });
            snooze_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.snooze_snoozed_60_med),Toast.LENGTH_SHORT).show();
                    // The 60-minute choice closes the dialog before reporting, the other two
                    // after; the steps are otherwise the same.
                    AlarmManagerHelper.setRepeatAlarm(getActivity(), model, 60);
                    dialog.dismiss();

                    try {
                        new DrugActionOnTime(getActivity().getApplicationContext(), model, 2, true).execute();
                    } catch (Exception e) {
                        Log.d("DrugAction", "fail");
                    } finally {
                        Log.d("DrugAction", "final");
                    }

                    new Logger(new CustomEvent("UserHomeView"), sm.getUserId(), "snooze_3");
                }
            });
            dialog.show();
        } else {
            try {
                new DrugActionOnTime(getActivity().getApplicationContext(), model, action, true).execute();
            } catch (Exception e) {
                Log.d("DrugAction", "fail");
            } finally {
                Log.d("DrugAction", "final");
            }
        }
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


    /**
     * Sends the answer to an invitation in the background. The push's ENTITY holds JSON whose
     * Value field is the code passed to ApiInvite with the accept flag; e.g. an ENTITY of
     * {"Value":"X1"} sends X1.
     */
    public class ApiConfirm extends AsyncTask<Void, Void, Void> {

        PushModel pm;
        Boolean action;

        public ApiConfirm(PushModel pm,Boolean action) {
            this.pm = pm;
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null push skips both network calls.
            if( pm != null){
                try {
                    final String code = pm.getENTITY();
                    final JSONObject jsonObj = new JSONObject(code);
                    String codeEntityString = jsonObj.getString("Value");
                    new ApiInvite(getActivity().getApplicationContext(),codeEntityString,action).execute();
                }catch (JSONException je){
                    je.printStackTrace();
                }catch (RuntimeException run){

                } finally {
                    // The active-user list is reloaded whether the JSON parsing worked or not.
                    new GetActiveUsersForUser(getActivity(),false).execute();
                }
            }

            return null;
        }

        /**
         * After the background step, an invitation of type 106 whose message contains "opiekun"
         * gives a user who is neither caregiver nor doctor role 2, in both the session and the
         * database, whether it was accepted or declined. The drawer items and profile list are
         * then refreshed.
         */
        @Override
        protected void onPostExecute(Void result) {


            if(pm.getTYPE() == 106 && pm.getMESSAGE().contains("opiekun")) {
                if(!sm.isCareGiver() && !sm.isDoctor()) {
                    sm.setNewUserRole(2);
                    dbHelper.updateUserRole("2",sm.getUserId());
                }
            }

            ((DrawerActivity)getActivity()).refreshItems();
            ((DrawerActivity)getActivity()).refreshProfileList();
        }
    }

}
