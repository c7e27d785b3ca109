package com.peldavan.materialList.model;

import android.content.Context;

/**
 * One card of a MaterialListView. Its layout's root is the item view that builds it. Only a
 * dismissible card leaves the list when it is swiped or dismissed.
 */
public abstract class Card {
    private final Context context;
    private Object tag;
    private boolean dismissible;
    private Integer type;
    private int id;

    public Card(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract int getLayout();

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
