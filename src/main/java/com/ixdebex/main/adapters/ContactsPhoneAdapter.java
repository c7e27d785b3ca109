/*
 * Shows phone contacts as rows with a name and a rounded avatar, and filters them by name prefix.
 * The constructor stores one list as both the shown list mAlarms and the full list mAlarms_normal.
 * Filter results replace only mAlarms, so each search starts again from mAlarms_normal. On every
 * bind, getView loads the contact's bitmap from its image URI, or builds a letter tile when there
 * is no URI, and stores the bitmap on the model. A tap on a row shows a toast with the contact id.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdebex.main.R;
import com.ixdebex.main.mdesign.LetterTitle;
import com.ixdebex.main.models.ContactsPhoneModel;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactsPhoneAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * List currently shown; replaced by each filter result.
     */
    private ArrayList<ContactsPhoneModel> mAlarms;
    /**
     * Source list for filtering. It starts as the very same object as mAlarms, not a copy.
     */
    private ArrayList<ContactsPhoneModel> mAlarms_normal;

    public ContactsPhoneAdapter(Context context, ArrayList<ContactsPhoneModel> databaseDrugModel){
        mContext = context;
        mAlarms = databaseDrugModel;
        mAlarms_normal = mAlarms;
    }

    /**
     * Changes only the shown list. mAlarms_normal keeps the constructor's list, so the next filter
     * still searches that one.
     */
    public void setAlarms(ArrayList<ContactsPhoneModel> alarms) {
        mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) { return  mAlarms != null ? mAlarms.get(position) : null; }

    public void clear(){
        mAlarms.clear();
    }

    @Override
    public long getItemId(int position) { return  mAlarms != null ? mAlarms.get(position).id : 0;}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){

            LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contacts_phone_row_item , parent, false);

        }

        final ContactsPhoneModel model = (ContactsPhoneModel) getItem(position);

        TextView txtName = (TextView) convertView.findViewById(R.id.contact_row_item);
        txtName.setText(model.DisplayName);

        final ImageView image = (ImageView) convertView.findViewById(R.id.contact_row_image);

        // The bitmap is rebuilt on every bind and written back to model.bitmap, replacing whatever
        // an earlier bind stored.
        try {
            if(model.StringImgUri != null) {
                // With a URI, MediaStore decodes the picture through the content resolver.
                Uri uri = Uri.parse(model.StringImgUri);
                model.bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
            }else{
                // Without a URI, a letter tile is drawn from DisplayName, square, with the
                // letter_tile_size dimension as both width and height.
                int defaultSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
                LetterTitle mLetterTilePrvider = new LetterTitle(mContext);
                model.bitmap = mLetterTilePrvider.getLetterTile(model.DisplayName,"key" , defaultSize, defaultSize,false);
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            // On a read error, model.bitmap keeps its previous value and the fallback below
            // decides the avatar.
            e.printStackTrace();
        }

        BitmapDrawable draw;

        // A null bitmap falls back to the artwork drawable, cast to BitmapDrawable so its bitmap
        // can be wrapped in RoundedAvatarDrawable like the other case.
        if(model.bitmap != null)
            draw = new BitmapDrawable(mContext.getResources() , model.bitmap);
        else
            draw = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.artwork);

        image.setImageDrawable(new RoundedAvatarDrawable(draw.getBitmap()));

        // A new listener is set on each bind. It replaces the one a recycled row carried, so a tap
        // reports the model bound last.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext,"Contact id:" + model.id, Toast.LENGTH_SHORT).show();
            }
        });

        return convertView;
    }

    /**
     * Returns a new Filter on each call. Its results are installed through publishResults.
     */
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Swaps in the result list and redraws. For an empty constraint the result is
                // mAlarms_normal itself, which restores the full list.
                mAlarms = (ArrayList<ContactsPhoneModel>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android's Filter runs this off the UI thread. It reads mAlarms_normal but does
                // not change any list.
                FilterResults results = new FilterResults();
                List<ContactsPhoneModel> FilteredArrList = new ArrayList<ContactsPhoneModel>();

                if (mAlarms == null) {
                    // do nothing
                }
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = mAlarms_normal.size();
                    results.values = mAlarms_normal;
                } else {
                    // Matching is a case-insensitive prefix test on DisplayName. For example, "an"
                    // matches "Anna" and "ANDREW" but not "Joanna".
                    constraint = constraint.toString().toLowerCase();
                    // filter the full list, not the previously filtered one
                    ArrayList<ContactsPhoneModel> source = mAlarms_normal != null ? mAlarms_normal : mAlarms;
                    for (int i = 0; i < source.size(); i++) {
                        String data = source.get(i).DisplayName;
                        if (data.toLowerCase().startsWith(constraint.toString()) ) {
                            FilteredArrList.add(source.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
