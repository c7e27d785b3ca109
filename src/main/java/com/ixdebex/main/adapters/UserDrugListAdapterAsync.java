/*
 * Binds a list of UserDrugListModel entries to collapsible rows, one per drug schedule, and caches
 * each row's child views in a Holder kept in the row's tag. getView either inflates one of two
 * layouts, chosen by LocationHelper, or takes a recycled row and resets the views that vary
 * between models. It then fills the pill image, name, description, active substances, schedule
 * text, marked weekdays or shift text, and a nested two-column grid of dosages from
 * UserDrugListDosagesAdapter. Every bind leaves the row collapsed, and the hide arrow collapses it
 * again on click. The edit icon and edit text take the first drug's rx_id as their view id, and
 * one shared listener passes that id to the owning UserDrugListAsync fragment.
 */
package com.ixdebex.main.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.expanders.ExpandableGrid;
import com.ixdebex.main.groupviews.UserDrugListAsync;
import com.ixdebex.main.helpers.LocationHelper;
import com.ixdebex.main.mdesign.PillVisualForm;
import com.ixdebex.main.models.UserDrugListModel;
import com.ixdebex.main.models.VisualForm;
import com.ixdebex.main.session.SessionManager;

import java.util.List;

public class UserDrugListAdapterAsync extends BaseAdapter {
    /**
     * Must be a UserDrugListAsync, because rxeditListener casts it to that type on every edit
     * click; any other Fragment makes the click throw ClassCastException.
     */
    Fragment fragment;
    private Context mContext;
    private SessionManager sm;
    /**
     * Held by reference, not copied; when it is null the adapter reports zero rows and null items.
     */
    private List<UserDrugListModel> mAlarms;
    /**
     * getView and the hide listener set this to false, so once a row has been bound
     * getItemViewType reports 1 for every position.
     */
    private boolean open;
    Holder holder;

    private Integer pos;

    /**
     * The SessionManager built here answers IsNonPL, which decides whether rows get a generated
     * pill bitmap and which wording the daily countdown uses.
     */
    public UserDrugListAdapterAsync(Context c, List<UserDrugListModel> alarms, Fragment fragment) {
        mContext = c;
        sm = new SessionManager(c);
        mAlarms = alarms;
        this.fragment = fragment;
    }

    /**
     * Only swaps the list reference; the list view shows the new data after notifyDataSetChanged
     * is called.
     */
    public void setAlarms(List<UserDrugListModel> alarms) {
        mAlarms = alarms;
    }

    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    /**
     * position must lie inside the list, or List.get throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return mAlarms != null ? mAlarms.get(position) : null;
    }

    @Override
    public int getItemViewType(int pos) {
        return open == true ? 0 : 1;
    }


    /**
     * The row id is the model's own id field, or 0 when no list is set.
     */
    public long getItemId(int position) {
        return mAlarms != null ? mAlarms.get(position).id : 0;
    }

    /**
     * View references are looked up once, when a row is inflated. model, isShift and shiftValue
     * describe the position last bound and are replaced on every reuse.
     */
    static class Holder {

        ImageView rx_edit_button;
        TextView txt_edit_button;
        ImageView rx_arrow;
        ImageView rx_arrow_hide;
        ImageView rx_arrow2;
        RelativeLayout rel_divider_line;
        RelativeLayout line_one;
        RelativeLayout line_two;
        RelativeLayout rx_divider_end;
        RelativeLayout rel_hidden;
        TextView rx_description;
        TextView rx_header;
        TextView rx_occ;
        TextView sub_ac;
        TextView rx_occ_days;
        RelativeLayout day_lay;
        RelativeLayout rel_shadow;
        RelativeLayout rel_shadow_upper;
        ImageView pf_image;
        UserDrugListModel model;
        RelativeLayout rx_list;
        RelativeLayout shift_text_lay;
        ImageView rx_clock;
        int position;
        Integer id;
        Integer shiftValue;
        Boolean isShift;
        Boolean open;
        VisualForm visualForm;
    }

    /**
     * Content is written first, the collapsed state is forced after it, and listeners are attached
     * last. Whatever state a recycled row was left in, it ends up with this position's data, a
     * closed panel and current listeners.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final Holder finalHolder;
        // A fresh Holder is made on each call but is kept only when a new row is inflated; a
        // recycled row replaces it with the one stored in its tag.
        Holder holder = new Holder();
        if (convertView == null) {
            final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LocationHelper lh = new LocationHelper();

            // Both layouts are read with the same view ids, so each must define every id looked up
            // below.
            if (lh.LocationUSType())
                convertView = mInflater.inflate(R.layout.user_drugs_list_item_us, parent, false);
            else {
                convertView = mInflater.inflate(R.layout.user_drugs_list_item, parent, false);
            }


            // These fields are set when the row is first inflated. For a reused convertView the
            // model, isShift and shiftValue are refreshed for the new position below, and the
            // divider, description, day text, day marks and shift text are reset as inflated.
            final UserDrugListModel model = (UserDrugListModel) getItem(position);


            holder.model = model;
            holder.position = parent.getChildCount();
            holder.isShift = model.isShift;
            holder.shiftValue = model.shift_value;

            holder.open = false;
            holder.rel_hidden = (RelativeLayout) convertView.findViewById(R.id.rel_hidden);
            // rel_divider_line and rx_divider_end both look up R.id.rx_divider4, so they refer to
            // the same view.
            holder.rel_divider_line = (RelativeLayout) convertView.findViewById(R.id.rx_divider4);
            holder.rx_list = (RelativeLayout) convertView.findViewById(R.id.rx_list);

            holder.day_lay = (RelativeLayout) convertView.findViewById(R.id.day_icons);
            holder.shift_text_lay = (RelativeLayout) convertView.findViewById(R.id.shift_text_lay);
            holder.pf_image = (ImageView) convertView.findViewById(R.id.rx_pf_form_image);
            // A newly inflated row starts with its expandable panel hidden.
            holder.rel_hidden.setVisibility(View.GONE);
            holder.rx_header = (TextView) convertView.findViewById(R.id.rx_header);
            holder.rx_description = (TextView) convertView.findViewById(R.id.rx_description);
            holder.rx_occ = (TextView) convertView.findViewById(R.id.rx_occ);
            holder.rx_occ_days = (TextView) convertView.findViewById(R.id.rx_occ_days);
            holder.line_one = (RelativeLayout) convertView.findViewById(R.id.rx_divide2r);
            holder.line_two = (RelativeLayout) convertView.findViewById(R.id.rx_divider);
            holder.rx_divider_end = (RelativeLayout) convertView.findViewById(R.id.rx_divider4);
            holder.sub_ac = (TextView) convertView.findViewById(R.id.rx_ac);
            if (holder.model.isShift) {
                holder.rx_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
                holder.rx_arrow2 = (ImageView) convertView.findViewById(R.id.img_arrow2);
            } else {
                holder.rx_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
                holder.rx_arrow2 = (ImageView) convertView.findViewById(R.id.img_arrow2);
            }
            holder.rel_shadow = (RelativeLayout) convertView.findViewById(R.id.rx_divider_shadow);
            holder.rel_shadow_upper = (RelativeLayout) convertView.findViewById(R.id.rx_divider_shadow_upper);
            holder.rx_arrow_hide = (ImageView) convertView.findViewById(R.id.rx_arrow);

            holder.rx_edit_button = (ImageView) convertView.findViewById(R.id.rx_edit_button);
            holder.txt_edit_button = (TextView) convertView.findViewById(R.id.rx_edit_text);
            holder.rx_clock = (ImageView) convertView.findViewById(R.id.rx_clock);


            // With the holder stored in the tag, the recycled path below skips all findViewById
            // lookups for these views.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            holder.model = (UserDrugListModel) getItem(position);
            holder.isShift = holder.model.isShift;
            holder.shiftValue = holder.model.shift_value;
            holder.line_one.setVisibility(View.VISIBLE);
            holder.rx_description.setText("");
            holder.rx_occ_days.setText("");
            holder.day_lay.setVisibility(View.VISIBLE);
            holder.shift_text_lay.setVisibility(View.GONE);
            // The seven day cells are not held in the Holder, so they are found by id again on
            // every reuse.
            for (int day : new int[]{R.id.days_day1, R.id.days_day2, R.id.days_day3, R.id.days_day4, R.id.days_day5, R.id.days_day6, R.id.days_day7}) {
                ((TextView) convertView.findViewById(day)).setTextColor(mContext.getResources().getColor(R.color.poket_text_secondary));
                convertView.findViewById(day).setBackground(null);
            }
        }

        open = false;

        // If getPfImageLocation throws a NullPointerException, the view keeps whatever image it
        // already held and binding continues.
        try {
            holder.pf_image.setImageResource(holder.model.getPfImageLocation());
        } catch (NullPointerException anp) {
            //never mind...
        }

        // In non-PL sessions, a model whose visualForm has Colors gets a bitmap drawn by
        // PillVisualForm, which replaces the resource image set above; otherwise the resource
        // image stays.
        if (sm.IsNonPL()) {

            holder.visualForm = holder.model.visualForm;

            if (holder.visualForm != null) {
                if (holder.visualForm.Colors != null) {

                    Bitmap colorbitmap = PillVisualForm.createPillBitmap(holder.visualForm, mContext);

                    holder.pf_image.setImageBitmap(colorbitmap);

                }
            }

        }

        // ImageView.setAlpha(int) takes 0 to 255, so 120 draws the clock, and below it the arrows,
        // at about 47% opacity (120 / 255).
        holder.rx_clock.setAlpha(120);


        // The tags are rewritten on every bind because a recycled row may still carry another
        // position.
        holder.rx_arrow.setTag(position);
        holder.txt_edit_button.setTag(position);
        holder.rx_arrow_hide.setTag(position);
        holder.rel_hidden.setTag(position);

        holder.rx_arrow.setAlpha(120);
        holder.rx_arrow_hide.setAlpha(120);

        // The name is parsed as HTML. A null name leaves the header unchanged, which on a recycled
        // row is the previous model's name.
        if (holder.model.getDrugName() != null) {
            holder.rx_header
                    .setText(Html.fromHtml(holder.model.getDrugName()));
        }
        // An empty description hides line_one; the recycle path made it visible again, so a row
        // hides it only for its own empty description. A null description is passed to setText,
        // which shows nothing.
        if (holder.model.getDescription() != null) {
            if (holder.model.getDescription().equalsIgnoreCase(""))
                holder.line_one.setVisibility(View.GONE);
            else
                holder.rx_description.setText(holder.model.getDescription());
        } else
            holder.rx_description.setText(holder.model.getDescription());

        // rx_occ gets getOccurence here, but the schedule block below overwrites it in most
        // branches.
        holder.sub_ac.setText(holder.model.getActiveSubstances());
        holder.rx_occ
                .setText(holder.model.getOccurence());


        if (!holder.model.isShift) {
            if (holder.model.shift_value != null && !holder.model.shift_value.equals(-1)) {


            }
        }

        GridView gridView1;
        // Each bind creates a new dosage adapter over the model's distinct dosages, shown in two
        // columns with single choice.
        gridView1 = (ExpandableGrid) convertView.findViewById(R.id.gridView1);

        gridView1.setNumColumns(2);

        gridView1
                .setAdapter(new UserDrugListDosagesAdapter(mContext,
                        holder.model.getDistinctDosages()));
        gridView1.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        ((ExpandableGrid) gridView1).setExpanded(true);


        // These animations are loaded on every bind, and the hide listener below captures the same
        // instances.
        final Animation out = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        final Animation in = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

        // Forces the collapsed look on every bind: the panel fades out and is gone, both shadows
        // are gone, the background is secondary and the arrow fades in. A recycled row that was
        // open therefore never comes back expanded.
        holder.rel_hidden.startAnimation(out);
        holder.rel_hidden.setVisibility(View.GONE);
        holder.rel_shadow.setVisibility(View.GONE);
        holder.rx_list.setBackgroundColor(mContext.getResources().getColor(R.color.poket_background_secondary));
        holder.rel_shadow_upper.setVisibility(View.GONE);
        holder.rx_arrow.startAnimation(in);
        holder.rx_arrow.setVisibility(View.VISIBLE);
        holder.rel_divider_line.setVisibility(View.VISIBLE);
        open = false;
        holder.open = false;


        // The anonymous listener can capture only final or effectively final locals, and holder is
        // reassigned above, so a final copy is needed.
        finalHolder = holder;
        // Each bind replaces the row's earlier listener with a new one. On top of the bind-time
        // collapse, this one also fades in rx_arrow2 and shows rx_divider_end.
        holder.rx_arrow_hide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                finalHolder.rel_hidden.startAnimation(out);
                finalHolder.rel_hidden.setVisibility(View.GONE);

                finalHolder.rel_shadow.setVisibility(View.GONE);
                finalHolder.rx_list.setBackgroundColor(mContext.getResources().getColor(R.color.poket_background_secondary));
                finalHolder.rel_shadow_upper.setVisibility(View.GONE);
                finalHolder.rx_arrow.startAnimation(in);
                finalHolder.rx_arrow.setVisibility(View.VISIBLE);
                finalHolder.rx_arrow2.startAnimation(in);
                finalHolder.rx_arrow2.setVisibility(View.VISIBLE);
                finalHolder.rx_divider_end.setVisibility(View.VISIBLE);
                finalHolder.rel_divider_line.setVisibility(View.VISIBLE);

                open = false;

            }

        });


        // Chooses the schedule text. A shift_value of -1 gives the on-demand text and clears the
        // days text. When biggestOcc equals perm_dosage, the long-term text is used. Otherwise a
        // daily model shows a countdown of biggestOcc days, and a weekly or shift model shows
        // biggestOcc times the number of drug models, e.g. 3 × 2 = 6 repetitions. An empty
        // drugModel list throws at get(0); the exception is caught and the texts keep what was set
        // before.
        try {
            if (holder.model.shift_value != null && holder.model.shift_value.equals(-1)) {
                holder.rx_occ.setText(mContext.getResources()
                        .getString(R.string.poket_drug_times_on_demand));
                holder.rx_occ_days.setText("");
            } else {
                if (holder.model.biggestOcc == holder.model.perm_dosage) {
                    holder.rx_occ.setText(mContext.getResources()
                            .getString(R.string.poket_drug_times_long_time_drug));
                    if (holder.model.isDaily) {
                        holder.rx_occ_days
                                .setText(R.string.poket_drug_times_everyday);
                    } else {
                        if (holder.model.drugModel.get(0).repeatWeekly)
                            holder.rx_occ_days.setText(holder.model.getDays());
                        else if (holder.model.isShift)
                            holder.rx_occ_days.setText(holder.model.getShifttxt());
                    }
                } else {
                    if (holder.model.isDaily) {
                        // Non-PL sessions show the count first with " left" appended; other
                        // sessions put the till-end text before the count.
                        if (sm.IsNonPL())
                            holder.rx_occ.setText(holder.model.biggestOcc + mContext.getString(R.string.poket_drug_times_days) + " left");
                        else
                            holder.rx_occ.setText(mContext.getString(R.string.poket_drug_times_till_end) + holder.model.biggestOcc + mContext.getString(R.string.poket_drug_times_days));
                        holder.rx_occ_days
                                .setText(mContext.getResources()
                                        .getString(R.string.poket_drug_times_everyday));
                    } else {

                        // Only the first drug model's repeatWeekly flag decides this. If neither
                        // it nor isShift holds, rx_occ and rx_occ_days keep the values they had
                        // before.
                        if (holder.model.drugModel.get(0).repeatWeekly) {
                            holder.rx_occ
                                    .setText((holder.model.biggestOcc * holder.model.drugModel
                                            .size()) + mContext.getString(R.string.poket_drug_times_repetitions));
                            holder.rx_occ_days.setText(holder.model.getDays());
                        } else if (holder.model.isShift) {
                            {
                                holder.rx_occ
                                        .setText((holder.model.biggestOcc * holder.model.drugModel
                                                .size()) + mContext.getString(R.string.poket_drug_times_repetitions));
                                holder.rx_occ_days.setText(holder.model.getShifttxt());
                            }
                        }

                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
        }
        // selecteddays needs at least 7 entries. Index 0 maps to the seventh cell and 1–6 to cells
        // one to six. Days are only marked here; a reused row was unmarked above.
        if (holder.model.isDaily || holder.model.isWeekly) {
            // For example, with selecteddays true at 0 and 3, days_day7 and days_day3 are marked.
            for (int i = 0; i <= 6; i++) {
                if (holder.model.selecteddays[i]) {
                    switch (i) {
                        case 0:
                            markActiveDay((TextView) convertView.findViewById(R.id.days_day7));
                            break;
                        case 1:
                            markActiveDay((TextView) convertView.findViewById(R.id.days_day1));
                            break;
                        case 2:
                            markActiveDay((TextView) convertView.findViewById(R.id.days_day2));
                            break;
                        case 3:
                            markActiveDay((TextView) convertView.findViewById(R.id.days_day3));
                            break;
                        case 4:
                            markActiveDay((TextView) convertView.findViewById(R.id.days_day4));
                            break;
                        case 5:
                            markActiveDay((TextView) convertView.findViewById(R.id.days_day5));
                            break;
                        case 6:
                            markActiveDay((TextView) convertView.findViewById(R.id.days_day6));
                            break;
                    }
                }
            }
        }


        //do shift value
        if (holder.isShift) {

            // Shift rows hide the weekday icons. holder.shiftValue is unboxed by the != -1 test,
            // so it must not be null here. When it is not -1, the shift text block is shown, with
            // nearest_day appended to the nearest label.
            holder.day_lay.setVisibility(View.GONE);
            if (holder.shiftValue != -1) {
                holder.shift_text_lay.setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.shift_nearest)).setText(mContext.getString(R.string.poket_drug_times_nearest) + holder.model.nearest_day);

            }

            if (holder.shiftValue.equals(-1)) {
                holder.day_lay.setVisibility(View.GONE);

            }

        }


        // The first drug's rx_id, narrowed from long to int, becomes the id of both edit views so
        // the shared listener can read it back. With no drug models, the ids stay as they were.
        // The holder keeps direct references, so the changed ids do not disturb later binds.
        if (holder.model.drugModel.size() != 0) {
            holder.txt_edit_button.setId((int) holder.model.drugModel.get(0).rx_id);
            holder.rx_edit_button.setId((int) holder.model.drugModel.get(0).rx_id);
        }
        holder.rx_edit_button.setOnClickListener(rxeditListener);
        holder.txt_edit_button.setOnClickListener(rxeditListener);

        return convertView;
    }

    /**
     * One listener instance serves every row. The clicked view's id, widened back to long, is the
     * rx_id passed to startRXEdit.
     */
    View.OnClickListener rxeditListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ((UserDrugListAsync) fragment).startRXEdit((long) v.getId());
        }
    };

    View.OnClickListener rxtextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


        }
    };

    /**
     * Marks a weekday cell with white text and the selected_days drawable, and picks the
     * background setter by the running SDK level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void markActiveDay(TextView days_day1) {

        days_day1.setTextColor(mContext.getResources().getColor(R.color.poket_text_white));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundV16Plus(days_day1);
        } else {
            setBackgroundV16Minus(days_day1);
        }
    }

    /**
     * A NoSuchMethodError from setBackground is swallowed, so the cell keeps its white text but
     * gets no new background.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundV16Plus(TextView dayText) {
        try {
            dayText.setBackground(mContext.getResources().getDrawable(R.drawable.selected_days));
        } catch (NoSuchMethodError n) {

        }
    }

    /**
     * setBackgroundDrawable is the pre-API-16 way to set a view's background.
     */
    private void setBackgroundV16Minus(TextView dayText) {
        dayText.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selected_days));
    }


    /**
     * Makes the img_arrow2 view inside the given view visible; the view must contain that id, or
     * the null lookup throws a NullPointerException.
     */
    public void hideArrow(View view) {

        ImageView newFrameLayout = (ImageView) view.findViewById(R.id.img_arrow2);
        newFrameLayout.setVisibility(View.VISIBLE);

    }


}
