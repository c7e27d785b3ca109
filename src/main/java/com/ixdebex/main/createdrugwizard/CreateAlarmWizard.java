/*
 * Runs a multi-step ViewPager wizard that collects a drug, a target user, dosage times and a
 * schedule, then turns them into local alarm rows and an upload payload. Pages come from a wizard
 * model, and one extra review page follows them. Page fragments push their values through this
 * activity's setters into shared fields: alarmDetails, dosageModel, the start and stop dates,
 * final_pf and userModel. goNext checks each step; on the review page it calls sendDrug, which
 * writes rows through AlarmDBHelper, reschedules alarms and posts to the server when online.
 * Choosing a drug can start allergy and interaction lookups whose results appear as dialogs, and
 * onCreate must run first because it creates the session, database, tracker and adapter that the
 * other methods read.
 */
package com.ixdebex.main.createdrugwizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.alarmmanager.AlarmManagerHelper;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.createdrugwizard.model.AbstractWizardModel;
import com.ixdebex.main.createdrugwizard.model.InteractionCheck;
import com.ixdebex.main.createdrugwizard.model.ModelCallbacks;
import com.ixdebex.main.createdrugwizard.model.Page;
import com.ixdebex.main.createdrugwizard.ui.PageFragmentCallbacks;
import com.ixdebex.main.createdrugwizard.ui.ReviewFragment;
import com.ixdebex.main.createdrugwizard.ui.SelectDosageFragment;
import com.ixdebex.main.createdrugwizard.ui.StepPagerStrip;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.helpers.AllergyDetector;
import com.ixdebex.main.helpers.AllergyPopup;
import com.ixdebex.main.helpers.NetworkHelper;
import com.ixdebex.main.http.AddRxToUser;
import com.ixdebex.main.http.CheckQuickInteraction;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.DatabaseDrugModel;
import com.ixdebex.main.models.UserModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.showcase.showcaseview.ApiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Activity that hosts the wizard and answers the callbacks of its pages, review fragment, model
 * and background lookups. onResponse receives interaction results, onPageDataChanged and
 * onPageTreeChanged receive model changes, and onRefreshPform is forwarded to the dosage fragment.
 */
public class CreateAlarmWizard extends FragmentActivity implements
        PageFragmentCallbacks,
        ReviewFragment.Callbacks,
        InteractionCheck,
        ModelCallbacks, RefreshListener {
    /**
     * Active page list taken from the wizard model. A pager position equal to its size is the
     * review page, which has no Page object of its own.
     */
    private List<Page> mCurrentPageSequence;
    private DrugDatabase db;
    public SessionManager sm;
    /**
     * Pharmaceutical form label: the first word of the form text with commas and slashes removed,
     * or the default dosage text when setDosageType gets null.
     */
    public String final_pf;
    private StepPagerStrip mStepPagerStrip;
    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;
    /**
     * True after the user jumps back from the review page to edit one step. While it is set, Next
     * returns to the last adapter page instead of the following step.
     */
    private boolean mEditingAfterReview;
    /**
     * Set just before a programmatic page jump so that the resulting onPageSelected event is
     * skipped and does not clear mEditingAfterReview.
     */
    private boolean mConsumePageSelectedEvent;
    private android.widget.Button mPrevButton;
    private ImageView mPrevArrowButton;
    private ImageView mNextArrowButton;
    private Button mNextButton;
    private RefreshListener refreshListener;
    public AlarmDBHelper dbHelper;
    /**
     * Set to true by sendDrug. Once it is true, goNext no longer calls sendDrug, so a second tap
     * on Finish saves nothing more.
     */
    Boolean wasClickedOnce = false;
    /**
     * Drug id used when the user continues with a typed name that has no database match (see
     * showErrorWithAdding). setFinalDrugId does not start an allergy check for this id.
     */
    public int blankDrugFakeId = 999999999;
    /**
     * Gate for checkAllergy. It is closed when a check starts and reopened only when
     * setFinalDrugId receives 0.
     */
    private boolean allergycheck = true;
    /**
     * One entry per chosen dosage time. Each entry becomes one alarm row, or one row per selected
     * weekday on weekly schedules.
     */
    public ArrayList<AlarmModel> dosageModel = new ArrayList<>();
    /**
     * The start and stop dates feed the occurrence counters. Both start at the moment the activity
     * object is created, so the counters return 0 until a page sets a later stop date.
     */
    private Calendar stopDate = Calendar.getInstance();
    private Calendar startDate = Calendar.getInstance();
    /**
     * Collects the schedule choices, such as the shift interval and its unit, the daily, weekly
     * and on-date flags, and the repeating weekdays. Every branch of sendDrug reads it.
     */
    public AlarmModel alarmDetails = new AlarmModel();
    /**
     * 0 means no drug has been chosen yet. goNext blocks both page 0 and the final save while it
     * is 0.
     */
    public Integer finalDrugId = 0;
    public Integer selectedUserId;
    public Boolean forLong = false;
    private static long backpress = (long) 0;
    /**
     * The wizard model is built with this activity, and onCreate restores it and registers for its
     * callbacks.
     */
    private AbstractWizardModel mWizardModel = new PresentWizardModel(this);
    /**
     * The np1 and np2 values start at 1. goNext refuses to save if either has been set to null.
     */
    public Integer np1 = 1;
    public Integer np2 = 1;
    private Tracker mTracker;

    /**
     * Matches from the most recent lookup by name. getPackageIdByName uses only the first entry.
     */
    ArrayList<DatabaseDrugModel> process_arrayDrugList = new ArrayList<DatabaseDrugModel>();
    private UserModel userModel = new UserModel();
    /**
     * Shift occurrence count from the last goNext check. sendDrug reuses it as OccurrenceNumber
     * for on-date alarms, so it must be computed before the save.
     */
    private Integer final_occ_when_shift = 0;
    private final ApiUtils apiUtils = new ApiUtils();
    /**
     * Read from the HELPER intent extra in onCreate.
     */
    private Boolean helper = false;
    /**
     * Raw text the user typed as the drug name. goNext uses it on page 0 to decide between an
     * error and the offer to continue without a database match.
     */
    private String tempDrugName;

    public boolean ismEditingAfterReview() {
        return mEditingAfterReview;
    }

    public void setmEditingAfterReview(boolean mEditingAfterReview) {
        this.mEditingAfterReview = mEditingAfterReview;
    }

    /**
     * Sends analythics events
     *
     * @param screenName - category of event
     * @param action     - action of event
     */

    public void sendAnalytics(String screenName, String action) {
        // Events are sent only while a network is available. A NullPointerException from the
        // tracker, which onCreate assigns, is caught and dropped so that analytics cannot
        // interrupt the wizard.
        if (NetworkHelper.isOnline(getApplicationContext())) {
            try {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(screenName)
                        .setAction(action)
                        .build());
            } catch (NullPointerException e) {

            }
        }
    }

    public ApiUtils getApiUtils() {
        return apiUtils;
    }

    public Boolean getHelper() {
        return helper;
    }

    public void setHelper(Boolean helper) {
        this.helper = helper;
    }

    /**
     * Method set the user_id of selected user
     *
     * @param userId - USER ID
     */
    public void setSelectedUserId(Integer userId) {
        selectedUserId = userId;
    }

    public Integer getNp1() {
        return np1;
    }

    public Integer getNp2() {
        return np2;
    }

    public void setNp1(Integer np1Value) {
        this.np1 = np1Value;
    }

    /**
     * Method returns description of taking drug
     *
     * @return description of taking drug
     */
    public String getDosageDescription() {

        // Builds a human-readable schedule. Shift types 0 to 3 give "every" + shift + hours, days,
        // weeks or months; for example, shift 8 with type 0 gives the every text, then "8", then
        // the hours text. A non-shift daily schedule gives the everyday text, and a weekly one
        // joins the short names of the selected days with no separator.
        String temp = "";

        if (alarmDetails.isShift) {
            switch (alarmDetails.shift_type) {
                case 0:
                    temp = getString(R.string.poket_create_wizard_every) + alarmDetails.shift + getString(R.string.poket_create_wizard_shitf_hours);
                    break;

                case 1:
                    temp = getString(R.string.poket_create_wizard_every) + alarmDetails.shift + getString(R.string.poket_create_wizard_shitf_days);
                    break;

                case 2:
                    temp = getString(R.string.poket_create_wizard_every) + alarmDetails.shift + getString(R.string.poket_create_wizard_shitf_weeks);
                    break;

                case 3:
                    temp = getString(R.string.poket_create_wizard_every) + alarmDetails.shift + getString(R.string.poket_create_wizard_shitf_months);
                    break;
            }
        } else {
            if (alarmDetails.checkIfDaily()) {
                temp = getString(R.string.poket_text_everyday);
            } else if (alarmDetails.repeatWeekly) {
                // Index 0 is Sunday and index 6 is Saturday, following the order of the cases
                // below.
                for (int i = 0; i <= 6; i++) {
                    if (alarmDetails.repeatingDays[i]) {
                        switch (i) {
                            case 0:
                                temp += getApplicationContext().getString(R.string.poket_text_shortcut_sunday);
                                break;
                            case 1:
                                temp += getApplicationContext().getString(R.string.poket_text_shortcut_monday);
                                break;
                            case 2:
                                temp += getApplicationContext().getString(R.string.poket_text_shortcut_tuesday);
                                break;
                            case 3:
                                temp += getApplicationContext().getString(R.string.poket_text_shortcut_wednesday);
                                break;
                            case 4:
                                temp += getApplicationContext().getString(R.string.poket_text_shortcut_thursday);
                                break;
                            case 5:
                                temp += getApplicationContext().getString(R.string.poket_text_shortcut_friday);
                                break;
                            case 6:
                                temp += getApplicationContext().getString(R.string.poket_text_shortcut_saturday);
                                break;
                        }
                    }
                }
            }
        }
        // Any case that produced no text, such as a shift type outside 0 to 3 or a weekly schedule
        // with no day selected, falls back to the everyday text.
        if (temp.equalsIgnoreCase("")) {
            temp = getString(R.string.poket_text_everyday);
        }
        return temp;
    }

    public void setNp2(Integer np2Value) {
        this.np2 = np2Value;
    }

    /**
     * Null selects the default dosage label. An empty string leaves final_pf as it was. Any other
     * value is reduced to its first space-separated word.
     */
    public void setDosageType(String dosage) {
        if (dosage != null) {
            if (!dosage.equalsIgnoreCase("")) {
                // For example, "a/b, c" gives the first word "a/b,", which becomes "ab" after the
                // commas and slashes are removed.
                String result = dosage.split(" ")[0];
                if (result.contains(",")) {
                    result = result.replace(",", "");
                }

                if (result.contains("/")) {
                    result = result.replace("/", "");
                }

                final_pf = result;
                try {
                    // Tells the wizard that the page at index 2 changed so that the pager cut-off
                    // is recalculated. Before onPageTreeChanged has filled mCurrentPageSequence,
                    // the NullPointerException is caught and ignored.
                    onPageDataChanged(mCurrentPageSequence.get(2));
                } catch (NullPointerException e) {

                }
            }
        } else {
            final_pf = getApplicationContext().getResources().getString(R.string.poket_text_dosage);
        }
    }

    /**
     * Applies the same first-word, comma and slash cleanup as setDosageType, but without the null
     * or empty handling and without notifying any page. The dosage must therefore not be null.
     */
    public void setDosageTypeFromEan(String dosage) {
        String result = dosage.split(" ")[0];
        if (result.contains(",")) {
            result = result.replace(",", "");
        }
        if (result.contains("/")) {
            result = result.replace("/", "");
        }
        final_pf = result;
    }

    /**
     * Set description of drug aleard
     *
     * @param desc - description of drug alarm
     */
    public void setDescription(String desc) {
        // The description is kept on userModel, which sendDrug copies into every alarm row and
        // uploads.
        this.userModel.Description = desc;
    }

    /**
     * Getter of description of drug aleard
     * see
     *
     * @see UserModel
     */
    public String getDescription() {
        // Returns the "none" text when the description is null or empty, and "..." when userModel
        // itself is null.
        if (userModel != null) {
            if (userModel.Description != null && !userModel.Description.equalsIgnoreCase("")) {
                return this.userModel.Description;
            } else {
                return getApplicationContext().getResources().getString(R.string.poket_text_none);
            }
        } else {
            return "...";
        }
    }

    public void setStopDate(Calendar stopDate) {
        this.stopDate = stopDate;
    }

    public Calendar getStopDate() {
        return this.stopDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setDosagesList(ArrayList<AlarmModel> dosageModel) {
        this.dosageModel = dosageModel;
    }

    public void setUserId(Integer userId) {
        this.userModel.ForUserId = userId;
    }

    /**
     * The id is converted with String.valueOf, so a null ForUserId gives the text "null" rather
     * than a null reference.
     */
    public String getUserId_2() {
        return String.valueOf(this.userModel.ForUserId);
    }

    public void showError(String error, String instructions) {
        // Error dialog with a title and instructions. BadTokenException, thrown when the activity
        // window is no longer valid, is caught so that a late error does not crash the app.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(error)
                .setContentText(instructions);
        try {
            pDialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
    }


    /**
     * Error dialog that also offers to go on without a database drug. Confirming keeps the typed
     * name under blankDrugFakeId and moves to the next page; if no name was typed, confirming only
     * closes the dialog.
     */
    public void showErrorWithAdding(String error, String instructions) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(error)
                .setContentText(instructions);
        pDialog.setCancelText(getString(R.string.wizard_back));
        pDialog.setConfirmText(getString(R.string.wizard_continue_no_drug));
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if (tempDrugName != null && !tempDrugName.equalsIgnoreCase("")) {
                    setDrugName(tempDrugName);
                    setFinalDrugId(blankDrugFakeId);
                    // Writes the accepted name into the first page's data and notifies it, so that
                    // the page state and the pager cut-off match the new name before the pager
                    // moves on.
                    Page pg = mCurrentPageSequence.get(0);
                    pg.getData().putString("drugName", getDrugName());
                    pg.notifyDataChanged();
                    mPagerAdapter.notifyDataSetChanged();
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
                pDialog.dismiss();
            }
        });
        try {
            pDialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
    }

    /**
     * Stores the chosen drug id. A real id (neither 0 nor blankDrugFakeId) starts an allergy
     * check, which checkAllergy runs only while its gate is open. An id of 0 reopens the gate so
     * that the next real drug is checked again.
     */
    public void setFinalDrugId(Integer finalDrugId) {
        this.finalDrugId = finalDrugId;
        if (finalDrugId != blankDrugFakeId && finalDrugId != 0) {
            this.checkAllergy(finalDrugId);
        }

        if (finalDrugId == 0) {
            allergycheck = true;
        }
    }

    public Boolean isBasic() {
        return sm.isBasicInterface();
    }

    public void setForLong(Boolean forLong) {
        this.forLong = forLong;
    }

    public Boolean getForLong() {
        return this.forLong;
    }

    /**
     * Capitalises the first letter, so "aspirin" is stored as "Aspirin". Null and empty names are
     * stored unchanged.
     */
    public void setDrugName(String name) {
        if (name != null && !name.equalsIgnoreCase("")) {
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        }
        this.userModel.Name = name;
    }

    public void setTempDrugName(String tempDrugName) {
        this.tempDrugName = tempDrugName;
    }

    public String getDrugName() {
        return this.userModel.Name;
    }

    /**
     * Strips non-ASCII characters from the drug name and returns it
     */
    public String getDrugNameReplaced() {
        // Removes every character outside 0 to 127 and writes the result back into userModel.Name,
        // so each call also changes the stored name. It throws a NullPointerException if no name
        // has been set.
        this.userModel.Name = this.userModel.Name.replaceAll("[^\\x00-\\x7F]", "");
        return this.userModel.Name;
    }

    public String getDosageType() {
        return this.final_pf;
    }

    public ArrayList<AlarmModel> getDosagesList() {
        return this.dosageModel;
    }

    /**
     * Setup order matters. The saved model data is restored before the listener is registered, the
     * session and database come before any drug lookup, and onPageTreeChanged must run before
     * updateBottomBar, which reads mCurrentPageSequence. The intent must carry extras, because
     * getExtras() is dereferenced directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_new_drug_wizard);

        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle("model"));
        }
        this.helper = getIntent().getExtras().getBoolean("HELPER");
        if (this.helper == null) {
            this.helper = false;
        }
        sm = new SessionManager(this);
        db = new DrugDatabase(this, sm.databaseSelector());
        mWizardModel.registerListener(this);
        dbHelper = new AlarmDBHelper(this);
        Analytics application = (Analytics) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Create new Alarm");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mStepPagerStrip = (StepPagerStrip) findViewById(R.id.strip);
        mStepPagerStrip
                .setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
                    @Override
                    public void onPageStripSelected(int position) {
                        // Clamps a tap on the step strip to the last page the adapter exposes. For
                        // example, with 3 pages available, a tap on step 5 goes to page index 2.
                        position = Math.min(mPagerAdapter.getCount() - 1, position);
                        if (mPager.getCurrentItem() != position) {
                            mPager.setCurrentItem(position);
                        }
                    }
                });
        // The target user starts as the signed-in user. A caregiver can change it later through
        // setUserId.
        this.setUserId(Integer.valueOf(sm.getUserId()));
        mNextButton = (Button) findViewById(R.id.next_button);
        mPrevArrowButton = (ImageView) findViewById(R.id.left_button_arrow);
        mNextArrowButton = (ImageView) findViewById(R.id.right_button_arrow);
        String ean = getIntent().getExtras().getString("EAN");
        String name = getIntent().getExtras().getString("NAME");
        // With an EAN extra, the drug is found by barcode. Its id, interaction check, name and
        // dosage form are set before the pages are built, so page 0 starts out completed.
        if (ean != null) {
            // This local DrugDatabase hides the db field for the rest of this block.
            DrugDatabase db = new DrugDatabase(getApplicationContext(), sm.databaseSelector());
            DatabaseDrugModel ddm = db.getDrugByEan(ean);
            setFinalDrugId(ddm.getId());
            this.checkQuickInteraction(getApplicationContext(), ddm.getId());
            setDrugName(ddm.getName());
            setDosageTypeFromEan(ddm.getTxtPharmaceuticalForm());
        }
        // With a NAME extra, the name is used as given and the first package whose name matches
        // supplies the id and dosage form.
        if (name != null) {
            setDrugName(name);
            this.getPackageIdByName(name);
        }
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mStepPagerStrip.setCurrentPage(position);

                // Skips the event caused by onEditScreenAfterReview, so that editing mode survives
                // that jump. Any later page change leaves editing mode.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false;
                    return;
                }

                mEditingAfterReview = false;
                updateBottomBar();
            }
        });

        mNextArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNext();
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNext();
            }
        });


        mPrevArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At position 0 this arrow is hidden by updateBottomBar, so it is not tapped
                // there.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });


        // Builds the page list and the cut-off. The adapter returns 0 pages until this runs.
        onPageTreeChanged();
        updateBottomBar();
    }

    /**
     * Has two paths. On the review page (position equal to the page count) it checks the
     * occurrences unless the course is open-ended, then checks the user, drug, name, dosage list
     * and np values in that order, and saves only when every check passes. On the other pages it
     * checks the step and moves forward.
     */
    public void goNext() {
        Boolean ok = true;
        if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
            if (!this.forLong) {
                if (this.alarmDetails.isShift) {
                    // Shift type 0 (hours) is never rejected. Types 1 to 3 are rejected when no
                    // shifted date falls before the stop date; for example, with start day 0, stop
                    // day 5 and a shift of 7 days, the count is 0.
                    final_occ_when_shift = countOccurrencesWithShift();
                    switch (this.alarmDetails.shift_type) {
                        case 0:
                            break;

                        case 1:
                            if (final_occ_when_shift == 0) {
                                showError(getString(R.string.poket_wizard_correct), getString(R.string.poket_wizard_occurence_error));
                                ok = false;
                            }
                            break;

                        case 2:
                            if (final_occ_when_shift == 0) {
                                showError(getString(R.string.poket_wizard_correct), getString(R.string.poket_wizard_occurence_error));
                                ok = false;
                            }
                            break;

                        case 3:
                            if (final_occ_when_shift == 0) {
                                showError(getString(R.string.poket_wizard_correct), getString(R.string.poket_wizard_occurence_error));
                                ok = false;
                            }
                            break;

                    }
                } else {
                    // A daily schedule needs at least one whole day between start and stop. A
                    // weekly schedule needs at least one whole week, counted as days divided by 7.
                    if (this.alarmDetails.checkIfDaily()) {
                        Integer occ = this.countOccurrences();
                        if (occ == 0) {
                            showError(getString(R.string.poket_wizard_correct), getString(R.string.poket_wizard_occurence_error));
                            ok = false;
                        }
                    } else if (this.alarmDetails.checkIfWeekly()) {
                        Integer occ = this.countOccurrencesRepeatWeekly();
                        if (occ == 0) {
                            showError(getString(R.string.poket_wizard_correct), getString(R.string.poket_wizard_occurence_error));
                            ok = false;
                        }
                    }
                }
            }
            // Only the first failing check shows an error, so the order of this chain decides
            // which message the user sees.
            if (getUserId_2() == null) {
                showError(getString(R.string.poket_text_user), getString(R.string.poket_wizard_no_user_chosen));
            } else {
                if (finalDrugId == null || finalDrugId == 0) {
                    showError(getString(R.string.poket_text_drug), getString(R.string.poket_wizard_drug_no_choosen));
                } else {
                    if (getDrugName() == null || getDrugName().equalsIgnoreCase("")) {
                        // A drug id is set but the name is empty, so the dialog offers to continue
                        // with the typed name.
                        showErrorWithAdding(getString(R.string.poket_text_drug), getString(R.string.poket_wizard_drug_no_choosen) + ", mo\u017cesz go nadal doda\u0107");
                    } else {
                        if (getDosagesList().size() == 0) {
                            showError(getString(R.string.poket_wizard_dosages_list), getString(R.string.poket_wizard_dosage_list_empty));
                        } else {
                            if (getNp1() == null || getNp2() == null) {
                                showError(getString(R.string.poket_wizard_dosages_list), getString(R.string.poket_wizard_dosages_no_choosen));
                            } else {
                                if (ok) {
                                    // Even when every check passes, the save runs only once per
                                    // activity instance.
                                    if (!wasClickedOnce) {
                                        sendDrug();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (mEditingAfterReview) {
                // While editing after review, Next jumps to the last page the adapter exposes.
                // When no required page is incomplete, that is the review page.
                mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
            } else {
                if (mPager.getCurrentItem() == 0) {
                    // An id of 0 means nothing matched in the database. Typed text that is null or
                    // shorter than 3 characters gives the incorrect-name error; for example, "ab"
                    // is rejected, while "abc" gets the offer to continue.
                    if (finalDrugId == 0) {
                        if (tempDrugName != null) {
                            if (tempDrugName.equalsIgnoreCase("") || tempDrugName.length() < 3) {
                                showError(getString(R.string.medicine_name_incorrect), getString(R.string.medicine_name_incorrect_instructions));
                            } else {
                                showErrorWithAdding(getString(R.string.poket_wizard_drug_no_choosen), getString(R.string.poket_wizard_select_drug));
                            }
                        } else {
                            showError(getString(R.string.medicine_name_incorrect), getString(R.string.medicine_name_incorrect_instructions));
                        }
                    } else {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }
                } else if (mPager.getCurrentItem() == 2) {
                    if (!this.forLong) {
                        if (this.alarmDetails.isShift) {

                            final_occ_when_shift = countOccurrencesWithShift();

                            switch (this.alarmDetails.shift_type) {
                                case 0:
                                    break;

                                case 1:
                                    if (final_occ_when_shift == 0) {
                                        showError(getString(R.string.poket_wizard_correct), getString(R.string.poket_wizard_occurence_error));
                                        ok = false;
                                    }
                                    break;

                                case 2:
                                    if (final_occ_when_shift == 0) {
                                        showError(getString(R.string.poket_wizard_correct), getString(R.string.poket_wizard_occurence_error));
                                        ok = false;
                                    }
                                    break;

                                case 3:
                                    if (final_occ_when_shift == 0) {
                                        showError(getString(R.string.poket_wizard_correct), getString(R.string.poket_wizard_occurence_error));
                                        ok = false;
                                    }
                                    break;

                            }
                        }
                        // Here a weekly schedule is checked with the whole-day count, so a range
                        // of at least one day passes this step. The stricter whole-week count is
                        // applied on the review page.
                        if (this.alarmDetails.repeatWeekly) {
                            Integer occ = this.countOccurrences();
                            if (occ == 0) {
                                showError(getString(R.string.poket_wizard_correct), getString(R.string.poket_wizard_occurence_error));
                                ok = false;
                            }
                        }
                        if (ok) {
                            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                        }
                    } else {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        }
    }

    /**
     * Takes the first entry returned for the name. A null or empty result leaves the drug id and
     * dosage form unchanged.
     */
    public void getPackageIdByName(String drugName) {
        process_arrayDrugList = db.getDrugArrayByName(drugName);
        if (process_arrayDrugList != null && process_arrayDrugList.size() != 0) {
            this.setFinalDrugId(process_arrayDrugList.get(0).getId());
            setDosageTypeFromEan(process_arrayDrugList.get(0).getTxtPharmaceuticalForm());
        }
    }

    public Integer getShiftType() {
        return this.alarmDetails.shift_type;
    }

    /**
     * The picker value is zero-based, so the stored interval is shift + 1; for example, value 2
     * with type 1 means every 3 days. Value 0 with type 1 (every 1 day) is stored as a plain daily
     * schedule rather than a shift.
     */
    public void setShift(Integer shift, Integer shift_type) {
        this.alarmDetails.shift = (shift + 1);
        this.alarmDetails.shift_type = shift_type;
        this.alarmDetails.onDate = true;
        this.alarmDetails.isShift = true;
        if (shift_type == 1) {
            if (shift == 0) {
                this.alarmDetails.onDate = false;
                this.alarmDetails.isShift = false;
                this.alarmDetails.isDaily = true;
            }
        }
    }

    /**
     * Turns the on-date and shift flags on or off together, because sendDrug's on-date branch
     * reads the shift fields only when both are set.
     */
    public void setShiftStatus(Boolean shift_status) {
        this.alarmDetails.onDate = shift_status;
        this.alarmDetails.isShift = shift_status;
    }

    public Boolean isCaregier() {
        return this.sm.isCareGiver();
    }

    /**
     * Reloads the page list from the model, recalculates the cut-off, sizes the step strip with
     * one extra step for review, refreshes the adapter and relabels the buttons.
     */
    @Override
    public void onPageTreeChanged() {
        this.mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        recalculateCutOffPage();
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1 = review step
        mPagerAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    /**
     * On the review page the button reads Finish. Elsewhere it reads Review while editing after
     * review, and Next otherwise. The back arrow is hidden on the first page.
     */
    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        if (position == mCurrentPageSequence.size()) {
            mNextButton.setText(R.string.finish);
        } else {
            mNextButton.setText(mEditingAfterReview
                    ? R.string.review
                    : R.string.next);

        }
        mPrevArrowButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWizardModel.unregisterListener(this);
    }

    /**
     * Saves the page data of the model under "model", which onCreate loads again after the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("model", mWizardModel.save());
    }

    @Override
    public AbstractWizardModel onGetModel() {
        return mWizardModel;
    }

    /**
     * Returns 0 when the id is null, so callers can compare the result without checking for null.
     */
    public Integer getFinalDrugId() {
        Integer out;

        if (finalDrugId == null) {
            out = 0;
        } else {
            out = finalDrugId;
        }

        return out;
    }


    /**
     * Send a new drug method
     *
     * @see AddRxToUser
     * Asynch task used to send the Rx to the server when online
     * Create alarms for selected drug
     * @see AlarmManagerHelper
     * Decide if is to create alarms for date, shift or weekly or daily
     * Display result messages
     */
    private void sendDrug() {

        // Logs the save, then disables the button and sets wasClickedOnce before any row is built.
        // It writes one local row per alarm, fills userModel as the upload payload, uploads it
        // when online, shows a result dialog and reschedules all alarms. Both result dialogs
        // finish the activity with RESULT_OK.
        new Logger(new CustomEvent("CreateAlarmWizard"), sm.getUserId(), "sendDrug " + getDrugNameReplaced());
        sendAnalytics("CreateAlarmWizard", "sendDrug " + getDrugNameReplaced());
        mNextButton.setEnabled(false);
        wasClickedOnce = true;
        ArrayList<AlarmModel> alarms = new ArrayList<AlarmModel>();
        // Every row in this save shares this rx_id. The remote ids derive from it.
        Integer LocalRxId = dbHelper.getLastRxId();
        // The on-date and weekly branches give each row the next id from here. For example, if the
        // last id is 40, their rows get 41, 42, 43 and so on.
        Integer LocalRxIdForWeekly = (LocalRxId + 1);
        if (dosageModel.size() != 0) {
            // Plain daily schedule, meaning daily and not on a date: one row per dosage time, with
            // remoteRxId = LocalRxId + i. For example, three times after a last id of 40 give 40,
            // 41 and 42.
            if (this.alarmDetails.checkIfDaily() && !this.alarmDetails.onDate) {
                for (int i = 0; i < dosageModel.size(); i++) {
                    AlarmModel newRx = new AlarmModel();
                    newRx.rName = this.getDrugNameReplaced();
                    newRx.timeHour = dosageModel.get(i).getTimeHour();
                    newRx.timeMinute = dosageModel.get(i).getTimeMinute();
                    newRx.alarmDosage = dosageModel.get(i).getAlarmDosage();
                    newRx.repeatingDays = this.alarmDetails.repeatingDays;
                    newRx.isDaily = true;
                    this.userModel.IsDaily = true;
                    this.userModel.IsWeekly = false;
                    this.userModel.IsMonthly = false;
                    newRx.onDate = false;
                    newRx.rx_id = LocalRxId;
                    newRx.remoteRxId = (LocalRxId + i);
                    newRx.preRemoteRxId = newRx.remoteRxId;
                    // The alarm belongs to the chosen user when that user differs from the
                    // signed-in user. Otherwise it belongs to the signed-in user. The same rule is
                    // repeated in the other branches.
                    if (this.userModel.ForUserId != null) {
                        if (!this.userModel.ForUserId.equals(Integer.valueOf(sm.getUserId()))) {
                            newRx.alarmForUserId = String.valueOf(this.userModel.ForUserId);
                        } else {
                            newRx.alarmForUserId = sm.getUserId();
                        }
                    } else {
                        newRx.alarmForUserId = sm.getUserId();
                    }
                    newRx.rDescription = this.userModel.getDescription();
                    // A bounded course stores the whole-day count and the stop date in epoch
                    // seconds. An open-ended course stores -1 and 0.
                    if (!this.forLong) {
                        newRx.OccurrenceNumber = this.countOccurrences();
                        Integer.valueOf(this.stopDate.get(Calendar.MILLISECOND));
                        newRx.alarmStopDate = (int) (this.stopDate.getTimeInMillis() / 1000);
                    } else {
                        newRx.OccurrenceNumber = -1;
                        newRx.alarmStopDate = 0;
                    }
                    newRx.alarmTone = null;
                    newRx.isEnabled = true;
                    newRx.isVibra = true;
                    newRx.isSync = 0;
                    if (finalDrugId != null) {
                        newRx.rUserDrugId = String.valueOf(this.finalDrugId);
                    }
                    alarms.add(newRx);
                    // Scheduled alarms are cancelled around each insert. setAlarms at the end of
                    // sendDrug schedules them again from the stored rows.
                    AlarmManagerHelper.cancelAlarms(getApplicationContext());
                    dbHelper.createRemoteRx(newRx);
                }
            } else if (!this.alarmDetails.checkIfDaily() || this.alarmDetails.onDate || this.alarmDetails.checkIfWeekly()) {
                if (this.alarmDetails.onDate) {
                    AlarmModel newRx = new AlarmModel();
                    for (int i = 0; i < dosageModel.size(); i++) {
                        // Each dosage time is placed on today's date at its hour and minute, with
                        // seconds set to 0, and then compared with the current time.
                        Calendar cal_start = Calendar.getInstance();
                        cal_start.setTimeZone(TimeZone.getDefault());
                        newRx = new AlarmModel();
                        newRx.rName = this.getDrugNameReplaced();
                        newRx.OccurrenceNumber = this.final_occ_when_shift;
                        newRx.timeHour = dosageModel.get(i).getTimeHour();
                        newRx.timeMinute = dosageModel.get(i).getTimeMinute();
                        newRx.alarmDosage = dosageModel.get(i).getAlarmDosage();
                        Calendar cal_edit = Calendar.getInstance();
                        cal_edit.setTimeZone(TimeZone.getDefault());
                        cal_edit.set(Calendar.YEAR, cal_start.get(Calendar.YEAR));
                        cal_edit.set(Calendar.MONTH, cal_start.get(Calendar.MONTH));
                        cal_edit.set(Calendar.DAY_OF_YEAR, cal_start.get(Calendar.DAY_OF_YEAR));
                        cal_edit.set(Calendar.HOUR_OF_DAY, dosageModel.get(i).getTimeHour());
                        cal_edit.set(Calendar.MINUTE, dosageModel.get(i).getTimeMinute());
                        cal_edit.set(Calendar.SECOND, 0);
                        Calendar temp = Calendar.getInstance();
                        temp.setTimeZone(TimeZone.getDefault());
                        temp.setTimeInMillis(System.currentTimeMillis());
                        if (this.alarmDetails.isShift) {
                            newRx.isShift = true;
                            newRx.shift = this.alarmDetails.shift;
                            newRx.shift_type = this.alarmDetails.shift_type;
                            // If that time has already passed today, it is moved forward by one
                            // shift interval. For example, at 14:00 a dosage of 08:00 every 2 days
                            // starts at 08:00 two days from today.
                            if (cal_edit.compareTo(temp) < 0) {
                                switch (this.alarmDetails.shift_type) {
                                    case 0:
                                        cal_edit.add(Calendar.HOUR_OF_DAY, this.alarmDetails.shift);
                                        break;

                                    case 1:
                                        cal_edit.add(Calendar.DAY_OF_YEAR, this.alarmDetails.shift);
                                        break;

                                    case 2:
                                        cal_edit.add(Calendar.WEEK_OF_YEAR, this.alarmDetails.shift);
                                        break;

                                    case 3:
                                        cal_edit.add(Calendar.MONTH, this.alarmDetails.shift);
                                        break;

                                }
                            }
                        }
                        newRx.isDaily = false;
                        this.userModel.IsDaily = false;
                        newRx.repeatWeekly = false;
                        this.userModel.IsWeekly = false;
                        this.userModel.IsMonthly = false;
                        newRx.onDate = true;
                        this.userModel.IsOnDate = true;
                        newRx.rx_id = LocalRxId;
                        newRx.remoteRxId = LocalRxIdForWeekly;
                        newRx.preRemoteRxId = newRx.remoteRxId;
                        LocalRxIdForWeekly++;
                        if (this.userModel.ForUserId != null) {
                            if (!this.userModel.ForUserId.equals(Integer.valueOf(sm.getUserId()))) {
                                newRx.alarmForUserId = String.valueOf(this.userModel.ForUserId);
                            } else {
                                newRx.alarmForUserId = sm.getUserId();
                            }
                        } else {
                            newRx.alarmForUserId = sm.getUserId();
                        }
                        newRx.rDescription = this.userModel.getDescription();
                        if (!this.forLong) {
                            // For bounded on-date alarms, the first alarm time is also stored as
                            // the stop value, and the occurrence count comes from
                            // final_occ_when_shift set in goNext.
                            newRx.alarmTime = cal_edit.getTimeInMillis() / 1000;
                            newRx.alarmStopDate = (int) (cal_edit.getTimeInMillis() / 1000);
                        } else {
                            newRx.alarmTime = cal_edit.getTimeInMillis() / 1000;
                            newRx.OccurrenceNumber = -1;
                            newRx.alarmStopDate = 0;
                        }
                        newRx.alarmTone = null;
                        newRx.isEnabled = true;
                        newRx.isVibra = true;
                        newRx.isSync = 0;
                        if (finalDrugId != null) {
                            newRx.rUserDrugId = String.valueOf(this.finalDrugId);
                        }
                        alarms.add(newRx);
                        AlarmManagerHelper.cancelAlarms(getApplicationContext());
                        dbHelper.createRemoteRx(newRx);
                    }
                }
                // Weekly schedule: one row for each pair of selected weekday and dosage time, each
                // row flagging only its own weekday. For example, Monday and Thursday with two
                // times give four rows.
                if (this.alarmDetails.checkIfWeekly()) {
                    AlarmModel weeklyModel = new AlarmModel();
                    weeklyModel.repeatingDays = this.alarmDetails.repeatingDays;
                    for (int ix = 0; ix < weeklyModel.repeatingDays.length; ix++) {
                        if (weeklyModel.getRepeatingDay(ix)) {
                            for (int i = 0; i < dosageModel.size(); i++) {
                                AlarmModel newRx = new AlarmModel();
                                newRx.rName = this.getDrugNameReplaced();
                                newRx.timeHour = dosageModel.get(i).getTimeHour();
                                newRx.timeMinute = dosageModel.get(i).getTimeMinute();
                                newRx.alarmDosage = dosageModel.get(i).getAlarmDosage();
                                if (weeklyModel.getRepeatingDay(ix)) {
                                    newRx.setRepeatingDay(ix, true);
                                }
                                newRx.isDaily = false;
                                this.userModel.IsDaily = false;
                                newRx.repeatWeekly = true;
                                this.userModel.IsWeekly = true;
                                this.userModel.IsMonthly = false;
                                newRx.onDate = false;
                                this.userModel.IsOnDate = false;
                                newRx.rx_id = LocalRxId;
                                newRx.remoteRxId = LocalRxIdForWeekly;
                                newRx.preRemoteRxId = newRx.remoteRxId;
                                LocalRxIdForWeekly++;
                                if (this.userModel.ForUserId != null) {
                                    if (!this.userModel.ForUserId.equals(Integer.valueOf(sm.getUserId()))) {
                                        newRx.alarmForUserId = String.valueOf(this.userModel.ForUserId);
                                    } else {
                                        newRx.alarmForUserId = sm.getUserId();
                                    }
                                } else {
                                    newRx.alarmForUserId = sm.getUserId();
                                }
                                newRx.rDescription = this.userModel.getDescription();
                                if (!this.forLong) {
                                    // A bounded weekly row stores the whole-week count and no stop
                                    // date.
                                    newRx.OccurrenceNumber = this.countOccurrencesRepeatWeekly();
                                    newRx.alarmStopDate = 0;
                                } else {
                                    newRx.OccurrenceNumber = -1;
                                    newRx.alarmStopDate = 0;
                                }
                                newRx.alarmTone = null;
                                newRx.isEnabled = true;
                                newRx.isVibra = true;
                                newRx.isSync = 0;
                                if (finalDrugId != null) {
                                    newRx.rUserDrugId = String.valueOf(this.finalDrugId);
                                }
                                alarms.add(newRx);
                                AlarmManagerHelper.cancelAlarms(getApplicationContext());
                                dbHelper.createRemoteRx(newRx);
                            }
                        }
                    }
                }
                if (this.alarmDetails.repeatMonthly) {

                }
            }
        }
        // The upload payload carries every row built above, along with the schedule flags derived
        // from alarmDetails.
        this.userModel.AlarmTimes = alarms;
        if (this.alarmDetails.checkIfDaily() || this.alarmDetails.checkIfWeekly()) {
            this.userModel.repeatingDays = this.alarmDetails.repeatingDays;
        }
        if (this.alarmDetails.onDate) {
            this.userModel.IsOnDate = true;
            this.userModel.isShift = this.alarmDetails.isShift;
        } else {
            this.userModel.IsOnDate = false;
            this.userModel.isShift = false;
        }
        // Falls back to -1 when no drug id is set.
        if (this.finalDrugId != null) {
            this.userModel.UserDrugId = this.finalDrugId;
        } else {
            this.userModel.UserDrugId = -1;
        }
        this.userModel.IsActive = true;
        this.userModel.AddingUserId = Integer.valueOf(sm.getUserId());
        AlarmManagerHelper.cancelAlarms(getApplicationContext());
        /* ONLINE SEND */
        if (this.isOnline()) {
            try {
                new AddRxToUser(getApplicationContext(), this.userModel).executeOnExecutor(Executors.newSingleThreadExecutor());
            } catch (Exception e) {

            }
            sendAnalytics("CreateAlarmWizard", getString(R.string.poket_wizard_drug_saved));
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            // The dialog is created as a progress type, its bar is coloured, and it is switched
            // straight to the success type before it is shown.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            pDialog.setTitleText(getString(R.string.poket_wizard_success))
                    .setContentText(getString(R.string.poket_wizard_drug_saved));
            pDialog.setCancelable(false);
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            pDialog.show();

        } else {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
            pDialog.setTitleText(getString(R.string.poket_wizard_drug_offline_saved));
            pDialog.setContentText(getString(R.string.poket_wizard_drug_offline_saved_info));
            pDialog.setCancelable(false);

            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            pDialog.show();
        }
        // Runs immediately after the dialog appears, not after the user confirms, so alarms are
        // scheduled again even if the activity stays open.
        AlarmManagerHelper.setAlarms(getApplicationContext());
    }

    /**
     * Back steps to the previous page. On the first page it asks for confirmation before leaving
     * with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() != 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            sendAnalytics("CreateAlarmWizard", "RunAway");
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText(getString(R.string.poket_wizard_exit_title));
            pDialog.setContentText(getString(R.string.poket_wizard_exit_content));
            pDialog.setCancelable(false);
            pDialog.setCancelText(getString(R.string.poket_text_calnce));
            pDialog.setConfirmText(getString(R.string.poket_text_yes));

            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    pDialog.dismiss();
                }
            });

            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            pDialog.show();
        }
    }

    /**
     * True when an active network is connected or connecting, and false when there is none.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Forwards activity results to every fragment in the manager, so that a page which started an
     * activity gets its result. A NullPointerException raised for any entry is caught, and the
     * loop moves on to the next fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            try {
                fragment.onActivityResult(requestCode, resultCode, data);
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Serves the wizard pages followed by the review page. The count is limited to the cut-off, so
     * the user cannot swipe past the first required page that is incomplete.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private Fragment mPrimaryItem;
        private int mCutOffPage;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Any index at or past the page count returns a new review fragment.
         */
        @Override
        public Fragment getItem(int i) {
            if (i >= mCurrentPageSequence.size()) {
                return new ReviewFragment();
            }

            return mCurrentPageSequence.get(i).createFragment();
        }

        /**
         * Every fragment except the primary one is reported as gone, so that notifyDataSetChanged
         * rebuilds them with the current page data.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object == mPrimaryItem) {
                // Re-use the current fragment (its position never changes)
                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mPrimaryItem = (Fragment) object;
        }

        /**
         * The count is the smaller of cut-off + 1 and pages + 1. For example, with 4 pages and
         * required page 1 incomplete, the cut-off is 1 and 2 pages are shown; once every page is
         * complete, the cut-off is 5 and all 5 are shown.
         */
        @Override
        public int getCount() {
            if (mCurrentPageSequence == null) {
                return 0;
            }
            return Math.min(mCutOffPage + 1, mCurrentPageSequence.size() + 1);
        }

        /**
         * A negative value means there is no limit.
         */
        public void setCutOffPage(int cutOffPage) {
            if (cutOffPage < 0) {
                cutOffPage = Integer.MAX_VALUE;
            }
            mCutOffPage = cutOffPage;
        }

        public int getCutOffPage() {
            return mCutOffPage;
        }

    }

    /**
     * True only when the end is strictly later than the start.
     */
    public boolean diffCalendar(Calendar startTime, Calendar endTime) {
        return ((endTime.getTimeInMillis() - startTime.getTimeInMillis()) > 0);
    }

    /**
     * Whole weeks by integer division, so 20 days give 2.
     */
    private Integer howManyinWeek(long days) {
        Integer final_count = 0;

        final_count = (int) days / 7;
        return final_count;
    }

    /**
     * Counts whole 24-hour days between start and stop and divides by 7. The result is 0 when stop
     * is not after start.
     */
    private Integer countOccurrencesRepeatWeekly() {
        Integer final_count = 0;

        long days;
        if (diffCalendar(this.startDate, this.stopDate)) {
            days = (this.stopDate.getTimeInMillis() - this.startDate.getTimeInMillis()) / (24 * 60 * 60 * 1000);
            final_count = howManyinWeek(days);
        }
        return final_count;
    }

    /**
     * Works on copies, so startDate is not changed. For types 1 to 3 it first steps one interval,
     * then counts each further step while the date stays before stop. For example, start day 0,
     * stop day 10 and every 3 days give dates 3, 6 and 9, so the count is 3.
     */
    private Integer countOccurrencesWithShift() {
        Integer final_count = 0;
        Calendar temp_start = Calendar.getInstance();
        temp_start.setTimeZone(TimeZone.getDefault());
        temp_start.setTimeInMillis(this.startDate.getTimeInMillis());

        Calendar temp_stop = Calendar.getInstance();
        temp_stop.setTimeZone(TimeZone.getDefault());
        temp_stop.setTimeInMillis(this.stopDate.getTimeInMillis());
        switch (this.alarmDetails.shift_type) {
            // Hour shifts are not counted and always give 0, which goNext accepts for type 0.
            case 0:
                break;

            case 1:
                if (this.diffCalendar(temp_start, temp_stop)) {
                    temp_start.add(Calendar.DAY_OF_YEAR, this.alarmDetails.shift);
                    while (this.diffCalendar(temp_start, temp_stop)) {
                        temp_start.add(Calendar.DAY_OF_YEAR, this.alarmDetails.shift);
                        final_count++;
                    }
                }
                break;

            case 2:
                if (this.diffCalendar(temp_start, this.stopDate)) {
                    temp_start.add(Calendar.WEEK_OF_YEAR, this.alarmDetails.shift);

                    while (this.diffCalendar(temp_start, temp_stop)) {
                        temp_start.add(Calendar.WEEK_OF_YEAR, this.alarmDetails.shift);
                        final_count++;
                    }
                }
                break;

            case 3:
                if (this.diffCalendar(temp_start, this.stopDate)) {
                    temp_start.add(Calendar.MONTH, this.alarmDetails.shift);
                    while (this.diffCalendar(temp_start, temp_stop)) {
                        temp_start.add(Calendar.MONTH, this.alarmDetails.shift);
                        final_count++;
                    }
                }
                break;
        }
        return final_count;
    }

    /**
     * Counts whole 24-hour periods between start and stop, truncated, so 36 hours count as 1. The
     * result is 0 when stop is not after start.
     */
    private Integer countOccurrences() {

        Integer final_count;
        long days;
        if (diffCalendar(this.startDate, this.stopDate)) {
            days = (this.stopDate.getTimeInMillis() - this.startDate.getTimeInMillis()) / (24 * 60 * 60 * 1000);
            final_count = (int) days;
        } else {
            final_count = 0;
        }
        return final_count;
    }

    /**
     * Runs only when the session has allergy information turned on and the gate is open. It closes
     * the gate before starting the lookup, so a later drug is not checked until the id is reset to
     * 0.
     */
    public void checkAllergy(Integer drugPackageId) {
        if (sm.getAllergyInfo()) {
            if (allergycheck) {
                allergycheck = false;
                // Executing the started task a second time throws IllegalStateException
                try {
                    new loadAllergy().execute(drugPackageId).execute();
                } catch (IllegalStateException e) {

                }
            }
        }
    }


    /**
     * Background lookup that goes from the package id to the drug form id, then to the form, then
     * to its active substances. It passes those substances with the target user's id to
     * AllergyDetector and returns the matches.
     */
    public class loadAllergy extends AsyncTask<Integer, Void, ArrayList<String>> {
        ArrayList<String> mod;


        @Override
        protected ArrayList<String> doInBackground(Integer... params) {
            try {
                int drugFormId = db.getDrugIdFromIdInPackagesList(params[0]);
                DatabaseDrugModel x = db.getDrugFormIdById(drugFormId);
                mod = new AllergyDetector().AllergyDetectorActiveSubstance(CreateAlarmWizard.this.getApplicationContext(), db.getActiveSubstancesForDrugFormId(x.DrugId), getUserId_2());
            } catch (WindowManager.BadTokenException e) {

            }
            // Returns null when nothing was assigned to mod.
            return mod;
        }

        /**
         * A non-empty match list opens the allergy popup, and its cancel button closes the wizard
         * with RESULT_OK.
         */
        @Override
        protected void onPostExecute(ArrayList<String> res) {
            super.onPostExecute(res);
            if (res != null && res.size() != 0) {
                final SweetAlertDialog pDialog = new AllergyPopup().AllergyPopupWithExit(CreateAlarmWizard.this, res);
                pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                try {
                    pDialog.show();
                } catch (WindowManager.BadTokenException e) {

                }
            }
        }
    }

    /**
     * The package id most recently sent for an interaction check. Asking again for the same id
     * sends no new request.
     */
    private Integer finalCheckId = 0;

    /**
     * Drugs Interaction Checker
     *
     * @param context    from where its called
     * @param drug_packageid is the id that user choose
     */
    public void checkQuickInteraction(Context context, Integer drug_packageid) {
        // Analytics are recorded on every call, even when the id is unchanged. A RuntimeException
        // while starting the request is caught, but the id is still stored as checked.
        sendAnalytics("CreateAlarmWizard", "InteractionChecker");
        if (!finalCheckId.equals(drug_packageid)) {
            try {
                new CheckQuickInteraction(context, getUserId_2(), drug_packageid, this).execute();
            }catch (RuntimeException e){

            }
            finalCheckId = drug_packageid;
        }
    }

    /**
     * Searches from the last page backwards for the matching key, then jumps to it in editing mode
     * so that Next returns to review.
     */
    @Override
    public void onEditScreenAfterReview(String key) {
        for (int i = mCurrentPageSequence.size() - 1; i >= 0; i--) {
            if (mCurrentPageSequence.get(i).getKey().equals(key)) {
                mConsumePageSelectedEvent = true;
                mEditingAfterReview = true;
                mPager.setCurrentItem(i);
                updateBottomBar();
                break;
            }
        }
    }

    /**
     * Only changes to a required page can move the cut-off. The adapter and buttons are refreshed
     * only when the cut-off actually changed.
     */
    @Override
    public void onPageDataChanged(Page page) {
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
                updateBottomBar();
            }
        }
    }

    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    /**
     * The cut-off is the index of the first required page that is incomplete, or pages + 1 when
     * there is none. For example, pages [required and done, required and not done, optional] give
     * 1. Returns true when the value changed.
     */
    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }

    /**
     * A non-empty response is appended to the interaction message. Quit closes the wizard with
     * RESULT_OK, and Continue only dismisses the warning.
     */
    @Override
    public void onResponse(String string) {
        if (string != null && !string.equalsIgnoreCase("")) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText(getString(R.string.poket_text_warning));
            pDialog.setContentText(getString(R.string.poket_interaction_drug_with) + string);
            pDialog.setCancelable(false);
            pDialog.setCancelText(getString(R.string.poket_text_quit));
            pDialog.setConfirmText(getString(R.string.poket_text_continue));

            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    setResult(RESULT_OK);
                    finish();
                }
            });

            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    pDialog.dismiss();
                }
            });
            try {
                pDialog.show();
            } catch (WindowManager.BadTokenException e) {

            }
        }
    }

    /**
     * When several dosage fragments are added, the last one found in the manager's list receives
     * the refresh.
     */
    @Override
    public void onRefreshPform(String pftext) {
        // Refreshes the SelectDosageFragment currently added to the pager, if there is one.
        SelectDosageFragment Obj = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectDosageFragment && fragment.isAdded()) {
                Obj = (SelectDosageFragment) fragment;
            }
        }
        if (Obj != null) {
            Obj.onRefreshPform(pftext);
        }
    }

}
