/*
 * Backs a list of packages: each row shows the package name and stores the package id as the
 * TextView's tag. The package list is kept by reference, and recycled row views are reused, with
 * the text and the tag rewritten on every bind.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.models.PackageModel;

import java.util.ArrayList;

public class PackagesAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference; setAlarms swaps it without notifying.
     */
    private ArrayList<PackageModel> mAlarms;
    private Context mContext;
    private AlarmDBHelper dbHelper;

    public PackagesAdapter(Context context, ArrayList<PackageModel> alarms) {
        mContext = context;
        this.mAlarms = alarms;
    }

    public void setAlarms(ArrayList<PackageModel> alarms) {
        this.mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return (mAlarms != null) ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mAlarms != null) ? mAlarms.get(position) : null;
    }

    public void clear() {
        // Empties the caller's list, since it is not copied.
        mAlarms.clear();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the model's id field.
        return (mAlarms != null) ? mAlarms.get(position).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dbHelper = new AlarmDBHelper(mContext);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.packages_row, parent, false);
        }

        PackageModel model = (PackageModel) getItem(position);
        TextView txtName = ((TextView) convertView
                .findViewById(R.id.package_row_item_name));
        txtName.setText(model.getPackage());
        // Code holding the TextView can read the package id back with getTag.
        txtName.setTag(model.getPackageId());

    return convertView;
}
}
