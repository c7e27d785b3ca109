/*
 * Lets the user pick the active substances they are allergic to as chips in a NachoTextView and
 * saves them for one user. onCreate loads the suggestion list from DrugDatabase, turns the
 * allergies already stored by AlarmDBHelper into chips and takes them out of the suggestions,
 * while the toolbar switch stores the allergy-check flag in SessionManager. The save menu item
 * runs conti, which writes the chips and deletes allergies that were deselected. It then runs
 * loadAllergy for each of the user's drugs and stores one warning message that names the drugs
 * with matching substances. The back arrow asks for confirmation when the chips differ from what
 * is stored.
 */
package com.ixdebex.main.itemviews;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.library.models.ActiveSubstancesModel;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.ActiveSubstancesAdapter;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.helpers.AllergyDetector;
import com.ixdebex.main.models.ActiveSubstanceModel;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.showcase.showcaseview.OnShowcaseEventListener;
import com.ixdebex.main.showcase.showcaseview.ShowcaseView;
import com.ixdebex.main.showcase.showcaseview.targets.ViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.Chip;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Implements OnShowcaseEventListener only to be the help overlay's listener; all three callbacks
 * are empty.
 */
public class AllergiesPicker extends Activity implements OnShowcaseEventListener {
    NachoTextView mNachoTextView;
    DrugDatabase dbDrug;
    ActiveSubstancesAdapter adapter;
    AlarmDBHelper alarmDBHelper;
    /**
     * Suggestion list given to the chip adapter; substances already stored for the user are
     * removed from it in onCreate.
     */
    ArrayList<ActiveSubstancesModel> subst = new ArrayList<>();
    /**
     * User whose allergies are edited: the session user, unless the launching intent supplies a
     * "UserId" extra.
     */
    String forUserId;
    /**
     * Allergies read from the database at start; conti removes the ones still chipped from this
     * list and deletes whatever is left.
     */
    java.util.List<ActiveSubstancesModel> storedSubstances;
    /**
     * Set by removeFromList when a stored allergy is found among the suggestions; it picks which
     * branch conti saves with.
     */
    boolean removal = false;
    ShowcaseView sv;
    SessionManager sm;
    /**
     * True only when the help overlay was built, so the focus listener may touch sv.
     */
    boolean helper = false;
    private Tracker mTracker;

    /**
     * Order matters here: subst must be loaded before setupChipTextView builds the adapter from
     * it, and the chip view must be set up before stored allergies are inserted into it as chips.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allergies_pickers);
        sm = new SessionManager(this);
        dbDrug = new DrugDatabase(this, sm.databaseSelector());
        alarmDBHelper = new AlarmDBHelper(this.getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.poket_allergy_header));
        toolbar.inflateMenu(R.menu.user_allergy_menu);
        MenuItem item = toolbar.getMenu().findItem(R.id.myswitch);
        item.setActionView(R.layout.switch_layout);
        final TextView description = (TextView) findViewById(R.id.txt_allergy_desc);
        final Switch sw = (Switch) findViewById(R.id.switchForActionBar);
        mNachoTextView = (NachoTextView) findViewById(R.id.nacho_text_view);
        // A switch change enables or disables chip editing, stores the allergy-check flag and
        // swaps the description and switch label.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                mNachoTextView.setEnabled(state);
                sm.updateAllergyInfo(state);
                if (!state) {
                    description.setText(getString(R.string.poket_allergies_hint_long_description_disabled));
                    sw.setText(getString(R.string.off));
                } else {
                    description.setText(getString(R.string.poket_allergies_hint_long_description));
                    sw.setText(getString(R.string.on));
                }
            }
        });
        // setChecked calls the listener above only when it changes the switch's current state, so
        // the flag and texts are updated only in that case.
        sw.setChecked(sm.getAllergyInfo());
        sm.createAllergyInfo(false);
        if (sm.IsNonPL())
            this.subst = dbDrug.getAllActiveSubstances();
        else
            this.subst = dbDrug.getAllActiveSubstancesPL();
        setupChipTextView(mNachoTextView);
        // Returning true consumes long presses, so the view's default long-press handling never
        // runs.
        mNachoTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mNachoTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the chip insertions made below.
                mNachoTextView.updatePadding();
            }
        });
        forUserId = sm.getUserId();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("UserId"))
                forUserId = extras.getString("UserId");
        }
        // May return null; both null and an empty list mean that no chips are pre-filled.
        storedSubstances = alarmDBHelper.getAllergiesForUserId(forUserId);
        if (storedSubstances != null && storedSubstances.size() != 0) {
            for (ActiveSubstancesModel mod : storedSubstances) {
                ActiveSubstancesModel obj = mod;
                // Each stored allergy becomes a chip at the cursor: the token ending at the
                // selection end is replaced by a terminated token that carries the model as chip
                // data, which the save and back handlers read later.
                int end = mNachoTextView.getSelectionEnd();
                Editable editable = mNachoTextView.getText();
                int start = mNachoTextView.getChipTokenizer().findTokenStart(editable, end);
                String subststring = dbDrug.getActiveSubstanceToString(mod.ActiveSubstanceId, mod.SubstanceType);
                editable.replace(start, end, mNachoTextView.getChipTokenizer().terminateToken(subststring, obj));
                // conti later collects this display name from the chip's model.
                mod.ActiveSubstance = subststring;
                // Because this runs for every stored allergy, removal ends up true whenever any of
                // them matched a suggestion, which sends conti into its branch that deletes
                // deselected allergies.
                removeFromList(mod.getActiveSubstanceId(), mod.SubstanceType);
            }
        }
        mNachoTextView.updatePadding();
        Drawable upArrow = getResources().getDrawable(R.drawable.left_arrow);
        upArrow.setColorFilter(getResources().getColor(R.color.poket_text_white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the save item is handled, and every menu click is reported as consumed.
                // conti's checked exceptions come from its blocking AsyncTask.get calls; they are
                // only printed here, and the activity stays open because conti stopped before its
                // success dialog.
                switch (item.getItemId()) {
                    case R.id.menu_save:
                        try {
                            conti();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        break;
                }
                return true;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty chip list closes the activity at once, without comparing it to
                // storedSubstances.
                if (mNachoTextView.getAllChips().size() != 0) {
                    // A change means a chip whose substance is not yet stored for this user, or a
                    // chip count that differs from the stored count; chips without data are
                    // skipped. Example: stored {A,B} and chips {A} give no new chip, but the
                    // counts 1 and 2 differ, so changes is true.
                    boolean changes = false;
                    for (Chip chip : mNachoTextView.getAllChips()) {
                        Object data = chip.getData();
                        ActiveSubstancesModel model = (ActiveSubstancesModel) data;
                        if (model == null)
                            continue;
                        // The user id is written into the chip's model here because the existence
                        // check below reads it from the model.
                        model.forUserid = forUserId;
                        if (!alarmDBHelper.userAllergyDataExist(model.forUserid, model.SubstanceType, model.ActiveSubstanceId))
                            changes = true;
                    }
                    if (storedSubstances != null && storedSubstances.size() != mNachoTextView.getAllChips().size())
                        changes = true;
                    if (changes) {
                        Logger mLogger = new Logger(new CustomEvent("AllergiesMenu"), forUserId, "back click");
                        final SweetAlertDialog pDialog = new SweetAlertDialog(AllergiesPicker.this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText(getString(R.string.poket_exit_without_saving_title));
                        pDialog.setContentText(getString(R.string.poket_exit_withouth_saving));
                        pDialog.setCancelable(false);
                        pDialog.setCancelText(getString(R.string.poket_text_calnce));
                        pDialog.setConfirmText(getString(R.string.poket_text_yes));
                        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                pDialog.dismiss();
                            }
                        });
                        // Confirming leaves without saving, still with RESULT_OK.
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        pDialog.show();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        mNachoTextView.updatePadding();

        // Show the help overlay only when requested by the caller
        they:
        if (extras != null) {
            // Without the HELPER_ALLERGY extra, or with no extras at all, the labeled break skips
            // all overlay setup, so helper stays false and sv stays null.
            if (extras.containsKey("HELPER_ALLERGY"))
                helper = true;
            else break they;

            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The close button sits bottom-centre, with a bottom margin of 200 pixels.
            lps.bottomMargin = 200;

            sv = new ShowcaseView.Builder(this, true)
                    .setTarget(new ViewTarget(mNachoTextView))
                    .setContentTitle(getString(R.string.poket_allergy_header))
                    .setContentText(getString(R.string.poket_allergies_hint_long_description))
                    .setStyle(R.style.CustomShowcaseTheme3)
                    .setShowcaseEventListener(this)
                    .build();
            sv.setButtonPosition(lps);
            // The overlay passes touches through and hides on a touch outside it, so the chip
            // field can still be used underneath.
            sv.setBlocksTouches(false);
            sv.setHideOnTouchOutside(true);
            sv.setButtonText(getString(R.string.poket_text_close));
            sv.show();
        }


        // Focusing the chip field dismisses the overlay; the helper check prevents calling hide on
        // a null sv.
        mNachoTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (helper)
                    sv.hide();
            }
        });
    }

    /**
     * Scans subst and removes the entries whose id and type both match; removal is set only when
     * an entry matches. Example: id 5, type 1 removes an entry (5,1) but not (5,2).
     */
    private void removeFromList(int id, int type) {
        for (int i = 0; i < subst.size(); i++) {
            if (subst.get(i).ActiveSubstanceId == id && subst.get(i).SubstanceType == type) {
                subst.remove(i);
                removal = true;
            }
        }
    }

    /**
     * Binds the suggestion adapter to the chip view and sets how typed text becomes chips: double
     * quotes cannot be typed, and a newline, semicolon, comma or period ends a token. The newline
     * uses a different terminator behaviour code from the three punctuation marks.
     */
    private void setupChipTextView(NachoTextView nachoTextView) {
        adapter = new ActiveSubstancesAdapter(getApplicationContext(), subst);
        nachoTextView.setAdapter(adapter);
        nachoTextView.setIllegalCharacters('"');
        nachoTextView.addChipTerminator('\n', 0);
        nachoTextView.addChipTerminator(';', 1);
        nachoTextView.addChipTerminator(',', 1);
        nachoTextView.addChipTerminator('.', 1);
        // A chip click reads the chip's model but changes nothing.
        nachoTextView.setOnChipClickListener(new NachoTextView.OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip, MotionEvent motionEvent) {
                Object data = chip.getData();
                ActiveSubstancesModel model = (ActiveSubstancesModel) data;
            }
        });
    }

    /**
     * Saves the chips for forUserId, then checks the user's drugs for allergens. All database work
     * runs only while the allergy flag is on, but the analytics event and the success dialog
     * follow either way. It waits on loadAllergy.get for each drug, so it returns only after every
     * check has finished, and its checked exceptions come from those calls.
     */
    public void conti() throws ExecutionException, InterruptedException {
        ArrayList<String> allOfSubstancesAdded = new ArrayList<>();
        if (sm.getAllergyInfo()) {
            if (storedSubstances != null && removal == false && mNachoTextView.getAllChips().size() != storedSubstances.size()) {
                if (mNachoTextView.getAllChips().size() > storedSubstances.size());
            }
            // When removal is false, every chip's model is simply added. A chip with no data
            // throws on the forUserid write, and the empty catch skips it.
            if (removal == false) {
                for (Chip chip : mNachoTextView.getAllChips()) {
                    try {
                        Object data = chip.getData();
                        ActiveSubstancesModel model = (ActiveSubstancesModel) data;
                        model.forUserid = forUserId;
                        alarmDBHelper.addNewAllergySubstance(model);
                    } catch (Exception e) {
                    }
                }
            } else {
                // Every chip is added again here, and each substance that is still chosen is
                // removed from storedSubstances by matching id and type, where a null id or type
                // matches only null.
                for (Chip chip : mNachoTextView.getAllChips()) {
                    try {
                        Object data = chip.getData();
                        ActiveSubstancesModel model = (ActiveSubstancesModel) data;
                        model.forUserid = forUserId;
                        try {
                            alarmDBHelper.addNewAllergySubstance(model);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            allOfSubstancesAdded.add(model.ActiveSubstance);
                        } catch (Exception e) {
                        }
                        // Still selected substances are kept; whatever remains afterwards is deleted
                        for (ActiveSubstancesModel mo : storedSubstances) {
                            if ((model.ActiveSubstanceId == null ? mo.ActiveSubstanceId == null : model.ActiveSubstanceId.equals(mo.ActiveSubstanceId))
                                    && (model.SubstanceType == null ? mo.SubstanceType == null : model.SubstanceType.equals(mo.SubstanceType)))
                                storedSubstances.remove(mo);
                        }
                    } catch (Exception e) {
                    }
                }
                // What remains in storedSubstances was deselected, so it is deleted for this user.
                // Example: stored {A,B} and chips {A,C} leave B, which is deleted, while A and C
                // are added.
                if (storedSubstances.size() != 0) {
                    for (ActiveSubstancesModel stored : storedSubstances)
                        alarmDBHelper.deleteAllergy(stored.getActiveSubstanceId(), stored.SubstanceType, forUserId);
                }
            }
            // Collect the user's drugs that contain substances the user is allergic to
            Hashtable<String, ArrayList<String>> test = new Hashtable<>();
            // Each drug with a user-drug id is checked by loadAllergy, and get() waits for that
            // result before the next check starts.
            java.util.List<AlarmModel> list = alarmDBHelper.getUserDrugsId(forUserId);
            if (list != null) {
                for (AlarmModel mod : list) {
                    if (mod.rUserDrugId != null) {
                        java.util.ArrayList<String> models = new loadAllergy().execute(Integer.valueOf(mod.rUserDrugId)).get();
                        // Only drugs with at least one matching substance are kept, keyed by drug
                        // name. Hashtable throws on a null name, and a second drug with the same
                        // name replaces the first.
                        if (models != null && models.size() != 0)
                            test.put(mod.getName(), models);
                    }
                }
            }

            // Flattens the table into distinct drug names and distinct substances for one warning
            // text. Because of the contains checks, repeating the pass test.size() times adds
            // nothing. Example: {A:[x,y], B:[y]} gives drugs A, B and substances x, y, in
            // Hashtable iteration order, which is unspecified.
            if (test.size() != 0 && sm.getAllergyInfo()) {
                ArrayList<String> completeDrugs = new ArrayList<String>();
                ArrayList<String> completeSubstances = new ArrayList<String>();
                for (int i = 0; i < test.size(); i++) {
                    for (Map.Entry<String, java.util.ArrayList<String>> entry : test.entrySet()) {
                        String key = entry.getKey();
                        if ((null != key) && !(completeDrugs.contains(key))) {
                            completeDrugs.add(key);
                        }
                        java.util.ArrayList<String> value = entry.getValue();
                        if (value != null && value.size() != 0)
                            for (String s : value)
                                if (!completeSubstances.contains(s))
                                    completeSubstances.add(s);
                    }
                }
                // The warning is saved as a push message through AlarmDBHelper, with fixed type
                // and sender fields and the sender device "localnotification".
                PushModel pm = new PushModel();
                pm.setMESSAGE(TextUtils.join(", ", completeDrugs) + getString(R.string.poket_text_allergic_to_substances) + TextUtils.join(", ", completeSubstances));
                pm.setTYPE(1001);
                pm.setTITLE(getString(R.string.poket_text_warning));
                pm.setSENDER_USER_ID("-212");
                pm.setSENDER_USER_DEVICE("localnotification");
                pm.setSENDER_USER_LOGIN("dr Poket");
                pm.setUSER_NAME("ixdebex");
                pm.setREAD(false);
                alarmDBHelper.createPushMessage(pm);
            }
        }
        // Analytics failures are swallowed, including an application context that is not an
        // Analytics instance, so saving still ends with the dialog. The chip count is appended to
        // the action text with no separator, for example "Allergies Added3".
        try {
            mTracker = ((Analytics) getApplicationContext()).getDefaultTracker();
            mTracker.setScreenName(getString(R.string.poket_allergy_header));
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Insert Allergies View").setAction("Allergies Added" + mNachoTextView.getAllChips().size()).build());
        } catch (Exception e) {
        }
        // The dialog is created as a progress dialog and switched to the success type before it is
        // shown; confirming it finishes the activity with RESULT_OK.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText(getString(R.string.poket_text_saved_success));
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
     * Shows the list entries one per line in a closable dialog, or "No strings" when the list is
     * empty. The trailing newline is removed: ["a","b"] builds "a\nb\n" and shows "a\nb". A null
     * list throws on isEmpty.
     */
    private void alertStringList(String title, java.util.List<String> list) {
        String alertBody = "";
        if (!list.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String chipValue : list) {
                builder.append(chipValue).append("\n");
            }
            builder.deleteCharAt(builder.length() - 1);
            alertBody = builder.toString();
        } else {
            alertBody = "No strings";
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(alertBody)
                .setCancelable(true)
                .setNegativeButton("Close", null)
                .create();

        dialog.show();
    }

    /**
     * Looks up allergens in one user drug in the background: the id passed to execute is mapped to
     * a drug id, that drug's active substances are read, and AllergyDetector's result for
     * forUserId is returned. If the flag is off or any exception occurs, mod is never set and the
     * task returns null, which conti treats like an empty list. conti creates a new instance for
     * each drug, so mod starts as null every time.
     */
    public class loadAllergy extends AsyncTask<Integer, Void, java.util.ArrayList<String>> {
        java.util.ArrayList<String> mod;

        @Override
        protected java.util.ArrayList<String> doInBackground(Integer... inta) {
            try {
                if (sm.getAllergyInfo()) {
                    java.util.ArrayList<ActiveSubstanceModel> activeSubstances = dbDrug.getActiveSubstances(dbDrug.getDrugIdFromEanById(inta[0]));
                    mod = new AllergyDetector().AllergyDetectorActiveSubstance(getApplicationContext(), activeSubstances, forUserId);
                }
            } catch (Exception ex) {
            }
            return mod;
        }

        @Override
        protected void onPostExecute(java.util.ArrayList<String> res) {
            super.onPostExecute(res);
            if (res != null && res.size() != 0) {
            }
        }
    }
}
