/*
 * Binds one expandable row per UserDrugListTakensModel: a name, a count text, a percent or an
 * icon, and a hidden nested list of that model's DosageModel records shown through
 * AlarmTakensAdapterNew. Tapping the row toggles the nested list with a fade and flips the arrow
 * icon. The counr and percent fields decide which of the percent text, done icon, pform drawable
 * or fallback artwork is visible. Rows are recycled through a Holder in the view tag, and each
 * bind of a non-null model resets the row to closed.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.adapters.expandables.NestedListView;
import com.ixdebex.main.models.DosageModel;
import com.ixdebex.main.models.UserDrugListTakensModel;

import java.util.List;

public class AlarmTakensCategoryAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Outer list; each element's dm list feeds the nested adapter for its row.
     */
    private List<UserDrugListTakensModel> mAlarms;
    Fragment fragment;


    @Override
    public View getView(int position, View view, final ViewGroup parent) {

        // A fresh Holder is filled only for a newly inflated row; a recycled row reuses the one in
        // its tag.
        Holder holder = new Holder();
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.dosages_category_final_list, parent, false);
            holder.imagesid=(RelativeLayout)view.findViewById(R.id.imagesid);
            holder.progressText = (TextView) view.findViewById(R.id.progressText);
            holder.drugName = (TextView) view.findViewById(R.id.final_category_drugname);
            holder.drugCount = (TextView) view.findViewById(R.id.final_category_descDosage);
            holder.arrow = (ImageView) view.findViewById(R.id.final_editDosage);
            holder.hidden_dosages = (RelativeLayout) view.findViewById(R.id.hidden_dosages);
            holder.nlv = (NestedListView) view.findViewById(R.id.dosages_category_listview);
            holder.image = (ImageView) view.findViewById(R.id.progressView);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // A reused row shows this position's model. The nested adapter is built on every bind
        // from the model's dm list. No fragment is passed.
        holder.model = (UserDrugListTakensModel) getItem(position);
        holder.ata = new AlarmTakensAdapterNew(mContext,holder.model.dm,null);
        final Holder finalHolder = holder;

        // The secondary text colour tints the arrow and, through SRC_IN, the icons that get a
        // filter below.
        int color = mContext.getResources().getColor(R.color.poket_text_secondary);
        holder.arrow.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_IN));


        // The arrow starts hidden and shows only when counr is set, unless a zero percent with no
        // dm list hides it again.
        holder.arrow.setVisibility(View.GONE);

        if (holder.model != null) {

            if(holder.model.getName() != null)
            {
                // The name is parsed as HTML, so markup in it renders as styled text.
                holder.drugName.setText(Html.fromHtml(holder.model.getName()));
            }
            holder.hidden_dosages.setVisibility(View.GONE);
            holder.arrow.setImageResource(R.drawable.ic_expand_more_black_24dp);
            // A one-element array lets the click listener flip the flag; it is new on each bind,
            // matching hidden_dosages being set to GONE just above.
            final Boolean[] open = {false};

            if(holder.model.percent != null)
            {
                // The bare number shows first; the percent branch below rewrites it with a % sign.
                holder.progressText.setText(holder.model.percent.toString());
            }
            if(holder.model.counr != null)
            {

                holder.arrow.setVisibility(View.VISIBLE);
                // Branch order: counr of -1 or less shows the pform icon or artwork; otherwise a
                // percent shows as text, or as a done icon at 100; with no percent the pform icon
                // or artwork shows, tinted. Example: counr 2 and percent 100 hide progressText and
                // show the tinted done icon.
                if(holder.model.counr <= -1)
                {
                    holder.image.setVisibility(View.VISIBLE);
                    if (holder.model.pform != null)
                    {
                        // pform is used as a drawable resource id.
                        holder.image.setImageResource(holder.model.pform);
                        holder.image.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_IN));
                    } else {
                        holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.artwork)) ;
                    }
                }

                else if(holder.model.percent != null)
                {

                    holder.progressText.setText(holder.model.percent.toString() + "%");

                    if (holder.model.percent == 100)
                    {
                        holder.progressText.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                        holder.image.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_IN));
                        holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_done_black_24dp)) ;
                    }
                    else
                    {
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.image.setVisibility(View.GONE);
                    }
                    // A zero percent with no dm list leaves nothing to expand, so the arrow is
                    // hidden.
                    if (holder.model.percent == 0 && holder.model.dm == null)
                    {
                        holder.arrow.setVisibility(View.GONE);
                    }

                }
                else
                {

                    holder.image.setVisibility(View.VISIBLE);
                    if (holder.model.pform != null)
                    {
                        holder.image.setImageResource(holder.model.pform);
                        holder.image.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_IN));
                    }
                    else
                    {
                        holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.artwork)) ;
                        holder.image.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_IN));
                    }

                }
                holder.nlv.setAdapter(holder.ata);
                holder.nlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(finalHolder.model.dm.get(position).getAlarm_action() == 0)
                        {

                        }

                    }
                });
            }
            else
            {
                // With no counr the row shows the no-dosages text and progressView (the same view
                // as holder.image) and hides the arrow, while the nested list still gets its
                // adapter.
                holder.drugCount.setText(mContext.getResources().getString(R.string.poket_alarm_taken_no_dosages));
                view.findViewById(R.id.progressView).setVisibility(View.VISIBLE);
                holder.nlv.setAdapter(holder.ata);

                holder.arrow.setVisibility(View.GONE);
            }
            if (holder.model.counr != null)
            {
                // The count text is taken from the model only when counr is set.
                holder.drugCount.setText(holder.model.drugCount);
            }

            // Toggles the hidden dosage list with a fade animation
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Animation out = AnimationUtils.loadAnimation(mContext,
                            android.R.anim.fade_out);
                    Animation in = AnimationUtils.loadAnimation(mContext,
                            android.R.anim.fade_in);
                    // Closing fades the list out; both directions fade the arrow in while its icon
                    // switches between expand-more and expand-less.
                    if (open[0]) {
                        finalHolder.hidden_dosages.startAnimation(out);
                        finalHolder.hidden_dosages.setVisibility(View.GONE);
                        open[0] = false;
                        finalHolder.arrow.startAnimation(in);
                        finalHolder.arrow.setImageResource(R.drawable.ic_expand_more_black_24dp);

                    } else {
                        finalHolder.hidden_dosages.startAnimation(in);
                        finalHolder.hidden_dosages.setVisibility(View.VISIBLE);
                        open[0] = true;
                        finalHolder.arrow.startAnimation(in);
                        finalHolder.arrow.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    }
                }
            });
        }
        return view;
    }

    public AlarmTakensCategoryAdapter(Context context, List<UserDrugListTakensModel> AlarmTakensModel, Fragment fragment) {
        mContext = context;
        mAlarms = AlarmTakensModel;
        this.fragment = fragment;
    }
    public void setAlarms(List<UserDrugListTakensModel> alarms)
    {
        mAlarms = alarms;
    }
    /**
     * Appends to the dm list of the model at position without notifying; the nested adapter is
     * rebuilt from dm on the next bind, so the dose shows after a redraw. That model's dm must not
     * be null.
     */
    public void addAlarmDosage(DosageModel dm,Integer position)
    {
        mAlarms.get(position).dm.add(dm);
    }
    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    public Object getItem(int position) {
        return mAlarms != null ? mAlarms.get(position) : null;
    }
    public long getItemId(int position)
    {
        return mAlarms != null ? mAlarms.get(position).id: 0;
    }
    /**
     * Views found once per inflated row, plus the model and nested adapter from the latest bind.
     */
    private class Holder
    {
        TextView drugName;
        TextView drugCount;
        ImageView arrow;

        NestedListView nlv;
        RelativeLayout hidden_dosages;
        RelativeLayout imagesid;

        AlarmTakensAdapterNew ata;
        UserDrugListTakensModel model;
        ImageView image;
        TextView progressText;
    }

}
