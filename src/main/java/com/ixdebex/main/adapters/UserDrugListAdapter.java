/*
 * Binds a list of alarm models into expandable rows, one row per model. For each row, getView
 * reads that prescription's active alarms and distinct dosages from AlarmDBHelper. It then fills
 * the header, description, form image and a two-column dosage grid, highlights weekday cells, and
 * writes a count label and day summary. Arrow taps expand or collapse a hidden section using a
 * flag local to that bind, and the edit icon opens AlarmEditScreen for the row's rx_id. A static
 * helper sizes a ListView to the summed height of its rows.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.expanders.ExpandList;
import com.ixdebex.main.expanders.ExpandableGrid;
import com.ixdebex.main.itemviews.AlarmEditScreen;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.session.SessionManager;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserDrugListAdapter extends BaseAdapter
{

	private Context mContext;
	private AlarmDBHelper dbHelper;
	private DrugDatabase db;
	private SessionManager sm;
	Fragment fragment;
	/**
	 * May be null, in which case getCount reports 0 and getItem returns null; setAlarms replaces
	 * it with the sorted list.
	 */
	private List<AlarmModel> mAlarms;
	private boolean open;

	ExpandableListAdapter listAdapter;
	ExpandList expListView;

	/**
	 * The session is built before the database because sm.databaseSelector() supplies the argument
	 * DrugDatabase is opened with.
	 */
	public UserDrugListAdapter(Context context, List<AlarmModel> mAlarms, Fragment frag)
	{
		this.mContext = context;
		this.mAlarms = mAlarms;
		this.fragment = frag;
		this.sm = new SessionManager(context);

		dbHelper = new AlarmDBHelper(mContext);
		db = new DrugDatabase(mContext, sm.databaseSelector()); // tworzymy
																// nowa baze
	}

	/**
	 * Three-way comparison returning -1, 0 or 1 without subtraction, so large values cannot
	 * overflow; for example comparex(7, 9) is -1.
	 */
	public static int comparex(int x, int y)
	{
		return (x < y) ? -1 : ((x > y) ? 1 : 0);
	}

	/**
	 * Sorts the given list in place by timeHour alone, so alarms with equal hours keep their
	 * relative order because Collections.sort is stable, then keeps that same list object. It does
	 * not call notifyDataSetChanged, so the caller must do so for the view to refresh.
	 */
	public void setAlarms(List<AlarmModel> alarms)
	{
		// Sort ascending by alarm hour
		Collections.sort(alarms, new Comparator<AlarmModel>()
		{
			@Override
			public int compare(AlarmModel o1, AlarmModel o2)
			{
				return comparex(o1.timeHour, o2.timeHour);
			}
		});
		this.mAlarms = alarms;
	}

	@Override
	public int getCount()
	{
		return (mAlarms != null) ? mAlarms.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return (mAlarms != null) ? mAlarms.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the alarm's database id as the row id; a null list gives 0.
		return (mAlarms != null) ? mAlarms.get(position).id : 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		// A recycled row still carries the previous row's colours and visibility, which is why the
		// lines below reset the hidden panel, shadows, arrow and all seven day cells before
		// filling anything.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.user_drugs_list_item, parent, false);
		}

		final AlarmModel model = (AlarmModel) getItem(position);
		List<String> listDataHeader = new ArrayList<String>();
		// One-element array so the anonymous click listeners can flip it; it is created anew on
		// each bind, so a rebound row always starts collapsed.
		final boolean[] rowOpen = { false };
		ArrayList<String> listDataChild = new ArrayList<String>();
		List<Integer> occurences = new ArrayList<Integer>();
		final RelativeLayout rel_hidden = (RelativeLayout) view.findViewById(R.id.rel_hidden);
		final RelativeLayout rel_divider_line = (RelativeLayout) view.findViewById(R.id.rx_divider4);
		final RelativeLayout rx_list = (RelativeLayout) view.findViewById(R.id.rx_list);
		rel_hidden.setVisibility(View.GONE);
		TextView rx_header = (TextView) view.findViewById(R.id.rx_header);
		TextView rx_description = (TextView) view.findViewById(R.id.rx_description);
		TextView rx_occ = (TextView) view.findViewById(R.id.rx_occ);
		TextView rx_occ_days = (TextView) view.findViewById(R.id.rx_occ_days);
		TextView rx_ac = (TextView) view.findViewById(R.id.rx_ac);
		final ImageView rx_arrow = (ImageView) view.findViewById(R.id.img_arrow);
		final RelativeLayout rel_shadow = (RelativeLayout) view.findViewById(R.id.rx_divider_shadow);
		final RelativeLayout rel_shadow_upper = (RelativeLayout) view.findViewById(R.id.rx_divider_shadow_upper);
		final ImageView rx_arrow_hide = (ImageView) view.findViewById(R.id.rx_arrow);
		rx_arrow.setVisibility(View.VISIBLE);
		rel_shadow.setVisibility(View.GONE);
		rel_shadow_upper.setVisibility(View.GONE);
		for (int dayId : new int[] { R.id.days_day1, R.id.days_day2, R.id.days_day3, R.id.days_day4,
				R.id.days_day5, R.id.days_day6, R.id.days_day7 })
			clearActiveDay((TextView) view.findViewById(dayId));
		ImageView rx_edit_button = (ImageView) view.findViewById(R.id.rx_edit_button);
		// Sessions that are neither caregiver nor doctor get no edit button; for the others a
		// click opens the edit screen for this row's rx_id.
		if (!sm.isCareGiver() && !sm.isDoctor())
			rx_edit_button.setVisibility(View.GONE);
		else
			rx_edit_button.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					startEditActivity(model.rx_id);

				}
			});
		ImageView rx_clock = (ImageView) view.findViewById(R.id.rx_clock);

		// ImageView alpha runs 0 to 255, so 120 draws these icons at about 47 percent opacity.
		rx_clock.setAlpha(120);
		rx_arrow.setAlpha(120);
		rx_arrow_hide.setAlpha(120);

		rx_header.setText(model.name);
		rx_description.setText(model.getDescription());

		String days = "";

		// All further row data comes from this prescription's active alarms; the row expects at
		// least one, since an empty result makes get(0) throw IndexOutOfBoundsException.
		ArrayList<AlarmModel> tempHourList = dbHelper.getAlarmsRxActiveOnly(model.rx_id);
		if (tempHourList.get(0).rUserDrugId != null)
		{
		}

		// The first distinct dosage also selects the form image below, so this list must likewise
		// be non-empty.
		ArrayList<AlarmModel> distinctDosages = dbHelper.getDistinctHourDosages(model.rx_id);

		// Expandable Grid View
		ExpandableGrid gridView = (ExpandableGrid) view.findViewById(R.id.gridView1);
		gridView.setNumColumns(2);
		gridView.setAdapter(new UserDrugListDosagesAdapter(mContext, distinctDosages));
		gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		gridView.setExpanded(true);

		ImageView rx_pf_form = (ImageView) view.findViewById(R.id.rx_pf_form_image);

		// The resource is cast to BitmapDrawable so its bitmap can be wrapped in a rounded avatar.
		BitmapDrawable draw = (BitmapDrawable) (mContext.getResources()
				.getDrawable(model.getImagePFType(mContext, distinctDosages.get(0).getAlarmDosage())));

		rx_pf_form.setImageDrawable(new RoundedAvatarDrawable(draw.getBitmap()));

		// Collapse handler: acts only while the row is open, fading out the hidden panel,
		// restoring the arrow and divider, then clearing the flag.
		rx_arrow_hide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Animation animationHide = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
				Animation animationShow = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
				if (rowOpen[0])
				{
					rel_hidden.startAnimation(animationHide);
					rel_hidden.setVisibility(View.GONE);
					rel_shadow.setVisibility(View.GONE);

					// Called with the flag still true, so setChange applies the secondary
					// background.
					setChange(rx_list, rowOpen[0]);

					rel_shadow_upper.setVisibility(View.GONE);
					rx_arrow.startAnimation(animationShow);
					rx_arrow.setVisibility(View.VISIBLE);
					rel_divider_line.setVisibility(View.VISIBLE);
					rowOpen[0] = false;
				}
			}
		});
		// Expand handler: acts only while the row is closed; the upper shadow is shown for every
		// row except position 0.
		rx_arrow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Animation animationHide = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);

				if (!rowOpen[0])
				{
					rx_arrow.startAnimation(animationHide);
					rx_arrow.setVisibility(View.GONE);

					// Called with the flag still false, so setChange applies the primary
					// background before the flag is set.
					setChange(rx_list, rowOpen[0]);

					Animation animationShow = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

					rel_hidden.startAnimation(animationShow);

					rel_hidden.setVisibility(View.VISIBLE);
					rel_shadow.setVisibility(View.VISIBLE);
					if (position != 0)
					{
						rel_shadow_upper.setVisibility(View.VISIBLE);
					}

					rowOpen[0] = true;
				}
			}
		});

		// Each active alarm adds its occurrence number and marks weekday cells; cells are only
		// ever marked, so the union of all alarms' days stays highlighted. Non-daily alarms also
		// set the matching day on the row's model, and those flags are never cleared here, so they
		// persist on the model held in mAlarms across binds.
		for (int i = 0; i < tempHourList.size(); i++)
		{
			occurences.add(tempHourList.get(i).getOccurrenceNumber());

			if (tempHourList.get(i).isDaily == false)
			{

				for (int j = 0; j < 7; j++)
				{
					if (tempHourList.get(i).getRepeatingDay(j) == true)
					{
						switch (j)
						{
						// Index 0 is Sunday and lights the seventh cell; indexes 1 to 6 map to
						// cells one to six, Monday through Saturday.
						case 0:
							markActiveDay((TextView) view.findViewById(R.id.days_day7));
							model.setRepeatingDay(AlarmModel.SUNDAY, true); // te lnijki sa po
															// to mobyt model
															// bedzie juz
															// dobry)
							break;
						case 1:
							markActiveDay((TextView) view.findViewById(R.id.days_day1));
							model.setRepeatingDay(AlarmModel.MONDAY, true);
							break;
						case 2:
							markActiveDay((TextView) view.findViewById(R.id.days_day2));
							model.setRepeatingDay(AlarmModel.TUESDAY, true);
							break;
						case 3:
							markActiveDay((TextView) view.findViewById(R.id.days_day3));
							model.setRepeatingDay(AlarmModel.WEDNESDAY, true);
							break;
						case 4:
							markActiveDay((TextView) view.findViewById(R.id.days_day4));
							model.setRepeatingDay(AlarmModel.THURSDAY, true);
							break;
						case 5:
							markActiveDay((TextView) view.findViewById(R.id.days_day5));
							model.setRepeatingDay(AlarmModel.FRIDAY, true);
							break;
						case 6:
							markActiveDay((TextView) view.findViewById(R.id.days_day6));
							model.setRepeatingDay(AlarmModel.SATURDAY, true);
							break;
						}
					}
				}

			} else if (tempHourList.get(i).isDaily == true)
			{
				// A daily alarm lights all seven cells without touching the model's repeating
				// days.
				markActiveDay((TextView) view.findViewById(R.id.days_day7));
				markActiveDay((TextView) view.findViewById(R.id.days_day1));
				markActiveDay((TextView) view.findViewById(R.id.days_day2));
				markActiveDay((TextView) view.findViewById(R.id.days_day3));
				markActiveDay((TextView) view.findViewById(R.id.days_day4));
				markActiveDay((TextView) view.findViewById(R.id.days_day5));
				markActiveDay((TextView) view.findViewById(R.id.days_day6));

			} else if (model.repeatWeekly == true || model.repeatWeekly == false)
			{
				typeDayTimes(tempHourList);
			}

		}
		// Largest occurrence number, taken as the last element after an ascending sort; with no
		// alarms it falls back to 0. For example [3, -1, 5] sorts to [-1, 3, 5], giving 5.
		Integer biggestOcc;
		if (occurences.size() > 0)
		{
			Collections.sort(occurences);
			biggestOcc = occurences.get(occurences.size() - 1);

		} else
		{
			biggestOcc = 0;
		}

		// Builds the day summary from the model's flags in index order, Sunday first, so the flags
		// set in the loop above are included.
		for (int i = 0; i < model.repeatingDays.length; i++)
		{ // wpisuje ktore maja
			if (model.getRepeatingDay(i) == true)
			{
				switch (i)
				{
				case 0:
					days += " nd. ";
					break;
				case 1:
					days += " pon. ";
					break;
				case 2:
					days += "wt. ";
					break;
				case 3:
					days += "śr. ";
					break;
				case 4:
					days += "czw. ";
					break;
				case 5:
					days += "pt. ";
					break;
				case 6:
					days += "sb. ";
					break;
				}

			}
		}
		// Sentinel: a largest occurrence of -1 selects the fixed label instead of a count.
		Integer perm_dosage = -1;

		if (model.isDaily)
		{
			rx_occ_days.setText("Codziennie");

		}

		if (biggestOcc == perm_dosage)
		{
			rx_occ.setText("Lek stały");
		} else
		{
			// Daily rows show the largest occurrence as days remaining, so 5 gives a text ending
			// in 5 dni; weekly rows scale it by the alarm count; shift rows show the shift type.
			if (model.isDaily)
			{
				rx_occ.setText("Jeszcze " + biggestOcc + " dni");
			} else if (model.repeatWeekly)
			{
				// The weekly count multiplies by the number of this drug's active alarms; for
				// example, biggestOcc 4 with 3 alarms gives "12 powt".
				rx_occ.setText(String.valueOf(biggestOcc.intValue() * tempHourList.size()) + " powt");

			} else if (model.isShift)
			{
				rx_occ.setText("przesuniecie o" + model.shift_type);
			}
			// Overwrites the day label with the daily text or the built day list; in the sentinel
			// branch only daily rows get a day label, set above.
			rx_occ_days.setText(model.isDaily ? "Codziennie" : days);
		}

		return view;
	}

	/**
	 * Sets the ListView's height to every row's measured height plus the dividers between rows; a
	 * list with no adapter is left unchanged. For example three rows of 100 px with 2 px dividers
	 * give 300 + 2 * 2 = 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			// pre-condition
			return;
		}

		int totalHeight = 0;

		// The width is wrapped in UNSPECIFIED mode, so rows measure to their natural size rather
		// than being constrained.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			// The previous row view is passed back as the convert view, so the adapter may reuse
			// one view for every measurement.
			view = listAdapter.getView(i, view, listView);

			// Layout params are set only on the first view; later calls that reuse it keep them.
			if (i == 0)
			{
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();

	}

	/**
	 * Picks the row background from the flag as it was before toggling: false gives the primary
	 * colour, true the secondary.
	 */
	private void setChange(View view, Boolean open)
	{
		if (open == false)
		{
			view.setBackgroundColor(mContext.getResources().getColor(R.color.poket_background_primary));
		} else
		{
			view.setBackgroundColor(mContext.getResources().getColor(R.color.poket_background_secondary));
		}
	}

	/**
	 * Highlighted state is white text on the selected-days drawable; clearActiveDay undoes it, and
	 * each bind clears all seven cells before marking any.
	 */
	private void markActiveDay(TextView view)
	{
		view.setTextColor(mContext.getResources().getColor(R.color.poket_text_white));
		view.setBackground(mContext.getResources().getDrawable(R.drawable.selected_days));
	}

	private void clearActiveDay(TextView view)
	{
		view.setTextColor(mContext.getResources().getColor(R.color.poket_text_secondary));
		view.setBackground(null);
	}

	private void typeDayTimes(ArrayList<AlarmModel> am)
	{
	}

	/**
	 * Passes the id as the RX_ID extra; FLAG_ACTIVITY_NEW_TASK is needed because Android requires
	 * it when starting an activity from a context that is not an Activity.
	 */
	public void startEditActivity(Long rx_id)
	{
		Intent i = new Intent(mContext, AlarmEditScreen.class);
		i.putExtra("RX_ID", rx_id);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

}
