/*
 * Declares the push message table: its name, its column names and the SQL to create and drop it,
 * all held in the abstract nested class Push. The CREATE statement is built from the column
 * constants, so changing a constant renames its column there as well.
 */
package com.ixdebex.main.database.contracts;

import android.provider.BaseColumns;

public class PushContract {

    /**
     * Abstract so it cannot be instantiated; BaseColumns adds _ID and _COUNT alongside the
     * constants below.
     */
    public static abstract class Push implements BaseColumns {
        public static final String TABLE_NAME_PUSH = "pushTable";
        /**
         * Equals BaseColumns._ID, so code using either constant refers to the same key column.
         */
        public static final String TABLE_PUSH_ID = "_id";
        public static final String TABLE_PUSH_REMOTE_ID = "RemoteId";
        public static final String TABLE_PUSH_MESSAGE = "Message";
        public static final String TABLE_PUSH_TITLE = "Title";
        public static final String TABLE_PUSH_DRUG_ID = "DrugId";
        public static final String TABLE_PUSH_EXTRAS = "Extras";
        public static final String TABLE_PUSH_TYPE= "Type";
        public static final String TABLE_PUSH_ENTITY = "Entity";
        public static final String TABLE_PUSH_SENDER_USER_ID = "SenderId";
        public static final String TABLE_PUSH_SENDER_USER_LOGIN = "SenderLogin";
        public static final String TABLE_PUSH_SENDER_USER_DEVICE = "SenderDevice";
        public static final String TABLE_PUSH_SENDER_USER_NAME = "UserName";
        public static final String TABLE_PUSH_READ = "Read";
        public static final String TABLE_PUSH_DATE = "Date";
        public static final String TABLE_PUSH_IS_SYNC= "IsSync";

        /**
         * Read and IsSync are declared BOOLEAN and get NUMERIC affinity in SQLite. Date is TEXT
         * here, unlike the INTEGER and LONG date columns in AlarmContract, so ORDER BY on this
         * column compares strings. AUTOINCREMENT prevents reuse of a deleted row's id.
         */
        public static final String SQL_CREATE_TABLE_PUSH =
                "CREATE TABLE " + Push.TABLE_NAME_PUSH + " (" +
                        Push.TABLE_PUSH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        Push.TABLE_PUSH_REMOTE_ID + " INTEGER," +
                        Push.TABLE_PUSH_MESSAGE + " TEXT," +
                        Push.TABLE_PUSH_TITLE + " TEXT," +
                        Push.TABLE_PUSH_DRUG_ID + " INTEGER," +
                        Push.TABLE_PUSH_EXTRAS + " TEXT," +
                        Push.TABLE_PUSH_TYPE + " INTEGER," +
                        Push.TABLE_PUSH_ENTITY + " TEXT," +
                        Push.TABLE_PUSH_SENDER_USER_ID + " INTEGER," +
                        Push.TABLE_PUSH_SENDER_USER_LOGIN + " TEXT," +
                        Push.TABLE_PUSH_SENDER_USER_DEVICE + " TEXT," +
                        Push.TABLE_PUSH_SENDER_USER_NAME + " TEXT," +
                        Push.TABLE_PUSH_READ + " BOOLEAN," +
                        Push.TABLE_PUSH_DATE + " TEXT," +
                        Push.TABLE_PUSH_IS_SYNC + " BOOLEAN" +

                        " )";

        /**
         * IF EXISTS keeps the drop from failing when the table is absent.
         */
        public static final String SQL_DELETE_PUSH =
                "DROP TABLE IF EXISTS " + Push.TABLE_NAME_PUSH;
    }
}
