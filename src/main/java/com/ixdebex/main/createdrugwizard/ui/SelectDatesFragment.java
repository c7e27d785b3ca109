/*
 * A drug-wizard page where the user picks when a drug is taken, from a fixed list or as free text,
 * and how long the therapy lasts, given as a count and a unit. The stop date is computed from the
 * current time. onAttach stores the host activity as the callbacks, onCreate uses them to fetch
 * the page model for the key in the arguments, onCreateView builds the widgets and listeners, and
 * onViewCreated runs therapy once to fill in the first stop date. Each result is written both to
 * the page's data bundle under "Desc", "startDate" and "stopDate" and to the CreateAlarmWizard
 * activity as the description, stop date and permanent flag.
 */
package com.ixdebex.main.createdrugwizard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.createdrugwizard.CreateAlarmWizard;
import com.ixdebex.main.createdrugwizard.model.SeletDatesPage;
import com.ixdebex.main.mdesign.ClearableAutoCompleteWithDropdownOnStart;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class SelectDatesFragment extends Fragment {

    /**
     * Bundle key under which create stores the page key; onCreate reads it back to look up the
     * page model.
     */
    private static final String ARG_KEY = "key";
    RelativeLayout startDateLay, stopDateLay;
    /**
     * np1 holds the count 1..31 and np2 the unit index (0 days, 1 weeks, 2 months, 3 permanent);
     * therapy and the period dialogs read both.
     */
    NumberPicker np1, np2;
    /**
     * stopDate is rebuilt from the current time on every recompute, so it is never an offset from
     * an earlier stop date.
     */
    private Calendar startDate, stopDate;
    /**
     * Set in onAttach and cleared in onDetach; onCreate dereferences it, so it must already be set
     * by then.
     */
    private PageFragmentCallbacks mCallbacks;
    private ClearableAutoCompleteWithDropdownOnStart descEdit;
    private String mKey;
    /**
     * Page model whose data bundle stores this page's values; every write is followed by
     * notifyDataChanged, except the silent first pass in onViewCreated.
     */
    private SeletDatesPage mPage;
    private TextView startText, stopText;

    /**
     * The key goes into the fragment arguments, so it is still available when the framework
     * re-creates the fragment through the empty constructor.
     */
    public static SelectDatesFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        SelectDatesFragment fragment = new SelectDatesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment; the state
     * comes from the arguments set in create.
     */
    public SelectDatesFragment() {
    }

    public String getFormattedDate() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // The fragment lifecycle runs onAttach before onCreate, so mCallbacks is set here. The
        // cast assumes the page registered under this key is a SeletDatesPage.
        mPage = (SeletDatesPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selec_calendar, container, false);
        startDateLay = (RelativeLayout) rootView.findViewById(R.id.startDateLay);
        stopDateLay = (RelativeLayout) rootView.findViewById(R.id.stopDateLay);

        descEdit = (ClearableAutoCompleteWithDropdownOnStart) rootView.findViewById(R.id.dates_desc);

       // Every text change, including the programmatic setText calls below, is pushed to the
       // activity and the page data, and the page is notified.
       descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((CreateAlarmWizard) getActivity()).setDescription(s.toString());
                // Clearing the field stores an empty description under "Desc", not a missing one.
                mPage.getData().putString("Desc", s.toString());
                mPage.notifyDataChanged();
            }
        });

        // Three fixed choices. Index 2 is the "other" entry that the item-click handler turns into
        // free text, so the order here must match that check.
        ArrayList<String> lista=new ArrayList<>();
        lista.add(getActivity().getString(R.string.poket_text_before_food));
        lista.add(getActivity().getString(R.string.poket_text_after_food));
        lista.add(getActivity().getString(R.string.poket_text_other));

        ArrayAdapter drugname_adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, lista);
        // TYPE_NULL stops the keyboard from typing into the field until "other" is chosen, so the
        // user can normally only pick from the list.
        descEdit.setInputType(InputType.TYPE_NULL);
        descEdit.setAdapter(drugname_adapter);
        getActivity().getCurrentFocus();
        descEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each selection is logged with its position and reported to the activity's
                // analytics before the choice is acted on.
                Logger logger = new Logger(new CustomEvent(
                        "SelectDatesFragment"),
                        ((CreateAlarmWizard) getActivity()).getUserId_2(),
                        "descEdit type "+position);
                ((CreateAlarmWizard) getActivity()).sendAnalytics("Select Date", " descEdit");
                // The "other" entry switches the field to free text input
                if(position==2)
                {
                    // Switching to text input and forcing the keyboard lets the user type a custom
                    // description. The setText("") below then clears the "other" label through the
                    // text watcher.
                    descEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }

                    descEdit.setText("");
                }
            }
        });

        descEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard. Returning false lets the view's default
                // editor-action handling still run.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        descEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the suggestion list at once and hides any keyboard, so
                // tapping the field acts like opening a menu.
                if(hasFocus) {
                    descEdit.showDropDown();
                    View view = getActivity().getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });


        startText = (TextView)rootView.findViewById(R.id.tv_startDate);
        stopText = (TextView)rootView.findViewById(R.id.tv_stopDate);

       // The start date is always now. The page stores the "today" label rather than a formatted
       // date, and overwrites it each time the view is built.
       startDate = Calendar.getInstance();
        startDate.setTimeZone(TimeZone.getDefault());
        startDate.setTimeInMillis(System.currentTimeMillis());

        startText.setText(getActivity().getString(R.string.poket_wizard_dates_today));
        mPage.getData().putString("startDate", startText.getText().toString());

        // Restores the stop-date text and description saved in the page data when the view is
        // rebuilt. onViewCreated then calls therapy, which writes a new stop-date text from the
        // picker values.
        String dosage_temp = mPage.getData().getString("stopDate");
        if(dosage_temp != null) {
            stopText.setText(dosage_temp);
        }

        String description = mPage.getData().getString("Desc");
        if(description != null) {
            // Restoring the text goes through the text watcher, so the activity gets the saved
            // description again and the page is notified.
            descEdit.setText(description);
        }

        np1 = (NumberPicker) rootView.findViewById(R.id.np1);
        np2 = (NumberPicker) rootView.findViewById(R.id.np2);

        // The count runs 1..31 and does not wrap, so scrolling stops at the ends instead of
        // jumping from 31 to 1.
        np1.setMaxValue(31);
        np1.setMinValue(1);
        np1.setWrapSelectorWheel(false);

        // Blocking descendant focus stops the pickers' inner text fields from taking focus, so
        // values change only by scrolling, not by typed input.
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        np2.setMinValue(0);
        np2.setMaxValue(3);
        // The labels map indices 0..3 to days, weeks, months and permanent. This order must match
        // the switch cases in therapy and in both dialogs.
        np2.setDisplayedValues(new String[]{getActivity().getString(R.string.poket_values_schedule_day),getActivity().getString(R.string.poket_values_schedule_weeks), getActivity().getString(R.string.poket_values_schedule_months),getActivity().getString(R.string.poket_values_schedule_permament)});

        // The default is 2 weeks. Through therapy that becomes a stop date 14 days after now.
        np1.setValue(2);
        np2.setValue(1);

        // Recolours the selection dividers of both pickers by reflection.
        setDividerColor(np1);
        setDividerColor(np2);

        // Each scroll on either picker recomputes the stop date from the current pair of values
        // and notifies the page.
        np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                therapy(newVal, np2.getValue(), true);
            }
        });

        np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                therapy(np1.getValue(), newVal, true);
            }
        });

        // Tapping the stop-date row opens the period dialog, which starts from the main pickers'
        // current values.
        stopDateLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((CreateAlarmWizard) getActivity()).isBasic()) {
                    openPeriodTerapyDialogBasic();
                }
                else {
                    openPeriodTerapyDialogBasic();
                }
            }
        });

        descEdit.hideClearButton();

        return rootView;
    }


    /**
     * Shows a material date picker with OK and cancel actions. OK shows a toast with the date
     * formatted in the default locale's date style, and cancel shows a toast saying the dialog was
     * cancelled.
     */
    public void openDateChooserDialog(Boolean start) {
        Dialog.Builder builder = null;

        builder = new DatePickerDialog.Builder() {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                String date = dialog.getFormattedDate(SimpleDateFormat.getDateInstance());
                Toast.makeText(fragment.getActivity(), "Date is " + date, Toast.LENGTH_SHORT).show();

                super.onPositiveActionClicked(fragment);
            }
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                Toast.makeText(fragment.getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();

                super.onNegativeActionClicked(fragment);
            }
        };

        ((DatePickerDialog.Builder)builder).positiveAction("OK")
                .negativeAction("ANULUJ");

        Dialog finaldialog = builder.build(getActivity());


        finaldialog.show();
    }

    /**
     * Finds NumberPicker's private divider drawable field by name through reflection and replaces
     * it with a flat ColorDrawable in the secondary text colour. If no field has that name, the
     * picker is left unchanged, and failures are printed rather than thrown.
     */
    private void setDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {

            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.poket_text_secondary));
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops scanning once the divider drawable has been replaced, so later fields are
                // not visited.
                break;
            } else if (pf.getName().equalsIgnoreCase("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, "1dp");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens a dialog with its own pair of pickers, set to the main pickers' current values.
     * Confirming computes the stop date from now, updates the activity, the label and the page,
     * and copies the choice back to the main pickers; cancelling only dismisses the dialog.
     */
    public void openPeriodTerapyDialogBasic() {
        final android.app.Dialog dialog = new android.app.Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.extras_days_hours);

        final NumberPicker np1_inside = (NumberPicker) dialog.findViewById(R.id.np1);
        final NumberPicker np2_inside = (NumberPicker) dialog.findViewById(R.id.np2);

        np1_inside.setMaxValue(31);
        np1_inside.setMinValue(1);
        np1_inside.setWrapSelectorWheel(false);

        np2_inside.setMinValue(0);
        np2_inside.setMaxValue(3);
        np2_inside.setDisplayedValues(new String[]{getActivity().getString(R.string.poket_values_schedule_day),getActivity().getString(R.string.poket_values_schedule_weeks), getActivity().getString(R.string.poket_values_schedule_months),getActivity().getString(R.string.poket_values_schedule_permament)});

        // Copying the main values means the dialog opens on the choice already shown, not on a
        // fixed default.
        np1_inside.setValue(np1.getValue());
        np2_inside.setValue(np2.getValue());

        Button btn_yes = (Button) dialog.findViewById(R.id.btn_days_yes);

        android.widget.Button btn_no = (android.widget.Button) dialog.findViewById(R.id.btn_days_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer value = np1_inside.getValue();
                Integer type = np2_inside.getValue();

                // The offset is added to the current time. For example, value 3 with type 2 gives
                // now plus 3 months; Calendar clamps a 31st to the last day of a shorter month.
                stopDate = Calendar.getInstance();
                stopDate.setTimeZone(TimeZone.getDefault());
                stopDate.setTimeInMillis(System.currentTimeMillis());
                switch(type) {
                    case 0:
                        stopDate.add(Calendar.DAY_OF_MONTH, value);
                        np1_inside.setEnabled(true);
                        ((CreateAlarmWizard) getActivity()).setForLong(false);
                        break;
                    case 1:
                        stopDate.add(Calendar.WEEK_OF_YEAR, value);
                        np1_inside.setEnabled(true);
                        ((CreateAlarmWizard) getActivity()).setForLong(false);
                        break;
                    case 2:
                        np1_inside.setEnabled(true);
                        stopDate.add(Calendar.MONTH, value);
                        ((CreateAlarmWizard) getActivity()).setForLong(false);
                        break;
                    // Permanent leaves stopDate at now and sets the activity's permanent flag; the
                    // label below reads that flag back.
                    case 3:
                            np1_inside.setEnabled(false);
                            ((CreateAlarmWizard) getActivity()).setForLong(true);
                        break;
                }
                ((CreateAlarmWizard) getActivity()).setStopDate(stopDate);
                // The permanent flag set just above decides whether the label shows the permanent
                // text or the formatted date.
                if (((CreateAlarmWizard) getActivity()).getForLong()) {
                    stopText.setText(getActivity().getString(R.string.poket_text_permament_dosage));
                    mPage.getData().putString("stopDate", stopText.getText().toString());
                    mPage.notifyDataChanged();
                    // NumberPicker.setValue does not fire the change listener, so copying the
                    // values back does not run therapy again.
                    np1.setValue(np1_inside.getValue());
                    np2.setValue(np2_inside.getValue());
                }
                else {
                    ((CreateAlarmWizard) getActivity()).setForLong(false);
                    // The pattern gives the full weekday name, a two-digit day, the full month
                    // name and the year, in the default locale.
                    stopText.setText(new SimpleDateFormat("EEEE, dd MMMM yyyy").format(stopDate.getTime()));
                    mPage.getData().putString("stopDate", stopText.getText().toString());
                    mPage.notifyDataChanged();
                    np1.setValue(np1_inside.getValue());
                    np2.setValue(np2_inside.getValue());
                }

                dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Computes the stop date as now plus value units of type, with type 3 meaning permanent. It
     * updates np1's enabled state, the activity, the label and the page data. refresh controls
     * notifyDataChanged: onViewCreated passes false for the first silent fill, and the picker
     * listeners pass true.
     */
    public void therapy(Integer value, Integer type, Boolean refresh) {
            stopDate = Calendar.getInstance();
            stopDate.setTimeZone(TimeZone.getDefault());
            stopDate.setTimeInMillis(System.currentTimeMillis());
            switch (type) {
                case 0:
                    ((CreateAlarmWizard) getActivity()).setForLong(false);
                    np1.setEnabled(true);
                    stopDate.add(Calendar.DAY_OF_MONTH, value);
                    break;
                case 1:
                    ((CreateAlarmWizard) getActivity()).setForLong(false);
                    np1.setEnabled(true);
                    stopDate.add(Calendar.WEEK_OF_YEAR, value);
                    break;
                case 2:
                    ((CreateAlarmWizard) getActivity()).setForLong(false);
                    stopDate.add(Calendar.MONTH, value);
                    np1.setEnabled(true);
                    break;
                // Permanent disables the count picker and leaves stopDate at now, which is still
                // passed to the activity below.
                case 3:
                    np1.setEnabled(false);
                    ((CreateAlarmWizard) getActivity()).setForLong(true);
                    break;
            }
            ((CreateAlarmWizard) getActivity()).setStopDate(stopDate);
            // The activity's flag was just set by the switch, so it matches the type chosen here.
            if (((CreateAlarmWizard) getActivity()).forLong) {
                ((CreateAlarmWizard) getActivity()).setForLong(true);
                stopText.setText(getActivity().getString(R.string.poket_text_permament_dosage));
                // np1's minimum is 1 and wrapping is off, so NumberPicker clamps this 0 to 1.
                np1.setValue(0);
                mPage.getData().putString("stopDate", stopText.getText().toString());
            } else {
                ((CreateAlarmWizard) getActivity()).setForLong(false);
                stopText.setText(new SimpleDateFormat("EEEE, dd MMMM yyyy").format(stopDate.getTime()));
                mPage.getData().putString("stopDate", stopText.getText().toString());
            }
            if (refresh)
                mPage.notifyDataChanged();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast while attaching if the host cannot supply pages, rather than later in
        // onCreate.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means the fragment no longer holds the activity once it is
        // detached.
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists so np1, np2 and stopText are set. Passing false fills the
        // default 2-week stop date without notifying the page.
        therapy(np1.getValue(), np2.getValue(), false);
    }

    /**
     * Unlike openPeriodTerapyDialogBasic, the confirm handler copies the dialog pickers to the main
     * pickers and finally calls therapy, which recomputes and notifies the page a second time.
     */
    public void openPeriodTerapyDialog() {
        final android.app.Dialog dialog = new android.app.Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.extras_days_hours);

        final NumberPicker nnp1 = (NumberPicker) dialog.findViewById(R.id.np1);
        final NumberPicker nnp2 = (NumberPicker) dialog.findViewById(R.id.np2);
        final CheckBox forLongB = (CheckBox) dialog.findViewById(R.id.forLongButton);
        // The permanent checkbox starts unchecked each time the dialog opens.
        forLongB.setChecked(false);

        nnp1.setMaxValue(31);
        nnp1.setMinValue(1);
        nnp1.setWrapSelectorWheel(false);

        nnp2.setMinValue(0);
        nnp2.setMaxValue(3);
        nnp2.setDisplayedValues(new String[]{getActivity().getString(R.string.poket_values_schedule_day),getActivity().getString(R.string.poket_values_schedule_weeks), getActivity().getString(R.string.poket_values_schedule_months),getActivity().getString(R.string.poket_values_schedule_permament)});

        // Unlike the basic dialog, these pickers start at the fixed 2-week default, not at the
        // main pickers' values.
        nnp1.setValue(2);
        nnp2.setValue(1);


        Button btn_yes = (Button) dialog.findViewById(R.id.btn_days_yes);

        android.widget.Button btn_no = (android.widget.Button) dialog.findViewById(R.id.btn_days_no);


        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer value = nnp1.getValue();
                Integer type = nnp2.getValue();

                // Same offset-from-now computation as in therapy, using the dialog's chosen count
                // and unit.
                stopDate = Calendar.getInstance();
                stopDate.setTimeZone(TimeZone.getDefault());
                stopDate.setTimeInMillis(System.currentTimeMillis());
                switch(type) {
                    case 0:
                        stopDate.add(Calendar.DAY_OF_MONTH, value);
                        break;
                    case 1:
                        stopDate.add(Calendar.WEEK_OF_YEAR, value);
                        break;
                    case 2:
                        stopDate.add(Calendar.MONTH, value);
                        break;
                    case 3:
                        ((CreateAlarmWizard) getActivity()).forLong = true;
                        break;
                }
                ((CreateAlarmWizard) getActivity()).setStopDate(stopDate);
                if(((CreateAlarmWizard) getActivity()).forLong) {
                    ((CreateAlarmWizard) getActivity()).forLong=true;
                    stopText.setText("Lek stały");
                    mPage.getData().putString("stopDate", stopText.getText().toString());
                    mPage.notifyDataChanged();
                }
                else {
                    ((CreateAlarmWizard) getActivity()).forLong = false;
                    stopText.setText(new SimpleDateFormat("EEEE, dd MMMM yyyy").format(stopDate.getTime()));
                    mPage.getData().putString("stopDate", stopText.getText().toString());
                    mPage.notifyDataChanged();
                }
                // Makes sure the stop-date row is visible once a period has been confirmed.
                stopDateLay.setVisibility(View.VISIBLE);
                np1.setValue(value);
                np2.setValue(type);
                // Copies the choice to the main pickers, then lets therapy recompute the same
                // result, set np1's enabled state and notify the page again.
                therapy(np1.getValue(), np2.getValue(), true);
                np1.refreshDrawableState();
                np2.refreshDrawableState();
                dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // The guard skips the work before the view and labels exist, since the framework can call
        // this before onCreateView.
        if (stopText != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // A pager calls this with false when the page moves out of view; hiding the keyboard
            // then keeps it from staying open over the next page.
            if(!visible) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }
}
