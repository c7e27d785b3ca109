/*
 * Backs a spinner of integer choices: each row shows one array value as text, and that value also
 * serves as the row id. BaseAdapter's default getDropDownView returns getView, so the dropdown
 * uses the same row layout.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdebex.main.R;

public class PoketSpinnerAdapter extends BaseAdapter {

    private Integer[] mAlarms;
    private Context mContext;


    public PoketSpinnerAdapter(Context context, Integer[] alarms) {
        mContext = context;
        this.mAlarms = alarms;

    }

    public void setAlarms(Integer[] alarms) {
        this.mAlarms = alarms;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows.
        return (mAlarms != null) ? mAlarms.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mAlarms != null) ? mAlarms[position] : null;
    }


    @Override
    public long getItemId(int position) {
        // The id equals the value, e.g. 5 gives id 5, so duplicate values share an id.
        return (mAlarms != null) ? mAlarms[position].intValue() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.poket_spinner_row, parent, false);
        }

        Integer model = (Integer) getItem(position);
        TextView txtName = ((TextView) convertView
                .findViewById(R.id.poket_item));
        // String.valueOf prints a null element as the text null rather than throwing.
        txtName.setText(String.valueOf(model));

    return convertView;
}
}
