/*
 * A wizard page where the user sets how many units make one dose, how many doses fall in a day,
 * and whether the reminder repeats every day, on chosen weekdays or at an interval. Most state
 * lives in the hosting CreateAlarmWizard activity: the two picker values, the shared dose list,
 * the shift settings and alarmDetails. The two picker values are also copied into the
 * SelectDosagePage data bundle under "dosageCount" and "doageOcc". Changing either picker rebuilds
 * the dose list through addOccurences, which appends entries with preset times through dosageOcc.
 * Tapping a dose opens a dialog that edits its time and amount, and an expandable panel holds the
 * weekday toggles and interval spinners. The host must be a CreateAlarmWizard that implements
 * PageFragmentCallbacks, because onCreate looks up its page through the callbacks that onAttach
 * stores.
 */
package com.ixdebex.main.createdrugwizard.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.answers.CustomEvent;
import com.ixdebex.main.R;
import com.ixdebex.main.adapters.DosagesAdapterForAlarmCreate;
import com.ixdebex.main.adapters.PoketSpinnerAdapter;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.createdrugwizard.CreateAlarmWizard;
import com.ixdebex.main.createdrugwizard.RefreshListener;
import com.ixdebex.main.createdrugwizard.model.SelectDosagePage;
import com.ixdebex.main.expanders.ListExp;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.models.AlarmModel;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Implements RefreshListener, but its onRefreshPform callback changes nothing. The dosage form
 * label is refreshed from the activity in onResume, onCreateView and onViewCreated instead.
 */
public class SelectDosageFragment extends Fragment implements RefreshListener {

    /**
     * Bundle key under which create stores the page key, which onCreate reads back.
     */
    private static final String ARG_KEY = "key";
    /**
     * Host activity seen as a page provider. It is set in onAttach and cleared in onDetach, so it
     * can only be used between those two calls.
     */
    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    /**
     * Page model whose data bundle receives "dosageCount" (units followed by the form text) and
     * "doageOcc" (doses per day as a string).
     */
    private SelectDosagePage mPage;
    /**
     * Shows the dosage form text from the activity's getDosageType. Its text is appended to every
     * dose string, so it must hold the current form before addOccurences runs.
     */
    public TextView pform;
    ImageView more_arrow;
    Spinner shift;
    Spinner shift_type;
    /**
     * np1 picks the units per dose and np2 the doses per day; onCreateView limits both to 1..12.
     */
    private NumberPicker np1,
            np2;
    /**
     * d1..d7 are the Monday..Sunday toggle views. d1_text..d7_text are their labels, which show a
     * short day name while the day is selected and are empty otherwise.
     */
    TextView d1, d2, d3, d4, d5, d6, d7, d1_text, d2_text, d3_text, d4_text, d5_text, d6_text, d7_text;
    private ListExp listExp;
    private Button btn_more;

    private RelativeLayout rel_days, rel_shift;
    /**
     * True while the extra panel is expanded. The arrow and the button both read it to decide
     * whether to expand or collapse.
     */
    private Boolean extras = false;
    /**
     * Adapter over the activity's dose list. It is repointed and refreshed whenever addOccurences
     * rebuilds the list or the dose dialog saves an entry.
     */
    private DosagesAdapterForAlarmCreate dosageAdapter;

    @Override
    public void onRefreshPform(String pformtext) {
    }

    @Override
    public void onResume() {
        // Re-reads the form text each time the page resumes, so a value set elsewhere in the
        // activity shows here. A null result keeps the old text.
        super.onResume();
        String final_string = ((CreateAlarmWizard) getActivity()).getDosageType();
        if (final_string != null)
            pform.setText(final_string);
    }

    /**
     * Stores the page key in the fragment arguments rather than passing it to a constructor, so
     * the key survives when the framework re-creates the fragment.
     */
    public static SelectDosageFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        SelectDosageFragment fragment = new SelectDosageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Root of the inflated layout; every view lookup in onCreateView goes through it.
     */
    View rootView;

    /**
     * Rounds n up to the next multiple of five by integer division. For 12, (12 + 4) / 5 * 5 = 15;
     * 15 stays 15 and 0 stays 0. For 58 the result is 60, which a lenient Calendar turns into
     * minute 0 of the next hour.
     */
    int roundUp(int n) {
        return (n + 4) / 5 * 5;
    }

    /**
     * Writes the given strings into the hour and minute text views of a dialog whose layout has
     * those ids, such as custom_date_picker.
     */
    public void updateTextHour(Dialog dialog, String hour, String minute) {
        TextView hour_txt = (TextView) dialog.findViewById(R.id.hour);
        TextView minute_txt = (TextView) dialog.findViewById(R.id.minute);
        hour_txt.setText(hour);
        minute_txt.setText(minute);
    }

    public void refreshDosage() {
        ((CreateAlarmWizard) getActivity()).getDosageType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mCallbacks is already set here because onAttach runs before onCreate in the fragment
        // lifecycle. The page is found by the key that create stored.
        mKey = getArguments().getString(ARG_KEY);
        mPage = (SelectDosagePage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // LocationHelper chooses between the US layout and the default one. The dose dialog
        // repeats the same check to pick its 12-hour time picker layout.
        if (new LocationHelper().LocationUSType()) {
            rootView = inflater.inflate(R.layout.fragment_page_drug_step_2_us, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_page_drug_step_2, container, false);
        }
        // A new alarm starts with all seven days selected, while returning from the review step
        // keeps the day choices already in alarmDetails. fillDaysInterval touches only the model,
        // so it can run before the day views are looked up further down.
        if (!((CreateAlarmWizard) getActivity()).ismEditingAfterReview()) {
            fillDaysInterval();
        }
        // The panel starts collapsed; the review-edit block at the end of this method may expand
        // it again.
        extras = false;
        pform = (TextView) rootView.findViewById(R.id.dosageTypePF);
        String final_string = ((CreateAlarmWizard) getActivity()).getDosageType();
        if (final_string != null)
            pform.setText(final_string);
        rel_days = (RelativeLayout) rootView.findViewById(R.id.chooser_interval_type_extra);
        rel_shift = (RelativeLayout) rootView.findViewById(R.id.chooser_interval_type_lay);
        listExp = (ListExp) rootView.findViewById(R.id.dosages_listview);
        btn_more = (Button) rootView.findViewById(R.id.btn_more);
        np1 = (NumberPicker) rootView.findViewById(R.id.chooser_count);
        np2 = (NumberPicker) rootView.findViewById(R.id.chooser_interval);
        shift = (Spinner) rootView.findViewById(R.id.shift_type);
        shift_type = (Spinner) rootView.findViewById(R.id.chooser_shift_interval);
        more_arrow = (ImageView) rootView.findViewById(R.id.more_arrow);
        // Both spinners start at position 0. The collapse logic treats that pair as "no interval
        // chosen".
        shift.setSelection(0);
        shift_type.setSelection(0);

        // Entry order sets the 1-based period index that the spinner listeners pass to setShift:
        // the first entry is 1, the second 2 and the third 3.
        String periodArray[] = {getActivity().getString(R.string.poket_wizard_select_days),
                getActivity().getString(R.string.poket_wizard_select_weeks),
                getActivity().getString(R.string.poket_wizard_select_months)};
        // Seeds the page data with one unit and one dose per day every time the view is built.
        // onViewCreated later reads "doageOcc" back to build the first dose list. The key is
        // spelled "doageOcc" at every read and write, so any rename must change all of them
        // together.
        mPage.getData().putString("dosageCount", String.valueOf(1));
        mPage.getData().putString("doageOcc", String.valueOf(1));
        Integer time[] = new Integer[12];
        for (int i = 0; i < 12; i++)
            time[i] = i + 1;
        // Interval values offered by the shift spinner through PoketSpinnerAdapter. The listeners
        // send the selected position, not the value, to the activity.
        Integer[] daysArray = {1, 2, 3, 4, 6, 8, 12};
        PoketSpinnerAdapter poketSpinnerAdapter = new PoketSpinnerAdapter(getActivity(), daysArray);
        ArrayAdapter<String> ashift_type = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, periodArray);
        ArrayAdapter<Integer> sImenicki = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_dropdown_item, time);
        ArrayAdapter<Integer> sDni = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_dropdown_item, daysArray);
        // Both pickers run from 1 to 12, the counts for which addOccurences has preset times. With
        // wrapping off, scrolling stops at the ends.
        np1.setMaxValue(12);
        np1.setMinValue(1);
        np1.setWrapSelectorWheel(false);
        np2.setMaxValue(12);
        np2.setMinValue(1);
        np2.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the pickers' inner text field from taking focus, so
        // values change only by scrolling.
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        shift.setAdapter(poketSpinnerAdapter);
        shift_type.setAdapter(ashift_type);
        // Recolours each picker's selection divider through reflection.
        setDividerColor(np1);
        setDividerColor(np2);
        // The activity's np1 is updated before addOccurences runs, because addOccurences reads the
        // unit count from the activity to build each dose string. The dose count comes from the
        // activity's np2. "dosageCount" becomes units, a space and the form text, for example "2
        // tablet", without the "x" used in the dose entries.
        np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                ((CreateAlarmWizard) getActivity()).setNp1(newVal);
                addOccurences(((CreateAlarmWizard) getActivity()).getNp2());
                mPage.getData().putString("dosageCount", String.valueOf(newVal) + " " + pform.getText().toString());
                mPage.getData().putString("doageOcc", String.valueOf(np2.getValue()));
                mPage.notifyDataChanged();
            }
        });

        // The new dose count goes straight to addOccurences. For example, moving from 2 to 3
        // replaces the 8:00 and 20:00 entries with 8:00, 14:00 and 20:00, all carrying the current
        // unit count.
        np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                ((CreateAlarmWizard) getActivity()).setNp2(newVal);
                addOccurences(newVal);
                mPage.getData().putString("doageOcc", String.valueOf(newVal));
                mPage.getData().putString("dosageCount", String.valueOf(np1.getValue()) + " " + pform.getText().toString());
                mPage.notifyDataChanged();
            }
        });

        // Sends the chosen interval position, plus the 1-based period index from shift_type, to
        // the activity. It then clears every weekday selection in both the views and the model.
        shift.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner spinner, View view, int i, long l) {
                ((CreateAlarmWizard) getActivity()).setShift(i, shift_type.getSelectedItemPosition() + 1);
                SelectDosageFragment.this.clearDaysInterval();
                new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "shift click");
                return true;
            }
        });

        // The period index is sent as i + 1, so the first entry arrives as 1. Weekday picks are
        // kept, with the alarm marked weekly and shift status off, only when the activity reports
        // shift type 2 and the interval spinner is at position 0. Every other combination clears
        // the days.
        shift_type.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner spinner, View view, int i, long l) {
                new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "shift_type click");
                ((CreateAlarmWizard) getActivity()).setShift(shift.getSelectedItemPosition(), i + 1);
                if (((CreateAlarmWizard) getActivity()).getShiftType() == 2) {
                    Integer tem = shift.getSelectedItemPosition();
                    if (tem == 0) {
                        ((CreateAlarmWizard) getActivity()).setShiftStatus(false);
                        ((CreateAlarmWizard) getActivity()).alarmDetails.repeatWeekly = true;
                    } else {
                        clearDaysInterval();
                    }
                } else {
                    clearDaysInterval();
                }

                return true;
            }
        });

        // Toggles the extra panel. Expanding clears all day picks, and collapsing sets every day
        // back on in the model. Collapsing happens at once when both spinners are at 0; otherwise
        // a confirmation dialog comes first, because the reset discards the interval choice.
        more_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "more click");
                ((CreateAlarmWizard) getActivity()).sendAnalytics("SelectDosageFragment", "more_arrow");
                // The fade-out is shortened to 100 ms, so hidden views disappear quickly; the
                // fade-in keeps the platform's default duration.
                Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                out.setDuration(100);
                Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

                if (extras) {
                    // Both spinners at position 0 means no interval was chosen, so the panel
                    // closes without asking.
                    if (shift.getSelectedItemPosition() == 0 && shift_type.getSelectedItemPosition() == 0) {
                        fillDaysInterval();
                        ((CreateAlarmWizard) getActivity()).setShiftStatus(false);
                        extras = false;
                        btn_more.setText(getActivity().getString(R.string.poket_text_more_caps));
                        more_arrow.setImageResource(R.drawable.ic_expand_more_red_24dp);
                        d1_text.startAnimation(out);
                        d1_text.setVisibility(View.GONE);
                        d2_text.startAnimation(out);
                        d2_text.setVisibility(View.GONE);
                        d3_text.startAnimation(out);
                        d3_text.setVisibility(View.GONE);
                        d4_text.startAnimation(out);
                        d4_text.setVisibility(View.GONE);
                        d5_text.startAnimation(out);
                        d5_text.setVisibility(View.GONE);
                        d6_text.startAnimation(out);
                        d6_text.setVisibility(View.GONE);
                        d7_text.startAnimation(out);
                        d7_text.setVisibility(View.GONE);
                        rel_days.startAnimation(out);
                        rel_days.setVisibility(View.GONE);
                        rel_shift.startAnimation(out);
                        rel_shift.setVisibility(View.GONE);
                    } else {
                        // The dialog cannot be dismissed by tapping outside it, so the user must
                        // pick one of its two buttons. Cancel only closes it and leaves the panel
                        // and settings untouched.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText(getActivity().getString(R.string.poket_wizard_dosage_clear));
                        pDialog.setContentText(getActivity().getString(R.string.poket_wizard_dosage_clear_context));
                        pDialog.setCancelable(false);
                        pDialog.show();
                        pDialog.setCancelText(getActivity().getString(R.string.poket_text_calnce));
                        pDialog.setConfirmText(getActivity().getString(R.string.poket_text_yes));
                        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "flush cancel");
                                pDialog.dismiss();
                            }
                        });
                        // Confirm performs the full reset: all days back on in the model, shift
                        // status off, both spinners to 0, then the labels and both panels are
                        // hidden.
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "flush confirm");
                                SelectDosageFragment.this.fillDaysInterval();
                                ((CreateAlarmWizard) getActivity()).setShiftStatus(false);
                                extras = false;
                                btn_more.setText(getActivity().getString(R.string.poket_text_more_caps));
                                more_arrow.setImageResource(R.drawable.ic_expand_more_red_24dp);
                                shift.setSelection(0);
                                shift_type.setSelection(0);
                                d1_text.startAnimation(out);
                                d1_text.setVisibility(View.GONE);
                                d2_text.startAnimation(out);
                                d2_text.setVisibility(View.GONE);
                                d3_text.startAnimation(out);
                                d3_text.setVisibility(View.GONE);
                                d4_text.startAnimation(out);
                                d4_text.setVisibility(View.GONE);
                                d5_text.startAnimation(out);
                                d5_text.setVisibility(View.GONE);
                                d6_text.startAnimation(out);
                                d6_text.setVisibility(View.GONE);
                                d7_text.startAnimation(out);
                                d7_text.setVisibility(View.GONE);
                                rel_days.startAnimation(out);
                                rel_days.setVisibility(View.GONE);
                                rel_shift.startAnimation(out);
                                rel_shift.setVisibility(View.GONE);
                                pDialog.dismiss();
                            }
                        });
                        pDialog.show();
                    }

                } else {
                    // Expanding starts from an empty week, so only the days the user taps
                    // afterwards are selected.
                    clearDaysInterval();
                    extras = true;
                    btn_more.setText(getActivity().getString(R.string.poket_text_less_caps));
                    more_arrow.setImageResource(R.drawable.ic_expand_less_red_24dp);
                    d1_text.startAnimation(in);
                    d1_text.setVisibility(View.VISIBLE);
                    d2_text.startAnimation(in);
                    d2_text.setVisibility(View.VISIBLE);
                    d3_text.startAnimation(in);
                    d3_text.setVisibility(View.VISIBLE);
                    d4_text.startAnimation(in);
                    d4_text.setVisibility(View.VISIBLE);
                    d5_text.startAnimation(in);
                    d5_text.setVisibility(View.VISIBLE);
                    d6_text.startAnimation(in);
                    d6_text.setVisibility(View.VISIBLE);
                    d7_text.startAnimation(in);
                    d7_text.setVisibility(View.VISIBLE);
                    rel_days.startAnimation(in);
                    rel_days.setVisibility(View.VISIBLE);
                    rel_shift.startAnimation(in);
                    rel_shift.setVisibility(View.VISIBLE);
                }
            }
        });

        // Performs the same toggle as the arrow on the shared extras flag, so the two controls
        // stay in step. A change to one listener usually has to be made in the other as well.
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "btn_more click");
                ((CreateAlarmWizard) getActivity()).sendAnalytics("SelectDosageFragment", "btn_more");
                Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                out.setDuration(100);
                Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                if (extras) {
                    if (shift.getSelectedItemPosition() == 0 && shift_type.getSelectedItemPosition() == 0) {
                        fillDaysInterval();
                        ((CreateAlarmWizard) getActivity()).setShiftStatus(false);
                        extras = false;
                        btn_more.setText(getActivity().getString(R.string.poket_text_more_caps));
                        more_arrow.setImageResource(R.drawable.ic_expand_more_red_24dp);
                        d1_text.startAnimation(out);
                        d1_text.setVisibility(View.GONE);
                        d2_text.startAnimation(out);
                        d2_text.setVisibility(View.GONE);
                        d3_text.startAnimation(out);
                        d3_text.setVisibility(View.GONE);
                        d4_text.startAnimation(out);
                        d4_text.setVisibility(View.GONE);
                        d5_text.startAnimation(out);
                        d5_text.setVisibility(View.GONE);
                        d6_text.startAnimation(out);
                        d6_text.setVisibility(View.GONE);
                        d7_text.startAnimation(out);
                        d7_text.setVisibility(View.GONE);
                        rel_days.startAnimation(out);
                        rel_days.setVisibility(View.GONE);
                        rel_shift.startAnimation(out);
                        rel_shift.setVisibility(View.GONE);
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText(getActivity().getString(R.string.poket_wizard_dosage_clear));
                        pDialog.setContentText(getActivity().getString(R.string.poket_wizard_dosage_clear_context));
                        pDialog.setCancelable(false);
                        pDialog.show();
                        pDialog.setCancelText(getActivity().getString(R.string.poket_text_calnce));
                        pDialog.setConfirmText(getActivity().getString(R.string.poket_text_yes));
                        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                pDialog.dismiss();
                            }
                        });
                        // Confirm performs the same reset as the arrow's confirm path: days
                        // refilled, shift status off, spinners to 0, panel hidden.
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "flush confirm");
                                SelectDosageFragment.this.fillDaysInterval();
                                ((CreateAlarmWizard) getActivity()).setShiftStatus(false);
                                extras = false;
                                btn_more.setText(getActivity().getString(R.string.poket_text_more_caps));
                                more_arrow.setImageResource(R.drawable.ic_expand_more_red_24dp);
                                d2_text.startAnimation(out);
                                d2_text.setVisibility(View.GONE);
                                d3_text.startAnimation(out);
                                d3_text.setVisibility(View.GONE);
                                shift.setSelection(0);
                                shift_type.setSelection(0);
                                d1_text.startAnimation(out);
                                d1_text.setVisibility(View.GONE);
                                d4_text.startAnimation(out);
                                d4_text.setVisibility(View.GONE);
                                d5_text.startAnimation(out);
                                d5_text.setVisibility(View.GONE);
                                d6_text.startAnimation(out);
                                d6_text.setVisibility(View.GONE);
                                d7_text.startAnimation(out);
                                d7_text.setVisibility(View.GONE);
                                rel_days.startAnimation(out);
                                rel_days.setVisibility(View.GONE);
                                rel_shift.startAnimation(out);
                                rel_shift.setVisibility(View.GONE);
                                pDialog.dismiss();
                            }
                        });
                        pDialog.show();
                    }

                } else {
                    clearDaysInterval();
                    extras = true;
                    btn_more.setText(getActivity().getString(R.string.poket_text_less_caps));
                    more_arrow.setImageResource(R.drawable.ic_expand_less_red_24dp);
                    d1_text.startAnimation(in);
                    d1_text.setVisibility(View.VISIBLE);
                    d2_text.startAnimation(in);
                    d2_text.setVisibility(View.VISIBLE);
                    d3_text.startAnimation(in);
                    d3_text.setVisibility(View.VISIBLE);
                    d4_text.startAnimation(in);
                    d4_text.setVisibility(View.VISIBLE);
                    d5_text.startAnimation(in);
                    d5_text.setVisibility(View.VISIBLE);
                    d6_text.startAnimation(in);
                    d6_text.setVisibility(View.VISIBLE);
                    d7_text.startAnimation(in);
                    d7_text.setVisibility(View.VISIBLE);
                    rel_days.startAnimation(in);
                    rel_days.setVisibility(View.VISIBLE);
                    rel_shift.startAnimation(in);
                    rel_shift.setVisibility(View.VISIBLE);
                }
            }
        });

        // The adapter shows the activity's dose list, and tapping an entry opens the dose editor
        // in alarmOccurenceListener.
        dosageAdapter = new DosagesAdapterForAlarmCreate(getActivity(), ((CreateAlarmWizard) getActivity()).getDosagesList());
        listExp.setAdapter(dosageAdapter);
        listExp.setOnItemClickListener(alarmOccurenceListener);
        listExp.setExpanded(true);
        // Reads back the dose-count string from the page data. A null value seeds both keys with
        // one unit and one dose; otherwise the adapter is pointed at the current list.
        String dosage_temp = mPage.getData().getString("doageOcc");
        if (((CreateAlarmWizard) getActivity()).getDosagesList() != null)
            dosageAdapter.setAlarms(((CreateAlarmWizard) getActivity()).getDosagesList());
        if (dosage_temp == null) {
            mPage.getData().putString("dosageCount", "1 " + pform.getText().toString());
            mPage.getData().putString("doageOcc", "1");
        } else {
            dosageAdapter.setAlarms(((CreateAlarmWizard) getActivity()).getDosagesList());
        }
        d1 = (TextView) rootView.findViewById(R.id.item_monday);
        d2 = (TextView) rootView.findViewById(R.id.item_tuesday);
        d3 = (TextView) rootView.findViewById(R.id.item_wednesday);
        d4 = (TextView) rootView.findViewById(R.id.item_thursday);
        d5 = (TextView) rootView.findViewById(R.id.item_friday);
        d6 = (TextView) rootView.findViewById(R.id.item_saturday);
        d7 = (TextView) rootView.findViewById(R.id.item_sunday);
        d1_text = (TextView) rootView.findViewById(R.id.d1_text);
        d2_text = (TextView) rootView.findViewById(R.id.d2_text);
        d3_text = (TextView) rootView.findViewById(R.id.d3_text);
        d4_text = (TextView) rootView.findViewById(R.id.d4_text);
        d5_text = (TextView) rootView.findViewById(R.id.d5_text);
        d6_text = (TextView) rootView.findViewById(R.id.d6_text);
        d7_text = (TextView) rootView.findViewById(R.id.d7_text);
        // Each day listener passes its view, that day's current repeat flag from alarmDetails and
        // its day constant to selectDay, which flips the flag.
        d1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDay(d1, ((CreateAlarmWizard) getActivity()).alarmDetails.getRepeatingDay(AlarmModel.MONDAY), AlarmModel.MONDAY);
            }
        });
        d2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDay(d2, ((CreateAlarmWizard) getActivity()).alarmDetails.getRepeatingDay(AlarmModel.TUESDAY), AlarmModel.TUESDAY);
            }
        });
        d3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDay(d3, ((CreateAlarmWizard) getActivity()).alarmDetails.getRepeatingDay(AlarmModel.WEDNESDAY), AlarmModel.WEDNESDAY);
            }
        });
        d4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDay(d4, ((CreateAlarmWizard) getActivity()).alarmDetails.getRepeatingDay(AlarmModel.THURSDAY), AlarmModel.THURSDAY);
            }
        });
        d5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDay(d5, ((CreateAlarmWizard) getActivity()).alarmDetails.getRepeatingDay(AlarmModel.FRIDAY), AlarmModel.FRIDAY);
            }
        });
        d6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDay(d6, ((CreateAlarmWizard) getActivity()).alarmDetails.getRepeatingDay(AlarmModel.SATURDAY), AlarmModel.SATURDAY);
            }
        });
        d7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDay(d7, ((CreateAlarmWizard) getActivity()).alarmDetails.getRepeatingDay(AlarmModel.SUNDAY), AlarmModel.SUNDAY);
            }
        });
        // When returning from review with a weekly or interval alarm, the panel opens without
        // animation, so the saved choices are visible at once.
        if (((CreateAlarmWizard) getActivity()).ismEditingAfterReview()) {
            new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "ismEditingAfterReview");
            if (((CreateAlarmWizard) getActivity()).alarmDetails.checkIfWeekly() || ((CreateAlarmWizard) getActivity()).alarmDetails.isShift) {
                extras = true;
                btn_more.setText(getActivity().getString(R.string.poket_text_less_caps));
                more_arrow.setImageResource(R.drawable.ic_expand_less_red_24dp);
                d1_text.setVisibility(View.VISIBLE);
                d2_text.setVisibility(View.VISIBLE);
                d3_text.setVisibility(View.VISIBLE);
                d4_text.setVisibility(View.VISIBLE);
                d5_text.setVisibility(View.VISIBLE);
                d6_text.setVisibility(View.VISIBLE);
                d7_text.setVisibility(View.VISIBLE);
                rel_days.setVisibility(View.VISIBLE);
                rel_shift.setVisibility(View.VISIBLE);
                // Only weekly alarms have days to mark. The loop index is the day number, mapped
                // as in selectDay: 0 goes to d7, and 1 to 6 go to d1 to d6.
                if (((CreateAlarmWizard) getActivity()).alarmDetails.checkIfWeekly()) {
                    for (int i = 0; i < 7; i++) {
                        if (((CreateAlarmWizard) getActivity()).alarmDetails.getRepeatingDay(i)) {
                            switch (i) {
                                case 0:
                                    d7_text.setText("nd ");
                                    markActiveDay(d7, true);
                                    break;
                                case 1:
                                    d1_text.setText("pon ");
                                    markActiveDay(d1, true);
                                    break;
                                case 2:
                                    d2_text.setText("wt ");
                                    markActiveDay(d2, true);
                                    break;
                                case 3:
                                    d3_text.setText("śr ");
                                    markActiveDay(d3, true);
                                    break;
                                case 4:
                                    d4_text.setText("czw ");
                                    markActiveDay(d4, true);
                                    break;
                                case 5:
                                    d5_text.setText("pt ");
                                    markActiveDay(d5, true);
                                    break;
                                case 6:
                                    d6_text.setText("sb ");
                                    markActiveDay(d6, true);
                                    break;
                            }
                        }
                    }
                }
            }
        }

        return rootView;
    }

    /**
     * Finds NumberPicker's private field named mSelectionDivider and replaces it with a solid
     * drawable in poket_text_secondary. If no field has that name, the loop matches nothing and
     * the divider keeps its default look. Reflection and resource errors are only printed.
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
            }
        }
    }

    /**
     * state is the day's current flag, so true deselects the day and false selects it. Before
     * toggling, the method moves the interval spinner to 0 and the period spinner to index 1,
     * turns shift status off and marks the alarm weekly.
     */
    public void selectDay(TextView tv, Boolean state, Integer day) {
        new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "dayclick " + day);
        ((CreateAlarmWizard) getActivity()).sendAnalytics("SelectDay", "day:" + day);
        shift.setSelection(0);
        shift_type.setSelection(1);
        ((CreateAlarmWizard) getActivity()).setShiftStatus(false);
        ((CreateAlarmWizard) getActivity()).alarmDetails.repeatWeekly = true;
        // Deselect path: clears the model flag, empties that day's label and restores the
        // unselected colours.
        if (state) {
            ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(day, false);
            switch (day) {
                case 0:
                    d7_text.setText("");
                    break;
                case 1:
                    d1_text.setText("");
                    break;
                case 2:
                    d2_text.setText("");
                    break;
                case 3:
                    d3_text.setText("");
                    break;
                case 4:
                    d4_text.setText("");
                    break;
                case 5:
                    d5_text.setText("");
                    break;
                case 6:
                    d6_text.setText("");
                    break;
            }
            markActiveDay(tv, false);

        } else {
            // Select path: shows the day's label, sets its flag and highlights it. Day 0 uses d7,
            // the Sunday view.
            switch (day) {
                case 0:
                    d7_text.setText("nd ");
                    break;
                case 1:
                    d1_text.setText("pon ");
                    break;
                case 2:
                    d2_text.setText("wt ");
                    break;
                case 3:
                    d3_text.setText("śr ");
                    break;
                case 4:
                    d4_text.setText("czw ");
                    break;
                case 5:
                    d5_text.setText("pt ");
                    break;
                case 6:
                    d6_text.setText("sb ");
                    break;
            }
            ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(day, true);
            markActiveDay(tv, true);

        }
        // When the toggle leaves the alarm daily, as checkIfDaily reports, correctDays asks
        // whether to switch back to the plain daily setup.
        if (((CreateAlarmWizard) getActivity()).alarmDetails.checkIfDaily())
            correctDays();
    }

    /**
     * Cancel ("no") keeps the weekly setup as it is, with all days on. Confirm ("yes") resets to
     * the collapsed daily state that the panel toggles also restore. Unlike the toggles, it hides
     * the views without animation.
     */
    private void correctDays() {
        ((CreateAlarmWizard) getActivity()).sendAnalytics("SelectDosageFragment", "error");
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
        pDialog.setTitleText(getActivity().getString(R.string.poket_wizard_dosage_alarm_type));
        pDialog.setContentText(getActivity().getString(R.string.poket_wizard_dosage_all_days_selected));
        pDialog.setCancelable(false);
        pDialog.setCancelText(getActivity().getString(R.string.poket_text_no));
        pDialog.setConfirmText(getActivity().getString(R.string.poket_text_yes));
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "correctDays cancel");
                pDialog.dismiss();
            }
        });
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "correctDays confirm");
                SelectDosageFragment.this.fillDaysInterval();
                ((CreateAlarmWizard) getActivity()).setShiftStatus(false);
                extras = false;
                btn_more.setText(getActivity().getString(R.string.poket_text_more_caps));
                more_arrow.setImageResource(R.drawable.ic_expand_more_red_24dp);
                shift.setSelection(0);
                shift_type.setSelection(0);
                d1_text.setVisibility(View.GONE);
                d2_text.setVisibility(View.GONE);
                d3_text.setVisibility(View.GONE);
                d4_text.setVisibility(View.GONE);
                d5_text.setVisibility(View.GONE);
                d6_text.setVisibility(View.GONE);
                d7_text.setVisibility(View.GONE);
                rel_days.setVisibility(View.GONE);
                rel_shift.setVisibility(View.GONE);
                pDialog.dismiss();
            }
        });
        pDialog.show();

    }

    /**
     * Sets all seven repeat flags in the activity's alarmDetails to true. It touches no views, so
     * callers that show the days must reset labels and highlights themselves.
     */
    private void fillDaysInterval() {
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.SUNDAY, true);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.MONDAY, true);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.TUESDAY, true);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.WEDNESDAY, true);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.THURSDAY, true);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.FRIDAY, true);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.SATURDAY, true);
    }

    /**
     * Resets both the seven day views and labels and the model flags to unselected. It
     * dereferences d1..d7 and their labels, so it must run only after onCreateView has looked them
     * up; every caller here is a listener that fires after that point.
     */
    private void clearDaysInterval() {
        markActiveDay(d1, false);
        markActiveDay(d2, false);
        markActiveDay(d3, false);
        markActiveDay(d4, false);
        markActiveDay(d5, false);
        markActiveDay(d6, false);
        markActiveDay(d7, false);
        d1_text.setText("");
        d2_text.setText("");
        d3_text.setText("");
        d4_text.setText("");
        d5_text.setText("");
        d6_text.setText("");
        d7_text.setText("");
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.SUNDAY, false);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.MONDAY, false);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.TUESDAY, false);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.WEDNESDAY, false);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.THURSDAY, false);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.FRIDAY, false);
        ((CreateAlarmWizard) getActivity()).alarmDetails.setRepeatingDay(AlarmModel.SATURDAY, false);
    }

    /**
     * true draws the day as selected, with white text on the selected_days background. false draws
     * accent text on the plain primary background colour. Colours are read through the application
     * context's resources.
     */
    private void markActiveDay(TextView view, Boolean True) {
        if (True) {
            view.setTextColor(getActivity().getApplicationContext().getResources().getColor(R.color.poket_text_white));
            view.setBackground(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.selected_days));
        } else {
            view.setTextColor(getActivity().getApplicationContext().getResources().getColor(R.color.poket_accent));
            view.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(R.color.poket_background_primary));
        }
    }

    /**
     * Opens a dialog that edits one dose. position indexes the activity's dose list, the same list
     * the adapter shows, so both must refer to one list. The working time lives in cal, which
     * holds the dose's hour and minute on today's date in the default time zone. Save copies cal's
     * hour and minute and the dosage text into a new AlarmModel at that position.
     */
    AdapterView.OnItemClickListener alarmOccurenceListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "alarmOccurenceListener");
            ((CreateAlarmWizard) getActivity()).sendAnalytics("Select Dosages", " on single click");
            final Dialog dialog = new Dialog(v.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getDefault());
            cal.setTimeInMillis(System.currentTimeMillis());
            // Hour and minute are read before the layout is chosen, because both branches seed
            // their controls from them.
            final Integer minute = ((CreateAlarmWizard) getActivity()).getDosagesList().get(position).getTimeMinute();
            final Integer hour = ((CreateAlarmWizard) getActivity()).getDosagesList().get(position).getTimeHour();
            // US layout: a 12-hour TimePicker whose every change is written straight into cal, so
            // Save reads the picked time.
            if (new LocationHelper().LocationUSType()) {
                dialog.setContentView(R.layout.custom_date_picker_us);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);

                TimePicker tpck = (TimePicker) dialog.findViewById(R.id.timePicker2);
                tpck.setIs24HourView(false);
                tpck.setCurrentHour(hour);
                tpck.setCurrentMinute(minute);

                tpck.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker timePicker, int hours, int minutes) {
                        cal.set(Calendar.HOUR_OF_DAY, hours);
                        cal.set(Calendar.MINUTE, minutes);
                        Log.i("sel", cal.get(Calendar.HOUR_OF_DAY) + " : " + cal.get(Calendar.MINUTE));
                    }
                });

            } else {

                // Default layout: hour and minute text with plus and minus controls. cal comes
                // from Calendar.getInstance, which is lenient, so values out of range roll over
                // into the neighbouring field.
                dialog.setContentView(R.layout.custom_date_picker);
                final TextView hour_txt = (TextView) dialog.findViewById(R.id.hour);
                final TextView minute_txt = (TextView) dialog.findViewById(R.id.minute);


                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);


                TextView h_plus = (TextView) dialog.findViewById(R.id.hour_plus);
                TextView h_minus = (TextView) dialog.findViewById(R.id.hour_minus);
                TextView m_plus = (TextView) dialog.findViewById(R.id.minute_plus);
                TextView m_minus = (TextView) dialog.findViewById(R.id.minute_minus);

                try {
                    // Shows the stored time zero-padded to two digits, so 8:05 appears as "08" and
                    // "05".
                    hour_txt.setText(String.format("%02d",cal.get(Calendar.HOUR_OF_DAY)));
                    minute_txt.setText(String.format("%02d",cal.get(Calendar.MINUTE)));
                } catch (Exception e) {
                    Log.d("err", e.toString());
                }
                // After display, cal's minute is rounded up to a multiple of five, so the 5-minute
                // steps stay on that grid. A stored 12 shows "12" while cal holds 15, and one plus
                // step gives 20. Saving without pressing any button stores the rounded 15.
                cal.set(Calendar.MINUTE, roundUp(minute));
                h_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // add carries past midnight, so 23 plus one hour becomes 0 on the next
                        // day. Only the hour text changes, because the minutes stay the same.
                        cal.add(Calendar.HOUR_OF_DAY, 1);
                        hour_txt.setText(String.format("%02d",cal.get(Calendar.HOUR_OF_DAY)));
                    }
                });

                m_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adding 5 minutes past 55 carries into the next hour, so 10:55 becomes
                        // 11:00; that is why the hour text is refreshed too.
                        cal.add(Calendar.MINUTE, 5);
                        hour_txt.setText(String.format("%02d",cal.get(Calendar.HOUR_OF_DAY)));
                        minute_txt.setText(String.format("%02d",cal.get(Calendar.MINUTE)));
                    }
                });
                h_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Relies on lenient normalisation: from hour 0 this sets -1, which becomes
                        // 23 on the previous day.
                        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 1);
                        hour_txt.setText(String.format("%02d",cal.get(Calendar.HOUR_OF_DAY)));
                    }
                });

                m_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // From minute 0 this sets -5, normalised to minute 55 of the previous
                        // hour, so 10:00 becomes 09:55 and both texts change.
                        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) - 5);
                        hour_txt.setText(String.format("%02d",cal.get(Calendar.HOUR_OF_DAY)));
                        minute_txt.setText(String.format("%02d",cal.get(Calendar.MINUTE)));
                    }
                });
            }

            final TextView plus = (TextView) dialog.findViewById(R.id.dosage_plus);
            final TextView minus = (TextView) dialog.findViewById(R.id.dosage_minus);
            final TextView dosage = (TextView) dialog.findViewById(R.id.input_alarm_taken_dosage);

            // Dosage text has the form "<amount>x <form>", so "1x tablet" splits into "1" and
            // "tablet". The numeric addition runs before the string concatenation, so the text
            // becomes "1.25x tablet".
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String x[] = dosage.getText().toString().split("x ");
                    Float i = Float.valueOf(x[0]);
                    dosage.setText(i + 0.25 + "x " + x[1]);
                    ((CreateAlarmWizard) getActivity()).sendAnalytics("Customize Dosages", "plus");
                }
            });
            // Steps down by 0.25 but never below 0.25: "0.5x tablet" becomes "0.25x tablet", and
            // at 0.25 the text is rewritten unchanged. 0.25 is exact in binary floating point, so
            // the float and double comparison matches exactly.
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String x[] = dosage.getText().toString().split("x ");
                    Float i = Float.valueOf(x[0]);
                    if (i != 0.25)
                        dosage.setText(i - 0.25 + "x " + x[1]);
                    else
                        dosage.setText("0.25x " + x[1]);
                    ((CreateAlarmWizard) getActivity()).sendAnalytics("Customize Dosages", "minus");
                }
            });

            if (!((CreateAlarmWizard) getActivity()).isCaregier()) {
                dosage.setEnabled(false);
            }
            Button btn_yes = (Button) dialog.findViewById(R.id.input_alarm_taken_btn_ok);
            Button btn_no = (Button) dialog.findViewById(R.id.input_alarm_taken_btn_no);


            // The dose's current text seeds the field, and the field is then disabled, so the
            // amount changes only through the plus and minus controls.
            String dosageFinalText = ((CreateAlarmWizard) getActivity()).getDosagesList().get(position).getAlarmDosage();
            dosage.setText(dosageFinalText);
            dosage.setEnabled(false);
            // Empty text or text longer than 25 characters shows a toast and keeps the dialog
            // open. Otherwise the entry is replaced, the adapter refreshed and the dialog closed.
            // The analytics event is sent on every press, including rejected ones.
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dosage.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.poket_wizard_dosage_enter_dosage), Toast.LENGTH_SHORT).show();
                    } else if (dosage.getText().toString().length() > 25) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.poket_wizard_dosage_too_long), Toast.LENGTH_SHORT).show();
                    } else {
                        // The new model gets only hour, minute and dosage text; all its other
                        // fields keep their AlarmModel defaults.
                        AlarmModel alarmModel = new AlarmModel();
                        alarmModel.timeHour = cal.get(Calendar.HOUR_OF_DAY);
                        alarmModel.timeMinute = cal.get(Calendar.MINUTE);
                        alarmModel.alarmDosage = dosage.getText().toString();
                        ((CreateAlarmWizard) getActivity()).getDosagesList().set(position, alarmModel);

                        dosageAdapter
                                .notifyDataSetChanged();
                        dialog.dismiss();

                    }
                    ((CreateAlarmWizard) getActivity()).sendAnalytics("Customize Dosages", "Save");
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
    };

    /**
     * x is the requested dose count. The activity's list is emptied in place, or created if null,
     * before preset entries are appended. Each entry's text is "<units>x <form>", built from the
     * activity's np1 and the form label; 2 and "tablet" give "2x tablet". Ids come from x++, so
     * they start at x: for x = 3 the ids are 3, 4 and 5, at 8:00, 14:00 and 20:00.
     */
    public void addOccurences(Integer x) {
        Integer final_quantity = ((CreateAlarmWizard) getActivity()).getNp1();
        String final_pf = pform.getText().toString();
        if (((CreateAlarmWizard) getActivity()).getDosagesList() != null) {
            if (((CreateAlarmWizard) getActivity()).getDosagesList().size() != 0)
                ((CreateAlarmWizard) getActivity()).getDosagesList().clear();
        } else {
            ((CreateAlarmWizard) getActivity()).setDosagesList(new ArrayList<AlarmModel>());
        }

        // x is the number of doses per day; each dose gets a preset time of day
        switch (x) {
            // For zero doses the empty list is shown here, because x stays 0 and the refresh after
            // the switch is skipped.
            case 0:
                ((CreateAlarmWizard) getActivity()).getDosagesList().clear();
                dosageAdapter.notifyDataSetChanged();
                dosageAdapter.setAlarms(((CreateAlarmWizard) getActivity()).getDosagesList());
                dosageAdapter.notifyDataSetInvalidated();
                break;
            case 1:
                dosageOcc(x++, 12, 0, final_quantity + "x " + final_pf);
                break;
            case 2:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 20, 0, final_quantity + "x " + final_pf);
                break;
            case 3:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 14, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 20, 0, final_quantity + "x " + final_pf);
                break;
            case 4:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 12, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 16, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 20, 0, final_quantity + "x " + final_pf);
                break;
            case 5:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 12, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 16, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 18, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 20, 0, final_quantity + "x " + final_pf);
                break;
            case 6:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 10, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 13, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 15, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 18, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 20, 0, final_quantity + "x " + final_pf);
                break;
            case 7:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 10, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 12, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 14, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 16, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 18, 00, final_quantity + "x " + final_pf);
                dosageOcc(x++, 20, 00, final_quantity + "x " + final_pf);
                break;
            case 8:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 10, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 12, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 13, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 15, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 17, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 18, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 20, 0, final_quantity + "x " + final_pf);
                break;
            case 9:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 9, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 11, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 12, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 14, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 15, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 17, 00, final_quantity + "x " + final_pf);
                dosageOcc(x++, 18, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 20, 0, final_quantity + "x " + final_pf);
                break;
            case 10:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 9, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 11, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 12, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 14, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 15, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 17, 00, final_quantity + "x " + final_pf);
                dosageOcc(x++, 18, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 20, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 21, 30, final_quantity + "x " + final_pf);
                break;
            case 11:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 9, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 11, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 12, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 14, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 15, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 17, 00, final_quantity + "x " + final_pf);
                dosageOcc(x++, 18, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 20, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 21, 30, final_quantity + "x " + final_pf);
                dosageOcc(x++, 23, 0, final_quantity + "x " + final_pf);
                break;
            case 12:
                dosageOcc(x++, 8, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 9, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 10, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 11, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 12, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 13, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 14, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 15, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 16, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 17, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 18, 0, final_quantity + "x " + final_pf);
                dosageOcc(x++, 19, 0, final_quantity + "x " + final_pf);
                break;
        }
        // x has been incremented once per added entry, so the logged number is twice the original
        // count when it is 1 to 12. For example, 3 is logged as 6.
        new Logger(new CustomEvent("SelectDosageFragment"), ((CreateAlarmWizard) getActivity()).getUserId_2(), "multiple dosage:" + x + ":" + final_quantity + "x " + final_pf);
        ((CreateAlarmWizard) getActivity()).sendAnalytics("SelectDosageFragment", "multiple dosage:" + x + ":" + final_quantity + "x " + final_pf);
        // Refreshes the adapter for every count except 0. A count outside 0..12 matches no case,
        // so the list stays empty and is shown empty.
        if (!x.equals(0)) {
            dosageAdapter.notifyDataSetChanged();
            dosageAdapter.setAlarms(((CreateAlarmWizard) getActivity()).getDosagesList());
            dosageAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Appends one entry with the given id, time and dosage text to the activity's shared list and
     * returns that list. The list must not be null, which addOccurences ensures before calling it.
     */
    public ArrayList<AlarmModel> dosageOcc(Integer id, Integer timeHour, Integer timeMinute, String Dosage) {
        final AlarmModel alarmModel = new AlarmModel();
        alarmModel.id = id.intValue();
        alarmModel.timeHour = timeHour;
        alarmModel.timeMinute = timeMinute;
        alarmModel.alarmDosage = Dosage;
        ((CreateAlarmWizard) getActivity()).getDosagesList().add(alarmModel);
        return ((CreateAlarmWizard) getActivity()).getDosagesList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws on attach when the host cannot supply pages, before onCreate would try to use the
        // callbacks.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the fragment holds no reference to the activity as a page provider.
        mCallbacks = null;
    }

    /**
     * Runs after onCreateView, when all views and dosageAdapter exist. The first dose list is
     * built only when the activity has none, using the "doageOcc" value that onCreateView has just
     * set to "1"; that gives a single 12:00 dose. An existing list is shown as it is.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String final_string = ((CreateAlarmWizard) getActivity()).getDosageType();
        if (final_string != null)
            pform.setText(final_string);
        // Integer.valueOf needs a non-null numeric string. onCreateView always writes "doageOcc"
        // before this runs.
        String dosage_temp = mPage.getData().getString("doageOcc");
        if (((CreateAlarmWizard) getActivity()).getDosagesList() != null) {
            if (((CreateAlarmWizard) getActivity()).getDosagesList().size() == 0) {
                addOccurences(Integer.valueOf(dosage_temp));
            } else {
                dosageAdapter.setAlarms(((CreateAlarmWizard) getActivity()).getDosagesList());
            }
        } else {
            addOccurences(Integer.valueOf(dosage_temp));
        }

        // Picker values come from the activity, so returning to this page shows the earlier
        // choices. The page data is then rewritten to match them.
        np1.setValue(((CreateAlarmWizard) getActivity()).getNp1());
        mPage.getData()
                .putString("dosageCount",
                        ((CreateAlarmWizard) getActivity()).getNp1() + " "
                                + pform.getText().toString());
        np2.setValue(((CreateAlarmWizard) getActivity()).getNp2());
        mPage.getData().putString("doageOcc", String.valueOf(((CreateAlarmWizard) getActivity()).getNp2()));

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

    }
}
