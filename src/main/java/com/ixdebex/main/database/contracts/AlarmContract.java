/*
 * Defines names and SQL for seven local tables: alarms, user drugs, feelings, care users,
 * allergies, appointments and dosages. Every name and statement is a constant in the nested class
 * Alarm, which inherits _ID from BaseColumns and uses it as the autoincrementing primary key of
 * each table. Each table has a CREATE string and a matching DROP string, both built by
 * concatenating the name constants, so renaming a constant changes the column and every statement
 * that uses it at once. Several constants in different sections share a string value, which gives
 * those tables columns of the same name.
 */
package com.ixdebex.main.database.contracts;

import android.provider.BaseColumns;

/**
 * Only static constants live here; the public constructor creates an instance that holds no state.
 */
public final class AlarmContract {
    public AlarmContract() {}

    /**
     * Abstract so it cannot be instantiated; BaseColumns supplies _ID, the string _id, which every
     * CREATE statement below uses as its key column.
     */
    public static abstract class Alarm implements BaseColumns {
        public static final String TABLE_NAME = "alarmTable";
        public static final String COLUMN_NAME_ALARM_NAME = "name";
        public static final String COLUMN_NAME_ALARM_TIME_HOUR = "hour";
        public static final String COLUMN_NAME_ALARM_TIME_MINUTE = "minute";
        public static final String COLUMN_NAME_ALARM_REPEAT_DAYS = "days";
        public static final String COLUMN_NAME_ALARM_REPEAT_WEEKLY = "weekly";
        public static final String COLUMN_NAME_ALARM_REPEAT_ID_WEEKLY = "id_weekly";
        public static final String COLUMN_NAME_ALARM_REPEAT_DAILY = "daily";
        public static final String COLUMN_NAME_ALARM_REPEAT_MONTHLY = "monthly";
        public static final String COLUMN_NAME_ALARM_ON_DATE_TIME_IN_MILLIS = "onDateTime";
        public static final String COLUMN_NAME_ALARM_ON_DATE = "onDate";
        /**
         * This is not a column of the alarm table; SQL_CREATE_ALLERGIES_TABLE is the only
         * statement here that uses it.
         */
        public static final String COLUMN_NAME_SUBSTANCE_ID = "substanceId";
        public static final String COLUMN_NAME_RX_ID = "rxId";
        public static final String COLUMN_NAME_ALARM_REMOTE_ID = "remoteId";
        public static final String COLUMN_NAME_PRE_REMOTE_ID = "preRemoteId";
        public static final String COLUMN_NAME_ALARM_DRUG_ID = "userDrugId";
        public static final String COLUMN_NAME_ALARM_DESCRIPTION = "description";
        public static final String COLUMN_NAME_ALARM_DOSAGE = "alarmDosage";
        public static final String COLUMN_NAME_ALARM_OCCURRENCE_NUMBER = "OccurrenceNumber";
        public static final String COLUMN_NAME_ALARM_STOP_DATE = "stopDate";
        public static final String COLUMN_NAME_ALARM_TONE = "tone";
        public static final String COLUMN_NAME_ALARM_FOR_USERID = "alarmForUserId";
        public static final String COLUMN_NAME_ALARM_ENABLED = "enabled";
        public static final String COLUMN_NAME_ALARM_VIBRA = "vibration";
        public static final String COLUMN_NAME_ALARM_IS_SYNC = "isSync";
        public static final String COLUMN_NAME_ALARM_IS_SHIFT = "isShift";
        public static final String COLUMN_NAME_ALARM_ON_DATE_SHIFT_VALUE = "ShiftValue";
        public static final String COLUMN_NAME_ALARM_ON_DATE_SHIFT_TYPE = "ShiftType";


        //Drug table
        public static final String DRUG_TABLE_NAME = "drugsTable";
        public static final String COLUMN_NAME_EAN_CODE = "EanCode";
        /**
         * The column is literally named Id and declared TEXT in the drugs table; it is a separate
         * column from the _id key.
         */
        public static final String COLUMN_NAME_ACTIVE_SUBSTANCE = "Id";
        public static final String COLUMN_NAME_DRUG_REMOTE_ID = "DrugRemoteId";
        public static final String COLUMN_NAME_DRUG_NAME= "DrugName";
        public static final String COLUMN_NAME_PHARMACEUTICAL_FORM = "PharmaceuticalForm";
        /**
         * The allergies table also uses this name for its user column.
         */
        public static final String COLUMN_NAME_DRUG_USER_ID = "DrugUserId";


        //Feeling
        public static final String FEELING_TABLE_NAME = "feelTable";
        public static final String COLUMN_NAME_FEELING_DATE = "dateFeel";
        public static final String COLUMN_NAME_FEELING_ACTION = "feelAction";
        public static final String COLUMN_NAME_FEELING_USER_ID = "userId";

        //User
        public static final String CARE_USER_TABLE_NAME = "careUsers";
        public static final String COLUMN_NAME_USER_ADDRESS = "Address";
        public static final String COLUMN_NAME_USER_ADDRESS_ID = "AddressId";
        public static final String COLUMN_NAME_USER_EMAIL = "Email";
        /**
         * Declared INTEGER in the care users table, while the user id columns of the alarm, drug,
         * feeling, allergies and dosage tables are all declared TEXT.
         */
        public static final String COLUMN_NAME_USER_ID = "UserId";
        public static final String COLUMN_NAME_USER_LOGIN = "Login";
        public static final String COLUMN_NAME_USER_NAME = "Name";
        public static final String COLUMN_NAME_USER_SURNAME = "Surname";
        public static final String COLUMN_NAME_USER_PASSWORD = "Password";
        public static final String COLUMN_NAME_USER_PHONE = "Phone";
        public static final String COLUMN_NAME_USER_ROLE_ID = "RoleId";
        public static final String COLUMN_NAME_USER_ROLE_VALUE = "RoleValue";
        public static final String COLUMN_NAME_USER_PHOTO = "PhotoUri";
        public static final String COLUMN_NAME_USER_HEALTHPOINT = "HealthPointAvailable";

        //Allergies
        public static final String ALLERGIES_TABLE_NAME = "allergiesTable";
        public static final String COLUMN_NAME_ALLERGIES_SOURCE = "allergiesSource";

        //Appointment
        public static final String APPOINTMENTS_TABLE_NAME = "appTable";
        public static final String APPOINTMENT_REMOTE_ID = "RemoteId";
        public static final String APPOINTMENT_USERCALENDAR = "UserCallendar";
        public static final String APPOINTMENT_TITLE = "Title";
        public static final String APPOINTMENT_DESC = "Description";
        public static final String APPOINTMENT_DATE = "Date";
        public static final String APPOINTMENT_LOCATION = "Location";
        public static final String APPOINTMENT_IS_ACTIVE = "IsActive";
        public static final String APPOINTMENT_IS_SYNC = "IsSync";
        public static final String APPOINTMENT_USERINVITED = "UserInvited";


        //Dosage table
        public static final String DOSAGE_TABLE_NAME = "alarmDosages";
        /**
         * The dosage section reuses the alarm table's strings for name, rxId, remoteId,
         * userDrugId, alarmDosage, OccurrenceNumber, description and isSync, so both tables carry
         * columns with those same names.
         */
        public static final String COLUMN_NAME_DOSAGE_NAME = "name";
        public static final String COLUMN_NAME_DOSAGE_RX_ID = "rxId";
        public static final String COLUMN_NAME_DOSAGE_ALARM_REMOTE_ID = "remoteId";
        public static final String COLUMN_NAME_DOSAGE_ALARM_DRUG_ID = "userDrugId";
        public static final String COLUMN_NAME_DOSAGE_ALARM_DOSAGE = "alarmDosage";
        public static final String COLUMN_NAME_DOSAGE_ALARM_OCCURRENCE_NUMBER = "OccurrenceNumber";
        public static final String COLUMN_NAME_DOSAGE_ALARM_DESCRIPTION = "description";
        public static final String COLUMN_NAME_DOSAGE_ALARM_DATE = "alarmDate";
        public static final String COLUMN_NAME_DOSAGE_ALARM_REMOTE_ALARMTAKEN_ID = "remoteAlarmTakenId";
        public static final String COLUMN_NAME_DOSAGE_ACTION = "alarmAction";
        public static final String COLUMN_NAME_DOSAGE_IS_SYNC = "isSync";
        public static final String COLUMN_NAME_DOSAGE_ALARM_ACTION_DATE = "alarmActionDate";
        public static final String COLUMN_NAME_DOSAGE_ALARM_ACTION_USER_ID = "actionUserId";

        /**
         * Column order in this string, not the declaration order above, fixes the table layout,
         * with preRemoteId last. Every fragment ends in a comma except the final one, so appending
         * a column means first adding a comma to the PRE_REMOTE_ID fragment. Under SQLite's
         * affinity rules BOOLEAN and LONG both get NUMERIC affinity, so 0/1 flags and millisecond
         * values are stored as integers. AUTOINCREMENT keeps SQLite from reusing the id of a
         * deleted row.
         */
        public static final String SQL_CREATE_ALARM =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_NAME_ALARM_NAME + " TEXT," +
                        COLUMN_NAME_ALARM_TIME_HOUR + " INTEGER," +
                        COLUMN_NAME_ALARM_TIME_MINUTE + " INTEGER," +
                        COLUMN_NAME_ALARM_REPEAT_DAYS + " TEXT," +
                        COLUMN_NAME_ALARM_REPEAT_WEEKLY + " BOOLEAN," +
                        COLUMN_NAME_ALARM_REPEAT_DAILY + " BOOLEAN," +
                        COLUMN_NAME_ALARM_REPEAT_MONTHLY + " BOOLEAN," +
                        COLUMN_NAME_ALARM_ON_DATE + " BOOLEAN," +
                        COLUMN_NAME_ALARM_ON_DATE_TIME_IN_MILLIS + " LONG," +
                        COLUMN_NAME_RX_ID + " LONG," +
                        COLUMN_NAME_ALARM_REMOTE_ID + " INTEGER," +
                        COLUMN_NAME_ALARM_DRUG_ID + " INTEGER," +
                        COLUMN_NAME_ALARM_DESCRIPTION + " TEXT," +
                        COLUMN_NAME_ALARM_DOSAGE + " TEXT," +
                        COLUMN_NAME_ALARM_OCCURRENCE_NUMBER + " INTEGER," +
                        COLUMN_NAME_ALARM_STOP_DATE + " INTEGER," +
                        COLUMN_NAME_ALARM_TONE + " TEXT," +
                        COLUMN_NAME_ALARM_FOR_USERID + " TEXT," +
                        COLUMN_NAME_ALARM_ENABLED + " BOOLEAN," +
                        COLUMN_NAME_ALARM_VIBRA + " BOOLEAN," +
                        COLUMN_NAME_ALARM_IS_SYNC + " INTEGER," +
                        COLUMN_NAME_ALARM_IS_SHIFT + " BOOLEAN," +
                        COLUMN_NAME_ALARM_ON_DATE_SHIFT_VALUE + " INTEGER," +
                        COLUMN_NAME_ALARM_ON_DATE_SHIFT_TYPE + " INTEGER," +
                        COLUMN_NAME_PRE_REMOTE_ID + " INTEGER" +
                        " )";

        /**
         * IF EXISTS lets the drop run without error when the table was never created.
         */
        public static final String SQL_DELETE_ALARM =
                "DROP TABLE IF EXISTS " + TABLE_NAME;


        /**
         * EanCode is declared INTEGER, so a numeric string inserted there is stored as an integer.
         * The Id column from COLUMN_NAME_ACTIVE_SUBSTANCE holds TEXT, while PharmaceuticalForm is
         * INTEGER.
         */
        public static final String SQL_CREATE_DRUG_TABLE =
                "CREATE TABLE " + Alarm.DRUG_TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_NAME_ACTIVE_SUBSTANCE + " TEXT," +
                        COLUMN_NAME_EAN_CODE + " INTEGER," +
                        COLUMN_NAME_DRUG_REMOTE_ID + " INTEGER," +
                        COLUMN_NAME_DRUG_NAME + " TEXT," +
                        COLUMN_NAME_DRUG_USER_ID + " TEXT," +
                        COLUMN_NAME_PHARMACEUTICAL_FORM + " INTEGER" +
                        " )";

        public static final String SQL_DELETE_DRUG_TABLE =
                "DROP TABLE IF EXISTS " + Alarm.DRUG_TABLE_NAME;


        /**
         * Stores a TEXT user id with an INTEGER date and action; the blank line before the closing
         * parenthesis has no effect on the SQL.
         */
        public static final String SQL_CREATE_FEELING_TABLE =
                "CREATE TABLE " + Alarm.FEELING_TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_NAME_FEELING_USER_ID + " TEXT," +
                        COLUMN_NAME_FEELING_DATE + " INTEGER," +
                        COLUMN_NAME_FEELING_ACTION + " INTEGER" +

                        " )";

        public static final String SQL_DELETE_FEELING_TABLE =
                "DROP TABLE IF EXISTS " + Alarm.FEELING_TABLE_NAME;


        /**
         * Apart from the INTEGER ids and the BOOLEAN HealthPointAvailable flag, which gets NUMERIC
         * affinity, every user field is declared TEXT.
         */
        public static final String SQL_CREATE_CARE_USERS =
                "CREATE TABLE " + Alarm.CARE_USER_TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_NAME_USER_ADDRESS + " TEXT," +
                        COLUMN_NAME_USER_ADDRESS_ID + " INTEGER," +
                        COLUMN_NAME_USER_EMAIL + " TEXT," +
                        COLUMN_NAME_USER_ID + " INTEGER," +
                        COLUMN_NAME_USER_LOGIN + " TEXT," +
                        COLUMN_NAME_USER_NAME + " TEXT," +
                        COLUMN_NAME_USER_SURNAME + " TEXT," +
                        COLUMN_NAME_USER_PASSWORD + " TEXT," +
                        COLUMN_NAME_USER_PHONE + " TEXT," +
                        COLUMN_NAME_USER_ROLE_ID + " INTEGER," +
                        COLUMN_NAME_USER_ROLE_VALUE + " TEXT," +
                        COLUMN_NAME_USER_PHOTO + " TEXT," +
                        COLUMN_NAME_USER_HEALTHPOINT + " BOOLEAN" +
                        " )";

        public static final String SQL_DELETE_CARE_USERS =
                "DROP TABLE IF EXISTS " + Alarm.CARE_USER_TABLE_NAME;


        /**
         * Pairs an INTEGER source and substance id with a TEXT user id whose column name,
         * DrugUserId, comes from the drug section.
         */
        public static final String SQL_CREATE_ALLERGIES_TABLE =
                "CREATE TABLE " + Alarm.ALLERGIES_TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_NAME_ALLERGIES_SOURCE + " INTEGER," +
                        COLUMN_NAME_SUBSTANCE_ID + " INTEGER," +
                        COLUMN_NAME_DRUG_USER_ID + " TEXT" +
                        " )";

        public static final String SQL_DELETE_ALLERGIES_TABLE =
                "DROP TABLE IF EXISTS " + Alarm.ALLERGIES_TABLE_NAME;



        /**
         * Date is LONG and IsActive and IsSync are declared BOLLEAN; SQLite gives all three
         * NUMERIC affinity, the same as the BOOLEAN columns elsewhere.
         */
        public static final String SQL_CREATE_APPOINTMENT_TABLE =
                "CREATE TABLE " + Alarm.APPOINTMENTS_TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        APPOINTMENT_REMOTE_ID + " INTEGER," +
                        APPOINTMENT_USERCALENDAR + " INTEGER," +
                        APPOINTMENT_USERINVITED + " INTEGER," +
                        APPOINTMENT_DATE + " LONG," +
                        APPOINTMENT_LOCATION + " TEXT," +
                        APPOINTMENT_TITLE + " TEXT," +
                        APPOINTMENT_DESC + " TEXT," +
                        APPOINTMENT_IS_ACTIVE + " BOLLEAN," +
                        APPOINTMENT_IS_SYNC + " BOLLEAN" +

                        " )";

        public static final String SQL_DELETE_APPOINTMENT_TABLE =
                "DROP TABLE IF EXISTS " + Alarm.APPOINTMENTS_TABLE_NAME;



        /**
         * Several shared names differ in declared type from the alarm table: alarmDosage is
         * INTEGER here but TEXT there, rxId is INTEGER here but LONG there, and remoteId is LONG
         * here but INTEGER there.
         */
        public static final String SQL_CREATE_DOSAGES =
                "CREATE TABLE " + Alarm.DOSAGE_TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_NAME_DOSAGE_NAME + " TEXT," +
                        COLUMN_NAME_DOSAGE_RX_ID + " INTEGER," +
                        COLUMN_NAME_DOSAGE_ALARM_REMOTE_ID + " LONG," +
                        COLUMN_NAME_DOSAGE_ALARM_DRUG_ID + " INTEGER," +
                        COLUMN_NAME_DOSAGE_ALARM_DOSAGE + " INTEGER," +
                        COLUMN_NAME_DOSAGE_ALARM_OCCURRENCE_NUMBER + " INTEGER," +
                        COLUMN_NAME_DOSAGE_ALARM_DESCRIPTION + " TEXT," +
                        COLUMN_NAME_DOSAGE_ALARM_DATE + " INTEGER," +
                        COLUMN_NAME_DOSAGE_ACTION + " INTEGER," +
                        COLUMN_NAME_DOSAGE_IS_SYNC + " INTEGER," +
                        COLUMN_NAME_DOSAGE_ALARM_ACTION_DATE + " LONG," +
                        COLUMN_NAME_DOSAGE_ALARM_ACTION_USER_ID + " TEXT," +
                        COLUMN_NAME_DOSAGE_ALARM_REMOTE_ALARMTAKEN_ID + " INTEGER" +
                        " )";


        /**
         * Each DROP string removes one table, so clearing all seven tables takes all seven
         * statements.
         */
        public static final String SQL_DELETE_DOSAGE =
                "DROP TABLE IF EXISTS " + Alarm.DOSAGE_TABLE_NAME;
    }
}
