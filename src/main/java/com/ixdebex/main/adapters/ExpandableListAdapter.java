/*
 * Fills an expandable list from a list of header strings and a map from each header to its child
 * strings. Both group and child lookups go through the header at the given position, so a header's
 * place in the list decides which child list it shows. Group rows and child rows are drawn by one
 * shared helper, which sets black text in a standard Android row layout. The adapter keeps the
 * caller's list and map as they were passed in, and reads them on every call.
 */
package com.ixdebex.main.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Text groups, each with the text lines listed under its header.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<String> listDataHeader;
    /**
     * Keyed by the header string itself, so two equal headers in listDataHeader share one child
     * list.
     */
    private HashMap<String, List<String>> listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        this.mContext = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map counts as having no children instead of failing.
        List<String> children = listDataChild.get(listDataHeader.get(groupPosition));
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only child positions below getChildrenCount exist, and that count is zero for a header
        // without a map entry, so a list only asks here for headers that have a child list.
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat from group to group; hasStableIds returns false, so the list does not
        // rely on them being unique or kept.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Reuses convertView when one is given. Both layouts passed in hold a TextView with the id
     * android.R.id.text1, and that is the only view set.
     */
    private View text(int layout, String text, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        TextView view = (TextView) convertView.findViewById(android.R.id.text1);
        view.setText(text);
        // Set on every bind, so a recycled row always ends up with black text.
        view.setTextColor(Color.BLACK);
        return convertView;
    }
}
