/*
 * Shows each string of an array as one FAQ row with a single text field. getItem returns the
 * String directly, so getView needs no cast. getItemId is always 0, so ids cannot tell rows apart.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.session.SessionManager;

public class FaqAdapter extends BaseAdapter {

    private Context mContext;
    private String [] mAlarms;
    private Fragment fragment;
    SessionManager sm;

    public FaqAdapter(Context context , String[] string_array){
        mContext = context;
        mAlarms = string_array;
    }

    /**
     * Replaces the array without notifying the list view.
     */
    public void setAlarms(String[] alarms) {
        mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return mAlarms != null ? mAlarms.length : 0;

    }

    @Override
    public String getItem(int position) { return  mAlarms != null ? mAlarms[position] : null; }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled row is offered. The text is set on every bind, so reused
        // rows show the right question.
        if(convertView == null){

            LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.faq_list , parent, false);

        }

        String model = getItem(position);

        TextView txtQuestion = (TextView) convertView.findViewById(R.id.faq_item);
        txtQuestion.setText(model);


        return convertView;
    }
}
