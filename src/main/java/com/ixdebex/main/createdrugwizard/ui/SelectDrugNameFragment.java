package com.ixdebex.main.createdrugwizard.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.LocalUsersAdapterForCreateWizard;
import com.ixdebex.main.adapters.NameDatabaseDrugAdapter;
import com.ixdebex.main.adapters.PackagesAdapter;
import com.ixdebex.main.adapters.PharmaceuticalFormAdapter;
import com.ixdebex.main.camera.ScannerActivity;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.createdrugwizard.CreateAlarmWizard;
import com.ixdebex.main.createdrugwizard.RefreshListener;
import com.ixdebex.main.createdrugwizard.model.SelectDrugPage;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.mdesign.DbAutoCompleteTextView;
import com.ixdebex.main.models.DatabaseDrugModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.models.PackageModel;
import com.ixdebex.main.models.PharmaceuticalFormModel;
import com.ixdebex.main.session.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.IllegalFormatCodePointException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The listeners built in onCreateView and onViewCreated share this class's fields as their common
 * state, so a reset in one listener changes what the others read next.
 */
public class SelectDrugNameFragment extends Fragment {
    /**
     * Bundle key under which create stores the page key, read back in onCreate to find this
     * fragment's page.
     */
    private static final String ARG_KEY = "key";

    /**
     * Set in onAttach and nulled in onDetach; onCreate needs it to look up mPage, which relies on
     * onAttach running first.
     */
    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    /**
     * Page model whose data bundle carries "drugName" and "drugForUser"; writes to it are usually
     * followed by notifyDataChanged so the wizard sees the new values.
     */
    private SelectDrugPage mPage;
    SessionManager sm;
    Spinner userSpin;
    PharmaceuticalFormAdapter pformAdapter;
    PackagesAdapter packagesAdapter;
    AlarmDBHelper dbHelper;
    DbAutoCompleteTextView dbAutoCompleteTextView;
    Spinner spinner_pf;
    Spinner spinner_pf_package;
    /**
     * Packages of the most recently picked entry, loaded by form id; its first PackageId becomes
     * the initial final drug id.
     */
    private ArrayList<PackageModel> packageModel;
    /**
     * Local copy of the id pushed to the wizard with setFinalDrugId; set to 0 whenever a selection
     * is reset.
     */
    private Integer finalDrugId;
    private DrugDatabase db;
    /**
     * First word of the picked row's pharmaceutical form text, set only when the picked entry has
     * exactly one package; selectDosage hands it to the wizard.
     */
    private String pharmaceutical_form;
    private ArrayList<PharmaceuticalFormModel> pharForms;
    View rootView;
    /**
     * Drug rows for the current selection; the form spinner replaces it with a narrowed list and
     * the package spinner indexes into it by position.
     */
    ArrayList<DatabaseDrugModel> process_arrayDrugList = new ArrayList<>();
    /**
     * Full row list of the last picked entry; the form spinner filters from this list, so later
     * narrowing never loses rows.
     */
    ArrayList<DatabaseDrugModel> temp_arrayDrugList = new ArrayList<>();
    /**
     * Backing list of the suggestion adapter; LoadDrugVis replaces it with each search result.
     */
    ArrayList<DatabaseDrugModel> temp_drug_list = new ArrayList<>();
    String userId = "";
    ArrayList<LocalUserModel> localUserModels = new ArrayList<>();
    FloatingActionButton fab;
    ImageView imageDrugVisualForm;
    NameDatabaseDrugAdapter databaseDrugAdapter;
    RefreshListener refreshListener;
    ProgressBar progressbar;


    /**
     * Clears the wizard's dosage list, then republishes the field's text as "drugName" to the
     * page. The NullPointerException catch covers only the dosage-list step, for example when the
     * fragment is not attached and getActivity() returns null; the page writes after it still run.
     */
    public void RefreshDosage() {

        try {
            if (((CreateAlarmWizard) getActivity()).getDosagesList() != null) {
                ((CreateAlarmWizard) getActivity()).getDosagesList().clear();
            }
        } catch (NullPointerException n) {
            Crashlytics.logException(n);
        }
        // The name is first set to null and announced, then set to the current text and announced
        // again, so page listeners receive two notifications per call.
        mPage.getData().putString("drugName", null);
        mPage.notifyDataChanged();
        mPage.getData().putString("drugName", dbAutoCompleteTextView.getText().toString());
        mPage.notifyDataChanged();
    }

    /**
     * Factory that stores the page key in the fragment's arguments, which the framework keeps when
     * it recreates the fragment, so onCreate can always read it back.
     */
    public static SelectDrugNameFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        SelectDrugNameFragment fragment = new SelectDrugNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only for fragments built through create; a fragment
        // constructed any other way fails here.
        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // onGetPage must return a SelectDrugPage for this key or the cast throws.
        mPage = (SelectDrugPage) mCallbacks.onGetPage(mKey);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_page_drug_step_1, container, false);

        userSpin = (Spinner) rootView.findViewById(R.id.rd_spn_mode);
        sm = new SessionManager(getActivity());
        dbHelper = new AlarmDBHelper(getActivity());
        fab = (FloatingActionButton) rootView.findViewById(R.id.adddrug);

        // IsNonPL sessions hide the scan button but keep its space in the layout, because
        // INVISIBLE rather than GONE is used.
        if (sm.IsNonPL()) {
            fab.setVisibility(View.INVISIBLE);

        }

        // The drug database to open is chosen by the session's databaseSelector; every search and
        // lookup in this fragment goes through this instance.
        db = new DrugDatabase(getActivity(), sm.databaseSelector());
        new Logger(new CustomEvent("SelectDrugName"), sm.getUserId(), "load view");

        imageDrugVisualForm = (ImageView) rootView.findViewById(R.id.imageView15);

        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        dbAutoCompleteTextView = (DbAutoCompleteTextView) rootView.findViewById(R.id.dbAutoComplete);
        // Restores a name already stored on the page, for example when the view is rebuilt; the
        // text watcher is attached only after this, so restoring does not start a search.
        dbAutoCompleteTextView.setText(mPage.getData().getString("drugName"));

        dbAutoCompleteTextView.addTextChangedListener(dbTextWatcher);


        // The adapter wraps the empty list at first; suggestions appear only after LoadDrugVis
        // installs a new adapter.
        databaseDrugAdapter = new NameDatabaseDrugAdapter(getActivity(), temp_drug_list);
        dbAutoCompleteTextView.setAdapter(databaseDrugAdapter);
        // Handles a suggestion pick: loads the entry's rows by form id, publishes the name, sets
        // dosage type and final drug id and fills the package spinner, following the same steps as
        // the listener registered further down, without the icon update.
        dbAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DatabaseDrugModel selection = (DatabaseDrugModel) parent.getItemAtPosition(position);
                process_arrayDrugList = db.getDrugArrayByDrugFormId(selection.Id);

                dbAutoCompleteTextView.setText(selection.Name);
                ((CreateAlarmWizard) getActivity()).setDrugName(selection.Name);
                mPage.getData().putString("drugName", selection.Name);
                mPage.notifyDataChanged();

                if (process_arrayDrugList.get(0).getTxtPharmaceuticalForm() == null || process_arrayDrugList.get(0).getTxtPharmaceuticalForm().equalsIgnoreCase("")) {
                    if (selection.getVisualFormModel() != null && selection.getVisualFormModel().Shape != null && !selection.getVisualFormModel().Shape.equalsIgnoreCase("")) {
                        process_arrayDrugList.get(0).txtPharmaceuticalForm = selection.getVisualFormModel().Shape.toLowerCase();

                    }
                }
                new Logger(new CustomEvent("SelectDrugName"), sm.getUserId(), "dbAutoCompleteTextView select " + dbAutoCompleteTextView.getText().toString());

                if (process_arrayDrugList != null && process_arrayDrugList.size() != 0) {
                    ((CreateAlarmWizard) getActivity()).setDosageType(process_arrayDrugList.get(0).getTxtPharmaceuticalForm());

                    packageModel = db.getPackagesByFormId(selection.Id);


                    if (packageModel.size() != 0) {
                        finalDrugId = packageModel.get(0).PackageId;
                        ((CreateAlarmWizard) getActivity()).setFinalDrugId(finalDrugId);

                        if (packageModel.size() == 1) {
                            pharmaceutical_form = setDosageText(process_arrayDrugList.get(0).txtPharmaceuticalForm);
                            finalDrugId = process_arrayDrugList.get(0).getId();
                            ((CreateAlarmWizard) getActivity()).setFinalDrugId(finalDrugId);
                            ((CreateAlarmWizard) getActivity()).setDosageType(process_arrayDrugList.get(0).getTxtPharmaceuticalForm());

                            ((CreateAlarmWizard) getActivity()).checkQuickInteraction(getActivity().getApplicationContext(), finalDrugId);

                        } else {
                            ((CreateAlarmWizard) getActivity()).setFinalDrugId(finalDrugId);
                            ((CreateAlarmWizard) getActivity()).setDosageType(process_arrayDrugList.get(0).getTxtPharmaceuticalForm());

                            ((CreateAlarmWizard) getActivity()).checkQuickInteraction(getActivity().getApplicationContext(), finalDrugId);

                            pharForms = db.getPharmaceuticalForms(process_arrayDrugList.get(0).getDrugId());
                            if (pharForms != null) {
                                if (pharForms.size() != 0) {


                                    if (pharForms.size() == 1) {

                                        packagesAdapter = new PackagesAdapter(getActivity().getApplicationContext(), packageModel);
                                        spinner_pf_package.setAdapter(packagesAdapter);
                                        packagesAdapter.notifyDataSetInvalidated();
                                        spinner_pf_package.setVisibility(View.VISIBLE);
                                    } else {

                                        ArrayList<PackageModel> pm = new ArrayList<>();
                                        pm.add(packageModel.get(0));
                                        packagesAdapter = new PackagesAdapter(getActivity().getApplicationContext(), pm);

                                        spinner_pf_package.setAdapter(packagesAdapter);

                                        packagesAdapter.notifyDataSetInvalidated();

                                        spinner_pf_package.setVisibility(View.VISIBLE);
                                    }

                                }
                            }

                        }
                    }
                    RefreshDosage();
                }
                if(process_arrayDrugList!=null)
                {
                    temp_arrayDrugList=process_arrayDrugList;
                }
                RefreshDosage();
                hideKeyboard();
                dbAutoCompleteTextView.clearFocus();
            }
        });

        // Read from the session once here; the remaining code asks the session again instead of
        // using this field.
        userId = sm.getUserId();

        dbAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the field drops its focus.
                dbAutoCompleteTextView.clearFocus();
            }
        });
        // Key handling for the field. Returning true marks every key event delivered here as
        // handled, which is why deletion is done by hand through removeLastChar instead of by the
        // view.
        dbAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is forwarded on the down event only, so one press triggers one
                // onBackPressed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    getActivity().onBackPressed();
                }

                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A non-zero wizard drug id means a drug is already chosen; delete then
                    // removes the whole selection instead of one character.
                    if (((CreateAlarmWizard) getActivity()).getFinalDrugId() != 0) {
                        finalDrugId = 0;
                        dbAutoCompleteTextView.setText("");
                        if (process_arrayDrugList.size() != 0) {
                            process_arrayDrugList.clear();
                        }
                        ((CreateAlarmWizard) getActivity()).setFinalDrugId(0);
                        ((CreateAlarmWizard) getActivity()).setDrugName(null);
                        mPage.getData().putString("drugName", null);
                        mPage.notifyDataChanged();
                        spinner_pf.setVisibility(View.GONE);
                        spinner_pf.setEnabled(true);
                        spinner_pf_package.setVisibility(View.GONE);
                    } else {
                        // With no drug chosen, delete trims one character, e.g. "aspir" becomes
                        // "aspi".
                        dbAutoCompleteTextView.setText(removeLastChar(dbAutoCompleteTextView.getText().toString()));
                    }

                }
                // Enter is checked without an action filter, so both the down and up events of one
                // press run this branch; the second finds the id already 0 and does nothing.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (((CreateAlarmWizard) getActivity()).getFinalDrugId() != 0) {

                        finalDrugId = 0;
                        dbAutoCompleteTextView.setText("");
                        if (process_arrayDrugList.size() != 0) {
                            process_arrayDrugList.clear();
                        }
                        ((CreateAlarmWizard) getActivity()).setFinalDrugId(0);
                        ((CreateAlarmWizard) getActivity()).setDrugName(null);
                        mPage.getData().putString("drugName", null);
                        mPage.notifyDataChanged();
                        spinner_pf.setVisibility(View.GONE);
                        spinner_pf.setEnabled(true);
                        spinner_pf_package.setVisibility(View.GONE);
                    }
                }
                // Consumes every key, including ones no branch above handles.
                return true;
            }
        });

        // Form spinner; hidden at start and shown by no code in this class.
        spinner_pf = (Spinner) rootView.findViewById(R.id.pf_form);
        spinner_pf.setOnItemClickListener(new Spinner.OnItemClickListener() {

            @Override
            public boolean onItemClick(Spinner spinner, View view, int position, long l) {
                ArrayList<DatabaseDrugModel> temp_process;
                // Works on the full row list of the last pick, not on process_arrayDrugList, so a
                // second choice here can reach rows a first choice filtered out.
                temp_process = temp_arrayDrugList;
                ArrayList<DatabaseDrugModel> newarrar;
                newarrar = new ArrayList<>();


                ArrayList<PackageModel> pdfm;
                pdfm = new ArrayList<PackageModel>();
                new Logger(new CustomEvent("SelectDrugName"), sm.getUserId(), "spinner "+temp_process.get(position).getFormId());

                PackageModel pm;

                // Collects every row that shares the chosen row's form id. Example: form ids [A,
                // B, A] with position 2 chosen match indexes 0 and 2, giving two package entries
                // and two list entries.
                for (int i = 0; i < temp_process.size(); i++) {

                    // getFormId is compared with equals, so it must be non-null for every row,
                    // including the chosen one.
                    if (temp_process.get(i).getFormId().equals(temp_process.get(position).getFormId())) {
                        pm = new PackageModel();

                        pm.Package = temp_process.get(i).getTxtPackage();
                        pdfm.add(pm);

                        // Each match appends the row at the chosen position, not row i, and points
                        // the wizard at that row's id and form.
                        newarrar.add(temp_process.get(position));
                        ((CreateAlarmWizard) getActivity()).setFinalDrugId(temp_process.get(position).getId());
                        ((CreateAlarmWizard) getActivity()).setDosageType(temp_process.get(position).getTxtPharmaceuticalForm());
                    }

                }
                // The narrowed list becomes the list the package spinner indexes by position.
                process_arrayDrugList = newarrar;

                if (pdfm != null && pdfm.size() != 0) {
                    if (pdfm != null) {
                        if (pdfm.size() != 0) {

                            // With a single matching package, the wizard's id and dosage type are
                            // taken from the first narrowed row.
                            if (pdfm.size() == 1) {
                                ((CreateAlarmWizard) getActivity()).setFinalDrugId(process_arrayDrugList.get(0).getId());
                                ((CreateAlarmWizard) getActivity()).setDosageType(process_arrayDrugList.get(0).getTxtPharmaceuticalForm());

                            }
                            // packagesAdapter exists only after a pick that had several packages;
                            // before that the update throws and the exception is logged instead.
                            try {


                                packagesAdapter.setAlarms(pdfm);
                                packagesAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                        }
                    }

                }

                RefreshDosage();
                return true;
            }
        });
        // Package spinner; its positions are used as indexes into process_arrayDrugList.
        spinner_pf_package = (Spinner) rootView.findViewById(R.id.pf_form_package);
        spinner_pf_package.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner spinner, View view, int position, long l) {
                // The position must lie inside process_arrayDrugList, since this read sits outside
                // the try below.
                String temptext = process_arrayDrugList.get(position).getTxtPharmaceuticalForm();
                new Logger(new CustomEvent("SelectDrugName"), sm.getUserId(), "spinner_pf_package "+temptext);
                if (pformAdapter != null) {
                    if (pformAdapter.getCount() != 0) {
                        if (temp_arrayDrugList != null) {
                            // Scans the full row list for rows whose form text equals the chosen
                            // one, ignoring case, and moves the form spinner to each match in
                            // turn, so the last match wins. This only runs when pformAdapter holds
                            // items.
                            for (int i = 0; i < temp_arrayDrugList.size(); i++) {
                                String tempCon = temp_arrayDrugList.get(i).getTxtPharmaceuticalForm();
                                if (temptext.equalsIgnoreCase(tempCon)) {
                                    if (i <= pformAdapter.getCount()) {
                                        spinner_pf.setSelection(i);
                                    }
                                }
                            }
                        }
                    }
                }
                // Points the wizard at the chosen row and runs the interaction check for it; an
                // out-of-range position is swallowed and leaves the wizard's id as it was.
                try {
                    ((CreateAlarmWizard) getActivity()).setFinalDrugId(process_arrayDrugList.get(position).getId());
                    ((CreateAlarmWizard) getActivity()).checkQuickInteraction(getActivity().getApplicationContext(), process_arrayDrugList.get(position).getId());
                } catch (IndexOutOfBoundsException e) {
                }
                return true;
            }
        });

        // Both spinners stay hidden until a pick with several packages reveals the package
        // spinner.
        spinner_pf.setVisibility(View.GONE);
        spinner_pf_package.setVisibility(View.GONE);

        // Opens the barcode scanner with request code 66; the result comes back in
        // onActivityResult.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 on, the camera permission is checked at run time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity().getApplication(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Without the permission, only the request is made (request code 1) and
                        // the scanner does not open; the user has to tap again after granting.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}
                                , 1);
                    } else {
                        Intent i = new Intent(getActivity(), ScannerActivity.class);
                        // Extra that tells the scanner it was opened from this wizard step.
                        i.putExtra("FROM_ACTIVITY_CREATE", 1);
                        startActivityForResult(i, 66);
                    }

                } else {
                    Intent i = new Intent(getActivity(), ScannerActivity.class);
                    i.putExtra("FROM_ACTIVITY_CREATE", 1);
                    startActivityForResult(i, 66);
                }

            }
        });


        // Clear-button handler; onViewCreated replaces it when the wizard already holds a drug
        // name.
        dbAutoCompleteTextView.setOnClearListener(new DbAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {

                // An empty field shows no dialog.
                if (dbAutoCompleteTextView.getText().toString().length() != 0) {
                    new Logger(new CustomEvent("SelectDrugName"), sm.getUserId(), "dbAutoCompleteTextView clear");
                    final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText(getActivity().getString(R.string.alarm_create_wizard_delete_drug));
                    pDialog.setContentText(getActivity().getString(R.string.alarm_create_wizard_delete_drug_confirmation_text) + dbAutoCompleteTextView.getText().toString() + "?");
                    // The dialog cannot be dismissed by back or outside taps, only by its two
                    // buttons.
                    pDialog.setCancelable(false);
                    pDialog.show();
                    pDialog.setCancelText(getActivity().getString(R.string.poket_text_cancel));
                    pDialog.setConfirmText(getActivity().getString(R.string.poket_text_delete));
                    pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.dismiss();
                        }
                    });
                    // Confirm wipes the drug from the wizard: id 0, name and dosage type null,
                    // dosage list emptied and both number pickers back to 1, then resets the page,
                    // spinners and icon.
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            dbAutoCompleteTextView.setText("");
                            // Clearing in place also empties temp_arrayDrugList when both fields
                            // point at the same list after a pick.
                            if (process_arrayDrugList.size() != 0) {
                                process_arrayDrugList.clear();
                            }
                            ((CreateAlarmWizard) getActivity()).setFinalDrugId(0);
                            ((CreateAlarmWizard) getActivity()).setDrugName(null);
                            ((CreateAlarmWizard) getActivity()).setDosageType(null);
                            ((CreateAlarmWizard) getActivity()).getDosagesList().clear();

                            ((CreateAlarmWizard) getActivity()).setNp1(1);
                            ((CreateAlarmWizard) getActivity()).setNp2(1);

                            mPage.getData().putString("drugName", null);
                            mPage.notifyDataChanged();
                            spinner_pf.setVisibility(View.GONE);
                            spinner_pf.setEnabled(true);
                            spinner_pf_package.setVisibility(View.GONE);
                            // Restores the grey pill placeholder in place of the picked drug's
                            // image.
                            imageDrugVisualForm.setImageDrawable(getResources().getDrawable(R.drawable.ic_pill_grey600_24dp));
                            pDialog.dismiss();
                        }
                    });
                    pDialog.show();
                }
            }
        });



        // Main suggestion handler. It copies the row's image, publishes the name, loads the
        // entry's rows and packages, sets the final drug id and dosage type, runs the interaction
        // check and decides how much the package spinner shows.
        dbAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DatabaseDrugModel selection = (DatabaseDrugModel) parent.getItemAtPosition(position);


                // The row view must contain the database_drugs_row_image view; its current
                // drawable becomes the step's drug icon.
                ImageView temp = (ImageView) view.findViewById(R.id.database_drugs_row_image);
                // setBackground exists from API 16, so older devices get the icon without the
                // circular background.
                if (Build.VERSION.SDK_INT >= 16) {
                    imageDrugVisualForm.setBackground(getResources().getDrawable(R.drawable.drug_shape_bacground_circle));
                }
                imageDrugVisualForm.setImageDrawable(temp.getDrawable());
                dbAutoCompleteTextView.setText(selection.Name);

                ((CreateAlarmWizard) getActivity()).setDrugName(selection.Name);
                mPage.getData().putString("drugName", selection.Name);
                mPage.notifyDataChanged();

                // If the lookup throws IllegalStateException the previous value of
                // process_arrayDrugList stays, so the steps below work on the prior selection's
                // rows.
                try {
                    process_arrayDrugList = db.getDrugArrayByDrugFormId(selection.Id);
                } catch (IllegalStateException e) {
                }


                // Applies only when the lookup returns a row. When that row has no pharmaceutical form
                // text, the lower-cased visual shape is used instead, for example "ROUND" becomes
                // "round".
                if (process_arrayDrugList != null && process_arrayDrugList.size() != 0 && (process_arrayDrugList.get(0).getTxtPharmaceuticalForm() == null || process_arrayDrugList.get(0).getTxtPharmaceuticalForm().equalsIgnoreCase(""))) {
                    if (selection.getVisualFormModel() != null && selection.getVisualFormModel().Shape != null && !selection.getVisualFormModel().Shape.equalsIgnoreCase("")) {
                        process_arrayDrugList.get(0).txtPharmaceuticalForm = selection.getVisualFormModel().Shape.toLowerCase();

                    }
                }
                new Logger(new CustomEvent("SelectDrugName"), sm.getUserId(), "dbAutoCompleteTextView select " + dbAutoCompleteTextView.getText().toString());

                // Everything below needs at least one row; the first row supplies the dosage type.
                if (process_arrayDrugList != null && process_arrayDrugList.size() != 0) {
                    ((CreateAlarmWizard) getActivity()).setDosageType(process_arrayDrugList.get(0).getTxtPharmaceuticalForm());

                    // Packages are fetched with the same form id used for the rows.
                    packageModel = db.getPackagesByFormId(selection.Id);


                    if (packageModel.size() != 0) {
                        // The first package's id is the default final drug id, pushed to the
                        // wizard at once.
                        finalDrugId = packageModel.get(0).PackageId;
                        ((CreateAlarmWizard) getActivity()).setFinalDrugId(finalDrugId);

                        // With exactly one package, the id is replaced by the first row's own id
                        // and the form text is reduced to its first word.
                        if (packageModel.size() == 1) {
                            // setDosageText needs non-null form text; the shape fallback above
                            // fills it when the visual form has a shape.
                            pharmaceutical_form = setDosageText(process_arrayDrugList.get(0).txtPharmaceuticalForm);
                            finalDrugId = process_arrayDrugList.get(0).getId();
                            ((CreateAlarmWizard) getActivity()).setFinalDrugId(finalDrugId);
                            ((CreateAlarmWizard) getActivity()).setDosageType(process_arrayDrugList.get(0).getTxtPharmaceuticalForm());

                            ((CreateAlarmWizard) getActivity()).checkQuickInteraction(getActivity().getApplicationContext(), finalDrugId);

                        } else {
                            ((CreateAlarmWizard) getActivity()).setFinalDrugId(finalDrugId);
                            ((CreateAlarmWizard) getActivity()).setDosageType(process_arrayDrugList.get(0).getTxtPharmaceuticalForm());

                            ((CreateAlarmWizard) getActivity()).checkQuickInteraction(getActivity().getApplicationContext(), finalDrugId);

                            // With several packages, pharmaceutical forms are fetched by drug id
                            // to choose the package spinner's contents.
                            pharForms = db.getPharmaceuticalForms(process_arrayDrugList.get(0).getDrugId());
                            if (pharForms != null) {
                                if (pharForms.size() != 0) {


                                    // One form: the spinner lists every package. Example: 3
                                    // packages and 1 form show 3 entries; 3 packages and 2 forms
                                    // show only the first package.
                                    if (pharForms.size() == 1) {

                                        packagesAdapter = new PackagesAdapter(getActivity().getApplicationContext(), packageModel);
                                        spinner_pf_package.setAdapter(packagesAdapter);
                                        packagesAdapter.notifyDataSetInvalidated();
                                        spinner_pf_package.setVisibility(View.VISIBLE);

                                    } else {
                                        // Several forms: a one-item list holding the first
                                        // package.
                                        ArrayList<PackageModel> pm = new ArrayList<>();
                                        pm.add(packageModel.get(0));
                                        packagesAdapter = new PackagesAdapter(getActivity().getApplicationContext(), pm);

                                        spinner_pf_package.setAdapter(packagesAdapter);

                                        packagesAdapter.notifyDataSetInvalidated();

                                        spinner_pf_package.setVisibility(View.VISIBLE);
                                    }

                                }
                            }

                        }
                    }
                    // Runs only when rows were found; the unconditional call below runs again, so
                    // a successful pick notifies the page four times.
                    RefreshDosage();
                }
                // After this assignment both fields refer to the same list, so clearing
                // process_arrayDrugList later also empties temp_arrayDrugList.
                if(process_arrayDrugList!=null)
                {
                    temp_arrayDrugList=process_arrayDrugList;
                }
                // Hiding the keyboard and dropping focus closes the suggestion list after a pick.
                RefreshDosage();
                hideKeyboard();
                dbAutoCompleteTextView.clearFocus();

            }
        });


        // Caregivers and doctors pick whom the drug is for; other users always create it for
        // themselves.
        if (sm.isCareGiver() || sm.isDoctor()) {
            // Users managed by the signed-in account; the first becomes the default recipient.
            localUserModels = dbHelper.getAllLowerUsers(sm.getUserId());
            if (localUserModels.size() != 0) {
                // Display name is name plus space plus surname, or the email when the name is null
                // or empty.
                if (localUserModels.get(0).getName() != null && !localUserModels.get(0).getName().equalsIgnoreCase("")) {
                    mPage.getData().putString("drugForUser", localUserModels.get(0).getName() + " " + localUserModels.get(0).getSurname());
                } else {
                    mPage.getData().putString("drugForUser", localUserModels.get(0).getEmail());
                }
                ((CreateAlarmWizard) getActivity()).setUserId(Integer.valueOf(localUserModels.get(0).getUserId()));
                // The signed-in user's own details are appended after the managed users, so they
                // appear last in the spinner.
                localUserModels.add(dbHelper.getSingleUserDetails(sm.getUserId()));
                LocalUsersAdapterForCreateWizard localUsersAdapter = new LocalUsersAdapterForCreateWizard(getActivity(), localUserModels, null);
                userSpin.setAdapter(localUsersAdapter);
            } else {
                // With no managed users, the list holds only the signed-in user's own details.
                localUserModels = dbHelper.getUserDetails(sm.getUserId());
                LocalUsersAdapterForCreateWizard localUsersAdapter = new LocalUsersAdapterForCreateWizard(getActivity(), localUserModels, null);
                userSpin.setAdapter(localUsersAdapter);

            }

            // Sets the default recipient from index 0 again; the list must not be empty here.
            if (localUserModels.get(0).getName() != null && !localUserModels.get(0).getName().equalsIgnoreCase("")) {
                mPage.getData().putString("drugForUser", localUserModels.get(0).getName() + " " + localUserModels.get(0).getSurname());
            } else {
                mPage.getData().putString("drugForUser", localUserModels.get(0).getEmail());
            }
            ((CreateAlarmWizard) getActivity()).setUserId(Integer.valueOf(localUserModels.get(0).getUserId()));

            // Spinner position i indexes localUserModels directly, so the adapter must keep the
            // list's order.
            userSpin.setOnItemClickListener(new Spinner.OnItemClickListener() {
                @Override
                public boolean onItemClick(Spinner spinner, View view, int i, long l) {
                    // Same name-or-email rule as for the default recipient; getUserId must be a
                    // numeric string for Integer.valueOf.
                    if (localUserModels.get(i).getName() != null && !localUserModels.get(i).getName().equalsIgnoreCase("")) {
                        mPage.getData().putString("drugForUser", localUserModels.get(i).getName() + " " + localUserModels.get(i).getSurname());
                    } else {
                        mPage.getData().putString("drugForUser", localUserModels.get(i).getEmail());
                    }
                    ((CreateAlarmWizard) getActivity()).setUserId(Integer.valueOf(localUserModels.get(i).getUserId()));
                    new Logger(new CustomEvent("SelectDrugName"), sm.getUserId(), "userSpin select " + localUserModels.get(i).getUserId());

                    return true;
                }
            });
        } else {

            // The recipient is always the signed-in user, so the spinner is removed from the
            // layout.
            userSpin.setVisibility(View.GONE);

            // getUserDetails must return at least one entry for the signed-in user.
            ArrayList<LocalUserModel> lum = dbHelper.getUserDetails(sm.getUserId());
            if (lum.get(0).getName() != null && !lum.get(0).getName().equalsIgnoreCase("")) {
                mPage.getData().putString("drugForUser", lum.get(0).getName() + " " + lum.get(0).getSurname());
            } else {
                mPage.getData().putString("drugForUser", lum.get(0).getEmail());
            }
            ((CreateAlarmWizard) getActivity()).setUserId(Integer.valueOf(sm.getUserId()));

        }


        // Focus is dropped and the keyboard hidden so the step opens without the keyboard showing.
        dbAutoCompleteTextView.clearFocus();
        hideKeyboard();
        if (((CreateAlarmWizard) getActivity()).getHelper()) {
        }
        // The clear button starts hidden.
        dbAutoCompleteTextView.hideClearButton();

        return rootView;

    }

    /**
     * Returns the text up to the first space, e.g. "tablets 500 mg" gives "tablets" and "" gives
     * "". The text must not be null.
     */
    public String setDosageText(String text) {
        String[] separated = text.split(" ");
        String out;
        if (separated.length >= 0) {
            out = separated[0];
        } else {
            out = "No";
        }
        return out;

    }

    /**
     * Does nothing when no view in the activity has focus, since the keyboard is closed through
     * the focused view's window token.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Forwards each edit of the field to the wizard; any failure, such as the fragment being
     * detached, is logged and ignored.
     */
    public void setTempDrugName(String tempDrugName) {
        try {
            ((CreateAlarmWizard) getActivity()).setTempDrugName(tempDrugName);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Pushes pharmaceutical_form, which stays null until a pick with exactly one package sets it;
     * failures are logged.
     */
    public void selectDosage() {
        try {
            ((CreateAlarmWizard) getActivity()).setDosageType(pharmaceutical_form);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }



    /**
     * Runs before onCreate, so mCallbacks is ready for the page lookup there.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement PageFragmentCallbacks; any other activity fails at attach time.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        // The host must also be a RefreshListener, or attach fails with a ClassCastException.
        try {
            refreshListener = (RefreshListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " already");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    /**
     * Drops the host reference once the fragment leaves the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending search so no task fires after the view is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }


    /**
     * Fills the step from a scanned EAN: wizard id, interaction check, field text, page name,
     * wizard name and dosage type. Unlike a suggestion pick, it leaves the spinners and the icon
     * as they were.
     */
    public void fillDrugDetailsByEan(String ean) {
        new Logger(new CustomEvent("SelectDrugName"), sm.getUserId(), "fillDrugDetailsByEan load");
        DatabaseDrugModel ddm;
        // getDrugByEan must return a model; a null result makes the next line throw.
        ddm = db.getDrugByEan(ean);
        ((CreateAlarmWizard) getActivity()).setFinalDrugId(ddm.getId());
        ((CreateAlarmWizard) getActivity()).checkQuickInteraction(getActivity().getApplicationContext(), ddm.getId());
        dbAutoCompleteTextView.setText(ddm.getName());
        dbAutoCompleteTextView.clearFocus();
        mPage.getData().putString("drugName", ddm.getName());
        ((CreateAlarmWizard) getActivity()).setDrugName(ddm.getName());
        ((CreateAlarmWizard) getActivity()).setDosageType(ddm.getTxtPharmaceuticalForm());
        mPage.notifyDataChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the barcode scanner started with request code 66
        if (requestCode == 66 && data != null) {
            // Only a successful scan that returned a "MESSAGE" extra is used; that extra carries
            // the EAN.
            if (resultCode == Activity.RESULT_OK) {
                if (data.getExtras().containsKey("MESSAGE")) {
                    String ean = data.getExtras().getString("MESSAGE");
                    fillDrugDetailsByEan(ean);
                }
            }
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The wizard keeps the chosen name across page rebuilds, so returning to this step refills
        // the field and installs confirm-first clear and key handlers in place of the ones from
        // onCreateView.
        if (((CreateAlarmWizard) getActivity()).getDrugName() != null) {
            String dname = ((CreateAlarmWizard) getActivity()).getDrugName();
            mPage.getData().putString("drugName", dname);

            dbAutoCompleteTextView.setText(dname);
            dbAutoCompleteTextView.clearFocus();

            if (dbAutoCompleteTextView.isFocused()) {
                dbAutoCompleteTextView.showDropDown();
            }


            // Acts only when a drug is chosen (wizard id not 0); the suggestion list is emptied
            // before the dialog opens.
            dbAutoCompleteTextView.setOnClearListener(new DbAutoCompleteTextView.OnClearListener() {
                @Override
                public void onClear() {

                    if (((CreateAlarmWizard) getActivity()).getFinalDrugId() != 0) {
                        finalDrugId = 0;
                        if (temp_drug_list.size() != 0) {
                            temp_drug_list.clear();
                        }
                        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText(getActivity().getString(R.string.poket_wizard_drug_delete));
                        pDialog.setContentText(getActivity().getString(R.string.poket_wizard_drug_change_for) + " " + dbAutoCompleteTextView.getText().toString() + " " + getActivity().getString(R.string.poket_wizard_drug_change_other));
                        pDialog.setCancelable(false);
                        pDialog.show();
                        pDialog.setCancelText(getActivity().getString(R.string.poket_text_change_drug));
                        pDialog.setConfirmText(getActivity().getString(R.string.poket_text_change_delete_everything));
                        // "Change drug" clears the id, the field, the page name, the spinners and
                        // the icon, but keeps the wizard's drug name, dosage type, dosage list and
                        // number pickers.
                        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                ((CreateAlarmWizard) getActivity()).setFinalDrugId(0);

                                mPage.getData().putString("drugName", null);
                                dbAutoCompleteTextView.setText("");

                                spinner_pf.setVisibility(View.GONE);
                                spinner_pf.setEnabled(true);
                                spinner_pf_package.setVisibility(View.GONE);
                                dbAutoCompleteTextView.requestFocus();
                                mPage.notifyDataChanged();
                                imageDrugVisualForm.setImageDrawable(getResources().getDrawable(R.drawable.ic_pill_grey600_24dp));
                                pDialog.dismiss();
                            }
                        });
                        // "Delete everything" does the full reset: id, name and dosage type
                        // cleared, dosage list emptied, both number pickers back to 1.
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                dbAutoCompleteTextView.setText("");

                                if (process_arrayDrugList.size() != 0) {
                                    process_arrayDrugList.clear();
                                }

                                ((CreateAlarmWizard) getActivity()).setFinalDrugId(0);
                                ((CreateAlarmWizard) getActivity()).setDrugName(null);
                                ((CreateAlarmWizard) getActivity()).setDosageType(null);
                                ((CreateAlarmWizard) getActivity()).getDosagesList().clear();
                                ((CreateAlarmWizard) getActivity()).setNp1(1);
                                ((CreateAlarmWizard) getActivity()).setNp2(1);
                                mPage.getData().putString("drugName", null);
                                mPage.notifyDataChanged();
                                spinner_pf.setVisibility(View.GONE);
                                spinner_pf.setEnabled(true);
                                spinner_pf_package.setVisibility(View.GONE);
                                dbAutoCompleteTextView.requestFocus();
                                imageDrugVisualForm.setImageDrawable(getResources().getDrawable(R.drawable.ic_pill_grey600_24dp));
                                pDialog.dismiss();
                            }
                        });
                        pDialog.show();
                    }
                }
            });
            // Replaces the key handler from onCreateView; it also returns true for every key.
            dbAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Unlike the earlier handler, back is not limited to the down event, so one
                    // press can call onBackPressed for both down and up.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().onBackPressed();
                    }

                    // With a drug chosen, delete opens the change-or-delete dialog instead of
                    // removing the selection at once; without one it trims one character.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (((CreateAlarmWizard) getActivity()).getFinalDrugId() != 0) {
                            finalDrugId = 0;

                            final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                            pDialog.setTitleText(getActivity().getString(R.string.poket_wizard_drug_delete));
                            pDialog.setContentText(getActivity().getString(R.string.poket_wizard_drug_schedule_delete) + dbAutoCompleteTextView.getText().toString() + getActivity().getString(R.string.poket_wizard_drug_change_other));
                            pDialog.setCancelable(false);
                            pDialog.show();
                            pDialog.setCancelText(getActivity().getString(R.string.poket_text_change_drug));
                            pDialog.setConfirmText(getActivity().getString(R.string.poket_text_change_delete_everything));
                            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((CreateAlarmWizard) getActivity()).setFinalDrugId(0);

                                    mPage.getData().putString("drugName", null);
                                    dbAutoCompleteTextView.setText("");

                                    mPage.notifyDataChanged();
                                    spinner_pf.setVisibility(View.GONE);
                                    spinner_pf.setEnabled(true);
                                    spinner_pf_package.setVisibility(View.GONE);
                                    dbAutoCompleteTextView.requestFocus();
                                    imageDrugVisualForm.setImageDrawable(getResources().getDrawable(R.drawable.ic_pill_grey600_24dp));
                                    pDialog.dismiss();
                                }
                            });
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dbAutoCompleteTextView.setText("");

                                    if (process_arrayDrugList.size() != 0) {
                                        process_arrayDrugList.clear();
                                    }

                                    ((CreateAlarmWizard) getActivity()).setFinalDrugId(0);
                                    ((CreateAlarmWizard) getActivity()).setDrugName(null);
                                    ((CreateAlarmWizard) getActivity()).setDosageType(null);
                                    ((CreateAlarmWizard) getActivity()).getDosagesList().clear();
                                    ((CreateAlarmWizard) getActivity()).setNp1(1);
                                    ((CreateAlarmWizard) getActivity()).setNp2(1);

                                    mPage.getData().putString("drugName", null);
                                    mPage.notifyDataChanged();
                                    spinner_pf.setVisibility(View.GONE);
                                    spinner_pf.setEnabled(true);
                                    spinner_pf_package.setVisibility(View.GONE);
                                    dbAutoCompleteTextView.requestFocus();
                                    imageDrugVisualForm.setImageDrawable(getResources().getDrawable(R.drawable.ic_pill_grey600_24dp));
                                    pDialog.dismiss();
                                }
                            });
                            pDialog.show();
                        } else {
                            dbAutoCompleteTextView.setText(removeLastChar(dbAutoCompleteTextView.getText().toString()));
                        }
                    }
                    // Enter with a drug chosen opens the same dialog as delete.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (((CreateAlarmWizard) getActivity()).getFinalDrugId() != 0) {

                            finalDrugId = 0;


                            final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                            pDialog.setTitleText(getActivity().getString(R.string.poket_wizard_drug_delete));
                            pDialog.setContentText(getActivity().getString(R.string.poket_wizard_drug_schedule_delete) + dbAutoCompleteTextView.getText().toString() + getActivity().getString(R.string.poket_wizard_drug_change_other));
                            pDialog.setCancelable(false);
                            pDialog.show();
                            pDialog.setCancelText(getActivity().getString(R.string.poket_text_change_drug));
                            pDialog.setConfirmText(getActivity().getString(R.string.poket_text_change_delete_everything));
                            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ((CreateAlarmWizard) getActivity()).setFinalDrugId(0);
                                    mPage.getData().putString("drugName", null);
                                    dbAutoCompleteTextView.setText("");
                                    spinner_pf.setVisibility(View.GONE);
                                    spinner_pf.setEnabled(true);
                                    spinner_pf_package.setVisibility(View.GONE);
                                    mPage.notifyDataChanged();
                                    dbAutoCompleteTextView.requestFocus();
                                    imageDrugVisualForm.setImageDrawable(getResources().getDrawable(R.drawable.ic_pill_grey600_24dp));
                                    pDialog.dismiss();
                                }
                            });
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dbAutoCompleteTextView.setText("");
                                    if (process_arrayDrugList.size() != 0) {
                                        process_arrayDrugList.clear();
                                    }

                                    ((CreateAlarmWizard) getActivity()).setFinalDrugId(0);
                                    ((CreateAlarmWizard) getActivity()).setDrugName(null);
                                    ((CreateAlarmWizard) getActivity()).setDosageType(null);
                                    ((CreateAlarmWizard) getActivity()).getDosagesList().clear();
                                    ((CreateAlarmWizard) getActivity()).setNp1(1);
                                    ((CreateAlarmWizard) getActivity()).setNp2(1);

                                    mPage.getData().putString("drugName", null);
                                    mPage.notifyDataChanged();
                                    spinner_pf.setVisibility(View.GONE);
                                    spinner_pf.setEnabled(true);
                                    spinner_pf_package.setVisibility(View.GONE);
                                    dbAutoCompleteTextView.requestFocus();
                                    imageDrugVisualForm.setImageDrawable(getResources().getDrawable(R.drawable.ic_pill_grey600_24dp));
                                    pDialog.dismiss();
                                }
                            });
                            pDialog.show();
                        }
                    }
                    return true;
                }
            });

            // The page is notified once here so the restored "drugName" written above reaches its
            // listeners.
            hideKeyboard();
            mPage.notifyDataChanged();
        }
        dbAutoCompleteTextView.clearFocus();
        hideKeyboard();
    }

    /**
     * Returns null or an empty string unchanged; otherwise drops the final char, e.g. "ibup" gives
     * "ibu".
     */
    public String removeLastChar(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return s.substring(0, s.length() - 1);
    }

    /**
     * Called when the fragment is shown or hidden as a page; hiding the page also hides the
     * keyboard.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The field is null before onCreateView, which skips the keyboard call when visibility
        // changes before the view exists.
        if (dbAutoCompleteTextView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!menuVisible) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }


        }

    }

    // the timer value
    private Timer timer = new Timer();
    // the delay after the user stops typing, in milliseconds
    private final long DELAY = 1000;

    /**
     * Debounces the search: each edit forwards the text to the wizard, and the search starts only
     * after typing stops for DELAY.
     */
    TextWatcher dbTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start,
                                  int before, int count) {


            // Equivalent to start >= 4, that is, an edit at index 4 or later. Example: adding a
            // fifth char to "aspi" has start 4 and cancels the pending timer.
            if (start != 0 && start >= 4) {
                setTempDrugName(s.toString());
                if (timer != null)
                    timer.cancel();
            } else {
                setTempDrugName(s.toString());
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {

            // Only texts of four or more chars are searched, e.g. "ibu" is not and "ibup" is. Each
            // new scheduling cancels the previous timer, so only the last text typed within one
            // second is searched.
            if (s.length() != 0 && s.length() >= 4) {
                // user typed: start the timer
                if (timer != null)
                    timer.cancel();
                // A cancelled Timer accepts no new tasks, so each scheduling needs a new instance.
                timer = new Timer();
                // The spinner replaces the drug icon while a search is pending; onPostExecute
                // swaps them back.
                progressbar.setVisibility(View.VISIBLE);
                imageDrugVisualForm.setVisibility(View.INVISIBLE);
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // The task runs on the timer's own thread after the delay and
                                // hands the current text to LoadDrugVis.
                                new LoadDrugVis().execute(new String[]{s.toString()});
                            }
                        },
                        DELAY
                );
            }

        }
    };

    /**
     * Searches drug names off the main thread and installs the results as the field's suggestions.
     */
    private class LoadDrugVis extends AsyncTask<String, Void, ArrayList<DatabaseDrugModel>> {
        @Override
        protected ArrayList<DatabaseDrugModel> doInBackground(String... params) {
            ArrayList<DatabaseDrugModel> udm_tem = new ArrayList<>();


            // An IllegalFormatCodePointException during the search is ignored and yields an empty
            // result list.
            try {
                // IsNonPL sessions search with searchDrugArrayByName; all others use
                // searchDrugArrayByNamePL.
                if (sm.IsNonPL()) {
                    udm_tem = db.searchDrugArrayByName(params[0]);
                } else {
                    udm_tem = db.searchDrugArrayByNamePL(params[0]);
                }
            } catch (IllegalFormatCodePointException e) {

            }


            return udm_tem;
        }

        @Override
        protected void onPostExecute(ArrayList<DatabaseDrugModel> drugList) {
            super.onPostExecute(drugList);
            // Runs on the main thread; a null list leaves the old suggestions and the progress
            // spinner showing.
            if(drugList!=null) {
                // Reassigning the field detaches it from the old adapter's list, so a new adapter
                // over the new list is built and set below.
                temp_drug_list= drugList;
                databaseDrugAdapter.notifyDataSetChanged();
                databaseDrugAdapter = new NameDatabaseDrugAdapter(getActivity(), temp_drug_list);
                dbAutoCompleteTextView.setAdapter( databaseDrugAdapter);
                // Restores the icon that afterTextChanged hid when the search was scheduled.
                progressbar.setVisibility(View.INVISIBLE);
                imageDrugVisualForm.setVisibility(View.VISIBLE);
            }
        }
    }
}
