// Stand-in for neokree MaterialTabs' MaterialTabHost (UI library, not served here): a scrolling row
// of tabs; tapping one selects it (shaded) and tells the tabs' listeners.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends HorizontalScrollView {

    private final LinearLayout row;
    private final List<MaterialTab> tabs = new ArrayList<>();
    private int selected = -1;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        row.addView(tab.view);
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab.position);
            }
        });
        if (selected == -1) {
            setSelectedNavigationItem(0);
        }
    }

    /** Marks the tab at this position as the selected one, without telling the listeners. */
    public void setSelectedNavigationItem(int position) {
        selected = position;
        for (MaterialTab tab : tabs) {
            tab.view.setBackgroundColor(tab.position == position ? 0x333F51B5 : Color.TRANSPARENT);
        }
    }

    private void select(int position) {
        MaterialTab tab = tabs.get(position);
        if (position == selected) {
            if (tab.listener != null) tab.listener.onTabReselected(tab);
            return;
        }
        if (selected >= 0 && tabs.get(selected).listener != null) {
            tabs.get(selected).listener.onTabUnselected(tabs.get(selected));
        }
        setSelectedNavigationItem(position);
        if (tab.listener != null) tab.listener.onTabSelected(tab);
    }
}
