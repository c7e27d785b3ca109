package com.ixdebex.main.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a bundled drug database file by name; subclasses decide what creation and upgrade do.
 */
public abstract class DrugBaseConnector extends SQLiteOpenHelper {

    public DrugBaseConnector(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
