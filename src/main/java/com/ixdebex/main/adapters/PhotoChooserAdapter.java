/*
 * Backs a picker of drawable resources: each row displays one image whose resource id comes from
 * the list of integers passed in. That id doubles as the item id, so a selection hands back the
 * resource to show.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.session.SessionManager;

import java.util.ArrayList;

public class PhotoChooserAdapter extends BaseAdapter {

    /**
     * Drawable resource ids, held by reference to the caller's list.
     */
    private ArrayList<Integer> photos;
    private Context mContext;
    private AlarmDBHelper dbHelper;
    private SessionManager sm;
    private Fragment fragment;

    public PhotoChooserAdapter(Context context, ArrayList<Integer> databaseDrugModel) {
        mContext = context;
        this.photos = databaseDrugModel;
        this.sm = new SessionManager(context);
        this.fragment = fragment;
    }

    public void setAlarms(ArrayList<Integer> alarms) {
    }

    @Override
    public int getCount() {
        return (photos != null) ? photos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (photos != null) ? photos.get(position) : null;
    }

    public void clear() {
        // Clears the caller's list as well, since it is not copied.
        photos.clear();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the resource id itself, not the position.
        return (photos != null) ? photos.get(position).intValue() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dbHelper = new AlarmDBHelper(mContext);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.photo_chooser_adapter, parent, false);
        }

        Integer integer = (Integer) getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.local_user_row_image);
        // The Integer is unboxed as the drawable resource id for the row image.
        image.setImageResource(integer);
    return convertView;
}
}
