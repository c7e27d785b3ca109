/*
 * Shows one drug's details (name, active substances, forms, packages, and alcohol, driving,
 * breast-feeding and pregnancy guidance) from DrugDatabase, and lets the user start an alarm
 * wizard, scan a second drug for an interaction check, or send a pharmacy click report. onCreate
 * reads the launching intent's extras and fills the screen in one of two ways: on the main thread
 * through loadInfo and the string-joining helpers, or, for a name from a list, through
 * LoadDrugFromList, which queries in the background and writes the views in onPostExecute. The
 * fields ddm, DrugEan, sm and db are shared by all these paths. sm must exist before db, because
 * db is opened with a selector taken from the session. Scanning returns through onActivityResult,
 * which compares the two drugs with CheckInteraction and hands the result to
 * openInteractionDialog, while intent extras can also ask for a guide overlay that the list loader
 * builds and that later taps hide.
 */
package com.ixdebex.main.itemviews;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.camera.ScannerActivity;
import com.ixdebex.main.communication.Analytics;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.createdrugwizard.CreateAlarmWizard;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.helpers.AllergyDetector;
import com.ixdebex.main.helpers.AllergyPopup;
import com.ixdebex.main.helpers.NetworkHelper;
import com.ixdebex.main.http.CheckInteraction;
import com.ixdebex.main.http.SendReport;
import com.ixdebex.main.models.ActiveSubstanceModel;
import com.ixdebex.main.models.DatabaseDrugModel;
import com.ixdebex.main.models.InteractionModel;
import com.ixdebex.main.models.PackageModel;
import com.ixdebex.main.models.PharmaceuticalFormModel;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.showcase.showcaseview.OnShowcaseEventListener;
import com.ixdebex.main.showcase.showcaseview.ShowcaseView;
import com.ixdebex.main.showcase.showcaseview.targets.ViewTarget;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * Implements OnShowcaseEventListener so the guide overlay can report to this activity; all three
 * callbacks below are empty.
 */
public class DrugView extends Activity implements OnShowcaseEventListener {
    /**
     * View handles are looked up once in onCreate, and every loader method writes into them, so
     * they must be bound before any extras path runs.
     */
    TextView dv_name, dv_preg, dv_lac, dv_drink, dv_drive, sub_ac, dosages, packages;
    RelativeLayout rel_drink, rel_drive, rel_preg, rel_lac, loader;
    /**
     * Expanded state of the four collapsible panels, all starting collapsed so the first tap
     * expands. helper is true when the intent asked for a guide overlay, and helper_inter and
     * helper_preg pick which target the list loader highlights.
     */
    Boolean open_drink = false, open_drive = false, open_preg = false, open_lac = false, helper = false,
            helper_inter = false, helper_preg = false;
    /**
     * Queried both on the main thread and on the list loader's background thread.
     */
    DrugDatabase db;
    ImageView icon_drive, icon_drink, icon_lac, icon_preg;
    String DrugName;
    ImageView arrowdrive, arrowdrink, arrowpreg, arrowlac;
    SessionManager sm;
    /**
     * The drug currently shown; overwritten by whichever extras path in onCreate runs last, and by
     * LoadDrugFromList from its background thread.
     */
    DatabaseDrugModel ddm;
    Toolbar toolbar;
    FloatingActionMenu fam;
    /**
     * Set from DRUG_EAN or USER_DRUG_MODEL. When non-null, the alarm wizard and the scanner
     * receive this EAN; otherwise they fall back to the displayed name.
     */
    String DrugEan;
    Integer DrugId;
    ScrollView scroll;
    /**
     * Guide overlay, built only in LoadDrugFromList.onPostExecute when helper is set; other
     * methods call hide() on it only while helper is true.
     */
    ShowcaseView sv;
    /**
     * Substance names that the allergy detector flagged for the user; a non-empty list triggers an
     * AllergyPopup.
     */
    ArrayList<String> substances_allergy;
    /**
     * Taken from the Analytics application object and used for the screen view and the panel-tap
     * events.
     */
    private Tracker mTracker;

    /**
     * Opens CreateAlarmWizard for this drug and then closes this view. Any guide overlay that is
     * showing is hidden first and helper is cleared, so later taps do not call hide() again.
     */
    public void startEAN(View v) {
        if (helper) {
            helper = false;
            sv.hide();
        }
        Intent alarm = new Intent(getApplication().getApplicationContext(), CreateAlarmWizard.class);
        // With a known EAN, only the EAN is passed; otherwise the wizard gets RXID -1 and the
        // displayed name instead.
        if (DrugEan != null) {
            alarm.putExtra("EAN", DrugEan);
        } else {
            alarm.putExtra("RXID", -1L);
            alarm.putExtra("NAME", dv_name.getText().toString());
        }
        startActivity(alarm);
        // Finishing here removes this screen from the back stack once the wizard starts.
        finish();
    }

    /**
     * Opens ScannerActivity with request code 0 so that onActivityResult can check the scanned
     * drug against this one. The drug is passed as its EAN under DRUG or, when there is no EAN, as
     * the index looked up from the displayed name under DRUGNAME.
     */
    public void startInteraction(View v) {
        if (helper) {
            helper = false;
            sv.hide();
        }
        // From Android 6.0 the camera permission is granted at run time, so it is checked here
        // first; older versions take the else branch straight to the scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Only requests the permission, with request code 1; the scanner is not opened on
                // this tap.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                if (DrugEan != null) {
                    Intent alarm = new Intent(this, ScannerActivity.class);
                    alarm.putExtra("DRUG", DrugEan);
                    startActivityForResult(alarm, 0);
                } else {
                    String name = dv_name.getText().toString();
                    // An empty name gives nothing to look up, so the user is asked to scan a
                    // barcode instead.
                    if (name == null || name.length() == 0) {
                        Toast.makeText(getApplication(), getString(R.string.poket_drug_view_scan_barcode), Toast.LENGTH_SHORT).show();
                    } else {
                        Integer pIndexFromName = db.getPIndexFromName(name.trim());
                        // A null or zero index means the name was not found, and the tap then does
                        // nothing and shows no message.
                        if (pIndexFromName != null && pIndexFromName != 0) {
                            Intent alarm = new Intent(this, ScannerActivity.class);
                            alarm.putExtra("DRUGNAME", pIndexFromName);
                            startActivityForResult(alarm, 0);
                        }
                    }
                }
            }
        } else {
            // Same flow as the permission-granted branch above, without the runtime check.
            if (DrugEan != null) {
                Intent alarm = new Intent(this, ScannerActivity.class);
                alarm.putExtra("DRUG", DrugEan);
                startActivityForResult(alarm, 0);
            } else {
                String name = dv_name.getText().toString();
                if (name == null || name.length() == 0) {
                    Toast.makeText(getApplication(), getString(R.string.poket_drug_view_scan_barcode), Toast.LENGTH_SHORT).show();
                } else {
                    Integer pIndexFromName = db.getPIndexFromName(name.trim());
                    if (pIndexFromName != null && pIndexFromName != 0) {
                        Intent alarm = new Intent(this, ScannerActivity.class);
                        alarm.putExtra("DRUGNAME", pIndexFromName);
                        startActivityForResult(alarm, 0);
                    }
                }
            }
        }
    }

    /**
     * Handles the scanner result. The scanned EAN arrives in the DRUG_EAN extra, and the current
     * drug is identified by its EAN when known, otherwise by its displayed name; both ids go to
     * CheckInteraction. Calling get() on the task waits on the UI thread until the check finishes,
     * and any interruption, failure or cancellation shows the error toast and returns without a
     * dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or any other request code, falls through and shows nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            if (DrugEan != null) {
                String tempDrug = this.DrugEan;
                if (data != null) {
                    String DrugId = data.getExtras().getString("DRUG_EAN");
                    if (DrugId != null) {
                        InteractionModel im = null;
                        if (tempDrug != null) {

                            // Scanning the same package again, compared ignoring case, opens no
                            // dialog at all.
                            if (!tempDrug.equalsIgnoreCase(DrugId)) {

                                try {
                                    // The non-PL edition identifies both drugs by package ids from
                                    // the package list; the other edition uses the index looked up
                                    // from each EAN.
                                    if (sm.IsNonPL()) {
                                        im = new CheckInteraction(getApplicationContext(), db.getPackageIdFromListFromEan(tempDrug), db.getPackageIdFromListFromEan(DrugId)).execute().get();
                                    } else {
                                        im = new CheckInteraction(getApplicationContext(), db.getPIndexFromEan(tempDrug), db.getPIndexFromEan(DrugId)).execute().get();
                                    }
                                } catch (InterruptedException | ExecutionException | CancellationException e) {
                                    // Nothing was checked, so no answer is shown.
                                    Toast.makeText(getApplicationContext(), R.string.poket_text_error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // A null im means no interaction was found, and the dialog shows
                                // the no-interaction layout.
                                openInteractionDialog(im);

                            }
                        } else {
                            if (dv_name.getText().toString() != null) {
                                try {
                                    // Without a current EAN, the current drug's id comes from its
                                    // displayed name and the scanned drug's id from its EAN, with
                                    // the same per-edition choice of lookup as above.
                                    if (sm.IsNonPL()) {
                                        //nonpl edition
                                        im = new CheckInteraction(getApplicationContext(), db.getPackageIdFromListFromName(dv_name.getText().toString()), db.getPackageIdFromListFromEan(DrugId)).execute().get();
                                    } else {
                                        im = new CheckInteraction(getApplicationContext(), db.getPIndexFromName(dv_name.getText().toString()), db.getPIndexFromEan(DrugId)).execute().get();
                                    }
                                } catch (InterruptedException | ExecutionException | CancellationException e) {
                                    // Nothing was checked, so no answer is shown.
                                    Toast.makeText(getApplicationContext(), R.string.poket_text_error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                openInteractionDialog(im);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.poket_drug_view_interaction_same_drug, Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.poket_text_error, Toast.LENGTH_SHORT).show();
                }


            } else {
                // This branch always uses the name-index and EAN-index lookups, with no non-PL
                // choice.
                if (dv_name.getText().toString() != null) {
                    String DrugId = data.getExtras().getString("DRUG_EAN");
                    InteractionModel im = null;
                    try {
                        im = new CheckInteraction(getApplicationContext(), db.getPIndexFromName(dv_name.getText().toString()), db.getPIndexFromEan(DrugId)).execute().get();
                    } catch (InterruptedException | ExecutionException | CancellationException e) {
                        // Nothing was checked, so no answer is shown.
                        Toast.makeText(getApplicationContext(), R.string.poket_text_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openInteractionDialog(im);
                }
            }
        }
    }

    /**
     * Shows a title-less dialog with the check result: interaction_view with the severity text
     * when im is non-null, and no_interaction otherwise. Both layouts must contain a view with the
     * id btn_interaction, because the button is used without a null check to dismiss the dialog.
     */
    public void openInteractionDialog(final InteractionModel im) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (im != null) {
            dialog.setContentView(R.layout.interaction_view);
            TextView substances_interaction = (TextView) dialog.findViewById(R.id.substances_interaction);
            TextView SeverityDescription = (TextView) dialog.findViewById(R.id.SeverityDescription);
            // Only the non-PL edition fills in the two substance names, joined by a comma; in the
            // other edition the layout's own text stays.
            if (sm.IsNonPL()) {
                substances_interaction.setText(im.ActiveSubstance1 + ", " + im.ActiveSubstance2);
            }
            // The severity line is the resource prefix followed directly by
            // im.SeverityDescription; no separator is added here.
            SeverityDescription.setText(getString(R.string.poket_severenity_description) + im.SeverityDescription);
        } else {
            dialog.setContentView(R.layout.no_interaction);
        }
        Button btn = (Button) dialog.findViewById(R.id.btn_interaction);


        dialog.show();
        // Attaching the listener after show() loses no clicks, because taps are delivered on this
        // same UI thread only after the method returns.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the toolbar, session, database, menu and analytics, binds every view, wires the four
     * panel toggles, and then fills the screen from the intent extras. The keys are checked in the
     * order LIST_TYPE, HELPER_PREGNANCY, HELPER_INTERACTION, DRUG_ID, DRUG_EAN and
     * USER_DRUG_MODEL, so later synchronous paths overwrite ddm and the views set by earlier ones,
     * and a LIST_TYPE load finishes after all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drug_view);
        //setting header toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.poket_drug_view_found_drug));
        // The back-arrow drawable is tinted white with SRC_ATOP before it becomes the navigation
        // icon, whose tap simply finishes the activity.
        final Drawable upArrow = getResources().getDrawable(R.drawable.left_arrow);
        upArrow.setColorFilter(getResources().getColor(R.color.poket_text_white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // sm must exist before db, since db is opened with sm.databaseSelector().
        sm = new SessionManager(getApplicationContext());
        db = new DrugDatabase(getApplicationContext(), sm.databaseSelector());

        //load the menu

        fam = (FloatingActionMenu) findViewById(R.id.menu);
        // bringToFront keeps the floating menu drawn above the scroll content, and a touch outside
        // the menu closes it.
        fam.bringToFront();
        fam.setClosedOnTouchOutside(true);

        //analytics service
        Analytics application = (Analytics) getApplication();
        // The cast works only if the app's Application class is Analytics.
        mTracker = application.getDefaultTracker();
        //initializing screen name for analytics
        mTracker.setScreenName("DrugView");
        // One screen-view hit is sent per onCreate, so a recreated activity reports the screen
        // again.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        loader = (RelativeLayout) findViewById(R.id.loader);
        scroll = (ScrollView) findViewById(R.id.main_scroll);

        icon_drive = (ImageView) findViewById(R.id.dv_drive_icon);
        icon_drink = (ImageView) findViewById(R.id.dv_drink_icon);
        icon_lac = (ImageView) findViewById(R.id.dv_lac_icon);
        icon_preg = (ImageView) findViewById(R.id.dv_preg_icon);

        dv_name = (TextView) findViewById(R.id.dv_name);
        rel_drink = (RelativeLayout) findViewById(R.id.rel_drink);
        rel_drive = (RelativeLayout) findViewById(R.id.rel_drive);
        rel_preg = (RelativeLayout) findViewById(R.id.rel_preg);
        rel_lac = (RelativeLayout) findViewById(R.id.rel_lac);
        dv_preg = (TextView) findViewById(R.id.dv_preg_shortinfo);
        dv_lac = (TextView) findViewById(R.id.dv_lac_shortinfo);
        dv_drink = (TextView) findViewById(R.id.dv_alcohol);
        dv_drive = (TextView) findViewById(R.id.dv_Drive);
        arrowdrive = (ImageView) findViewById(R.id.imageView10);
        arrowdrink = (ImageView) findViewById(R.id.imageView12);
        arrowpreg = (ImageView) findViewById(R.id.imageView13);
        arrowlac = (ImageView) findViewById(R.id.imageView14);

        // Each panel toggle works the same way: its open flag says whether the detail text is
        // shown, and a tap fades the text in or out, flips the arrow icon, inverts the flag and
        // sends a tracker event.
        rel_drink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Logger(new CustomEvent("DrugView"), "DrugView", "rel_drink click");
                mTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.poket_text_help_faq)).setAction("rel_drink").build());
                if (open_drink) {
                    Animation out = AnimationUtils.loadAnimation(getApplicationContext(),
                            android.R.anim.fade_out);
                    dv_drink.startAnimation(out);
                    dv_drink.setVisibility(View.GONE);
                    arrowdrink.setImageResource(R.drawable.ic_keyboard_arrow_down_gray_54_24dp);
                    open_drink = false;
                } else {
                    Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
                            android.R.anim.fade_in);
                    dv_drink.startAnimation(in);
                    dv_drink.setVisibility(View.VISIBLE);
                    arrowdrink.setImageResource(R.drawable.ic_keyboard_arrow_up_gray_54_24dp);
                    open_drink = true;
                }
            }
        });
        rel_drive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Logger(new CustomEvent("DrugView"), "DrugView", "rel_drive click");
                mTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.poket_text_help_faq)).setAction("rel_drive").build());
                if (open_drive) {
                    Animation out = AnimationUtils.loadAnimation(getApplicationContext(),
                            android.R.anim.fade_out);
                    dv_drive.startAnimation(out);
                    dv_drive.setVisibility(View.GONE);
                    arrowdrive.setImageResource(R.drawable.ic_keyboard_arrow_down_gray_54_24dp);
                    open_drive = false;
                } else {
                    Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
                            android.R.anim.fade_in);
                    dv_drive.startAnimation(in);
                    arrowdrive.setImageResource(R.drawable.ic_keyboard_arrow_up_gray_54_24dp);
                    dv_drive.setVisibility(View.VISIBLE);
                    open_drive = true;
                }
            }
        });
        rel_preg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.poket_text_help_faq)).setAction("rel_preg").build());
                if (open_preg) {
                    new Logger(new CustomEvent("DrugView"), "DrugView", "rel_preg click");
                    Animation out = AnimationUtils.loadAnimation(getApplicationContext(),
                            android.R.anim.fade_out);
                    dv_preg.startAnimation(out);
                    dv_preg.setVisibility(View.GONE);
                    arrowpreg.setImageResource(R.drawable.ic_keyboard_arrow_down_gray_54_24dp);
                    open_preg = false;
                } else {
                    // Expanding the pregnancy panel also hides any guide overlay that is showing.
                    if (helper) {
                        sv.hide();
                    }
                    Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
                            android.R.anim.fade_in);
                    dv_preg.startAnimation(in);
                    dv_preg.setVisibility(View.VISIBLE);
                    arrowpreg.setImageResource(R.drawable.ic_keyboard_arrow_up_gray_54_24dp);
                    open_preg = true;
                }
            }
        });

        rel_lac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Logger(new CustomEvent("DrugView"), "DrugView", "rel_lac click");
                //analytics tracking
                mTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.poket_text_help_faq)).setAction("rel_lac").build());

                if (open_lac) {
                    Animation out = AnimationUtils.loadAnimation(getApplicationContext(),
                            android.R.anim.fade_out);
                    dv_lac.startAnimation(out);
                    dv_lac.setVisibility(View.GONE);
                    arrowlac.setImageResource(R.drawable.ic_keyboard_arrow_down_gray_54_24dp);
                    open_lac = false;
                } else {
                    Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
                            android.R.anim.fade_in);
                    dv_lac.startAnimation(in);
                    dv_lac.setVisibility(View.VISIBLE);
                    arrowlac.setImageResource(R.drawable.ic_keyboard_arrow_up_gray_54_24dp);
                    open_lac = true;
                }
            }
        });

        sub_ac = (TextView) findViewById(R.id.dv_sub_ac);
        dosages = (TextView) findViewById(R.id.dv_dosagges);
        packages = (TextView) findViewById(R.id.dv_packages);


        // Without extras, none of the paths below runs and the screen is not filled.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("LIST_TYPE")) {
                // LIST_TYPE carries a drug name. The lookup runs in LoadDrugFromList while the
                // loader is shown and the scroll view hidden.
                String DrugName = getIntent().getExtras().getString("LIST_TYPE");
                if (DrugName != null) {
                    scroll.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                    // Each load gets a new single-thread executor instead of AsyncTask's shared
                    // one.
                    new LoadDrugFromList(DrugName).executeOnExecutor(
                            Executors.newSingleThreadExecutor()
                    );
                }
            }
            // The helper flags are read after the task has started but are still set in time,
            // because onPostExecute runs on the main thread only after onCreate returns.
            if (extras.containsKey("HELPER_PREGNANCY")) {
                helper = true;
                helper_preg = extras.getBoolean("HELPER_PREGNANCY");
            }
            if (extras.containsKey("HELPER_INTERACTION")) {
                helper = true;
                helper_inter = extras.getBoolean("HELPER_INTERACTION");
            }
            if (extras.containsKey("DRUG_ID")) {
                // Bundle.getInt returns 0 when the value is missing or is not an int, and that
                // value is boxed into DrugId.
                DrugId = getIntent().getExtras().getInt("DRUG_ID");
                if (DrugId != null) {
                    // The ID path builds the substance, form and package texts by joining the
                    // database lists.
                    ddm = db.getDrugById(DrugId);
                    loadInfo();
                    sub_ac.setText(getActiveSubstance(ddm.getId()));
                    dosages.setText(getPharmaceuticalForms(ddm.getId()));
                    packages.setText(getPackages(ddm.getId()));

                }
            }
            if (extras.containsKey("DRUG_EAN")) {
                DrugEan = getIntent().getExtras().getString("DRUG_EAN");
                if (DrugEan != null) {
                    // The EAN path takes the form and package texts straight from ddm's own fields
                    // and looks up substances by ddm.getDrugId().
                    ddm = db.getDrugByEan(DrugEan);
                    loadInfo();
                    sub_ac.setText(getActiveSubstance(ddm.getDrugId()));
                    dosages.setText(ddm.getTxtPharmaceuticalForm());
                    packages.setText(ddm.getTxtPackage());
                    // With allergy info enabled, the drug's active substances are checked against
                    // the user's allergies, and any matches appear at once in a popup.
                    if (sm.getAllergyInfo()) {
                        substances_allergy = new AllergyDetector().AllergyDetectorActiveSubstance(getApplicationContext(), db.getActiveSubstances(ddm.getDrugId()), sm.getUserId());
                        if (substances_allergy != null && substances_allergy.size() != 0) {
                            new AllergyPopup().AllergyPopup(this, substances_allergy).show();
                        }
                    }
                    // Besides the list loader, only this extras path fades the loader out and
                    // reveals the scroll view and the menu; one fade-in animation object is shared
                    // by both.
                    Animation out = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                    loader.setAnimation(out);
                    loader.setVisibility(View.GONE);
                    Animation in = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    scroll.setAnimation(in);
                    scroll.setVisibility(View.VISIBLE);
                    fam.setAnimation(in);
                    fam.setVisibility(View.VISIBLE);
                }
            }
            if (extras.containsKey("USER_DRUG_MODEL")) {
                // USER_DRUG_MODEL also carries an EAN and fills the same texts as DRUG_EAN, but
                // without the allergy check or the loader fade.
                DrugEan = getIntent().getExtras().getString("USER_DRUG_MODEL");
                if (DrugEan != null) {
                    ddm = db.getDrugByEan(DrugEan);
                    loadInfo();
                    sub_ac.setText(getActiveSubstance(ddm.getDrugId()));
                    dosages.setText(ddm.getTxtPharmaceuticalForm());
                    packages.setText(ddm.getTxtPackage());


                }
            }
        }

    }

    /**
     * Fills the name, breast-feeding, pregnancy, alcohol and driving parts from ddm on the calling
     * thread. ddm must be non-null: getDetails skips a null ddm, but the calls that follow read it
     * directly.
     */
    public void loadInfo() {
        getDetails();
        getLac(ddm.getLacShortInfoId(), ddm.getLac_interaction());
        getPreg(ddm.getPregShortInfoId(), ddm.getPreg_interaction());
        getDrink(ddm.getAlcohol_interaction());
        getDrive(ddm.getDrive_interaction());
    }

    /**
     * Logs the text before the first "szt" of a dosage string, for example "30 szt." gives "30 ".
     * Null strings and strings without "szt" log nothing, and ddm must be set for the name in the
     * message.
     */
    public void count(String dosage) {
        if (dosage != null) {
            if (dosage.contains("szt")) {
                String temp = dosage.split("szt")[0];
                new Logger(new CustomEvent("DrugView"), "DrugView dosage", ddm.getName() + "mozna przeliczyc na " + temp + " powtórzeń ");
            }
        }
    }

    /**
     * Puts the drug name on the label and the toolbar title and logs the load; it does nothing
     * when ddm is null.
     */
    public void getDetails() {
        if (ddm != null) {
            dv_name.setText(ddm.getName());
            toolbar.setTitle(ddm.getName());
            new Logger(new CustomEvent("DrugView"), "DrugView", ddm.getName() + " loaded from details");


        }
    }

    /**
     * Zero means alcohol is allowed, giving the green icon and the do_drink text. Any other value
     * gives the red icon and do_not_drink followed by the influence and observation texts; when
     * those two match ignoring case, only one is shown. For example, "X" and "x" give the
     * do_not_drink text then X, while "A" and "B" give it then "A : B". A null value leaves the
     * icon and the text unchanged.
     */
    public void getDrink(final Integer Alcohol_interaction) {
        if (Alcohol_interaction != null) {

            if (Alcohol_interaction == 0) {
                icon_drink.setImageResource(R.drawable.drink_ico_green);
                dv_drink.setText(R.string.do_drink);
            } else {
                icon_drink.setImageResource(R.drawable.drink_ico_red);
                String donot = getResources().getString(R.string.do_not_drink);
                String tempInf = getAlcoholInfluence(ddm.getAlcoholInfluenceId());
                String tempObs = getAlcoholObservation(ddm.getAlcoholObservationId());
                // Both helpers fall back to a non-null string, so this check always passes.
                if (tempInf != null && tempObs != null) {
                    if (tempInf.equalsIgnoreCase(tempObs)) {
                        dv_drink.setText(donot + " " + tempInf);
                    } else {
                        dv_drink.setText(donot + " " + tempInf + " : " + tempObs);
                    }
                }
            }
        }
    }

    /**
     * The parameter is only checked for null; the value itself is read again from ddm. 0 gives
     * green and do_drive, 1 gives red and do_not_drive, and every other value gives red with
     * do_not_know.
     */
    public void getDrive(final Integer Drive_interaction) {

        if (Drive_interaction != null) {
            if (ddm.getDrive_interaction() == 0) {
                icon_drive.setImageResource(R.drawable.drive_ico_green);
                dv_drive.setText(R.string.do_drive);
            } else if (ddm.getDrive_interaction() == 1) {
                icon_drive.setImageResource(R.drawable.drive_ico_red);
                dv_drive.setText(R.string.do_not_drive);
            } else {
                icon_drive.setImageResource(R.drawable.drive_ico_red);
                dv_drive.setText(R.string.do_not_know);
            }
        }
    }

    /**
     * Sets the breast-feeding text from the short-info id when one is present, then maps the level
     * to an icon: 0 gray, 1 green, 2 and 3 yellow, and 4 to 10 red. Other values keep the current
     * icon, and null gives gray. LoadDrugFromList uses its own mapping.
     */
    public void getLac(final Integer LacShortInfoId, final Integer Lac_Interaction) {
        if (LacShortInfoId != null) {
            dv_lac.setText(getLacShortInfo(LacShortInfoId));
        }
        if (Lac_Interaction != null) {
            switch (Lac_Interaction) {
                case 0:
                    icon_lac.setImageResource(R.drawable.feed_ico_gray);
                    break;
                case 1:
                    icon_lac.setImageResource(R.drawable.feed_ico_green);
                    break;
                case 2:
                    icon_lac.setImageResource(R.drawable.feed_ico_yellow);
                    break;
                case 3:
                    icon_lac.setImageResource(R.drawable.feed_ico_yellow);
                    break;
                case 4:
                    icon_lac.setImageResource(R.drawable.feed_ico_red);
                    break;
                case 5:
                    icon_lac.setImageResource(R.drawable.feed_ico_red);
                    break;
                case 6:
                    icon_lac.setImageResource(R.drawable.feed_ico_red);
                    break;
                case 7:
                    icon_lac.setImageResource(R.drawable.feed_ico_red);
                    break;
                case 8:
                    icon_lac.setImageResource(R.drawable.feed_ico_red);
                    break;
                case 9:
                    icon_lac.setImageResource(R.drawable.feed_ico_red);
                    break;
                case 10:
                    icon_lac.setImageResource(R.drawable.feed_ico_red);
                    break;
                default:
                    break;
            }
        } else {
            icon_lac.setImageResource(R.drawable.feed_ico_gray);
        }
    }

    /**
     * Same pattern for pregnancy: 0 gray, 1 green, 2 and 3 yellow, 4 orange, and 5 to 10 red.
     * Other values keep the icon, null gives gray, and a null short-info id leaves the text
     * untouched.
     */
    public void getPreg(final Integer PregShortInfoId, final Integer Preg_Interaction) {
        if (PregShortInfoId != null) {
            dv_preg.setText(getPregShortInfo(PregShortInfoId));
        }
        if (Preg_Interaction != null) {
            switch (Preg_Interaction) {
                case 0:
                    icon_preg.setImageResource(R.drawable.preg_ico_gray);
                    break;
                case 1:
                    icon_preg.setImageResource(R.drawable.preg_ico_green);
                    break;
                case 2:
                    icon_preg.setImageResource(R.drawable.preg_ico_yellow);
                    break;
                case 3:
                    icon_preg.setImageResource(R.drawable.preg_ico_yellow);
                    break;
                case 4:
                    icon_preg.setImageResource(R.drawable.preg_ico_orange);
                    break;
                case 5:
                    icon_preg.setImageResource(R.drawable.preg_ico_red);
                    break;
                case 6:
                    icon_preg.setImageResource(R.drawable.preg_ico_red);
                    break;
                case 7:
                    icon_preg.setImageResource(R.drawable.preg_ico_red);
                    break;
                case 8:
                    icon_preg.setImageResource(R.drawable.preg_ico_red);
                    break;
                case 9:
                    icon_preg.setImageResource(R.drawable.preg_ico_red);
                    break;
                case 10:
                    icon_preg.setImageResource(R.drawable.preg_ico_red);
                    break;
                default:
                    break;
            }
        } else {
            icon_preg.setImageResource(R.drawable.preg_ico_gray);
        }
    }


    /**
     * Joins the drug's active substance names with ", ". In the non-PL edition, non-empty generic
     * and inactive lists are appended with their own labels, so actives [A, B], generics [C] and
     * no inactives give "A, B + Generic: C". The active list must not be null, since its size is
     * read without a check; an empty list yields "" or just the appended parts.
     */
    public String getActiveSubstance(Integer DrugId) {
        String actives = "";
        ArrayList<ActiveSubstanceModel> subActive = db.getActiveSubstances(DrugId);

        for (int i = 0; i < subActive.size(); i++) {
            if (i == 0) {
                actives = actives + subActive.get(i).getActiveSubstance();
            } else {
                actives = actives + ", " + subActive.get(i).getActiveSubstance();
            }
        }
        if (sm.IsNonPL()) {
            ArrayList<ActiveSubstanceModel> generics = db.getGenericSubstances(DrugId);
            if (generics != null && generics.size() != 0) {
                String generic = " + Generic: ";
                for (int i = 0; i < generics.size(); i++) {
                    if (i == 0) {
                        generic = generic + generics.get(i).getActiveSubstance();
                    } else {
                        generic = generic + ", " + generics.get(i).getActiveSubstance();
                    }
                }
                actives = actives + generic;
            }
            ArrayList<ActiveSubstanceModel> subInActive = db.getInActiveSubstances(DrugId);
            if (subInActive != null && subInActive.size() != 0) {
                String inactives = " + Inacitve: ";
                for (int i = 0; i < subInActive.size(); i++) {
                    if (i == 0) {
                        inactives = inactives + subInActive.get(i).getActiveSubstance();
                    } else {
                        inactives = inactives + ", " + subInActive.get(i).getActiveSubstance();
                    }
                }
                actives = actives + inactives;
            }

        }
        return actives;
    }

    /**
     * Joins the form names with ", " in database order, for example tablets and syrup give
     * "tablets, syrup"; no forms give an empty string. The list must not be null.
     */
    public String getPharmaceuticalForms(Integer DrugId) {
        String pforms = "";
        ArrayList<PharmaceuticalFormModel> pharForms = db.getPharmaceuticalForms(DrugId);
        for (int i = 0; i < pharForms.size(); i++) {
            if (i == 0) {
                pforms = pforms + pharForms.get(i).getPharmaceuticalForm();
            } else {
                pforms = pforms + ", " + pharForms.get(i).getPharmaceuticalForm();
            }
        }
        return pforms;

    }

    /**
     * Same join for package descriptions, one ", " between entries; the list must not be null.
     */
    public String getPackages(Integer DrugId) {
        ArrayList<PackageModel> packageModel = db.getPackages(DrugId);
        String pck = "";
        for (int i = 0; i < packageModel.size(); i++) {
            if (i == 0) {
                pck = pck + packageModel.get(i).getPackage();
            } else {
                pck = pck + ", " + packageModel.get(i).getPackage();
            }
        }
        return pck;
    }

    /**
     * Looks up the breast-feeding short text and falls back to the no-info string when the
     * database returns null.
     */
    public String getLacShortInfo(Integer LacShortInfoId) {
        String out = db.getLacShortInfo(LacShortInfoId);
        if (out == null) {
            out = getString(R.string.poket_drug_view_no_info);
        }
        return out;
    }

    /**
     * Pregnancy counterpart of getLacShortInfo, with the same no-info fallback.
     */
    public String getPregShortInfo(Integer PregShortInfoId) {
        String out = db.getPregShortInfo(PregShortInfoId);
        if (out == null) {
            out = getString(R.string.poket_drug_view_no_info);

        }
        return out;
    }

    /**
     * Used only by the list loader for non-PL drive values other than 0 and 1, with the same
     * no-info fallback.
     */
    public String getDriveShirtinfo(Integer Drive_Interaction) {
        String out = db.getDriveShortinfo(Drive_Interaction);
        if (out == null) {
            out = getString(R.string.poket_drug_view_no_info);

        }
        return out;
    }

    /**
     * Never returns null, which getDrink and the list loader rely on when they build the alcohol
     * text.
     */
    public String getAlcoholObservation(Integer AlcoholObservationId) {
        String out = db.getAlcoholObservation(AlcoholObservationId);
        if (out == null) {
            out = getString(R.string.poket_drug_view_no_info);

        }
        return out;
    }

    /**
     * Falls back to an empty string instead of no-info, so the list loader can test for "" and
     * show the observation alone.
     */
    public String getAlcoholInfluence(Integer AlcoholInfluenceId) {
        String out = db.getAlcoholInfluence(AlcoholInfluenceId);
        if (out == null) {
            out = "";
        }
        return out;
    }

    /**
     * None of the showcase callbacks acts; the overlay is hidden directly through sv.hide().
     */
    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {

    }


    // Class with extends AsyncTask class
    class LoadDrugFromList extends AsyncTask<Void, Void, Void> {
        /**
         * Texts are built in doInBackground and applied in onPostExecute, so the database work
         * stays off the main thread and the views are touched only on it.
         */
        Integer id;
        String pforms = "", actives = "", pck = "", lac_shortinfo = "", preg_shortinfo = "", drink_text = "", drive_text = "";
        String drugname;

        /**
         * drugname is the LIST_TYPE name, used for the lookup and as the fallback title when no
         * drug matches.
         */
        public LoadDrugFromList(String drugname) {
            this.drugname = drugname;
        }

        /**
         * Resolves the name to an id, loads ddm into the activity's shared field and, when ddm.Id
         * is set, builds every text the screen needs. getDrugById must return an object even when
         * nothing matches, since ddm.Id is read directly. A drug that is not found leaves these
         * fields at their initial values.
         */
        @Override
        protected Void doInBackground(Void... params) {
            id = db.getDrugIdFromName(drugname);
            ddm = db.getDrugById(id);
            if (ddm.Id != null) {
                // The active substances are read once and used both for the allergy check and for
                // the joined text.
                ArrayList<ActiveSubstanceModel> subActive = db.getActiveSubstances(id);
                // The allergy check runs here, but its popup is shown only in onPostExecute, on
                // the main thread.
                if (sm.getAllergyInfo() && subActive != null) {
                    substances_allergy = new AllergyDetector().AllergyDetectorActiveSubstance(getApplicationContext(), subActive, sm.getUserId());
                }
                if (subActive != null && subActive.size() != 0) {
                    for (int i = 0; i < subActive.size(); i++) {
                        if (i == 0) {
                            actives = actives + subActive.get(i).getActiveSubstance();
                        } else {
                            actives = actives + ", " + subActive.get(i).getActiveSubstance();
                        }
                    }
                } else {
                    // A drug with no active substances shows the none string instead of an empty
                    // line.
                    actives = getString(R.string.poket_review_none);
                }
                if (sm.IsNonPL()) {
                    ArrayList<ActiveSubstanceModel> generics = db.getGenericSubstances(id);
                    if (generics != null && generics.size() != 0) {
                        // If the joined names came out empty, " + " is put before the generic
                        // list, which starts on a new line.
                        if (actives.equalsIgnoreCase("")) {
                            actives = " + ";
                        }
                        String generic = "\nGeneric: ";
                        for (int i = 0; i < generics.size(); i++) {
                            if (i == 0) {
                                generic = generic + generics.get(i).getActiveSubstance();
                            } else {
                                generic = generic + ", " + generics.get(i).getActiveSubstance();
                            }
                        }
                        actives = actives + generic;
                    }
                }
                ArrayList<PharmaceuticalFormModel> pharForms = db.getPharmaceuticalForms(id);
                // A blank first form name is skipped, and while pforms is still empty the next
                // name is added without a leading comma. So "", "tablets", "syrup" gives "tablets,
                // syrup".
                for (int i = 0; i < pharForms.size(); i++) {
                    if (i == 0) {
                        if (!pharForms.get(i).getPharmaceuticalForm().equalsIgnoreCase("")) {
                            pforms = pforms + pharForms.get(i).getPharmaceuticalForm();
                        }
                    } else {
                        if (pforms.equalsIgnoreCase("") && !pforms.equalsIgnoreCase(" ")) {
                            pforms = pforms + pharForms.get(i).getPharmaceuticalForm();
                        } else {
                            pforms = pforms + ", " + pharForms.get(i).getPharmaceuticalForm();
                        }
                    }
                }
                ArrayList<PackageModel> packageModel = db.getPackages(id);
                // Package descriptions are joined with ", " in database order, as in getPackages.
                for (int i = 0; i < packageModel.size(); i++) {
                    if (i == 0) {
                        pck = pck + packageModel.get(i).getPackage();
                    } else {
                        pck = pck + ", " + packageModel.get(i).getPackage();
                    }
                }
                // Each short text falls back to the no-info string when it is null or empty.
                drink_text = db.getAlcoholObservation(ddm.getAlcoholObservationId());
                if (drink_text == null || drink_text.equalsIgnoreCase("")) {
                    drink_text = getString(R.string.poket_drug_view_no_info);
                }
                lac_shortinfo = db.getLacShortInfo(ddm.getLacShortInfoId());
                if (lac_shortinfo == null || lac_shortinfo.equalsIgnoreCase("")) {
                    lac_shortinfo = getString(R.string.poket_drug_view_no_info);
                }
                preg_shortinfo = db.getPregShortInfo(ddm.getPregShortInfoId());
                if (preg_shortinfo == null || preg_shortinfo.equalsIgnoreCase("")) {

                    preg_shortinfo = getString(R.string.poket_drug_view_no_info);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            // Runs on the main thread. When the drug was found it writes the prepared texts and
            // icons, otherwise it shows the requested name with no-info. It then shows any allergy
            // popup, swaps the loader for the content and builds the guide overlay if one was
            // requested.
            super.onPostExecute(params);

            // A null ddm.Id marks a name that matched no drug.
            if (ddm.Id != null) {

                dv_name.setText(ddm.getName());
                toolbar.setTitle(ddm.getName());
                if (ddm.getName() != null) {
                    new Logger(new CustomEvent("DrugView"), "DrugView",
                            ddm.getName());
                } else {
                    new Logger(new CustomEvent("DrugView"), "DrugView",
                            "cannot load name");
                }
                sub_ac.setText(actives);
                dosages.setText(pforms);
                packages.setText(pck);
                dv_lac.setText(lac_shortinfo);
                dv_preg.setText(preg_shortinfo);
                // The breast-feeding mapping here differs from getLac: 3 and 4 are orange, and 5
                // to 10 red.
                if (ddm.getLac_interaction() != null) {
                    switch (ddm.getLac_interaction()) {
                        case 0: {
                            icon_lac.setImageResource(R.drawable.feed_ico_gray);
                            break;
                        }
                        case 1: {
                            icon_lac.setImageResource(R.drawable.feed_ico_green);
                            break;
                        }
                        case 2: {
                            icon_lac.setImageResource(R.drawable.feed_ico_yellow);
                            break;
                        }
                        case 3: {
                            icon_lac.setImageResource(R.drawable.feed_ico_orange);
                            break;
                        }
                        case 4: {
                            icon_lac.setImageResource(R.drawable.feed_ico_orange);
                            break;
                        }
                        case 5: {
                            icon_lac.setImageResource(R.drawable.feed_ico_red);
                            break;
                        }
                        case 6: {
                            icon_lac.setImageResource(R.drawable.feed_ico_red);
                            break;
                        }
                        case 7: {
                            icon_lac.setImageResource(R.drawable.feed_ico_red);
                            break;
                        }
                        case 8: {
                            icon_lac.setImageResource(R.drawable.feed_ico_red);
                            break;
                        }
                        case 9: {
                            icon_lac.setImageResource(R.drawable.feed_ico_red);
                            break;
                        }
                        case 10: {
                            icon_lac.setImageResource(R.drawable.feed_ico_red);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                if (ddm.getPreg_interaction() != null) {

                    // The pregnancy mapping here makes 3 and 4 orange, where getPreg makes 3
                    // yellow.
                    switch (ddm.getPreg_interaction()) {
                        case 0: {
                            icon_preg.setImageResource(R.drawable.preg_ico_gray);
                            break;
                        }
                        case 1: {
                            icon_preg.setImageResource(R.drawable.preg_ico_green);
                            break;
                        }
                        case 2: {
                            icon_preg.setImageResource(R.drawable.preg_ico_yellow);
                            break;
                        }
                        case 3: {
                            icon_preg.setImageResource(R.drawable.preg_ico_orange);
                            break;
                        }
                        case 4: {
                            icon_preg.setImageResource(R.drawable.preg_ico_orange);
                            break;
                        }
                        case 5: {
                            icon_preg.setImageResource(R.drawable.preg_ico_red);
                            break;
                        }
                        case 6: {
                            icon_preg.setImageResource(R.drawable.preg_ico_red);
                            break;
                        }
                        case 7: {
                            icon_preg.setImageResource(R.drawable.preg_ico_red);
                            break;
                        }
                        case 8: {
                            icon_preg.setImageResource(R.drawable.preg_ico_red);
                            break;
                        }
                        case 9: {
                            icon_preg.setImageResource(R.drawable.preg_ico_red);
                            break;
                        }
                        case 10: {
                            icon_preg.setImageResource(R.drawable.preg_ico_red);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                //DRIVE

                if (ddm.Drive_interaction != null) {
                    // Values other than 0 and 1 show a gray icon. The non-PL edition then shows
                    // the database short text for that value, and the other edition shows
                    // do_not_know.
                    if (ddm.getDrive_interaction() == 0) {
                        icon_drive.setImageResource(R.drawable.drive_ico_green);
                        dv_drive.setText(R.string.do_drive);
                    } else if (ddm.getDrive_interaction() == 1) {
                        icon_drive.setImageResource(R.drawable.drive_ico_red);
                        dv_drive.setText(R.string.do_not_drive);
                    } else {
                        icon_drive.setImageResource(R.drawable.drive_ico_gray);
                        if (sm.IsNonPL()) {
                            dv_drive.setText(getDriveShirtinfo(ddm.Drive_interaction));
                        } else {
                            dv_drive.setText(R.string.do_not_know);
                        }
                    }
                }
                if (ddm.Alcohol_interaction != null) {
                    if (ddm.Alcohol_interaction == 0) {
                        icon_drink.setImageResource(R.drawable.drink_ico_green);
                        dv_drink.setText(R.string.do_drink);
                    } else {
                        icon_drink.setImageResource(R.drawable.drink_ico_red);
                        String donot = getResources().getString(R.string.do_not_drink);
                        String diff;
                        if (sm.IsNonPL()) {
                            diff = "";
                        } else {
                            diff = getResources().getString(R.string.pharmindex_influence_on);
                        }
                        String tempInf = getAlcoholInfluence(ddm.getAlcoholInfluenceId());
                        String tempObs = getAlcoholObservation(ddm.getAlcoholObservationId());
                        // An empty influence shows only the observation, for example "" and "B"
                        // give the do_not_drink text then B; otherwise the same matching rule as
                        // getDrink applies.
                        if (tempInf != null && tempObs != null) {
                            if (tempInf.equalsIgnoreCase("")) {
                                dv_drink.setText(donot + " " + tempObs);
                            } else if (tempInf.equalsIgnoreCase(tempObs)) {
                                dv_drink.setText(donot + " " + tempInf);
                            } else {
                                dv_drink.setText(donot + " " + tempInf + " : " + tempObs);
                            }
                        }
                    }
                }
            } else {
                // A name with no matching drug still shows that name, with no-info for the
                // substances and empty forms and packages.
                dv_name.setText(drugname);
                toolbar.setTitle(drugname);
                sub_ac.setText(getString(R.string.poket_drug_view_no_info));
                dosages.setText("");
                packages.setText("");
            }
            if (substances_allergy != null && substances_allergy.size() != 0) {
                // Any exception from building or showing the popup is ignored, so the content
                // below is still revealed.
                try {
                    new AllergyPopup().AllergyPopup(DrugView.this, substances_allergy).show();
                } catch (Exception e) {

                }
            }
            // Loader out, content in; the one fade-in animation is set on both the scroll view and
            // the menu.
            Animation out = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
            loader.setAnimation(out);
            loader.setVisibility(View.GONE);
            Animation in = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
            scroll.setAnimation(in);
            scroll.setVisibility(View.VISIBLE);
            fam.setAnimation(in);
            fam.setVisibility(View.VISIBLE);

            // helper is true only if a HELPER_PREGNANCY or HELPER_INTERACTION extra was present.
            if (helper) {
                // Layout for the guide's close button: aligned to the bottom with a 200-pixel
                // bottom margin, on the right for the pregnancy guide, and on the left and 200
                // pixels in for the interaction guide.
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (helper_preg) {
                    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                }
                if (helper_inter) {
                    lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lps.leftMargin = 200;
                }
                lps.bottomMargin = 200;
                if (helper_inter) {
                    // The menu is opened first so the guide can point at the fab1 button inside
                    // it.
                    fam.open(true);
                    sv = new ShowcaseView.Builder(DrugView.this, true)
                            .setTarget(new ViewTarget(findViewById(R.id.fab1)))
                            .setContentTitle(getString(R.string.poket_drug_view_interaction_title))
                            .setContentText(getString(R.string.poket_drug_view_interaction_content))
                            .setStyle(R.style.CustomShowcaseTheme3)
                            .setShowcaseEventListener(DrugView.this)
                            .build();
                }
                if (helper_preg) {
                    // When both flags are set, this pregnancy guide replaces the interaction guide
                    // in sv, and the button carries both alignment rules.
                    sv = new ShowcaseView.Builder(DrugView.this, true)
                            .setTarget(new ViewTarget(findViewById(R.id.dv_preg_icon)))
                            .setContentTitle(getString(R.string.poket_drug_view_preg_title))
                            .setContentText(getString(R.string.poket_drug_view_preg_content))
                            .setStyle(R.style.CustomShowcaseTheme3)
                            .setShowcaseEventListener(DrugView.this)
                            .build();
                }
                sv.setButtonPosition(lps);
                sv.setButtonText(getString(R.string.poket_text_close));
                sv.show();
            }
        }
    }

    /**
     * Tells the user that the pharmacy finder is coming and, when the device is online, sends a
     * report naming the drug shown. Any exception from the online check or the report is ignored,
     * so the tap does not fail.
     */
    public void startPHARMACY(View view) {
        Toast.makeText(getApplicationContext(), R.string.poket_text_nearest_pharma_soon, Toast.LENGTH_LONG ).show();
        try {
            if (NetworkHelper.isOnline(getApplicationContext())) {
                new SendReport(sm.getUserId(), "User clicked in BUY IN PHARMACY", "User clicked in " + dv_name.getText() + " FAB in the drug view").execute();
            }

        } catch (Exception e) {

        }


    }
}
