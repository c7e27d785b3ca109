/*
 * Supplies the role names from the caller's list to a spinner. Each visible position gets one row
 * of the custom layout, and recycled rows are reused. The item id is just the position, so callers
 * turn a position into a role number themselves.
 */
package com.ixdebex.main.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdebex.main.R;

import java.util.ArrayList;

/**
 * The role names offered at sign-up; position 0 is role 1 (patient), position 1 role 2 (caregiver).
 */
public class UserRoleAdapter extends BaseAdapter {

    private final Activity mContext;
    private final ArrayList<String> mRoles;

    public UserRoleAdapter(Activity context, ArrayList<String> roles) {
        mContext = context;
        mRoles = roles;
    }

    @Override
    public int getCount() {
        return mRoles.size();
    }

    @Override
    public Object getItem(int position) {
        return mRoles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; by the class comment, the role number is the position
        // plus one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching it to the parent, so the spinner can add the row itself.
            convertView = mContext.getLayoutInflater().inflate(R.layout.poket_spinner_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.poket_item)).setText(mRoles.get(position));
        return convertView;
    }
}
