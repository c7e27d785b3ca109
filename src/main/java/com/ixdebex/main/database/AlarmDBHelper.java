/*
 * Keeps the app's local SQLite store: one helper opens a single database file holding eight
 * tables, for schedule rows, dose records, local users, drugs, daily feel entries, appointments,
 * push messages and allergy entries. Schedule rows are grouped by rxId and also keyed by remoteId,
 * and dose records point back to them through those same two ids, so joins, sync rewrites and
 * occurrence countdowns all pass through these columns. Readers turn cursor rows into model
 * objects through shared populate helpers, and the calendar readers then work out each enabled
 * row's next date and sort by it. Several list readers clear a list held in a field, refill it and
 * return that same object, so a result a caller still holds changes on the next call. Many other
 * readers return null rather than an empty list when nothing matches.
 */
package com.ixdebex.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.ixdebex.library.models.ActiveSubstancesModel;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.models.AppointmentModel;
import com.ixdebex.main.models.DosageModel;
import com.ixdebex.main.models.DrugModel;
import com.ixdebex.main.models.InteractionOverallModel;
import com.ixdebex.main.models.LocalUserModel;
import com.ixdebex.main.models.PushModel;
import com.ixdebex.main.models.VisualForm;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * As a SQLiteOpenHelper, the first getReadableDatabase or getWritableDatabase call creates the
 * file and runs onCreate. From then on, the methods here take their handle from the helper rather
 * than from the caller, and many of them close it before returning.
 */
public class AlarmDBHelper extends SQLiteOpenHelper implements Serializable{

    /**
     * Context given to the constructor and kept for the helper's lifetime.
     */
    Context context;

    /**
     * KEY_ID and KEY_ALARM_ID both name _id, the AUTOINCREMENT primary key that each of the eight
     * tables declares in onCreate.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_ALARM_ID = "_id";
    private static final String KEY_ALARM_NAME = "name";
    private static final String KEY_ALARM_HOUR = "hour";
    private static final String KEY_ALARM_MINUTE = "minute";
    private static final String KEY_ALARM_DAYS = "days";
    private static final String KEY_ALARM_ENABLED = "enabled";
    /**
     * KEY_ALARM_RX_ID, KEY_ID_RX and COLUMN_ALARM_RX_ID all spell rxId. It is the value that
     * groups several schedule rows under one entry, and it is also a column of the dose-record
     * table.
     */
    private static final String KEY_ALARM_RX_ID = "rxId";
    private static final String KEY_ID_RX = "rxId";

    /**
     * Schedule table. Several rows can share an rxId, each with its own hour, minute, weekday text
     * and dosage, which is how getAlarmsRx and getDistinctHourDosages read them.
     */
    private static final String TABLE_NAME = "alarmTable";
    /**
     * The repeat kinds are separate BOOLEAN columns named by these strings, not values of one
     * column, so a row can carry several flags at once.
     */
    private static final String REPEAT_WEEKLY = "weekly";
    private static final String ALARM_ON_DATE = "onDate";
    private static final String REPEAT_DAILY = "daily";
    private static final String REPEAT_MONTHLY = "monthly";
    private static final String COLUMN_ALARM_HOUR = "hour";
    private static final String COLUMN_ALARM_MINUTE = "minute";
    private static final String COLUMN_ALARM_DAYS = "days";
    private static final String COLUMN_ALARM_NAME = "name";
    private static final String COLUMN_ALARM_DESC = "description";
    private static final String COLUMN_ALARM_RX_ID = "rxId";
    /**
     * remoteId keys schedule rows for the sync and countdown methods and links dose records back
     * to them. Updates keyed by it touch every row that shares the value.
     */
    private static final String COLUMN_ALARM_REMOTE_RX_ID = "remoteId";
    private static final String COLUMN_USER_DRUG_ID = "userDrugId";
    private static final String COLUMN_ALARM_DOSAGE = "alarmDosage";
    /**
     * The column name is OccurrenceNumber. decreaseOccurenceLocal and decreaseOccurenceLocalId
     * step this counter down, and a row whose counter drops from 1 is disabled.
     */
    private static final String COLUMN_ALARM_DOSAGE_COUNT = "OccurrenceNumber";
    private static final String COLUMN_ALARM_STOP_DATE = "stopDate";
    private static final String COLUMN_ALARM_TONE = "tone";
    private static final String COLUMN_ALARM_VIBRA = "vibration";
    private static final String COLUMN_ALARM_ENABLED = "enabled";
    /**
     * onDateTime holds a time in seconds wherever this class computes it: updateAlarmShiftTime and
     * updateOnDateTime both divide milliseconds by 1000 before writing.
     */
    private static final String COLUMN_ALARM_ON_DATE_TIME = "onDateTime";
    private static final String COLUMN_ALARM_USER_ID = "alarmForUserId";
    private static final String COLUMN_IS_SYNC = "isSync";
    private static final String PRE_REMOTE_RX_ID = "preRemoteId";


    private static final String COLUMN_ALARM_IS_SHIFT = "isShift";

    /**
     * ShiftType picks the Calendar field a shift moves: 0 hours, 1 days, 2 weeks, 3 months, as
     * updateAlarmShiftTime and the calendar readers switch on it. ShiftValue gives how many units.
     */
    private static final String ShiftType = "ShiftType";
    private static final String ShiftValue = "ShiftValue";

    /**
     * onUpgrade runs only when the version reaching the constructor is higher than the stored one.
     * The constructor passes the literal 1, not this constant.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "ixdeBex.db";

    /**
     * Dose-record table. Its rows link to schedule rows through rxId and remoteId and carry an
     * alarmAction code. The update methods locate rows by alarmDate, and rows with code -1 are the
     * ones the pending queries read.
     */
    private static final String TABLE_ALARM_TAKENS = "alarmDosages";
    private static final String COLUMN_ALARM_ACTION = "alarmAction";
    private static final String COLUMN_ALARM_DOSAGE_DATE = "alarmDate";
    private static final String COLUMN_REMOTE_ID_ALARM_TAKEN = "remoteAlarmTakenId";
    private static final String COLUMN_LOCAL_ALARM_ACTION_DATE = "alarmActionDate";
    private static final String COLUMN_LOCAL_ALARM_ACTION_USERID = "actionUserId";


    /**
     * Local user table. Queries below select rows by RoleId -1, 1, 2 or 3, each value feeding a
     * different method.
     */
    private static final String TABLE_CARE_USERS = "careUsers";
    private static final String COLUMN_Address = "Address";
    private static final String COLUMN_AddressId = "AddressId";
    private static final String COLUMN_Email = "Email";
    private static final String COLUMN_UserId = "UserId";
    private static final String COLUMN_Login = "Login";
    private static final String COLUMN_Name = "Name";
    private static final String COLUMN_Surname = "Surname";
    private static final String COLUMN_Password = "Password";
    private static final String COLUMN_Phone = "Phone";
    private static final String COLUMN_RoleId = "RoleId";
    private static final String COLUMN_RoleValue = "RoleValue";
    private static final String COLUMN_PhotoUri = "PhotoUri";
    private static final String COLUMN_HEALTH_POINT_AVAILABLE = "HealthPointAvailable";

    /**
     * Drug table. Its Id column receives DrugModel.ActiveSubstance on insert, and getUserDrugs
     * reads it back into the same field.
     */
    private static final String TABLE_ALARM_DRUG = "drugsTable";
    private static final String COLUMN_DRUG_ID = "Id";
    private static final String COLUMN_DRUG_EAN_CODE = "EanCode";
    private static final String COLUMN_DRUG_DRUG_REMOTE_ID = "DrugRemoteId";
    private static final String COLUMN_DRUG_ACTIVE_SUBSTANCE = "ActiveSubstance";
    private static final String COLUMN_DRUG_NAME = "DrugName";
    private static final String COLUMN_DRUG_USER_ID = "DrugUserId";
    private static final String COLUMN_DRUG_PHARMACEUTICAL_FORM = "PharmaceuticalForm";


    /**
     * One row per stored feel action, dated with the integer day key that IsFeelingCardActive and
     * insertFeelAction build the same way.
     */
    private static final String TABLE_FEEL = "feelTable";
    private static final String COLUMN_USERID_FEEL = "userId";
    private static final String COLUMN_FEEL_ACTION = "feelAction";
    private static final String COLUMN_DATE_FEEL = "dateFeel";

    /**
     * Appointment table. RemoteId 0 marks rows that addNewAppointment inserts without a duplicate
     * check, and UserInvited is the column the per-user readers and deletes filter on.
     */
    private static final String TABLE_APP = "appTable";
    private static final String COLUMN_APP_REMOTE_ID = "RemoteId";
    private static final String COLUMN_APP_INVITED = "UserInvited";
    private static final String COLUMN_APP_CALENDAR = "UserCallendar";
    private static final String COLUMN_APP_DATE = "Date";
    private static final String COLUMN_APP_LOCATION = "Location";
    private static final String COLUMN_APP_TITLE = "Title";
    private static final String COLUMN_APP_DESCRIPTION = "Description";
    private static final String COLUMN_APP_ACTIVE = "IsActive";
    private static final String COLUMN_APP_ISSYNC = "IsSync";

    /**
     * Push message table. It is read newest first by local _id, and Read and IsSync flags drive
     * the unread and unsynced queries.
     */
    private static final String TABLE_PUSH_ALL = "pushTable";
    private static final String COLUMN_PUSH_DRUG_ID = "DrugId";
    private static final String COLUMN_PUSH_REMOTE_ID = "RemoteId";
    private static final String COLUMN_PUSH_TITLE = "Title";
    private static final String COLUMN_PUSH_MESSAGE = "Message";
    private static final String COLUMN_PUSH_TYPE = "Type";
    private static final String COLUMN_PUSH_SENDER_ID = "SenderId";
    private static final String COLUMN_PUSH_SENDER_DEVICE = "SenderDevice";
    private static final String COLUMN_PUSH_SENDER_LOGIN = "SenderLogin";
    private static final String COLUMN_PUSH_READ = "Read";
    private static final String COLUMN_PUSH_EXTRAS = "Extras";
    private static final String COLUMN_PUSH_USERNAME = "UserName";
    private static final String COLUMN_PUSH_DATE = "Date";
    private static final String COLUMN_PUSH_ENTITY = "Entity";
    private static final String COLUMN_PUSH_ISSYNC = "IsSync";

    /**
     * Allergy table. allergiesSource holds the substance type and substanceId the substance.
     * Together with the user column (named DrugUserId) they form the triple that
     * userAllergyDataExist checks before each insert.
     */
    private static final String TABLE_ALLERGIE = "allergiesTable";
    private static final String COLUMN_ALLERGIE_ACTION = "allergiesSource";
    private static final String COLUMN_SUBSTANCE = "substanceId";
    private static final String COLUMN_ALLERGIE_USERID = "DrugUserId";

    /**
     * Value populateModel compares rDrugFormId against. A match skips the visual form lookup, just
     * as a null or zero id does.
     */
    public int blankDrugFakeId = 999999999;

    /**
     * Shared result lists. rxListDataHeader backs the header readers; rxAlarmList backs
     * getAlarmsRx, getAlarmsRxActiveOnly and getUserDrugsModel; localUserMode backs the user
     * readers; drugList backs the drug readers. Each of these readers clears its field, refills it
     * and returns the field itself, so a list a caller still holds is emptied and refilled by the
     * next call that shares it.
     */
    ArrayList<AlarmModel> rxListDataHeader = new ArrayList<>();
    ArrayList<AlarmModel> rxAlarmList = new ArrayList<>();
    ArrayList<LocalUserModel> localUserMode = new ArrayList<>();
    ArrayList<DrugModel> drugList = new ArrayList<>();

    /**
     * Names the file DATABASE_NAME at version 1 with the default cursor factory. Nothing is opened
     * until a method asks for a database.
     */
    public AlarmDBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * Adds a column with ALTER TABLE. Every exception is swallowed, so adding a column that
     * already exists, or naming a missing table, changes nothing and reports nothing.
     * columnExistsInTable answers whether the column is there first.
     */
    public void createNewColumnInTable(String tableName,String columnName,String cloumType) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + cloumType);
        }catch (Exception e){
        }
    }

    /**
     * Runs a SELECT with LIMIT 0, which returns no rows but still carries the table's column
     * names, and looks the wanted name up among them. A missing table throws inside the try, and
     * the result is then false.
     */
    public boolean columnExistsInTable(String tableName,String columnToCheck){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        boolean exist = false;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // getColumnIndex answers -1 for a name the cursor does not carry.
            int columnExist = cursor.getColumnIndex(columnToCheck);
            if (columnExist != -1) {
               exist = true;
            }else{
               exist = false;
            }
        } catch (Exception Exp) {
            exist = false;
        } finally {
            if (db != null)
                db.close();
            if (cursor != null)
                cursor.close();
        }
        return exist;
    }


    /**
     * True when the user has no dose records at all, or when the newest one (highest record _id)
     * has an action code other than 0. For example, a newest action of -1 or 1 gives true, and a
     * newest action of 0 gives false.
     */
    public Boolean isEverythingOk(String userId){
        Boolean state = false;
        // A null result, not an empty list, means no records. When it is not null the same join
        // exists, so the LIMIT 1 query below finds at least one row and get(0) has an element.
        ArrayList<DosageModel> takens = getAlarmsTakensForUserId(userId);
        if(takens == null){
            state = true;
        }else{
            state = (getAlarmsTakensForUserIdLimit(userId,1).get(0).alarm_action != 0);
        }
        return state;
    }

    /**
     * True while fewer than 5 users have a RoleId other than -1. For example, 4 such users give
     * true and a fifth gives false. Rows with a NULL RoleId fail the SQL != -1 test and are not
     * counted.
     */
    public Boolean canAddUser(){
        Boolean can = false;
        ArrayList<LocalUserModel> lums = getAllLocalUserList();
        if(lums.size() < 5){
            can = true;
        }
        return can;
    }

    /**
     * Distinct name, rxId and description over enabled rows that have an rxId. An entry with
     * several time rows therefore yields one header, unless its rows differ in name or
     * description.
     */
    public ArrayList<AlarmModel> getRxHeader() {
        rxListDataHeader.clear();
        String select = "SELECT DISTINCT "+COLUMN_ALARM_NAME+","+ COLUMN_ALARM_RX_ID+","+ COLUMN_ALARM_DESC +" FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " NOT NULL AND "+COLUMN_ALARM_ENABLED+"=1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
            am.rDescription = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
            rxListDataHeader.add(am);
        }
        c.close();
        db.close();
        return rxListDataHeader;
    }

    /**
     * Distinct name and userDrugId pairs over the user's enabled rows. Unlike the other header
     * readers, rows without an rxId are included.
     */
    public ArrayList<AlarmModel> getUserDrugsId(String userId) {
        rxListDataHeader.clear();
        String select = "SELECT DISTINCT "+COLUMN_ALARM_NAME+","+ COLUMN_USER_DRUG_ID+" FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_USER_ID +" =?"+ " AND "+COLUMN_ALARM_ENABLED+"=1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rUserDrugId = c.getString(c.getColumnIndex(COLUMN_USER_DRUG_ID));
            rxListDataHeader.add(am);
        }
        c.close();
        db.close();
        return rxListDataHeader;
    }

    /**
     * Same query and mapping as getRxHeader, written into the same shared list.
     */
    public ArrayList<AlarmModel> getRxHeaderActiveOnly() {
        rxListDataHeader.clear();
        String select = "SELECT DISTINCT "+COLUMN_ALARM_NAME+","+ COLUMN_ALARM_RX_ID+","+ COLUMN_ALARM_DESC +" FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " NOT NULL AND "+COLUMN_ALARM_ENABLED+"=1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
            am.rDescription = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
            rxListDataHeader.add(am);
        }
        c.close();
        db.close();
        return rxListDataHeader;
    }

    public ArrayList<AlarmModel> getRxDaily() {
        ArrayList<AlarmModel> daily = new ArrayList<>();
        return daily;
    }


    /**
     * Builds one merged model per weekly entry whose enabled rows all share hour, minute, dosage
     * and description. For each distinct rxId with weekly set, it loads the rows through
     * getAlarmsRx and compares every ordered pair. Only when all n × n pairs match does it OR the
     * weekday flags of rows 1 to n-1 into row 0. For example, two 08:00 rows with the same dosage
     * and description, one flagged Monday and one Wednesday, give four matches out of four and one
     * model flagged on both days.
     */
    public ArrayList<AlarmModel> getRxWeekly() {
        ArrayList<AlarmModel> weekly = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // This filter reads the weekly column, not the enabled one. getAlarmsRx then keeps only
        // the enabled rows of each rxId.
        String select = "SELECT DISTINCT "+COLUMN_ALARM_RX_ID+" FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " NOT NULL AND "+REPEAT_WEEKLY+"=1";
        Cursor c = db.rawQuery(select, null);
        List<Long> rxList = new ArrayList<>();
        while (c.moveToNext()) {
            rxList.add(c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID)));
        }
        c.close();
        if (rxList != null && rxList.size() != 0) {
            ArrayList<AlarmModel> allWeekly_unsorted = new ArrayList<>();
            for (int i=0; i < rxList.size(); i++){
                // getAlarmsRx refills the shared rxAlarmList, so temp is the same list object on
                // every pass. Only the row objects taken out of it survive into weekly.
                ArrayList<AlarmModel> temp = getAlarmsRx(rxList.get(i));
                Boolean sameHoursAndDosages = false;
                // Each row also matches itself, so count_true reaches n × n only when every pair
                // matches. For n = 3 that means nine matches.
                Integer count_max = (temp.size() * temp.size());
                Integer count_true = 0;
                for(int y=0; y< temp.size(); y++) {
                    AlarmModel amtemp = temp.get(y);
                    for (int u = 0; u < temp.size(); u++) {
                        if (amtemp.getTimeHour() == temp.get(u).getTimeHour() &&
                                amtemp.getTimeMinute() == temp.get(u).getTimeMinute() &&
                                amtemp.getAlarmDosage().equalsIgnoreCase(temp.get(u).getAlarmDosage()) &&
                                amtemp.getDescription().equalsIgnoreCase(temp.get(u).getDescription())) {
                            count_true= count_true +1;
                            if(count_true.equals(count_max)){
                                sameHoursAndDosages = true;
                            }
                        } else {
                            if (amtemp.getTimeHour() == temp.get(u).getTimeHour() &&
                                    amtemp.getTimeMinute() == temp.get(u).getTimeMinute() &&
                                    amtemp.getAlarmDosage().equalsIgnoreCase(temp.get(u).getAlarmDosage())){
                                allWeekly_unsorted.add(amtemp);
                            }
                        }
                    }
                }
                if(sameHoursAndDosages){
                    AlarmModel finalModel = new AlarmModel();
                    AlarmModel sameModel = new AlarmModel();
                    // finalModel is row 0 itself, not a copy, so the merged flags are written into
                    // that row object.
                    finalModel = temp.get(0);
                    for (int y=1; y < temp.size() ; y++){
                        sameModel = temp.get(y);
                        // A day set on any later row turns that flag on in the merged model and
                        // marks it weekly, and flags already on in row 0 stay on.
                        for(int ic =0;ic< sameModel.repeatingDays.length;ic++){
                            if(sameModel.getRepeatingDay(ic)){
                                finalModel.setRepeatingDay(ic,true);
                                finalModel.repeatWeekly = true;
                            }
                        }
                    }
                    weekly.add(finalModel);

                }

            }
        }
        db.close();
        return weekly;
    }

    /**
     * Lists every distinct name, time and weekday set of each weekly rxId as a fresh model marked
     * weekly and enabled. Unlike getRxWeekly, rows are not merged, and the per-rxId query has no
     * enabled filter, so disabled rows appear too.
     */
    public ArrayList<AlarmModel> getRxWeeklyTypesTest() {
        ArrayList<AlarmModel> weekly = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT DISTINCT "+COLUMN_ALARM_RX_ID+" FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " NOT NULL AND "+REPEAT_WEEKLY+"=1";
        Cursor c = db.rawQuery(select, null);
        List<Long> rxList = new ArrayList<>();
        while (c.moveToNext()) {
            rxList.add(c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID)));
        }
        c.close();
        if (rxList != null && rxList.size() != 0) {
            for (int i=0; i < rxList.size(); i++){

                // DISTINCT covers the days and weekly columns, so two rows at the same time with
                // different weekday sets stay separate models.
                String select_diffrent_times = "Select DISTINCT "+COLUMN_ALARM_NAME+","
                        +COLUMN_ALARM_HOUR+","+COLUMN_ALARM_MINUTE+","+
                        COLUMN_ALARM_DAYS+ ","+REPEAT_WEEKLY+",rxid  from "+
                        TABLE_NAME+ " where " + TABLE_NAME+ "."+COLUMN_ALARM_RX_ID + "="+String.valueOf(rxList.get(i));
                Cursor c_sele = db.rawQuery(select_diffrent_times, null);
                while (c_sele.moveToNext()) {
                    AlarmModel am = new AlarmModel();
                    am.name =c_sele.getString(c_sele.getColumnIndex(COLUMN_ALARM_NAME));
                    am.timeMinute = c_sele.getInt(c_sele.getColumnIndex(COLUMN_ALARM_MINUTE));
                    am.timeHour = c_sele.getInt(c_sele.getColumnIndex(COLUMN_ALARM_HOUR));
                    am.rx_id = rxList.get(i);
                    // The days text is split on commas, and each position becomes a weekday index
                    // from 0. Any word other than the exact text false turns its day on, and the
                    // trailing comma the writers add yields no extra element. For
                    // true,false,false,true,false,false,false, indexes 0 and 3 are on.
                    String[] repeatingDays = c_sele.getString(c_sele.getColumnIndex(COLUMN_ALARM_DAYS)).split(",");
                    for (int ix = 0; ix < repeatingDays.length; ix++) {
                        if(!repeatingDays[ix].equals("false")){
                            am.setRepeatingDay(ix,true);
                        }else{
                            am.setRepeatingDay(ix,false);
                        }
                    }
                    am.repeatWeekly = true;
                    am.isEnabled = true;
                    weekly.add(am);
                }
                c_sele.close();
                String select_only_times = "Select DISTINCT "+COLUMN_ALARM_HOUR+","
                        +COLUMN_ALARM_MINUTE+" from "+
                        TABLE_NAME+ " where " + TABLE_NAME+ "."+COLUMN_ALARM_RX_ID + "="+String.valueOf(rxList.get(i));
                Cursor c_times = db.rawQuery(select_only_times, null);
                while (c_times.moveToNext()) {
                }
                c_times.close();

            }

        }
        db.close();
        return weekly;
    }

    public ArrayList<AlarmModel> getRxMonthly() {
        ArrayList<AlarmModel> monthly = new ArrayList<>();
        return monthly;
    }

    public ArrayList<AlarmModel> getRxOnDate() {
        ArrayList<AlarmModel> onDate = new ArrayList<>();
        return onDate;
    }

    /**
     * Distinct name and rxId pairs over the user's enabled rows. Description is left out of
     * DISTINCT, so rows that differ only in description collapse into one header.
     */
    public ArrayList<AlarmModel> getDistinctRxHeaderForUserId(String userId) {
        rxListDataHeader.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT DISTINCT "+COLUMN_ALARM_NAME+","+ COLUMN_ALARM_RX_ID +" FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " NOT NULL AND "+COLUMN_ALARM_USER_ID+" = ?"+" AND "+COLUMN_ALARM_ENABLED+"=1";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
            rxListDataHeader.add(am);
        }
        c.close();
        db.close();
        return rxListDataHeader;
    }

    /**
     * Adds dosage and the daily and weekly flags to DISTINCT, so one rxId appears once per
     * different dosage or repeat-flag combination among its enabled rows. For example, an entry
     * with an 08:00 row of dosage 1 and a 20:00 row of dosage 2 yields two headers.
     */
    public ArrayList<AlarmModel> getRxHeaderForUserId(String userId) {
        rxListDataHeader.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT DISTINCT "+COLUMN_ALARM_NAME+","+COLUMN_ALARM_DOSAGE +","+COLUMN_ALARM_RX_ID+","+ COLUMN_ALARM_DESC +","+REPEAT_DAILY+","
                +REPEAT_WEEKLY+
                " FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " NOT NULL AND "+COLUMN_ALARM_USER_ID+" = ?"+" AND "+COLUMN_ALARM_ENABLED+"=1";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
            am.rDescription = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
            am.alarmDosage = c.getString(c.getColumnIndex(COLUMN_ALARM_DOSAGE));
            am.isDaily = c.getInt(c.getColumnIndex(REPEAT_DAILY))!=0;
            am.repeatWeekly = c.getInt(c.getColumnIndex(REPEAT_WEEKLY))!=0;
            rxListDataHeader.add(am);
        }
        c.close();
        db.close();
        return rxListDataHeader;
    }

    /**
     * Distinct name, rxId, description and repeat flags over the user's enabled rows, written into
     * rxListDataHeader.
     */
    public ArrayList<AlarmModel> getAllDrugsForUserList(String userId) {
        rxListDataHeader.clear();
        SQLiteDatabase db =  this.getReadableDatabase();
        String select = "SELECT DISTINCT "+COLUMN_ALARM_NAME+","+ COLUMN_ALARM_RX_ID+","+ COLUMN_ALARM_DESC +","+REPEAT_DAILY+","
                +REPEAT_WEEKLY+
                " FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " NOT NULL AND "+COLUMN_ALARM_USER_ID+" = ?"+" AND "+COLUMN_ALARM_ENABLED+"=1";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
            am.rDescription = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
            am.isDaily = c.getInt(c.getColumnIndex(REPEAT_DAILY))!=0;
            am.repeatWeekly = c.getInt(c.getColumnIndex(REPEAT_WEEKLY))!=0;
            rxListDataHeader.add(am);
        }
        c.close();
        db.close();
        return rxListDataHeader;
    }

    /**
     * Same query and mapping as getAllDrugsForUserList, sharing the same result list.
     */
    public ArrayList<AlarmModel> getDrugsForUserList(String userId) {
        rxListDataHeader.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT DISTINCT "+COLUMN_ALARM_NAME+","+ COLUMN_ALARM_RX_ID+","+ COLUMN_ALARM_DESC +","+REPEAT_DAILY+","
                +REPEAT_WEEKLY+
                " FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " NOT NULL AND "+COLUMN_ALARM_USER_ID+" = ?"+" AND "+COLUMN_ALARM_ENABLED+"=1";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
            am.rDescription = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
            am.isDaily = c.getInt(c.getColumnIndex(REPEAT_DAILY))!=0;
            am.repeatWeekly = c.getInt(c.getColumnIndex(REPEAT_WEEKLY))!=0;
            rxListDataHeader.add(am);
        }
        c.close();
        db.close();
        return rxListDataHeader;
    }

    /**
     * Has no enabled filter, so disabled entries still appear here. ShiftValue is part of
     * DISTINCT, so an rxId whose rows carry different shift values yields one header per value.
     */
    public ArrayList<AlarmModel> getRxHeaderForUserIdForHistory(String userId) {
        rxListDataHeader.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT DISTINCT "+COLUMN_ALARM_NAME+","+COLUMN_ALARM_RX_ID+","+ COLUMN_ALARM_DESC +","+REPEAT_DAILY+","
                +REPEAT_WEEKLY+","
                +ShiftValue+
                " FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " NOT NULL AND "+COLUMN_ALARM_USER_ID+" = ?" ;
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
            am.rDescription = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
            am.shift = c.getInt(c.getColumnIndex(ShiftValue));
            am.isDaily = c.getInt(c.getColumnIndex(REPEAT_DAILY))!=0;
            am.repeatWeekly = c.getInt(c.getColumnIndex(REPEAT_WEEKLY))!=0;
            rxListDataHeader.add(am);
        }
        c.close();
        db.close();
        return rxListDataHeader;
    }


    /**
     * Distinct drug names across all users, as DrugModel objects with only DrugName filled, in the
     * shared drugList.
     */
    public ArrayList<DrugModel> getDrugsCount() {
        drugList.clear();
        SQLiteDatabase db =  this.getReadableDatabase();
        String select = "SELECT DISTINCT ("+COLUMN_DRUG_NAME+") FROM " + TABLE_ALARM_DRUG ;
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            DrugModel dm = new DrugModel();
            dm.DrugName = c.getString(c.getColumnIndex(COLUMN_DRUG_NAME));
            drugList.add(dm);
        }
        c.close();
        return drugList;
    }

    /**
     * Inserts a user row with only UserId, Name, Email and Password. RoleId stays NULL, so
     * getAllLocalUserList (RoleId != -1) and getCareGiverUserDetails (RoleId = -1) never match
     * this row, while lookups by UserId or Email still find it.
     */
    public void addRegistredUser(String input_user_name,String input_user_remote_id,
                                 String input_user_email,String input_user_password) {
        SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_UserId,        input_user_remote_id); //remote
        contentValues.put(COLUMN_Name,          input_user_name);
        contentValues.put(COLUMN_Email,         input_user_email);
        contentValues.put(COLUMN_Password,      input_user_password);
        db.insert(TABLE_CARE_USERS, null, contentValues);
    }

    /**
     * Returns the new row id, or 0 when RemoteId is set and a row with that RemoteId is already
     * stored. RemoteId 0 skips the duplicate check, so any number of rows with RemoteId 0 can be
     * added.
     */
    public long addNewAppointment(AppointmentModel model){
        SQLiteDatabase db = this.getWritableDatabase();
        long id;
        ContentValues contentValues = populateAppointmentValues(model);
        if(model.RemoteId == 0) {
            id = db.insert(TABLE_APP, null, contentValues);
        }else{
            if(canAddApp(model.RemoteId)){
                id = db.insert(TABLE_APP, null, contentValues);
            }else{
                id = 0;
            }
        }
        return id;
    }

    /**
     * Returns 0 and skips the insert when the same user, substance type and substance id are
     * already stored. Otherwise it returns the id the insert gives, which SQLiteDatabase.insert
     * sets to -1 on failure.
     */
    public long addNewAllergySubstance(ActiveSubstancesModel model){
        SQLiteDatabase db = this.getWritableDatabase();
        long id;
        ContentValues contentValues = populateAllergyValues(model);
        if(!userAllergyDataExist(model.forUserid,model.SubstanceType,model.ActiveSubstanceId)) {
            id =  db.insert(TABLE_ALLERGIE, null, contentValues);
            db.close();
        }else{
            db.close();
            id=0;
        }
        return id;
    }

    /**
     * Rewrites every appointment column from the model on the row whose local _id is model.Id.
     * Returns the number of rows changed, which is 0 when that id is absent.
     */
    public long updateAppointment(AppointmentModel model){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = populateAppointmentValues(model);
        return db.update( TABLE_APP, contentValues, "_id" + "=" + model.Id , null );
    }

    /**
     * The name of each drug row as a plain string, one entry per row, with duplicates kept.
     */
    public List<String> getDrugsByNames() {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_ALARM_DRUG, null);
        // The count check and moveToFirst both guard the do-while, whose body runs once before
        // testing and would otherwise read from an empty cursor.
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    DrugModel dm = new DrugModel();
                    dm.DrugName = cursor.getString(cursor.getColumnIndex(COLUMN_DRUG_NAME));
                    list.add(dm.DrugName);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return list;
    }


    /**
     * Drug rows stored for one user. ActiveSubstance is read from the Id column, the same column
     * insertUserDrugLocal fills from ActiveSubstance, so the value survives the round trip.
     */
    public ArrayList<DrugModel> getUserDrugs(String UserId) {
        drugList.clear();
        SQLiteDatabase db =  this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_ALARM_DRUG+" WHERE "+COLUMN_DRUG_USER_ID+"=?",
                new String[]{String.valueOf(UserId)});
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    DrugModel dm = new DrugModel();
                    dm.ActiveSubstance = cursor.getString(cursor.getColumnIndex(COLUMN_DRUG_ID));
                    dm.EanCode = cursor.getString(cursor.getColumnIndex(COLUMN_DRUG_EAN_CODE));
                    dm.DrugRemoteId = cursor.getString(cursor.getColumnIndex(COLUMN_DRUG_DRUG_REMOTE_ID));
                    dm.DrugName = cursor.getString(cursor.getColumnIndex(COLUMN_DRUG_NAME));
                    dm.PharmaceuticalForm = cursor.getString(cursor.getColumnIndex(COLUMN_DRUG_PHARMACEUTICAL_FORM));
                    drugList.add(dm);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return drugList;
    }


    /**
     * Every schedule row of the user, disabled ones included, mapped through populateModel into
     * the shared rxAlarmList.
     */
    public ArrayList<AlarmModel> getUserDrugsModel(String UserId) {
        rxAlarmList.clear();
        SQLiteDatabase db =  this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME+" WHERE "+COLUMN_ALARM_USER_ID+"=?",
                new String[]{String.valueOf(UserId)});
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    rxAlarmList.add(populateModel(cursor));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return rxAlarmList;
    }


    /**
     * Distinct name, surname and UserId of all users. Unlike the other user readers, it builds a
     * new list on each call.
     */
    public ArrayList<LocalUserModel> getUserDrugsHeader() {
        ArrayList<LocalUserModel> UserListHeader = new ArrayList<>();
        UserListHeader.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT DISTINCT "+COLUMN_Name+","+COLUMN_Surname+","+COLUMN_UserId+" FROM " + TABLE_CARE_USERS;
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            LocalUserModel lum = new LocalUserModel();
            lum.Name = c.getString(c.getColumnIndex(COLUMN_Name));
            lum.Surname = c.getString(c.getColumnIndex(COLUMN_Surname));
            lum.UserId = c.getString(c.getColumnIndex(COLUMN_UserId));
            UserListHeader.add(lum);
        }
        c.close();
        db.close();
        return UserListHeader;
    }

    /**
     * Users with RoleId 1 other than the given one, with only UserId, Name and Surname filled.
     */
    public ArrayList<LocalUserModel> getCareTakersList(String loc_user_id) {
        localUserMode.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_CARE_USERS+" WHERE "+COLUMN_RoleId+"=1"+" AND "+COLUMN_UserId+" !=?",
                new String[]{String.valueOf(loc_user_id)});
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    LocalUserModel lum = new LocalUserModel();
                    lum.UserId = cursor.getString(cursor.getColumnIndex(COLUMN_UserId));
                    lum.Name = cursor.getString(cursor.getColumnIndex(COLUMN_Name));
                    lum.Surname = cursor.getString(cursor.getColumnIndex(COLUMN_Surname));
                    localUserMode.add(lum);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return localUserMode;
    }

    /**
     * All users other than the given one, of any role including a NULL RoleId. Every column except
     * HealthPointAvailable is mapped.
     */
    public ArrayList<LocalUserModel> getAllLocalUserListWithUppers(String myself) {
        localUserMode.clear();
        SQLiteDatabase db =  this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_CARE_USERS+" WHERE "+COLUMN_UserId+"!=?",
                new String[]{String.valueOf(myself)});
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    LocalUserModel lum = new LocalUserModel();
                    lum.Address = cursor.getString(cursor.getColumnIndex(COLUMN_Address));
                    lum.AddressId = cursor.getString(cursor.getColumnIndex(COLUMN_AddressId));
                    lum.Email = cursor.getString(cursor.getColumnIndex(COLUMN_Email));
                    lum.UserId = cursor.getString(cursor.getColumnIndex(COLUMN_UserId));
                    lum.Login = cursor.getString(cursor.getColumnIndex(COLUMN_Login));
                    lum.Name = cursor.getString(cursor.getColumnIndex(COLUMN_Name));
                    lum.Surname = cursor.getString(cursor.getColumnIndex(COLUMN_Surname));
                    lum.Password = cursor.getString(cursor.getColumnIndex(COLUMN_Password));
                    lum.Phone = cursor.getString(cursor.getColumnIndex(COLUMN_Phone));
                    lum.RoleId = cursor.getString(cursor.getColumnIndex(COLUMN_RoleId));
                    lum.RoleValue = cursor.getString(cursor.getColumnIndex(COLUMN_RoleValue));
                    lum.Photo = cursor.getString(cursor.getColumnIndex(COLUMN_PhotoUri));
                    localUserMode.add(lum);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return localUserMode;
    }

    /**
     * Same mapping as getAllLocalUserListWithUppers, limited to RoleId 1 and excluding the given
     * user.
     */
    public ArrayList<LocalUserModel> getAllLowerUsers(String myself) {
        localUserMode.clear();
        SQLiteDatabase db =  this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_CARE_USERS+" WHERE "+COLUMN_UserId+"!=? AND "+COLUMN_RoleId+"=1",
                new String[]{String.valueOf(myself)});
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    LocalUserModel lum = new LocalUserModel();
                    lum.Address = cursor.getString(cursor.getColumnIndex(COLUMN_Address));
                    lum.AddressId = cursor.getString(cursor.getColumnIndex(COLUMN_AddressId));
                    lum.Email = cursor.getString(cursor.getColumnIndex(COLUMN_Email));
                    lum.UserId = cursor.getString(cursor.getColumnIndex(COLUMN_UserId));
                    lum.Login = cursor.getString(cursor.getColumnIndex(COLUMN_Login));
                    lum.Name = cursor.getString(cursor.getColumnIndex(COLUMN_Name));
                    lum.Surname = cursor.getString(cursor.getColumnIndex(COLUMN_Surname));
                    lum.Password = cursor.getString(cursor.getColumnIndex(COLUMN_Password));
                    lum.Phone = cursor.getString(cursor.getColumnIndex(COLUMN_Phone));
                    lum.RoleId = cursor.getString(cursor.getColumnIndex(COLUMN_RoleId));
                    lum.RoleValue = cursor.getString(cursor.getColumnIndex(COLUMN_RoleValue));
                    lum.Photo = cursor.getString(cursor.getColumnIndex(COLUMN_PhotoUri));
                    localUserMode.add(lum);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return localUserMode;
    }

    /**
     * Users whose RoleId is not -1. A NULL RoleId makes the SQL comparison unknown, so those rows
     * are left out as well. canAddUser counts this list.
     */
    public ArrayList<LocalUserModel> getAllLocalUserList() {

        localUserMode.clear();
        SQLiteDatabase db =  this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_CARE_USERS+ " WHERE "+COLUMN_RoleId+"!=-1", null);
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    LocalUserModel lum = new LocalUserModel();
                    lum.Address = cursor.getString(cursor.getColumnIndex(COLUMN_Address));
                    lum.AddressId = cursor.getString(cursor.getColumnIndex(COLUMN_AddressId));
                    lum.Email = cursor.getString(cursor.getColumnIndex(COLUMN_Email));
                    lum.UserId = cursor.getString(cursor.getColumnIndex(COLUMN_UserId));
                    lum.Login = cursor.getString(cursor.getColumnIndex(COLUMN_Login));
                    lum.Name = cursor.getString(cursor.getColumnIndex(COLUMN_Name));
                    lum.Surname = cursor.getString(cursor.getColumnIndex(COLUMN_Surname));
                    lum.Password = cursor.getString(cursor.getColumnIndex(COLUMN_Password));
                    lum.Phone = cursor.getString(cursor.getColumnIndex(COLUMN_Phone));
                    lum.RoleId = cursor.getString(cursor.getColumnIndex(COLUMN_RoleId));
                    lum.RoleValue = cursor.getString(cursor.getColumnIndex(COLUMN_RoleValue));
                    lum.Photo = cursor.getString(cursor.getColumnIndex(COLUMN_PhotoUri));
                    localUserMode.add(lum);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return localUserMode;
    }


    /**
     * Each drug row's name, duplicates kept, as DrugModel objects in the shared drugList.
     * getDrugsCount gives the distinct set instead.
     */
    public ArrayList<DrugModel> getDrugLocal() {
        drugList.clear();
        SQLiteDatabase db =  this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_ALARM_DRUG , null);

        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    DrugModel dm = new DrugModel();
                    dm.DrugName = cursor.getString(cursor.getColumnIndex(COLUMN_DRUG_NAME));
                    drugList.add(dm);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return drugList;
    }

    /**
     * Stores ActiveSubstance in the Id column, where getUserDrugs reads it back. The user column
     * takes dm.UserId, which getUserDrugs and deleteCareUserDrugs filter on.
     */
    public void insertUserDrugLocal(DrugModel dm) {
        SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_DRUG_ID,                       dm.ActiveSubstance);
        contentValues.put(COLUMN_DRUG_EAN_CODE,                 dm.EanCode);
        contentValues.put(COLUMN_DRUG_DRUG_REMOTE_ID,           dm.DrugRemoteId);
        contentValues.put(COLUMN_DRUG_NAME,                     dm.DrugName);
        contentValues.put(COLUMN_DRUG_PHARMACEUTICAL_FORM,      dm.PharmaceuticalForm);
        contentValues.put(COLUMN_DRUG_USER_ID,                  dm.UserId);
        db.insert(TABLE_ALARM_DRUG, null, contentValues);
        db.close();
    }


    /**
     * Each RoleId 1 user as a UserId:Name Surname string. For UserId 17, Name A and Surname B, the
     * entry is 17:A B. Only those three of the mapped fields reach the string.
     */
    public ArrayList<String> getCareTakers() {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db =  this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_CARE_USERS+" WHERE "+COLUMN_RoleId+"=1", null);

        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    LocalUserModel lum = new LocalUserModel();
                    lum.Address = cursor.getString(cursor.getColumnIndex(COLUMN_Address));
                    lum.AddressId = cursor.getString(cursor.getColumnIndex(COLUMN_AddressId));
                    lum.Email = cursor.getString(cursor.getColumnIndex(COLUMN_Email));
                    lum.UserId = cursor.getString(cursor.getColumnIndex(COLUMN_UserId));
                    lum.Login = cursor.getString(cursor.getColumnIndex(COLUMN_Login));
                    lum.Name = cursor.getString(cursor.getColumnIndex(COLUMN_Name));
                    lum.Surname = cursor.getString(cursor.getColumnIndex(COLUMN_Surname));
                    lum.Password = cursor.getString(cursor.getColumnIndex(COLUMN_Password));
                    lum.Phone = cursor.getString(cursor.getColumnIndex(COLUMN_Phone));
                    lum.RoleId = cursor.getString(cursor.getColumnIndex(COLUMN_RoleId));
                    lum.RoleValue = cursor.getString(cursor.getColumnIndex(COLUMN_RoleValue));
                    lum.Photo = cursor.getString(cursor.getColumnIndex(COLUMN_PhotoUri));
                    list.add(lum.UserId+":"+lum.Name+" "+lum.Surname);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Deletes, rather than disables, each enabled row of the rxId whose weekday flag at index day
     * is on. Indexes run from 0 for Sunday to 6 for Saturday, the way getCalendarAlarms reads them
     * with DAY_OF_WEEK - 1. Disabled rows are not returned by getAlarmsRx, so those stay in the
     * table.
     */
    public void deleteWeeklyDay(Long rxid,int day) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_ENABLED, false);

        ArrayList<AlarmModel> days = getAlarmsRx(rxid);
        // getAlarmsRx returns the shared rxAlarmList, and deleteAlarm does not touch that list, so
        // the loop walks a list that does not change under it.
        for (AlarmModel day_a: days) {
            if (day_a.getRepeatingDay(day)) {
                long l = deleteAlarm(day_a.id);
            }
        }
    }

    /**
     * Sets RoleId on each row with that UserId and returns the number of rows changed.
     */
    public long updateUserRole(String RoleId,String MainUserId){
        ContentValues values = new ContentValues();
        values.put(COLUMN_RoleId, RoleId);
        SQLiteDatabase db = this.getWritableDatabase();
       return  db.update(TABLE_CARE_USERS,values,COLUMN_UserId+" = ?",new String[]{MainUserId});
    }


    /**
     * Updates name, surname, email, phone and HealthPointAvailable, leaving PhotoUri as stored.
     * Any exception is swallowed, so a failed update gives no sign to the caller.
     */
    public void updateUserDetailsWithoutPhoto(LocalUserModel userDetails) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            final ContentValues contentValues = new ContentValues();

            contentValues.put(COLUMN_Name, userDetails.getName());
            contentValues.put(COLUMN_Surname, userDetails.getSurname());
            contentValues.put(COLUMN_Email, userDetails.getEmail());
            contentValues.put(COLUMN_Phone, userDetails.getPhone());
            contentValues.put(COLUMN_HEALTH_POINT_AVAILABLE, userDetails.isHealthPointAvailable());

            db.update(TABLE_CARE_USERS,
                    contentValues,
                    COLUMN_UserId + "=?",
                    new String[]{String.valueOf(userDetails.getUserId())});

            db.close();
        }catch (Exception e){
        }

    }

    /**
     * Updates name, surname, email, phone and PhotoUri but not HealthPointAvailable.
     * updateUserDetailsWithoutPhoto is the method that writes that flag.
     */
    public void updateUserDetails(LocalUserModel userDetails) {
        SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_Name,      userDetails.getName());
        contentValues.put(COLUMN_Surname, userDetails.getSurname());
        contentValues.put(COLUMN_Email,     userDetails.getEmail());
        contentValues.put(COLUMN_Phone,     userDetails.getPhone());
        contentValues.put(COLUMN_PhotoUri,  userDetails.getPhoto());

        db.update(TABLE_CARE_USERS,
                contentValues,
                COLUMN_UserId+"=?",
                new String[]{String.valueOf(userDetails.getUserId())});
        db.close();
    }

    /**
     * Writes the same shift value and type onto every row of the rxId. These are the fields
     * updateAlarmShiftTime and the calendar readers step dates by.
     */
    public void updateShiftTypeAndValue(Long rxid,Integer shift_value,Integer shift_type) {
        SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put(ShiftValue,  shift_value);
        contentValues.put(ShiftType,  shift_type);
        db.update(TABLE_NAME,
                contentValues,
                COLUMN_ALARM_RX_ID+"=" + rxid,
                null);
        db.close();
    }

    /**
     * At most one user row (LIMIT 1) for the id, returned in the shared localUserMode list. The
     * list is empty when the id is unknown.
     */
    public ArrayList<LocalUserModel> getUserDetails(String userId) {
        localUserMode.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_CARE_USERS + " WHERE "+COLUMN_UserId+"=? LIMIT 1",
                new String[]{String.valueOf(userId)});
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    LocalUserModel lum = new LocalUserModel();
                    lum.Address = cursor.getString(cursor.getColumnIndex(COLUMN_Address));
                    lum.AddressId = cursor.getString(cursor.getColumnIndex(COLUMN_AddressId));
                    lum.Email = cursor.getString(cursor.getColumnIndex(COLUMN_Email));
                    lum.UserId = cursor.getString(cursor.getColumnIndex(COLUMN_UserId));
                    lum.Login = cursor.getString(cursor.getColumnIndex(COLUMN_Login));
                    lum.Name = cursor.getString(cursor.getColumnIndex(COLUMN_Name));
                    lum.Surname = cursor.getString(cursor.getColumnIndex(COLUMN_Surname));
                    lum.Password = cursor.getString(cursor.getColumnIndex(COLUMN_Password));
                    lum.Phone = cursor.getString(cursor.getColumnIndex(COLUMN_Phone));
                    lum.RoleId = cursor.getString(cursor.getColumnIndex(COLUMN_RoleId));
                    lum.RoleValue = cursor.getString(cursor.getColumnIndex(COLUMN_RoleValue));
                    lum.Photo = cursor.getString(cursor.getColumnIndex(COLUMN_PhotoUri));
                    localUserMode.add(lum);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return localUserMode;
    }

    /**
     * Unlike getUserDetails, this returns a fresh model and also fills HealthPointAvailable, true
     * for any stored value above 0. An unknown id yields the new model with its fields untouched,
     * never null.
     */
    public LocalUserModel getSingleUserDetails(String userId) {
        LocalUserModel lum = new LocalUserModel();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_CARE_USERS + " WHERE "+COLUMN_UserId+"=? LIMIT 1",
                new String[]{String.valueOf(userId)});
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    lum.Address = cursor.getString(cursor.getColumnIndex(COLUMN_Address));
                    lum.AddressId = cursor.getString(cursor.getColumnIndex(COLUMN_AddressId));
                    lum.Email = cursor.getString(cursor.getColumnIndex(COLUMN_Email));
                    lum.UserId = cursor.getString(cursor.getColumnIndex(COLUMN_UserId));
                    lum.Login = cursor.getString(cursor.getColumnIndex(COLUMN_Login));
                    lum.Name = cursor.getString(cursor.getColumnIndex(COLUMN_Name));
                    lum.Surname = cursor.getString(cursor.getColumnIndex(COLUMN_Surname));
                    lum.Password = cursor.getString(cursor.getColumnIndex(COLUMN_Password));
                    lum.Phone = cursor.getString(cursor.getColumnIndex(COLUMN_Phone));
                    lum.RoleId = cursor.getString(cursor.getColumnIndex(COLUMN_RoleId));
                    lum.RoleValue = cursor.getString(cursor.getColumnIndex(COLUMN_RoleValue));
                    lum.Photo = cursor.getString(cursor.getColumnIndex(COLUMN_PhotoUri));
                    lum.HealthPointAvailable = cursor.getInt(cursor.getColumnIndex(COLUMN_HEALTH_POINT_AVAILABLE))>0?true:false;
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return lum;
    }


    /**
     * First user with RoleId -1, or a blank model, never null, when there is none.
     * HealthPointAvailable is not read here.
     */
    public LocalUserModel getCareGiverUserDetails() {
        LocalUserModel lum = new LocalUserModel();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_CARE_USERS + " WHERE "+COLUMN_RoleId+"=-1 LIMIT 1", null);
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    lum.Address = cursor.getString(cursor.getColumnIndex(COLUMN_Address));
                    lum.AddressId = cursor.getString(cursor.getColumnIndex(COLUMN_AddressId));
                    lum.Email = cursor.getString(cursor.getColumnIndex(COLUMN_Email));
                    lum.UserId = cursor.getString(cursor.getColumnIndex(COLUMN_UserId));
                    lum.Login = cursor.getString(cursor.getColumnIndex(COLUMN_Login));
                    lum.Name = cursor.getString(cursor.getColumnIndex(COLUMN_Name));
                    lum.Surname = cursor.getString(cursor.getColumnIndex(COLUMN_Surname));
                    lum.Password = cursor.getString(cursor.getColumnIndex(COLUMN_Password));
                    lum.Phone = cursor.getString(cursor.getColumnIndex(COLUMN_Phone));
                    lum.RoleId = cursor.getString(cursor.getColumnIndex(COLUMN_RoleId));
                    lum.RoleValue = cursor.getString(cursor.getColumnIndex(COLUMN_RoleValue));
                    lum.Photo = cursor.getString(cursor.getColumnIndex(COLUMN_PhotoUri));
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return lum;
    }

    /**
     * At most one user whose Email equals the argument exactly, in the shared localUserMode list.
     */
    public ArrayList<LocalUserModel> getUserDetailsByMail(String UserMail) {
        localUserMode.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_CARE_USERS + " WHERE "+COLUMN_Email+"=? LIMIT 1",
                new String[]{String.valueOf(UserMail)});
        if(cursor.getCount() != 0 ){
            if (cursor.moveToFirst()) {
                do {
                    LocalUserModel lum = new LocalUserModel();
                    lum.Address = cursor.getString(cursor.getColumnIndex(COLUMN_Address));
                    lum.AddressId = cursor.getString(cursor.getColumnIndex(COLUMN_AddressId));
                    lum.Email = cursor.getString(cursor.getColumnIndex(COLUMN_Email));
                    lum.UserId = cursor.getString(cursor.getColumnIndex(COLUMN_UserId));
                    lum.Login = cursor.getString(cursor.getColumnIndex(COLUMN_Login));
                    lum.Name = cursor.getString(cursor.getColumnIndex(COLUMN_Name));
                    lum.Surname = cursor.getString(cursor.getColumnIndex(COLUMN_Surname));
                    lum.Password = cursor.getString(cursor.getColumnIndex(COLUMN_Password));
                    lum.Phone = cursor.getString(cursor.getColumnIndex(COLUMN_Phone));
                    lum.RoleId = cursor.getString(cursor.getColumnIndex(COLUMN_RoleId));
                    lum.RoleValue = cursor.getString(cursor.getColumnIndex(COLUMN_RoleValue));
                    lum.Photo = cursor.getString(cursor.getColumnIndex(COLUMN_PhotoUri));
                    localUserMode.add(lum);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return localUserMode;
    }

    // Rx

    public ArrayList<AlarmModel> getAlarmsRx(Long rx_id) {
        // Enabled rows of the rxId ordered by hour only, so rows within the same hour come in no
        // fixed order. onDate is forced false instead of read; getAlarmsRxActiveOnly is the
        // variant that reads it.
        rxAlarmList.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        // rx_id is written into the SQL text. A null Long turns into the word null, and a
        // comparison with null matches no row.
        String select = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " = " + rx_id + " AND "+COLUMN_ALARM_ENABLED+"=1 ORDER BY "+COLUMN_ALARM_HOUR+" ASC";
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.id = c.getLong(c.getColumnIndex(KEY_ALARM_ID));
            am.remoteRxId = c.getInt(c.getColumnIndex(COLUMN_ALARM_REMOTE_RX_ID));
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rUserDrugId = c.getString(c.getColumnIndex(COLUMN_USER_DRUG_ID));
            am.rDescription = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
            am.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
            am.timeMinute = c.getInt(c.getColumnIndex(COLUMN_ALARM_MINUTE));
            am.timeHour = c.getInt(c.getColumnIndex(COLUMN_ALARM_HOUR));
            am.alarmForUserId = c.getString(c.getColumnIndex(COLUMN_ALARM_USER_ID));
            am.alarmDosage = c.getString(c.getColumnIndex(COLUMN_ALARM_DOSAGE));
            am.isEnabled = c.getInt(c.getColumnIndex(KEY_ALARM_ENABLED)) != 0;
            am.isVibra = c.getInt(c.getColumnIndex(COLUMN_ALARM_VIBRA)) != 0;
            am.alarmStopDate = c.getInt(c.getColumnIndex(COLUMN_ALARM_STOP_DATE));
            am.OccurrenceNumber = c.getInt(c.getColumnIndex(COLUMN_ALARM_DOSAGE_COUNT));
            // Weekday text is parsed as described in getRxWeeklyTypesTest.
            String[] repeatingDays = c.getString(c.getColumnIndex(KEY_ALARM_DAYS)).split(",");
            for (int i = 0; i < repeatingDays.length; i++) {
                if(!repeatingDays[i].equals("false")){
                    am.setRepeatingDay(i, true);
                }else{
                    am.setRepeatingDay(i, false);
                }
            }
            am.repeatWeekly = c.getInt(c.getColumnIndex(REPEAT_WEEKLY)) != 0;
            am.isDaily = c.getInt(c.getColumnIndex(REPEAT_DAILY)) != 0;
            am.isShift = c.getInt(c.getColumnIndex(COLUMN_ALARM_IS_SHIFT)) != 0;
            am.onDate = false;
            am.shift = c.getInt(c.getColumnIndex(ShiftValue));
            am.shift_type = c.getInt(c.getColumnIndex(ShiftType));
            rxAlarmList.add(am);
        }
        c.close();
        db.close();
        return rxAlarmList;
    }

    /**
     * Same filter and ordering as getAlarmsRx, into the same shared list. The only difference is
     * that onDate comes from the stored column.
     */
    public ArrayList<AlarmModel> getAlarmsRxActiveOnly(Long rx_id) {
        rxAlarmList.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " = " + rx_id + " AND "+COLUMN_ALARM_ENABLED+" = 1 ORDER BY "+COLUMN_ALARM_HOUR+" ASC";
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.id = c.getLong(c.getColumnIndex(KEY_ALARM_ID));
            am.remoteRxId = c.getInt(c.getColumnIndex(COLUMN_ALARM_REMOTE_RX_ID));
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rUserDrugId = c.getString(c.getColumnIndex(COLUMN_USER_DRUG_ID));
            am.rDescription = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
            am.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
            am.timeMinute = c.getInt(c.getColumnIndex(COLUMN_ALARM_MINUTE));
            am.timeHour = c.getInt(c.getColumnIndex(COLUMN_ALARM_HOUR));
            am.alarmForUserId = c.getString(c.getColumnIndex(COLUMN_ALARM_USER_ID));
            am.alarmDosage = c.getString(c.getColumnIndex(COLUMN_ALARM_DOSAGE));
            am.isEnabled = c.getInt(c.getColumnIndex(KEY_ALARM_ENABLED)) != 0;
            am.isVibra = c.getInt(c.getColumnIndex(COLUMN_ALARM_VIBRA)) != 0;
            am.alarmStopDate = c.getInt(c.getColumnIndex(COLUMN_ALARM_STOP_DATE));
            am.OccurrenceNumber = c.getInt(c.getColumnIndex(COLUMN_ALARM_DOSAGE_COUNT));
            String[] repeatingDays = c.getString(c.getColumnIndex(KEY_ALARM_DAYS)).split(",");
            for (int i = 0; i < repeatingDays.length; i++) {
                if(!repeatingDays[i].equals("false")){
                    am.setRepeatingDay(i, true);
                }else{
                    am.setRepeatingDay(i, false);
                }
            }
            am.repeatWeekly = c.getInt(c.getColumnIndex(REPEAT_WEEKLY)) != 0;
            am.isDaily = c.getInt(c.getColumnIndex(REPEAT_DAILY)) != 0;
            am.onDate = c.getInt(c.getColumnIndex(ALARM_ON_DATE)) != 0;
            am.isShift = c.getInt(c.getColumnIndex(COLUMN_ALARM_IS_SHIFT)) != 0;
            am.shift = c.getInt(c.getColumnIndex(ShiftValue));
            am.shift_type = c.getInt(c.getColumnIndex(ShiftType));

            rxAlarmList.add(am);
        }
        c.close();
        db.close();
        return rxAlarmList;
    }

    /**
     * Sets the description on every row of the rxId, with the rxId bound as a parameter.
     */
    public void updateDescriptionForRx(Long rx_id,String description){
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ALARM_DESC,   description);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_NAME,cv,COLUMN_ALARM_RX_ID + " = ?",new String[]{String.valueOf(rx_id)});
    }

    /**
     * Each row of the rxId at exactly that hour and minute, disabled rows included, each mapped as
     * a new model into a local list.
     */
    public ArrayList<AlarmModel> getAlarmModelWhereRxIdAndHourMinuteLike(Long rx_id,Integer hour,Integer minute) {
        ArrayList<AlarmModel> model = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " =" + rx_id +" AND "+COLUMN_ALARM_HOUR+
                "="+ hour+" AND "+COLUMN_ALARM_MINUTE +"="+minute
                ;

        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            model.add(populateModel(c));
        }
        c.close();
        return model;
    }

    /**
     * One model per distinct combination of rxId, name, hour, minute, dosage and enabled flag over
     * enabled rows, so weekly rows at one time with the same dosage collapse into one. Each model
     * gets one time-of-day flag set from its hour.
     */
    public ArrayList<AlarmModel> getDistinctHourDosages(Long rx_id) {
        ArrayList<AlarmModel> almo = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT DISTINCT "+ COLUMN_ALARM_RX_ID +","+ COLUMN_ALARM_NAME +","+COLUMN_ALARM_HOUR +","+COLUMN_ALARM_MINUTE+","+COLUMN_ALARM_DOSAGE
                +","+COLUMN_ALARM_ENABLED
                +" FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_RX_ID + " =" + rx_id +" AND "+COLUMN_ALARM_ENABLED+"=1"+
                " ORDER BY "+COLUMN_ALARM_HOUR+" ASC";
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            AlarmModel am = new AlarmModel();
            am.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
            am.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
            am.timeMinute = c.getInt(c.getColumnIndex(COLUMN_ALARM_MINUTE));
            am.timeHour = c.getInt(c.getColumnIndex(COLUMN_ALARM_HOUR));
            am.alarmDosage = c.getString(c.getColumnIndex(COLUMN_ALARM_DOSAGE));
            // Each band excludes its lower bound and includes its upper one, so every hour from 0
            // to 24 lands in exactly one band. Hour 12 falls in band 1 and hour 13 in band 2.
            // Hours outside 0 to 24 get no flag.
            if(am.timeHour >= 0 && am.timeHour <= 8){
                am.TIME_OF_DAY_0 = true;
            }
            if(am.timeHour > 8 && am.timeHour <= 12){
                am.TIME_OF_DAY_1 = true;
            }
            if(am.timeHour > 12 && am.timeHour <= 16){
                am.TIME_OF_DAY_2 = true;
            }
            if(am.timeHour > 16 && am.timeHour <= 24){
                am.TIME_OF_DAY_3 = true;
            }
            almo.add(am);
        }
        c.close();
        db.close();
        return almo;
    }

    /**
     * True until a feel action is stored for this user today. The day key joins, as text, the
     * year, the zero-based month and the day of month; the day is padded to two digits when the
     * month has two, so no two days share a key. For example, month index 0 and day 5 append "05"
     * to the year, and month index 11 and day 5 append "1105". The key is at most 4 + 2 + 2 = 8
     * digits, so it fits in an int.
     */
    public boolean IsFeelingCardActive(String userid){
        boolean state = true;
        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getDefault());
        today.setTimeInMillis(System.currentTimeMillis());
        int i = today.get(Calendar.YEAR);
        int j = today.get(Calendar.MONTH);
        int k = today.get(Calendar.DAY_OF_MONTH);
        int date = Integer.valueOf(String.valueOf(i)+String.valueOf(j)+(j > 9 && k < 10 ? "0" : "")+String.valueOf(k));
        if(feelingActionExist(userid,date)){
            state = false;
        }
        return  state;
    }

    /**
     * Stores a feel action under today's key, built the same way as in IsFeelingCardActive, so
     * that check returns false for the user for the rest of the day. A second call on the same day
     * adds another row; the check only needs one.
     */
    public void insertFeelAction(String userid,Integer action){
        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getDefault());
        today.setTimeInMillis(System.currentTimeMillis());
        int i = today.get(Calendar.YEAR);
        int j = today.get(Calendar.MONTH);
        int k = today.get(Calendar.DAY_OF_MONTH);
        int date = Integer.valueOf(String.valueOf(i)+String.valueOf(j)+(j > 9 && k < 10 ? "0" : "")+String.valueOf(k));

        ContentValues values = new ContentValues();
        // Integer.valueOf throws NumberFormatException for a non-numeric id, before anything is
        // written.
        values.put(COLUMN_USERID_FEEL, Integer.valueOf(userid));
        values.put(COLUMN_DATE_FEEL, date);
        values.put(COLUMN_FEEL_ACTION, action);
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_FEEL, null, values);
    }

    /**
     * Same CREATE TABLE as onCreate uses for the feel table. Without IF NOT EXISTS it throws when
     * the table is already there, so it only fits after the table has been dropped.
     */
    public void createFeelTable(){
        String CREATE_FEEL_TABLE = "CREATE TABLE " + TABLE_FEEL + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_USERID_FEEL + " TEXT,"
                + COLUMN_DATE_FEEL + " INTEGER,"
                + COLUMN_FEEL_ACTION + " INTEGER )";
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(CREATE_FEEL_TABLE);
        db.close();
    }

    /**
     * Same CREATE TABLE as onCreate uses for the allergy table. It throws if the table exists, so
     * it pairs with deleteAllergieTable.
     */
    public void createAllergieTable(){
        String CREATE_ALLERGIE_TABLE = "CREATE TABLE " + TABLE_ALLERGIE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_ALLERGIE_ACTION + " INTEGER,"
                + COLUMN_SUBSTANCE + " INTEGER,"
                + COLUMN_ALLERGIE_USERID + " TEXT )";
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(CREATE_ALLERGIE_TABLE);
        db.close();
    }

    /**
     * Drops the allergy table when present, so createAllergieTable can rebuild it empty.
     */
    public void deleteAllergieTable(){
        String CREATE_ALLERGIE_TABLE = "DROP TABLE IF EXISTS " + TABLE_ALLERGIE ;
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(CREATE_ALLERGIE_TABLE);
        db.close();
    }

    /**
     * Deletes every allergy row of the user and returns the count. The int id is bound as text
     * against the user column.
     */
    public int deleteAllAllergies(int userId){
        SQLiteDatabase db = this.getWritableDatabase();
        long x =db.delete(TABLE_ALLERGIE, COLUMN_ALLERGIE_USERID + " = ?",
                new String[] { String.valueOf(userId) });
        db.close();
        return (int)x;
    }

    /**
     * True when sqlite_master lists a table with exactly that name. A null name or a closed handle
     * gives false without running the query.
     */
    public boolean isTableExists(String tableName) {
        boolean isExists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
            Cursor cursor = db.rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                    new String[]{"table", tableName});
            if (!cursor.moveToFirst()) {
                return false;
            }
            int count = cursor.getInt(0);
            cursor.close();
            isExists = count > 0;
        return isExists;
    }

    /**
     * Drops all eight tables. SQLiteOpenHelper does not run onCreate again for a file that already
     * exists at this version, so onInit is the method that rebuilds them.
     */
    public void dropTable(){
        String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME ;
        String DROP_ALARM_TABLE = "DROP TABLE IF EXISTS " + TABLE_ALARM_TAKENS ;
        String DROP_USER_TABLE = "DROP TABLE IF EXISTS " + TABLE_CARE_USERS ;
        String DROP_DRUG_TABLE = "DROP TABLE IF EXISTS " + TABLE_ALARM_DRUG ;
        String DROP_FEEL_TABLE = "DROP TABLE IF EXISTS " + TABLE_FEEL ;
        String DROP_APPOINTMENT_TABLE = "DROP TABLE IF EXISTS " + TABLE_APP ;
        String DROP_PUSH_TABLE = "DROP TABLE IF EXISTS " + TABLE_PUSH_ALL ;
        String DROP_ALLERGIE_TABLE = "DROP TABLE IF EXISTS " + TABLE_ALLERGIE ;
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(DROP_TABLE);
        db.execSQL(DROP_ALARM_TABLE);
        db.execSQL(DROP_USER_TABLE);
        db.execSQL(DROP_DRUG_TABLE);
        db.execSQL(DROP_FEEL_TABLE);
        db.execSQL(DROP_APPOINTMENT_TABLE);
        db.execSQL(DROP_PUSH_TABLE);
        db.execSQL(DROP_ALLERGIE_TABLE);
        db.close();
    }

    /**
     * Runs once, when the file is first created, and builds the eight tables. LONG, BOOLEAN and
     * BOLLEAN are not SQLite storage classes. SQLite gives such columns numeric affinity and
     * stores the integers that ContentValues passes for booleans.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The days column holds seven true or false words, each followed by a comma, as
        // populateContent and populateRemoteContent write them.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_ALARM_NAME + " TEXT,"
                + KEY_ALARM_HOUR + " INTEGER,"
                + KEY_ALARM_MINUTE + " INTEGER,"
                + KEY_ALARM_DAYS + " TEXT,"
                + REPEAT_WEEKLY + " BOOLEAN,"
                + REPEAT_DAILY + " BOOLEAN,"
                + REPEAT_MONTHLY + " BOOLEAN,"
                + ALARM_ON_DATE + " BOOLEAN,"
                + COLUMN_ALARM_ON_DATE_TIME + " LONG,"
                + COLUMN_ALARM_RX_ID + " LONG,"
                + COLUMN_ALARM_REMOTE_RX_ID + " INTEGER,"
                + COLUMN_USER_DRUG_ID + " INTEGER,"
                + COLUMN_ALARM_DESC + " TEXT,"
                + COLUMN_ALARM_DOSAGE + " TEXT,"
                + COLUMN_ALARM_DOSAGE_COUNT + " INTEGER,"
                + COLUMN_ALARM_STOP_DATE + " INTEGER,"
                + COLUMN_ALARM_TONE + " TEXT,"
                + COLUMN_ALARM_USER_ID + " TEXT,"
                + KEY_ALARM_ENABLED + " BOOLEAN,"
                + COLUMN_ALARM_VIBRA + " BOOLEAN,"
                + COLUMN_IS_SYNC + " INTEGER,"
                + COLUMN_ALARM_IS_SHIFT + " BOOLEAN,"
                + ShiftValue + " INTEGER,"
                + ShiftType + " INTEGER,"
                + PRE_REMOTE_RX_ID + " INTEGER )";

        // alarmDate is the column updateAlarmTaken, updateAlarmTakenByDosageModel,
        // updateStatusForAlarmTaken and updateAlarmOccurrence match dose records on.
        String CREATE_ALARM_TAKENS_TABLE = "CREATE TABLE " + TABLE_ALARM_TAKENS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_ALARM_NAME + " TEXT,"
                + COLUMN_ALARM_RX_ID + " INTEGER,"
                + COLUMN_ALARM_REMOTE_RX_ID + " LONG,"
                + COLUMN_USER_DRUG_ID + " INTEGER,"
                + COLUMN_ALARM_DOSAGE + " INTEGER,"
                + COLUMN_ALARM_DOSAGE_COUNT + " INTEGER,"
                + COLUMN_ALARM_DESC + " TEXT,"
                + COLUMN_ALARM_DOSAGE_DATE + " INTEGER,"
                + COLUMN_ALARM_ACTION + " INTEGER,"
                + COLUMN_IS_SYNC + " INTEGER,"
                + COLUMN_LOCAL_ALARM_ACTION_DATE + " LONG,"
                + COLUMN_LOCAL_ALARM_ACTION_USERID + " TEXT,"
                + COLUMN_REMOTE_ID_ALARM_TAKEN + " INTEGER )";

        // UserId has INTEGER affinity, so a numeric string bound as a query parameter is compared
        // with it as a number.
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_CARE_USERS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_Address + " TEXT,"
                + COLUMN_AddressId + " INTEGER,"
                + COLUMN_Email + " TEXT,"
                + COLUMN_UserId + " INTEGER,"
                + COLUMN_Login + " TEXT,"
                + COLUMN_Name + " TEXT,"
                + COLUMN_Surname + " TEXT,"
                + COLUMN_Password + " TEXT,"
                + COLUMN_Phone+ " TEXT,"
                + COLUMN_RoleId + " INTEGER,"
                + COLUMN_RoleValue + " TEXT,"
                + COLUMN_PhotoUri + " TEXT,"
                + COLUMN_HEALTH_POINT_AVAILABLE+ " BOOLEAN )";

        String CREATE_DRUG_TABLE = "CREATE TABLE " + TABLE_ALARM_DRUG + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_DRUG_ID + " TEXT,"
                + COLUMN_DRUG_EAN_CODE + " INTEGER,"
                + COLUMN_DRUG_DRUG_REMOTE_ID + " INTEGER,"
                + COLUMN_DRUG_NAME + " TEXT,"
                + COLUMN_DRUG_USER_ID + " TEXT,"
                + COLUMN_DRUG_PHARMACEUTICAL_FORM + " INTEGER )";

        // The day key goes in an INTEGER column, and the user id in a TEXT column.
        String CREATE_FEEL_TABLE = "CREATE TABLE " + TABLE_FEEL + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_USERID_FEEL + " TEXT,"
                + COLUMN_DATE_FEEL + " INTEGER,"
                + COLUMN_FEEL_ACTION + " INTEGER )";

        // The active and sync flags are stored as 0 or 1. populateAppointment reads any non-zero
        // value as true.
        String CREATE_APP_TABLE = "CREATE TABLE " + TABLE_APP + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_APP_REMOTE_ID + " INTEGER,"
                + COLUMN_APP_CALENDAR + " INTEGER,"
                + COLUMN_APP_INVITED + " INTEGER,"
                + COLUMN_APP_DATE + " LONG,"
                + COLUMN_APP_LOCATION + " TEXT,"
                + COLUMN_APP_TITLE + " TEXT,"
                + COLUMN_APP_DESCRIPTION + " TEXT,"
                + COLUMN_APP_ACTIVE + " BOLLEAN,"
                + COLUMN_APP_ISSYNC + " BOLLEAN )";

        // Read and IsSync are the columns getPushMessages(false) and getPushMessagesWithoutSync
        // filter on.
        String CREATE_PUSH_TABLE = "CREATE TABLE " + TABLE_PUSH_ALL + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_PUSH_REMOTE_ID + " INTEGER,"
                + COLUMN_PUSH_MESSAGE + " TEXT,"
                + COLUMN_PUSH_TITLE + " TEXT,"
                + COLUMN_PUSH_DRUG_ID + " INTEGER,"
                + COLUMN_PUSH_EXTRAS + " TEXT,"
                + COLUMN_PUSH_TYPE + " INTEGER,"
                + COLUMN_PUSH_ENTITY + " TEXT,"
                + COLUMN_PUSH_SENDER_ID + " INTEGER,"
                + COLUMN_PUSH_SENDER_LOGIN + " TEXT,"
                + COLUMN_PUSH_SENDER_DEVICE + " TEXT,"
                + COLUMN_PUSH_USERNAME + " TEXT,"
                + COLUMN_PUSH_READ + " BOOLEAN,"
                + COLUMN_PUSH_DATE + " TEXT,"
                + COLUMN_PUSH_ISSYNC + " BOOLEAN )";

        // The allergy definition matches createAllergieTable, so either path yields the same
        // columns.
        String CREATE_ALLERGIES_TABLE = "CREATE TABLE " + TABLE_ALLERGIE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_ALLERGIE_ACTION + " INTEGER,"
                + COLUMN_SUBSTANCE + " INTEGER,"
                + COLUMN_ALLERGIE_USERID + " TEXT )";


        // SQLiteOpenHelper wraps onCreate in a transaction, so a failing statement rolls back the
        // tables created before it.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_ALARM_TAKENS_TABLE);
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_DRUG_TABLE);
        db.execSQL(CREATE_FEEL_TABLE);
        db.execSQL(CREATE_APP_TABLE);
        db.execSQL(CREATE_PUSH_TABLE);
        db.execSQL(CREATE_ALLERGIES_TABLE);
    }

    /**
     * Creates the eight tables on the helper's own handle, with the same statements as onCreate.
     * Unlike onCreate it runs outside a transaction, and each statement throws if its table
     * exists, so it fits after dropTable.
     */
    public void onInit(){

        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_ALARM_NAME + " TEXT,"
                + KEY_ALARM_HOUR + " INTEGER,"
                + KEY_ALARM_MINUTE + " INTEGER,"
                + KEY_ALARM_DAYS + " TEXT,"
                + REPEAT_WEEKLY + " BOOLEAN,"
                + REPEAT_DAILY + " BOOLEAN,"
                + REPEAT_MONTHLY + " BOOLEAN,"
                + ALARM_ON_DATE + " BOOLEAN,"
                + COLUMN_ALARM_ON_DATE_TIME + " LONG,"
                + COLUMN_ALARM_RX_ID + " LONG,"
                + COLUMN_ALARM_REMOTE_RX_ID + " INTEGER,"
                + COLUMN_USER_DRUG_ID + " INTEGER,"
                + COLUMN_ALARM_DESC + " TEXT,"
                + COLUMN_ALARM_DOSAGE + " TEXT,"
                + COLUMN_ALARM_DOSAGE_COUNT + " INTEGER,"
                + COLUMN_ALARM_STOP_DATE + " INTEGER,"
                + COLUMN_ALARM_TONE + " TEXT,"
                + COLUMN_ALARM_USER_ID + " TEXT,"
                + KEY_ALARM_ENABLED + " BOOLEAN,"
                + COLUMN_ALARM_VIBRA + " BOOLEAN,"
                + COLUMN_IS_SYNC + " INTEGER,"
                + COLUMN_ALARM_IS_SHIFT + " BOOLEAN,"
                + ShiftValue + " INTEGER,"
                + ShiftType + " INTEGER,"
                + PRE_REMOTE_RX_ID + " INTEGER )";

        String CREATE_ALARM_TAKENS_TABLE = "CREATE TABLE " + TABLE_ALARM_TAKENS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_ALARM_NAME + " TEXT,"
                + COLUMN_ALARM_RX_ID + " INTEGER,"
                + COLUMN_ALARM_REMOTE_RX_ID + " LONG,"
                + COLUMN_USER_DRUG_ID + " INTEGER,"
                + COLUMN_ALARM_DOSAGE + " INTEGER,"
                + COLUMN_ALARM_DOSAGE_COUNT + " INTEGER,"
                + COLUMN_ALARM_DESC + " TEXT,"
                + COLUMN_ALARM_DOSAGE_DATE + " INTEGER,"
                + COLUMN_ALARM_ACTION + " INTEGER,"
                + COLUMN_IS_SYNC + " INTEGER,"
                + COLUMN_LOCAL_ALARM_ACTION_DATE + " LONG,"
                + COLUMN_LOCAL_ALARM_ACTION_USERID + " TEXT,"
                + COLUMN_REMOTE_ID_ALARM_TAKEN + " INTEGER )";

        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_CARE_USERS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_Address + " TEXT,"
                + COLUMN_AddressId + " INTEGER,"
                + COLUMN_Email + " TEXT,"
                + COLUMN_UserId + " INTEGER,"
                + COLUMN_Login + " TEXT,"
                + COLUMN_Name + " TEXT,"
                + COLUMN_Surname + " TEXT,"
                + COLUMN_Password + " TEXT,"
                + COLUMN_Phone+ " TEXT,"
                + COLUMN_RoleId + " INTEGER,"
                + COLUMN_RoleValue + " TEXT,"
                + COLUMN_PhotoUri + " TEXT,"
                + COLUMN_HEALTH_POINT_AVAILABLE+ " BOOLEAN )";

        String CREATE_DRUG_TABLE = "CREATE TABLE " + TABLE_ALARM_DRUG + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_DRUG_ID + " TEXT,"
                + COLUMN_DRUG_EAN_CODE + " INTEGER,"
                + COLUMN_DRUG_DRUG_REMOTE_ID + " INTEGER,"
                + COLUMN_DRUG_NAME + " TEXT,"
                + COLUMN_DRUG_USER_ID + " TEXT,"
                + COLUMN_DRUG_PHARMACEUTICAL_FORM + " INTEGER )";

        String CREATE_FEEL_TABLE = "CREATE TABLE " + TABLE_FEEL + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_USERID_FEEL + " TEXT,"
                + COLUMN_DATE_FEEL + " INTEGER,"
                + COLUMN_FEEL_ACTION + " INTEGER )";

        String CREATE_APP_TABLE = "CREATE TABLE " + TABLE_APP + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_APP_REMOTE_ID + " INTEGER,"
                + COLUMN_APP_CALENDAR + " INTEGER,"
                + COLUMN_APP_INVITED + " INTEGER,"
                + COLUMN_APP_DATE + " LONG,"
                + COLUMN_APP_LOCATION + " TEXT,"
                + COLUMN_APP_TITLE + " TEXT,"
                + COLUMN_APP_DESCRIPTION + " TEXT,"
                + COLUMN_APP_ACTIVE + " BOLLEAN,"
                + COLUMN_APP_ISSYNC + " BOLLEAN )";

        String CREATE_PUSH_TABLE = "CREATE TABLE " + TABLE_PUSH_ALL + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_PUSH_REMOTE_ID + " INTEGER,"
                + COLUMN_PUSH_MESSAGE + " TEXT,"
                + COLUMN_PUSH_TITLE + " TEXT,"
                + COLUMN_PUSH_DRUG_ID + " INTEGER,"
                + COLUMN_PUSH_EXTRAS + " TEXT,"
                + COLUMN_PUSH_TYPE + " INTEGER,"
                + COLUMN_PUSH_ENTITY + " TEXT,"
                + COLUMN_PUSH_SENDER_ID + " INTEGER,"
                + COLUMN_PUSH_SENDER_LOGIN + " TEXT,"
                + COLUMN_PUSH_SENDER_DEVICE + " TEXT,"
                + COLUMN_PUSH_USERNAME + " TEXT,"
                + COLUMN_PUSH_READ + " BOOLEAN,"
                + COLUMN_PUSH_DATE + " TEXT,"
                + COLUMN_PUSH_ISSYNC + " BOOLEAN )";

        String CREATE_ALLERGIES_TABLE = "CREATE TABLE " + TABLE_ALLERGIE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_ALLERGIE_ACTION + " INTEGER,"
                + COLUMN_SUBSTANCE + " INTEGER,"
                + COLUMN_ALLERGIE_USERID + " TEXT )";
        // getReadableDatabase returns the same writable handle unless the file can only be opened
        // read-only, and the DDL below needs it writable.
        SQLiteDatabase db = this.getReadableDatabase();

        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_ALARM_TAKENS_TABLE);
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_DRUG_TABLE);
        db.execSQL(CREATE_FEEL_TABLE);
        db.execSQL(CREATE_APP_TABLE);
        db.execSQL(CREATE_PUSH_TABLE);
        db.execSQL(CREATE_ALLERGIES_TABLE);
    }

    /**
     * Drops only the schedule and dose-record tables, then calls onCreate on the same handle,
     * which issues CREATE TABLE for all eight.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM_TAKENS);
        onCreate(db);
    }

    /**
     * Moves the stored time of the row with that remoteId on by one shift. Starting from the
     * model's getAlarmTime(), it adds shift units of the field chosen by shift_type: 0 hours, 1
     * days, 2 weeks, 3 months, while any other type leaves the time unchanged. For example, shift
     * 8 with type 0 turns 08:00 into 16:00 on the same day. An unknown remoteId makes
     * getAlarmByRemoteId return null, and the next line then throws.
     */
    public void updateAlarmShiftTime(long remoteRxId) {
        AlarmModel model = getAlarmByRemoteId(remoteRxId);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(model.getAlarmTime());
        switch (model.shift_type) {
            case 0:
                calendar.add(Calendar.HOUR_OF_DAY, model.shift);
                break;
            case 1:
                calendar.add(Calendar.DAY_OF_YEAR, model.shift);
                break;
            case 2:
                calendar.add(Calendar.WEEK_OF_YEAR, model.shift);
                break;
            case 3:
                calendar.add(Calendar.MONTH, model.shift);
                break;
            default:
                break;
        }
        // Dividing by 1000 stores seconds, the same unit updateOnDateTime writes.
        model.alarmTime = calendar.getTimeInMillis() / 1000L;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_ON_DATE_TIME, model.alarmTime);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_NAME,
                values,
                COLUMN_ALARM_REMOTE_RX_ID + " = ?",
                new String[]{String.valueOf(remoteRxId)});
    }

    /**
     * Sets Read on the push row with that local _id, so getPushMessages(false) no longer returns
     * it.
     */
    public void markAsReaded(Integer LocalId){
        ContentValues values = new ContentValues();
        values.put(COLUMN_PUSH_READ, true);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_PUSH_ALL,
                values,
                KEY_ID + " = ?",
                new String[]{String.valueOf(LocalId)});
    }

    /**
     * Newest first by local _id: every push, or only those with Read 0. Returns null, not an empty
     * list, when nothing matches.
     */
    public ArrayList<PushModel> getPushMessages(Boolean all){
        ArrayList<PushModel> pushModels = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = null;
        if(all){
            select = "SELECT * FROM "+ TABLE_PUSH_ALL +" ORDER BY "+ KEY_ID + " DESC";
        }else{
            select = "SELECT * FROM "+ TABLE_PUSH_ALL +" WHERE "+COLUMN_PUSH_READ+"='0' ORDER BY "+ KEY_ID + " DESC";
        }

        Cursor c_push = db.rawQuery(select, null);
        while (c_push.moveToNext()) {
            pushModels.add(populatePushModel(c_push));
        }
        c_push.close();
        if(pushModels.isEmpty()){
            db.close();
            pushModels = null;
        }
        return pushModels;
    }

    /**
     * Type 0 selects pushes whose Type is 108, and type 1 all others, newest first. Only these two
     * values build a query. Returns null when nothing matches.
     */
    public ArrayList<PushModel> getPushesType(Integer type){
        ArrayList<PushModel> pushModels = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = null;

        switch (type){
            case 0:
                select = "SELECT * FROM "+ TABLE_PUSH_ALL +" WHERE "+ COLUMN_PUSH_TYPE +"=108"+" ORDER BY "+ KEY_ID + " DESC";
                break;
            case 1:
                select = "SELECT * FROM "+ TABLE_PUSH_ALL +" WHERE "+ COLUMN_PUSH_TYPE +"!=108"+" ORDER BY "+ KEY_ID + " DESC";
                break;
        }

        Cursor c_push = db.rawQuery(select, null);
        while (c_push.moveToNext()) {
            pushModels.add(populatePushModel(c_push));
        }
        if(pushModels.isEmpty()){
            c_push.close();
            db.close();
            pushModels = null;
        }
        return pushModels;
    }

    /**
     * Fills a missing or empty date with the current local time in the pattern MM.d.yyyy HH:mm:
     * two-digit month, unpadded day, four-digit year, 24-hour clock. The date is written into the
     * model itself before the insert. Returns the new row id, or -1 on failure.
     */
    public long createPushMessage(PushModel model){
        if(model.getDATE() == null || model.getDATE().equalsIgnoreCase("")){
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat format =
                    new SimpleDateFormat("MM.d.yyyy HH:mm");
            model.setDATE(format.format(cal.getTime()));
        }
        ContentValues values = populatePushMessageInsert(model);
        SQLiteDatabase db = this.getWritableDatabase();
        return db.insert(TABLE_PUSH_ALL, null, values);
    }

    /**
     * Writes every push column except DrugId, which populatePushModel reads, so rows inserted
     * through here hold NULL there.
     */
    private ContentValues populatePushMessageInsert(PushModel model) {
        ContentValues pushMessage = new ContentValues();
        pushMessage.put(COLUMN_PUSH_REMOTE_ID,          model.REMOTE_ID);
        pushMessage.put(COLUMN_PUSH_MESSAGE,            model.MESSAGE);
        pushMessage.put(COLUMN_PUSH_TITLE,              model.TITLE);
        pushMessage.put(COLUMN_PUSH_ENTITY,             model.ENTITY);
        pushMessage.put(COLUMN_PUSH_EXTRAS,             model.EXTRAS);
        pushMessage.put(COLUMN_PUSH_TYPE,               model.TYPE);
        pushMessage.put(COLUMN_PUSH_USERNAME,           model.USER_NAME);
        pushMessage.put(COLUMN_PUSH_SENDER_ID,          model.SENDER_USER_ID);
        pushMessage.put(COLUMN_PUSH_SENDER_LOGIN ,      model.SENDER_USER_LOGIN);
        pushMessage.put(COLUMN_PUSH_SENDER_DEVICE,      model.SENDER_USER_DEVICE);
        pushMessage.put(COLUMN_PUSH_READ,               model.READ);
        pushMessage.put(COLUMN_PUSH_DATE,               model.DATE);
        pushMessage.put(COLUMN_PUSH_ISSYNC,             model.IS_SYNC);
        return pushMessage;
    }

    /**
     * Maps one push row. Read and IsSync become true for any non-zero stored value.
     */
    private PushModel populatePushModel(Cursor c){
        PushModel populatePush = new PushModel();
            populatePush.LOCAL_ID               = c.getInt(c.getColumnIndex(KEY_ID));
            populatePush.REMOTE_ID              = c.getInt(c.getColumnIndex(COLUMN_PUSH_REMOTE_ID));
            populatePush.MESSAGE                = c.getString(c.getColumnIndex(COLUMN_PUSH_MESSAGE));
            populatePush.TITLE                  = c.getString(c.getColumnIndex(COLUMN_PUSH_TITLE));
            populatePush.DRUG_ID                = c.getInt(c.getColumnIndex(COLUMN_PUSH_DRUG_ID));
            populatePush.EXTRAS                 = c.getString(c.getColumnIndex(COLUMN_PUSH_EXTRAS));
            populatePush.TYPE                   = c.getInt(c.getColumnIndex(COLUMN_PUSH_TYPE));
            populatePush.ENTITY                 = c.getString(c.getColumnIndex(COLUMN_PUSH_ENTITY));
            populatePush.SENDER_USER_ID         = c.getString(c.getColumnIndex(COLUMN_PUSH_SENDER_ID));
            populatePush.SENDER_USER_LOGIN      = c.getString(c.getColumnIndex(COLUMN_PUSH_SENDER_LOGIN));
            populatePush.USER_NAME              = c.getString(c.getColumnIndex(COLUMN_PUSH_USERNAME));
            populatePush.SENDER_USER_DEVICE     = c.getString(c.getColumnIndex(COLUMN_PUSH_SENDER_DEVICE));
            populatePush.READ                   = c.getInt(c.getColumnIndex(COLUMN_PUSH_READ))!=0;
            populatePush.DATE                   = c.getString(c.getColumnIndex(COLUMN_PUSH_DATE));
            populatePush.IS_SYNC                = c.getInt(c.getColumnIndex(COLUMN_PUSH_ISSYNC))!=0?true:false;
        return populatePush;
    }

    /**
     * Maps a row of the dose-record and schedule join for the pending readers. alarmDosageDate
     * comes from the dose record's alarmDate, and the other fields from schedule columns, much as
     * populateModel maps them.
     */
    private AlarmModel populateModelWithAlarmDosage(Cursor c) {
        AlarmModel model = new AlarmModel();
        model.id = c.getLong(c.getColumnIndex(KEY_ID));
        model.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
        model.timeHour = c.getInt(c.getColumnIndex(COLUMN_ALARM_HOUR));
        model.timeMinute = c.getInt(c.getColumnIndex(COLUMN_ALARM_MINUTE));
        model.rDescription = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
        model.repeatWeekly = c.getInt(c.getColumnIndex(REPEAT_WEEKLY))!=0;
        model.alarmTone = c.getString(c.getColumnIndex(COLUMN_ALARM_TONE))!="" ? Uri.parse(c.getString(c.getColumnIndex(COLUMN_ALARM_TONE))) : null;
        model.isEnabled = c.getInt(c.getColumnIndex(KEY_ALARM_ENABLED)) != 0;
        model.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
        model.remoteRxId = c.getInt(c.getColumnIndex(COLUMN_ALARM_REMOTE_RX_ID));
        model.onDate = c.getInt(c.getColumnIndex(ALARM_ON_DATE)) != 0;
        model.alarmTime = c.getLong(c.getColumnIndex(COLUMN_ALARM_ON_DATE_TIME));
        model.isDaily = c.getInt(c.getColumnIndex(REPEAT_DAILY)) != 0;
        model.alarmDosage = c.getString(c.getColumnIndex(COLUMN_ALARM_DOSAGE));
        model.alarmStopDate = c.getInt(c.getColumnIndex(COLUMN_ALARM_STOP_DATE));
        model.OccurrenceNumber = c.getInt(c.getColumnIndex(COLUMN_ALARM_DOSAGE_COUNT));
        model.alarmForUserId = c.getString(c.getColumnIndex(COLUMN_ALARM_USER_ID));
        model.rUserDrugId = c.getString(c.getColumnIndex(COLUMN_USER_DRUG_ID));
        String[] repeatingDays = c.getString(c.getColumnIndex(KEY_ALARM_DAYS)).split(",");
        for (int i = 0; i < repeatingDays.length; i++) {
            if(!repeatingDays[i].equals("false")){
                model.setRepeatingDay(i, true);
            }else{
                model.setRepeatingDay(i, false);
            }
        }
        model.alarmDosageDate   = c.getLong(c.getColumnIndex(COLUMN_ALARM_DOSAGE_DATE));
        model.isShift           = c.getInt(c.getColumnIndex(COLUMN_ALARM_IS_SHIFT))!=0?true:false;
        model.shift             = c.getInt(c.getColumnIndex(ShiftValue));
        model.shift_type        = c.getInt(c.getColumnIndex(ShiftType));
        return model;
    }

    /**
     * Maps one appointment row. IsActive and IsSync become true for any non-zero value.
     */
    private AppointmentModel populateAppointment(Cursor c) {
        AppointmentModel model = new AppointmentModel();
        model.Id                = c.getInt(c.getColumnIndex(KEY_ID));
        model.RemoteId          = c.getInt(c.getColumnIndex(COLUMN_APP_REMOTE_ID));
        model.UserInvited       = c.getInt(c.getColumnIndex(COLUMN_APP_INVITED));
        model.UserCallendar     = c.getInt(c.getColumnIndex(COLUMN_APP_CALENDAR));
        model.Date              = c.getLong(c.getColumnIndex(COLUMN_APP_DATE));
        model.Location          = c.getString(c.getColumnIndex(COLUMN_APP_LOCATION));
        model.Title             = c.getString(c.getColumnIndex(COLUMN_APP_TITLE));
        model.Description       = c.getString(c.getColumnIndex(COLUMN_APP_DESCRIPTION));
        model.IsActive          = c.getInt(c.getColumnIndex(COLUMN_APP_ACTIVE))!=0;
        model.IsSync            = c.getInt(c.getColumnIndex(COLUMN_APP_ISSYNC))!=0;
        return model;
    }

    /**
     * Full schedule-row mapping used by most readers. It needs every schedule column in the
     * cursor, including preRemoteId and the shift columns, so it fits SELECT * over the schedule
     * table.
     */
    private AlarmModel populateModel(Cursor c) {
        AlarmModel model = new AlarmModel();
        model.id = c.getLong(c.getColumnIndex(KEY_ID));
        model.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
        model.timeHour = c.getInt(c.getColumnIndex(COLUMN_ALARM_HOUR));
        model.timeMinute = c.getInt(c.getColumnIndex(COLUMN_ALARM_MINUTE));
        model.rDescription = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
        model.repeatWeekly = c.getInt(c.getColumnIndex(REPEAT_WEEKLY))!=0;
        model.rUserDrugId = c.getString(c.getColumnIndex(COLUMN_USER_DRUG_ID));
        model.alarmTone = c.getString(c.getColumnIndex(COLUMN_ALARM_TONE))!="" ? Uri.parse(c.getString(c.getColumnIndex(COLUMN_ALARM_TONE))) : null;
        model.isEnabled = c.getInt(c.getColumnIndex(KEY_ALARM_ENABLED)) != 0;
        model.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
        model.remoteRxId = c.getInt(c.getColumnIndex(COLUMN_ALARM_REMOTE_RX_ID));
        model.preRemoteRxId = c.getInt(c.getColumnIndex(PRE_REMOTE_RX_ID));
        model.onDate = c.getInt(c.getColumnIndex(ALARM_ON_DATE)) != 0;
        model.alarmTime = c.getLong(c.getColumnIndex(COLUMN_ALARM_ON_DATE_TIME));
        model.isShift = c.getInt(c.getColumnIndex(COLUMN_ALARM_IS_SHIFT))!=0?true:false;
        model.shift = c.getInt(c.getColumnIndex(ShiftValue));
        model.shift_type = c.getInt(c.getColumnIndex(ShiftType));
        model.isDaily = c.getInt(c.getColumnIndex(REPEAT_DAILY)) != 0;
        model.alarmDosage = c.getString(c.getColumnIndex(COLUMN_ALARM_DOSAGE));
        model.alarmStopDate = c.getInt(c.getColumnIndex(COLUMN_ALARM_STOP_DATE));
        model.OccurrenceNumber = c.getInt(c.getColumnIndex(COLUMN_ALARM_DOSAGE_COUNT));
        model.alarmForUserId = c.getString(c.getColumnIndex(COLUMN_ALARM_USER_ID));
        // Same weekday parsing as getRxWeeklyTypesTest: the word false turns a day off and any
        // other word turns it on, with index 0 read as Sunday by the calendar readers.
        String[] repeatingDays = c.getString(c.getColumnIndex(KEY_ALARM_DAYS)).split(",");
        for (int i = 0; i < repeatingDays.length; i++) {
            if(!repeatingDays[i].equals("false")){
                model.setRepeatingDay(i, true);
            }else{
                model.setRepeatingDay(i, false);
            }
        }

        // The visual form is looked up only for a set, non-zero drug form id other than
        // blankDrugFakeId.
        if(model.rDrugFormId !=null && model.rDrugFormId != 0 && model.rDrugFormId != blankDrugFakeId ) {

            try {
                model.visualForm = getVisualFormByUserDrugId(Integer.valueOf(model.rUserDrugId));
            } catch (NullPointerException ne) {
               ne.printStackTrace();
            }
        }
        return model;
    }

    /**
     * SubstanceType comes from allergiesSource, the column the typed getAllergiesForUserId
     * overload filters on.
     */
    private ActiveSubstancesModel populateAllergyModel(Cursor c) {
        ActiveSubstancesModel model = new ActiveSubstancesModel();
        model.ActiveSubstanceId             = c.getInt(c.getColumnIndex(COLUMN_SUBSTANCE));
        model.SubstanceType                 = c.getInt(c.getColumnIndex(COLUMN_ALLERGIE_ACTION));
        return model;
    }

    private VisualForm getVisualFormByUserDrugId(int userdrugId) {
        return null;
    }

    /**
     * Maps one dose-record row. alarm_action_user_id is read with getInt from the TEXT
     * actionUserId column, so numeric text becomes its number.
     */
    private DosageModel populateAlarmTakensModel(Cursor c) {
        DosageModel model = new DosageModel();
        model.id = c.getLong(c.getColumnIndex(KEY_ID));
        model.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
        model.alarm_action = c.getInt(c.getColumnIndex(COLUMN_ALARM_ACTION));
        model.alarm_action_time = c.getLong(c.getColumnIndex(COLUMN_LOCAL_ALARM_ACTION_DATE));
        model.alarm_action_user_id = c.getInt(c.getColumnIndex(COLUMN_LOCAL_ALARM_ACTION_USERID));
        model.alarm_rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
        model.remoteRxId = c.getInt(c.getColumnIndex(COLUMN_ALARM_REMOTE_RX_ID));
        model.description = c.getString(c.getColumnIndex(COLUMN_ALARM_DESC));
        model.alarmDosage = c.getString(c.getColumnIndex(COLUMN_ALARM_DOSAGE));
        model.alarmDosageDate = c.getLong(c.getColumnIndex(COLUMN_ALARM_DOSAGE_DATE));
        return model;
    }

    /**
     * Narrow mapping for getRxEdit and getRx: time, repeat flags, dosage, tone, enabled,
     * vibration, rxId and weekdays, without remote ids, user, shift or occurrence fields.
     */
    private AlarmModel populateRxModel(Cursor c) {
        AlarmModel model = new AlarmModel();
        model.id = c.getLong(c.getColumnIndex(KEY_ALARM_ID));
        model.name = c.getString(c.getColumnIndex(COLUMN_ALARM_NAME));
        model.timeHour = c.getInt(c.getColumnIndex(COLUMN_ALARM_HOUR));
        model.timeMinute = c.getInt(c.getColumnIndex(COLUMN_ALARM_MINUTE));
        model.repeatWeekly = c.getInt(c.getColumnIndex(REPEAT_WEEKLY))!=0;
        model.onDate = c.getInt(c.getColumnIndex(ALARM_ON_DATE))!=0;
        model.isDaily = c.getInt(c.getColumnIndex(REPEAT_DAILY))!=0;
        model.alarmDosage = c.getString(c.getColumnIndex(COLUMN_ALARM_DOSAGE));
        model.alarmTone = c.getString(c.getColumnIndex(COLUMN_ALARM_TONE))!="" ? Uri.parse(c.getString(c.getColumnIndex(COLUMN_ALARM_TONE))) : null;
        model.isEnabled = c.getInt(c.getColumnIndex(KEY_ALARM_ENABLED)) != 0;
        model.isVibra = c.getInt(c.getColumnIndex(COLUMN_ALARM_VIBRA)) != 0;
        model.rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
        String[] repeatingDays = c.getString(c.getColumnIndex(KEY_ALARM_DAYS)).split(",");
        for (int i = 0; i < repeatingDays.length; i++) {
            if(!repeatingDays[i].equals("false")){
                model.setRepeatingDay(i, true);
            }else{
                model.setRepeatingDay(i, false);
            }
        }
        return model;
    }

    /**
     * Values for updateAlarm: name, time, weekly, daily and on-date flags, description, rxId,
     * tone, enabled, vibration, dosage, stop date and weekdays. remoteId, user, occurrence and
     * shift columns are not written, so an update keeps their stored values.
     */
    private ContentValues populateContent(AlarmModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_NAME,               model.name);
        values.put(COLUMN_ALARM_HOUR,               model.timeHour);
        values.put(COLUMN_ALARM_MINUTE,             model.timeMinute);
        values.put(REPEAT_WEEKLY,                   model.repeatWeekly);
        values.put(COLUMN_ALARM_DESC,               model.rDescription);
        values.put(ALARM_ON_DATE,                   model.onDate);
        values.put(REPEAT_DAILY,                    model.isDaily);
        values.put(COLUMN_ALARM_RX_ID,              model.rx_id);
        // A null tone is stored as an empty string.
        values.put(COLUMN_ALARM_TONE,               model.alarmTone != null ? model.alarmTone.toString() : "");
        values.put(KEY_ALARM_ENABLED,               model.isEnabled);
        values.put(COLUMN_ALARM_VIBRA,              model.isVibra);
        values.put(COLUMN_ALARM_DOSAGE,             model.alarmDosage);
        values.put(COLUMN_ALARM_STOP_DATE,      model.alarmStopDate);
        // Writes seven words, each followed by a comma. Sunday and Wednesday on gives
        // true,false,false,true,false,false,false with a trailing comma. weeklyExists rebuilds
        // this exact text to match rows, so the format has to stay the same in each writer.
        String repeatingDays = "";
        for (int i = 0; i < 7; i++) {
            repeatingDays += model.getRepeatingDay(i) + ",";
        }
        values.put(KEY_ALARM_DAYS,   repeatingDays);
        return values;
    }

    /**
     * Full user row, including RoleId and HealthPointAvailable, for createUserLocal.
     */
    private ContentValues populateUserDetails(LocalUserModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_Address,          model.Address);
        values.put(COLUMN_AddressId,        model.AddressId);
        values.put(COLUMN_Email,            model.Email);
        values.put(COLUMN_UserId,           model.UserId);
        values.put(COLUMN_Login,            model.Login);
        values.put(COLUMN_Name,             model.Name);
        values.put(COLUMN_Surname,          model.Surname);
        values.put(COLUMN_Password,         model.Password);
        values.put(COLUMN_Phone,            model.Phone);
        values.put(COLUMN_PhotoUri,         model.Photo);
        values.put(COLUMN_RoleId,           model.RoleId);
        values.put(COLUMN_RoleValue,        model.RoleValue);
        values.put(COLUMN_HEALTH_POINT_AVAILABLE,  model.HealthPointAvailable);
        return values;
    }

    /**
     * Only time, dosage and enabled. updateTime uses it by local id, and updateSpecificTime and
     * updateTimeRemoteId use it by remoteId.
     */
    private ContentValues populateUpdateTime(AlarmModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_HOUR,       model.timeHour);
        values.put(COLUMN_ALARM_MINUTE,     model.timeMinute);
        values.put(COLUMN_ALARM_DOSAGE,     model.alarmDosage);
        values.put(KEY_ALARM_ENABLED,       model.isEnabled);
        return values;
    }

    /**
     * The populateUpdateTime fields plus onDateTime, for updateOnDateTime.
     */
    private ContentValues populateUpdateTimeForOnDate(AlarmModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_HOUR, model.timeHour);
        values.put(COLUMN_ALARM_MINUTE, model.timeMinute);
        values.put(COLUMN_ALARM_DOSAGE, model.alarmDosage);
        values.put(COLUMN_ALARM_ON_DATE_TIME, model.alarmTime);
        values.put(KEY_ALARM_ENABLED, model.isEnabled);
        return values;
    }

    /**
     * Builds a dose-record row. For a new record (update false) with alarmAction 1, it first
     * counts down the schedule's OccurrenceNumber. Shift entries with a set shift (not null, not
     * -1) count down every row of the remoteId. Weekly entries count down only the row with the
     * model's local id. Other entries count down every row of the remoteId. updateAlarmOccurrence
     * passes true and so never counts down.
     */
    private ContentValues populateInsertAlarmOccurence(AlarmModel model,Boolean update) {
        ContentValues values = new ContentValues();
        ContentValues desc = new ContentValues();
        values.put(COLUMN_ALARM_NAME, model.name);
        values.put(COLUMN_ALARM_RX_ID, model.rx_id);
        values.put(COLUMN_ALARM_REMOTE_RX_ID, model.remoteRxId);
        if(!update) {
            if (model.alarmAction == 1) {
                if(model.isShift){
                    if(model.shift != null && model.shift != -1) {
                        desc.put(COLUMN_ALARM_DOSAGE_COUNT,     decreaseOccurenceLocal(model.remoteRxId));
                        // The new count comes from a read in decreaseOccurenceLocal and is written
                        // here. When the count was 1, that read has already disabled the rows.
                        getWritableDatabase().update(TABLE_NAME, desc, COLUMN_ALARM_REMOTE_RX_ID + " = ?",
                                new String[]{String.valueOf(model.remoteRxId)});
                    }
                }else{
                    if(model.repeatWeekly){
                        desc.put(COLUMN_ALARM_DOSAGE_COUNT,     decreaseOccurenceLocalId(model.id));
                        getWritableDatabase().update(TABLE_NAME, desc, KEY_ALARM_ID + " = ?",
                                new String[]{String.valueOf(model.id)});
                    }else{
                        desc.put(COLUMN_ALARM_DOSAGE_COUNT,     decreaseOccurenceLocal(model.remoteRxId));
                        getWritableDatabase().update(TABLE_NAME, desc, COLUMN_ALARM_REMOTE_RX_ID + " = ?",
                                new String[]{String.valueOf(model.remoteRxId)});
                    }
                }
            }
        }
        // The dose record stores the model's OccurrenceNumber as passed in, not the counted-down
        // value written to the schedule above.
        values.put(COLUMN_ALARM_DOSAGE_COUNT,       model.OccurrenceNumber);
        values.put(COLUMN_ALARM_DESC,               model.rDescription);
        values.put(COLUMN_ALARM_DOSAGE_DATE,        model.alarmDosageDate);
        values.put(COLUMN_ALARM_DOSAGE,             model.alarmDosage);
        values.put(COLUMN_ALARM_ACTION,             model.alarmAction);
        values.put(COLUMN_IS_SYNC,                  model.isSync);
        values.put(COLUMN_LOCAL_ALARM_ACTION_DATE,  model.alarmActionDate);
        // actionUserId takes the model's alarmForUserId, the column deleteAllTakens deletes by.
        values.put(COLUMN_LOCAL_ALARM_ACTION_USERID,  model.alarmForUserId);
        values.put(COLUMN_REMOTE_ID_ALARM_TAKEN, model.remoteTakenId);
        return values;
    }

    /**
     * Reads the count of the first row with that remoteId and returns it minus one, writing
     * nothing. With no such row, reading from the empty cursor throws.
     */
    private Integer currentOccurenceLocal(Integer remoteRxId){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT " + COLUMN_ALARM_DOSAGE_COUNT + " FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_REMOTE_RX_ID + " = " + remoteRxId ;
        Cursor c = db.rawQuery(select, null);
        c.moveToFirst();
        Integer x =  c.getInt (c.getColumnIndex(COLUMN_ALARM_DOSAGE_COUNT));
        c.close();
        db.close();
        return  x-1;
    }

    /**
     * Narrows with a range check: 2147483647 passes, and 2147483648 throws
     * IllegalArgumentException instead of wrapping to -2147483648.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    /**
     * Moves schedule rows and their unsynced dose records from remoteId localremote to
     * RemoteAlarmId and RxId. Every schedule row with the old remoteId gets the new rxId, remoteId
     * and sync flag. Each unsynced dose record still pointing at the old id is then repointed, and
     * updateAlarmTakenByDosageModel rewrites every record that shares that record's alarmDate.
     */
    public void updateAlarmRemoteValues(Long localremote, Integer RemoteAlarmId, Long RxId,boolean isSync){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_RX_ID, RxId);
        values.put(COLUMN_ALARM_REMOTE_RX_ID, RemoteAlarmId);
        values.put(COLUMN_IS_SYNC, isSync);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_NAME,
                values,
                COLUMN_ALARM_REMOTE_RX_ID + " = ?",
                new String[]{String.valueOf(localremote)});
        ArrayList<DosageModel> takens = getAlarmTakensWithoutSync();
        for (DosageModel dm:takens ) {
            // safeLongToInt throws when localremote is outside the int range, and by then the
            // schedule rows above have already changed.
            if(dm.getRemoteRxId() == safeLongToInt(localremote)){
                dm.alarm_rx_id = RxId;
                dm.remoteRxId = RemoteAlarmId;
                updateAlarmTakenByDosageModel(dm);
            }
        }
    }


    /**
     * Enables or disables every row of the rxId. Writing the rxId over itself leaves it the same.
     */
    public void setRxState(Long rx_id,boolean state){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_RX_ID, rx_id);
        values.put(KEY_ALARM_ENABLED, state);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_NAME,values,COLUMN_ALARM_RX_ID + " = ?",new String[]{String.valueOf(rx_id)});
    }

    /**
     * Keeps the date of the stored row with the model's remoteId and replaces its hour and minute
     * with the model's, keeping seconds from the stored time. Time, dosage, enabled and the new
     * time in seconds are written to every row of that remoteId, and the model's alarmTime is set
     * as well. For a stored 08:30 and a model time of 21:15, the row moves to 21:15 on the same
     * day.
     */
    public void updateOnDateTime(AlarmModel amodel){
        AlarmModel modeltempforupdatedate = new AlarmModel();
        modeltempforupdatedate = getAlarmByRemoteId(amodel.remoteRxId);
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTimeInMillis(modeltempforupdatedate.getAlarmTime());
        cal.set(Calendar.HOUR_OF_DAY,amodel.timeHour);
        cal.set(Calendar.MINUTE, amodel.timeMinute);
        amodel.alarmTime = cal.getTimeInMillis() / 1000L;
        ContentValues values = populateUpdateTimeForOnDate(amodel);
       getWritableDatabase().update(TABLE_NAME, values, COLUMN_ALARM_REMOTE_RX_ID + " = ?",
                new String[]{String.valueOf(amodel.remoteRxId)});
    }

    /**
     * Sets the vibration flag on every row of the rxId, in the same way setRxState sets enabled.
     */
    public void setVibraState(Long rx_id,boolean state){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_RX_ID, rx_id);
        values.put(COLUMN_ALARM_VIBRA, state);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_NAME,values,COLUMN_ALARM_RX_ID + " = ?",new String[]{String.valueOf(rx_id)});
    }

    /**
     * Computes the next count for the row with that local id; the caller writes it back. A count
     * of 1 also disables the row and returns 0. A count of -1 is returned unchanged, so it never
     * counts down. Any other value drops by one, so 5 gives 4 and 0 gives -1. A NULL count is
     * returned as read, and no matching row makes the first read throw.
     */
    private Integer decreaseOccurenceLocalId(long locaId){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ALARM_ID + " = " + locaId ;
        Cursor c = db.rawQuery(select, null);
        c.moveToFirst();
        Integer x =  c.getInt (c.getColumnIndex(COLUMN_ALARM_DOSAGE_COUNT));
        ContentValues cv;
        if(!c.isNull (c.getColumnIndex(COLUMN_ALARM_DOSAGE_COUNT)) ){
            if(x == 1){
                cv = new ContentValues();
                cv.put(KEY_ALARM_ENABLED,  0);
                getWritableDatabase().update(TABLE_NAME, cv, KEY_ALARM_ID + " = ?",
                        new String[]{String.valueOf(locaId)});
                x = x-1;
            }else{
                if(x!= -1){
                    x = x-1;
                    if(x < 3){

                    }

                }
            }
        }
        c.close();
        return  x;
    }

    /**
     * Same countdown as decreaseOccurenceLocalId, keyed by remoteId. The count comes from the
     * first row with that id, and a count of 1 disables every row that shares it.
     */
    private Integer decreaseOccurenceLocal(Integer remoteRxId){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ALARM_REMOTE_RX_ID + " = " + remoteRxId ;
        Cursor c = db.rawQuery(select, null);
        c.moveToFirst();
        Integer x =  c.getInt (c.getColumnIndex(COLUMN_ALARM_DOSAGE_COUNT));
        ContentValues cv;
        if(!c.isNull (c.getColumnIndex(COLUMN_ALARM_DOSAGE_COUNT)) ){
            if(x == 1){
                cv = new ContentValues();
                cv.put(KEY_ALARM_ENABLED,  0);
                getWritableDatabase().update(TABLE_NAME, cv, COLUMN_ALARM_REMOTE_RX_ID + " = ?",
                        new String[]{String.valueOf(remoteRxId)});
                x = x-1;
            }else{
                if(x!= -1){
                    x = x-1;
                    if(x < 3){

                    }

                }
            }
        }
        c.close();
        return  x;
    }

    /**
     * Allergy row values: substance type, substance id and user.
     */
    private ContentValues populateAllergyValues(ActiveSubstancesModel model){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALLERGIE_ACTION,      model.SubstanceType);
        values.put(COLUMN_SUBSTANCE,            model.ActiveSubstanceId);
        values.put(COLUMN_ALLERGIE_USERID,      model.forUserid);
        return values;
    }

    /**
     * All appointment columns except _id, shared by addNewAppointment and updateAppointment.
     */
    private ContentValues populateAppointmentValues(AppointmentModel model){
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_REMOTE_ID,        model.RemoteId);
        values.put(COLUMN_APP_CALENDAR,         model.UserCallendar);
        values.put(COLUMN_APP_INVITED,          model.UserInvited);
        values.put(COLUMN_APP_DATE,             model.Date);
        values.put(COLUMN_APP_LOCATION,         model.Location);
        values.put(COLUMN_APP_TITLE,            model.Title);
        values.put(COLUMN_APP_DESCRIPTION,      model.Description);
        values.put(COLUMN_APP_ACTIVE,           model.IsActive);
        values.put(COLUMN_APP_ISSYNC,           model.IsSync);
        return values;
    }

    /**
     * Full row for createRemoteRx, covering every schedule column. The name column takes rName,
     * not name.
     */
    private ContentValues populateRemoteContent(AlarmModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_NAME,               model.rName);
        values.put(COLUMN_ALARM_HOUR,               model.timeHour);
        values.put(COLUMN_ALARM_MINUTE,             model.timeMinute);
        values.put(REPEAT_WEEKLY,                   model.repeatWeekly);
        values.put(REPEAT_DAILY,                    model.isDaily);
        values.put(REPEAT_MONTHLY,                  model.repeatMonthly);
        values.put(ALARM_ON_DATE,                   model.onDate);
        values.put(COLUMN_ALARM_ON_DATE_TIME,       model.alarmTime);
        values.put(COLUMN_ALARM_DESC,               model.rDescription);
        values.put(COLUMN_ALARM_RX_ID,              model.rx_id);
        values.put(COLUMN_ALARM_REMOTE_RX_ID,       model.remoteRxId);
        values.put(COLUMN_USER_DRUG_ID,             model.rUserDrugId);
        values.put(COLUMN_ALARM_TONE,               model.alarmTone != null ? model.alarmTone.toString() : "");
        values.put(COLUMN_ALARM_DOSAGE_COUNT,       model.OccurrenceNumber);
        values.put(KEY_ALARM_ENABLED,               model.isEnabled);
        values.put(COLUMN_ALARM_VIBRA,              model.isVibra);
        values.put(COLUMN_ALARM_DOSAGE,             model.alarmDosage);
        values.put(COLUMN_ALARM_USER_ID,            model.alarmForUserId);
        String repeatingDays = "";
        for (int i = 0; i < 7; i++) {
            repeatingDays += model.getRepeatingDay(i) + ",";
        }
        values.put(KEY_ALARM_DAYS,                  repeatingDays);
        values.put(COLUMN_IS_SYNC,                  model.isSync);
        values.put(COLUMN_ALARM_IS_SHIFT,           model.isShift);
        values.put(ShiftValue,                      model.shift);
        values.put(ShiftType,                       model.shift_type);
        values.put(PRE_REMOTE_RX_ID,                model.preRemoteRxId);
        return values;
    }

    /**
     * Inserts a schedule row as soon as it is called. Name, tone, weekly flag, stop date and
     * weekdays come from model; rxId, time, dosage and enabled come from dModel.
     */
    private void populateContentRx(AlarmModel model,DosageModel dModel) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_NAME,               model.name);
        values.put(COLUMN_ALARM_RX_ID,              dModel.alarm_rx);
        values.put(COLUMN_ALARM_HOUR,               dModel.alarmTimeHour);
        values.put(COLUMN_ALARM_MINUTE,             dModel.alarmTimeMinute);
        values.put(REPEAT_WEEKLY,                   model.repeatWeekly);
        values.put(COLUMN_ALARM_TONE,               model.alarmTone != null ? model.alarmTone.toString() : "");
        values.put(KEY_ALARM_ENABLED,               dModel.isEnabled);
        values.put(COLUMN_ALARM_DOSAGE,             dModel.alarmDosage);
        values.put(COLUMN_ALARM_STOP_DATE,      model.alarmStopDate);
        String repeatingDays = "";
        for (int i = 0; i < 7; i++) {
            repeatingDays += model.getRepeatingDay(i) + ",";
        }
        values.put(KEY_ALARM_DAYS,   repeatingDays);
        getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Inserts a full user row and returns the row id, or -1 on failure. The insert makes no UserId
     * check; userExist answers that separately.
     */
    public long createUserLocal(LocalUserModel model){
        ContentValues values = populateUserDetails(model);
        SQLiteDatabase db = this.getWritableDatabase();
        return db.insert(TABLE_CARE_USERS, null, values);
    }

    /**
     * Inserts one schedule row with every column set from the model. It checks nothing first;
     * alarmExists and weeklyExists are separate methods.
     */
    public long createRemoteRx(AlarmModel model) {
        ContentValues values = populateRemoteContent(model);
        SQLiteDatabase db = this.getWritableDatabase();
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * remoteId of the row with that local _id. An unknown id makes the read throw on the empty
     * cursor.
     */
    public Integer getAlarmRxId(Integer loc_id){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT "+COLUMN_ALARM_REMOTE_RX_ID+" FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = " + loc_id;
        Cursor c = db.rawQuery(select, null);
        c.moveToFirst();
        Integer x =  c.getInt ( c.getColumnIndex(COLUMN_ALARM_REMOTE_RX_ID) );
        c.close();
        db.close();
        return x ;
    }

    /**
     * Predicts the next schedule _id from sqlite_sequence, which records the largest id the
     * AUTOINCREMENT table has handed out. A seq of 41 gives 42. Before the first insert there is
     * no sequence row, and the result is 1.
     */
    public Integer getLastRxId(){
        Integer x;
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT seq FROM sqlite_sequence WHERE name='" + TABLE_NAME+"'";
        Cursor c = db.rawQuery(select, null);
        x =  0;
        if(c.getCount() != 0 ){
            c.moveToFirst();
            x =  c.getInt (c.getColumnIndex("seq"));
            x = x+1;
        }else{
            x = 1;
        }
        c.close();
        db.close();
        return x ;
    }

    /**
     * Rewrites the populateContent columns on the row with the model's local id and returns the
     * number of rows changed.
     */
    public long updateAlarm(AlarmModel model) {
        ContentValues values = populateContent(model);
        return this.getWritableDatabase().update(TABLE_NAME, values, KEY_ALARM_ID + " = ?",
                new String[]{String.valueOf(model.id)});
    }

    /**
     * Writes time, dosage and enabled on the row with the model's local id.
     */
    public long updateTime(AlarmModel model) {
        ContentValues values = populateUpdateTime(model);
        return getWritableDatabase().update(TABLE_NAME, values, KEY_ALARM_ID + " = ?",
                new String[]{String.valueOf(model.id)});
    }


    /**
     * Identical to updateTimeRemoteId: writes time, dosage and enabled to every row of the model's
     * remoteId.
     */
    public long updateSpecificTime(AlarmModel model) {
        ContentValues values = populateUpdateTime(model);
        return getWritableDatabase().update(TABLE_NAME, values, COLUMN_ALARM_REMOTE_RX_ID + " = ?",
                new String[]{String.valueOf(model.remoteRxId)});
    }

    /**
     * Sets only the action code of one dose record, found by its local _id.
     */
    public long updateTaken(DosageModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_ACTION, model.alarm_action);
        return getWritableDatabase().update(TABLE_ALARM_TAKENS, values, KEY_ALARM_ID + " = ?",
                new String[]{String.valueOf(model.id)});
    }

    public long updateTimeRemoteId(AlarmModel model) {
        ContentValues values = populateUpdateTime(model);
        return getWritableDatabase().update(TABLE_NAME, values,COLUMN_ALARM_REMOTE_RX_ID + " = ?",
                new String[]{String.valueOf(model.remoteRxId)});
    }

    /**
     * Stores the remote dose-record id and the sync flag on every record whose alarmDate equals
     * the model's alarmDosageDate; alarmDate serves as the record key.
     */
    public long updateAlarmTaken(AlarmModel dosageModel){
        ContentValues values = new ContentValues();
        values.put(COLUMN_REMOTE_ID_ALARM_TAKEN, dosageModel.remoteTakenId);
        values.put(COLUMN_IS_SYNC, dosageModel.isSync);
        return getWritableDatabase().update(TABLE_ALARM_TAKENS, values,COLUMN_ALARM_DOSAGE_DATE+ " = ?",
                new String[]{String.valueOf(dosageModel.alarmDosageDate)});
    }

    /**
     * Repoints every record with that alarmDate to the given rxId and remoteId, for
     * updateAlarmRemoteValues.
     */
    public long updateAlarmTakenByDosageModel(DosageModel dosageModel){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_RX_ID, dosageModel.alarm_rx_id);
        values.put(COLUMN_ALARM_REMOTE_RX_ID,        dosageModel.remoteRxId);
        return getWritableDatabase().update(TABLE_ALARM_TAKENS, values,COLUMN_ALARM_DOSAGE_DATE+ " = ?",
                new String[]{String.valueOf(dosageModel.alarmDosageDate)});
    }

    /**
     * Records an action on an existing dose record and, for action 1, counts down the schedule
     * much as populateInsertAlarmOccurence does. One case differs: a non-shift entry that is not
     * weekly counts down the single row with the model's local id, not every row of the remoteId.
     * The record is then found by alarmDate and gets the action, remoteId and rxId.
     */
    public long updateStatusForAlarmTaken(AlarmModel dosageModel){
        Log.i("updateStatusForn"," "+dosageModel.alarmActionDate);
        ContentValues desc = new ContentValues();
        if (dosageModel.alarmAction == 1) {
            if(dosageModel.isShift){
                if(dosageModel.shift != null && dosageModel.shift != -1) {
                    desc.put(COLUMN_ALARM_DOSAGE_COUNT,     decreaseOccurenceLocal(dosageModel.remoteRxId));
                    getWritableDatabase().update(TABLE_NAME, desc, COLUMN_ALARM_REMOTE_RX_ID + " = ?",
                            new String[]{String.valueOf(dosageModel.remoteRxId)});
                }
            }else{
                if(dosageModel.repeatWeekly){
                    desc.put(COLUMN_ALARM_DOSAGE_COUNT,     decreaseOccurenceLocalId(dosageModel.id));
                    getWritableDatabase().update(TABLE_NAME, desc, KEY_ALARM_ID + " = ?",
                            new String[]{String.valueOf(dosageModel.id)});
                }else{
                    desc.put(COLUMN_ALARM_DOSAGE_COUNT,     decreaseOccurenceLocalId(dosageModel.id));
                    long result = getWritableDatabase().update(TABLE_NAME, desc, KEY_ALARM_ID + " = ?",
                            new String[]{String.valueOf(dosageModel.id)});
                    Log.i("resultupd","resu "+result);
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_ACTION, dosageModel.alarmAction);
        values.put(COLUMN_ALARM_REMOTE_RX_ID,        dosageModel.remoteRxId);
        values.put(COLUMN_ALARM_RX_ID,        dosageModel.rx_id);
        return getWritableDatabase().update(TABLE_ALARM_TAKENS, values,COLUMN_ALARM_DOSAGE_DATE+ " = ?",
                new String[]{String.valueOf(dosageModel.alarmDosageDate)});
    }

    /**
     * Rewrites a dose record found by alarmDate. Passing update true skips the schedule countdown.
     */
    public long updateAlarmOccurrence(AlarmModel model) {
        ContentValues values = populateInsertAlarmOccurence(model,true);
        return getWritableDatabase().update(TABLE_ALARM_TAKENS, values, COLUMN_ALARM_DOSAGE_DATE + " = ?",
                new String[]{String.valueOf(model.alarmDosageDate)});
    }

    /**
     * Adds a dose record. Passing update false lets an action of 1 count down the schedule first,
     * so adding two records for one dose counts down twice.
     */
    public long insertAlarmOccurrence(AlarmModel model) {
        ContentValues values = populateInsertAlarmOccurence(model,false);
        return this.getWritableDatabase().insert(TABLE_ALARM_TAKENS, null, values);
    }


    /**
     * Schedule row by local _id through populateModel, or null when absent.
     */
    public AlarmModel getAlarm(long id) {
        AlarmModel model = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ALARM_ID + " = " + id;
        Cursor c = db.rawQuery(select, null);
        if (c.moveToNext()) {
            model = populateModel(c);
        }else{
            c.close();
            db.close();
        }
        return model;
    }

    /**
     * Distinct name and userDrugId over the user's enabled rows. userid goes into the SQL text
     * without quotes, so it has to be a plain number. A number compared with the TEXT user column
     * is turned into text first, so 17 matches a stored 17.
     */
    public ArrayList<InteractionOverallModel> getDistinctUserDrugs(String userid){
        ArrayList<InteractionOverallModel> im = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT DISTINCT "+COLUMN_ALARM_NAME+","+COLUMN_USER_DRUG_ID+" FROM " + TABLE_NAME + " WHERE " +
                COLUMN_ALARM_USER_ID+" = "+userid+" AND " + KEY_ALARM_ENABLED+"=1";
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            InteractionOverallModel im_temp = new InteractionOverallModel();
            im_temp.setDrugName(c.getString(c.getColumnIndex(COLUMN_ALARM_NAME)));
            im_temp.setDrugId(c.getInt(c.getColumnIndex(COLUMN_USER_DRUG_ID)));
            im.add(im_temp);
        }
        c.close();
        db.close();
        return im;
    }

    /**
     * First row of the rxId, in no fixed order, through populateModel; null when there is none.
     */
    public AlarmModel getRxAlarmEdit(long id) {
        AlarmModel model = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + COLUMN_ALARM_RX_ID + " = " + id
                ;
        Cursor c = db.rawQuery(select, null);
        if (c.moveToNext()) {
            model = populateModel(c);
        }else{
            c.close();
            db.close();
        }
        return model;
    }

    /**
     * Same lookup as getRxAlarmEdit, mapped with the narrower populateRxModel.
     */
    public AlarmModel getRxEdit(long id) {
        AlarmModel model = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + COLUMN_ALARM_RX_ID + " = " + id
                ;
        Cursor c = db.rawQuery(select, null);
        if (c.moveToNext()) {
            model = populateRxModel(c);
        }else{
            c.close();
            db.close();
        }
        return model;
    }

    /**
     * First row with that remoteId, through populateModel, or null when absent.
     * updateAlarmShiftTime and updateOnDateTime use the result right away, so they need the row to
     * exist.
     */
    public AlarmModel getAlarmByRemoteId(long id) {
        AlarmModel model = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + COLUMN_ALARM_REMOTE_RX_ID + " = " + id
                ;
        Cursor c = db.rawQuery(select, null);
        if (c.moveToNext()) {
            model = populateModel(c);
        }else{
            c.close();
            db.close();
        }
        return model;
    }

    /**
     * Same as getAlarm: the row with that local _id, or null.
     */
    public AlarmModel getAlarmByLocalId(long id) {
        AlarmModel model = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + KEY_ID + " = " + id
                ;
        Cursor c = db.rawQuery(select, null);
        if (c.moveToNext()) {
            model = populateModel(c);
        }else{
            c.close();
            db.close();
        }
        return model;
    }

    /**
     * Deletes one pending dose record (action -1) for the remoteId, if there is one; only the
     * first match goes per call. int_local stays 0 when nothing matched, and AUTOINCREMENT never
     * hands out 0, so 0 works as the not-found mark.
     */
    public void removePendingCardIfExist(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Integer int_local = 0;
        String select = "SELECT "+KEY_ID+" FROM " + TABLE_ALARM_TAKENS +
                " WHERE " + COLUMN_ALARM_ACTION + " =-1 AND " + COLUMN_ALARM_REMOTE_RX_ID + " = " + id
                ;
        Cursor c = db.rawQuery(select, null);
        if (c.moveToNext()) {
            int_local =  c.getInt (c.getColumnIndex(KEY_ID));
        }
        try{
            if(int_local != 0){
                deletePendingDosage(int_local);
            }
        }catch(java.lang.NullPointerException ex){

        }
        c.close();
        db.close();
    }

    /**
     * Pending dose records (action -1) joined to their schedule rows by remoteId. Weekly entries
     * stay only when today's weekday flag is on (DAY_OF_WEEK 1, Sunday, maps to index 0); other
     * entries always stay. Returns null when the join is empty, but an empty list when rows exist
     * and none pass the weekday filter.
     */
    public ArrayList<AlarmModel> getAlarmsPendingCreated() {
        SQLiteDatabase db = this.getReadableDatabase();
        String select_dosage = "SELECT * FROM " + TABLE_ALARM_TAKENS +" INNER JOIN " + TABLE_NAME+ " ON "+
                TABLE_ALARM_TAKENS+ "." +COLUMN_ALARM_REMOTE_RX_ID + "=" + TABLE_NAME+ "." +COLUMN_ALARM_REMOTE_RX_ID +" WHERE "
                +TABLE_ALARM_TAKENS+ "." +COLUMN_ALARM_ACTION+"=-1";
        Cursor c_dosage = db.rawQuery(select_dosage, null);
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        ArrayList<AlarmModel> alarmList = new ArrayList<>();
        ArrayList<AlarmModel> returnOut = new ArrayList<>();
        while (c_dosage.moveToNext()) {
            alarmList.add(populateModelWithAlarmDosage(c_dosage));
        }
        if(!alarmList.isEmpty()){
            for (AlarmModel am: alarmList) {
                if(am.repeatWeekly){
                    if(am.getRepeatingDay( cal.get(Calendar.DAY_OF_WEEK)-1)){
                       returnOut.add(am);
                    }
                }else{
                    returnOut.add(am);
                }
            }
        }else{
            c_dosage.close();
            db.close();
            returnOut = null;
        }
        return returnOut;
    }

    /**
     * Pending dose records of one user joined by remoteId, without the weekday filter of
     * getAlarmsPendingCreated. Each row is mapped twice, once for the contains check, which relies
     * on AlarmModel.equals, and once to add it. Returns null when none.
     */
    public ArrayList<AlarmModel> getAlarmsPendingCreatedForUserId(String userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select_dosage = "SELECT * FROM " + TABLE_ALARM_TAKENS +" INNER JOIN " + TABLE_NAME+ " ON "+
                TABLE_ALARM_TAKENS+ "." +COLUMN_ALARM_REMOTE_RX_ID + "=" + TABLE_NAME+ "." +COLUMN_ALARM_REMOTE_RX_ID +" WHERE "
                +TABLE_ALARM_TAKENS+ "." +COLUMN_ALARM_ACTION+"=-1"+" AND "+COLUMN_ALARM_USER_ID+" = ?";
        Cursor c_dosage = db.rawQuery(select_dosage, new String[]{String.valueOf(userId)});
        ArrayList<AlarmModel> alarmList = new ArrayList<>();
        while (c_dosage.moveToNext()) {
            if(!alarmList.contains(populateModelWithAlarmDosage(c_dosage))){
                alarmList.add(populateModelWithAlarmDosage(c_dosage));
            }
        }
        if(alarmList.isEmpty()){
            c_dosage.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }


    /**
     * Every enabled schedule row, or null when there are none.
     */
    public List<AlarmModel> getAlarms() {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +" WHERE " + KEY_ALARM_ENABLED + "=1";
        Cursor c = db.rawQuery(select, null);
        List<AlarmModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateModel(c));
        }
        c.close();
        if(alarmList.isEmpty()){
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Enabled rows, minus those with an action-1 dose record less than 13 minutes old according to
     * wasTakenFromOtherDevice, which runs its own query for each row. Returns null when nothing is
     * left.
     */
    public List<AlarmModel> getAlarmsActiveOnly() {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +" WHERE " + KEY_ALARM_ENABLED + "=1";
        Cursor c = db.rawQuery(select, null);
        List<AlarmModel> alarmList = new ArrayList<>();
        AlarmModel model;
        while (c.moveToNext()){
            model = populateModel(c);
            if(!wasTakenFromOtherDevice(model.remoteRxId)){
                alarmList.add(model);
            }
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Enabled rows with LIMIT limit. The direction applies only to the minute term, and hour
     * always sorts ascending, so DESC gives ascending hours with minutes descending inside each
     * hour. Any order other than DESC, in any letter case, becomes ASC. Returns null when empty.
     */
    public List<AlarmModel> getAlarmsLimitOrder(Integer limit,String order) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +" WHERE " + KEY_ALARM_ENABLED + "=1"+
                " ORDER BY "+ COLUMN_ALARM_HOUR +"," + COLUMN_ALARM_MINUTE +" "+("DESC".equalsIgnoreCase(order) ? "DESC" : "ASC")+" LIMIT "+limit
                ;
        Cursor c = db.rawQuery(select, null);
        List<AlarmModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Each row of the user, disabled ones included, or null when none. Same query as
     * getAlarmsForUserIdForSync.
     */
    public List<AlarmModel> getAllAlarmsForUserId(String UserId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +" WHERE " + COLUMN_ALARM_USER_ID + "=?";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(UserId)});
        List<AlarmModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * The user's enabled rows, or null when none. getCalendarAlarmsForUser starts from this list.
     */
    public List<AlarmModel> getAlarmsForUserId(String UserId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +" WHERE " + COLUMN_ALARM_USER_ID + "=?"+" AND "+KEY_ALARM_ENABLED+"=1";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(UserId)});
        List<AlarmModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Every allergy row of the user, any type; null when none.
     */
    public List<ActiveSubstancesModel> getAllergiesForUserId(String UserId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALLERGIE +" WHERE " + COLUMN_ALLERGIE_USERID + "=?";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(UserId)});
        List<ActiveSubstancesModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateAllergyModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Allergy rows of the user whose allergiesSource equals type; null when none.
     */
    public List<ActiveSubstancesModel> getAllergiesForUserId(String UserId,int type) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALLERGIE +" WHERE " + COLUMN_ALLERGIE_USERID + "=?"+" AND "+COLUMN_ALLERGIE_ACTION+"="+type;
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(UserId)});
        List<ActiveSubstancesModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateAllergyModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Each row of the user, disabled ones included, or null when none; same query as
     * getAllAlarmsForUserId.
     */
    public List<AlarmModel> getAlarmsForUserIdForSync(String UserId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +" WHERE " + COLUMN_ALARM_USER_ID + "=?";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(UserId)});
        List<AlarmModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Pushes with IsSync 0. Returns an empty list, not null, when there are none.
     */
    public ArrayList<PushModel> getPushMessagesWithoutSync(){
        ArrayList<PushModel> noSyncList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM "+ TABLE_PUSH_ALL + " WHERE "+ COLUMN_PUSH_ISSYNC +"=0";
        Cursor c = db.rawQuery(select, null);

        if (c.getCount() != 0) {
            while (c.moveToNext()) {
                noSyncList.add(populatePushModel(c));
            }
        }
        c.close();
        db.close();
        return noSyncList;
    }

    /**
     * Distinct rxId values of rows with isSync 0, as an empty list rather than null when there are
     * none.
     */
    public ArrayList<Long> getAlarmsWithoutSync(){
        ArrayList<Long> noSyncList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT DISTINCT("+KEY_ID_RX+") " +"FROM " + TABLE_NAME + " WHERE " +COLUMN_IS_SYNC +"=0";
        Cursor c = db.rawQuery(select, null);

        Integer i = 0;
        if (c.getCount() != 0) {
            while (c.moveToNext()) {
                Long rx_id = c.getLong(c.getColumnIndex(COLUMN_ALARM_RX_ID));
                noSyncList.add(rx_id);
                i = i + 1;
            }
        }else{
            i = 0;
        }
        c.close();
        return noSyncList;
    }

    /**
     * Dose records with isSync 0. Returns an empty list when none, which updateAlarmRemoteValues
     * iterates safely.
     */
    public ArrayList<DosageModel> getAlarmTakensWithoutSync(){
        ArrayList<DosageModel> noSyncList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALARM_TAKENS + " WHERE " +COLUMN_IS_SYNC +"=0";
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            noSyncList.add(populateAlarmTakensModel(c));
        }
        if(noSyncList.isEmpty()){
            c.close();
            db.close();
        }
        return noSyncList;
    }


    /**
     * Looks at the newest dose record (highest _id) with action 1 for the remoteId. Returns true
     * when its action time lies less than 13 whole minutes before now. The gap is cut to whole
     * minutes, so 12 minutes 59 seconds counts as 12 and gives true, while exactly 13 gives false.
     * An action time in the future leaves the gap at 0 and also gives true.
     */
    public Boolean wasTakenFromOtherDevice(int remoteId){
        Boolean wasTaken = false;
        DosageModel dm = new DosageModel();
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALARM_TAKENS + " WHERE " +COLUMN_ALARM_REMOTE_RX_ID +"="+remoteId+
                " AND "+COLUMN_ALARM_ACTION+"=1"+
                " ORDER BY _id DESC LIMIT 1";
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            dm = populateAlarmTakensModel(c);
        }
        c.close();
        db.close();
        if(dm != null && dm.alarm_action != null){
            Calendar tempcal = Calendar.getInstance();
            tempcal.setTimeZone(TimeZone.getDefault());
            Calendar nowcal = Calendar.getInstance();
            nowcal.setTimeZone(TimeZone.getDefault());
            nowcal.setTimeInMillis(System.currentTimeMillis());
            tempcal.setTimeInMillis(dm.getAlarm_action_time());
            long timeDifInMilliSec = 0;
            if(nowcal.getTimeInMillis() >= tempcal.getTimeInMillis()){
                timeDifInMilliSec = nowcal.getTimeInMillis() - tempcal.getTimeInMillis();
            }
            if(timeDifInMilliSec/(60 * 1000) < 13) {
                wasTaken = true;
            }
        }
        return wasTaken;
    }

    /**
     * True when the last record read with alarmDate equal to the argument has action -1.
     */
    public Boolean wasActonForDrug(Long alarmactionTime){
        DosageModel dm = new DosageModel();
        Boolean alert = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALARM_TAKENS + " WHERE " +COLUMN_ALARM_DOSAGE_DATE +"="+alarmactionTime;
        Cursor c = db.rawQuery(select, null);
        while (c.moveToNext()) {
            dm = populateAlarmTakensModel(c);
        }
        c.close();
        db.close();
        if(dm != null && dm.alarm_action != null && dm.alarm_action == -1){
            alert = true;
        }
        return alert;
    }

    /**
     * Upcoming enabled rows of the user for today. Hour and minute both 0 query all the user's
     * enabled rows; otherwise only rows from that hour on. LIMIT applies in SQL before the filter
     * below, so fewer than limit rows can come back.
     */
    public ArrayList<AlarmModel> getIncomingAlarmsForUser(Integer limit, Integer hour, Integer minute,String userId){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        SQLiteDatabase db = this.getReadableDatabase();
        String select;
        if(hour == 0 && minute == 0){
            select = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ALARM_ENABLED + "=1 AND "+
                    COLUMN_ALARM_USER_ID+"=?"+
                    " ORDER BY "+ COLUMN_ALARM_HOUR +"," + COLUMN_ALARM_MINUTE +" ASC LIMIT "+limit ;
        }else{
            select = "SELECT * FROM " + TABLE_NAME +
                    " WHERE " + KEY_ALARM_ENABLED + "=1  AND " + COLUMN_ALARM_HOUR +" >= "+ hour+" AND "+COLUMN_ALARM_USER_ID+"=?"+
                    " ORDER BY "+ COLUMN_ALARM_HOUR +"," + COLUMN_ALARM_MINUTE +" ASC LIMIT "+limit;
        }
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(userId)});
        ArrayList<AlarmModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            // Rows in the current hour pass only with a later minute, rows in any other hour pass
            // whatever their minute, and every passing row needs today's weekday flag. At 10:20, a
            // 10:15 row is dropped and a 10:30 row is kept if today is flagged.
            Integer minute_temp = c.getInt(c.getColumnIndex(COLUMN_ALARM_MINUTE));
            Integer hour_temp = c.getInt(c.getColumnIndex(COLUMN_ALARM_HOUR));
            if (hour_temp == cal.get(Calendar.HOUR_OF_DAY)) {
                if (minute_temp > cal.get(Calendar.MINUTE)) {
                    AlarmModel model = populateModel(c);
                    if(model.getRepeatingDay(cal.get(Calendar.DAY_OF_WEEK)-1)){
                        alarmList.add(populateModel(c));
                    }
                }
            } else {

                AlarmModel model = populateModel(c);
                if(model.getRepeatingDay(cal.get(Calendar.DAY_OF_WEEK)-1)){
                    alarmList.add(populateModel(c));
                }
            }
        }
        if(!alarmList.isEmpty()) {
            c.close();
        }else{
            // Nothing upcoming: fall back to the user's enabled rows ordered by ascending hour and
            // descending minute, with no weekday filter.
            c.close();
            select = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ALARM_ENABLED + "=1 AND "+
                    COLUMN_ALARM_USER_ID+"=?"+
                    " ORDER BY "+ COLUMN_ALARM_HOUR +","+COLUMN_ALARM_MINUTE
                    +" DESC LIMIT "+limit
                   ;
            c = db.rawQuery(select, new String[]{String.valueOf(userId)});
            ArrayList<AlarmModel> alarmList2 = new ArrayList<>();
            while (c.moveToNext()) {
                AlarmModel model = populateModel(c);
                alarmList2.add(model);
            }
            c.close();
            db.close();
            return alarmList2;
        }
        return alarmList;
    }


    /**
     * True for a null list, an empty list, or a list whose elements are all null; false as soon as
     * one element is non-null.
     */
    public static Boolean ContainsAllNulls(List<AlarmModel> arrList){
        if (arrList != null) {
            for (AlarmModel a : arrList) {
                if (a != null)
                    return false;
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * Works out the next date of each active enabled alarm and returns them sorted by that date.
     * Weekday-flagged alarms take the first flagged day still ahead this week. After that, daily
     * alarms whose time has passed today move to tomorrow, and weekly alarms with nothing left
     * this week take their first flagged day next week. On-date alarms use their stored time,
     * stepped by shift when isShift is set. The date is stored on the model itself.
     */
    public ArrayList<AlarmModel> getCalendarAlarms(){
        Boolean alarmSet;
        ArrayList<AlarmModel> calendarList = new ArrayList<>();
        // getAlarmsActiveOnly returns null when no row is left, which ContainsAllNulls treats as
        // nothing to do.
        List<AlarmModel> alarms = getAlarmsActiveOnly();
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getDefault());
        now.setTimeInMillis(System.currentTimeMillis());
        if(!ContainsAllNulls(alarms)){
            for (AlarmModel alarm: alarms) {
                if (alarm.isEnabled) {
                    // Today at the alarm's hour and minute with seconds zeroed; milliseconds keep
                    // their current value.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, alarm.timeHour);
                    calendar.set(Calendar.MINUTE, alarm.timeMinute);
                    calendar.set(Calendar.SECOND, 0);

                    int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);

                    alarmSet = false;
                    // The weekday index is dayOfWeek - 1, so Sunday (1) reads flag 0 and Saturday
                    // (7) reads flag 6. Days before today are skipped, and today is skipped when
                    // its time is at or before the current minute. With a Friday flag, on a
                    // Wednesday at 10:00, an 08:00 alarm gets Friday 08:00 of this week.
                    for (int dayOfWeek = Calendar.SUNDAY; dayOfWeek <= Calendar.SATURDAY; dayOfWeek++) {
                        if (alarm.getRepeatingDay(dayOfWeek - 1)) {
                            if (dayOfWeek < nowDay ||
                                    (dayOfWeek == nowDay && alarm.timeHour < nowHour) ||
                                    (dayOfWeek == nowDay && alarm.timeHour == nowHour && alarm.timeMinute <= nowMinute)) {
                                continue;
                            }
                            // Setting DAY_OF_WEEK stays inside the calendar's current week. A week
                            // is added only if the result still lies before now.
                            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                            if (calendar.compareTo(now) < 0) {
                                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                            }
                            alarm.date_for_alarm = calendar.getTime() ;
                            calendarList.add(alarm);
                            alarmSet = true;
                            break;
                        }
                    }
                    // Reached only when no flagged day is left this week. calendar still holds
                    // today at the alarm time, so a passed time moves one day on.
                    if (!alarmSet && alarm.isDaily && calendar.compareTo(now) < 0) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        alarm.date_for_alarm = calendar.getTime() ;
                        calendarList.add(alarm);
                        alarmSet = true;
                    }
                    if (!alarmSet) {
                        // Weekly alarm whose flagged days are all behind: take the first flagged
                        // day up to today and add a week. With only Monday flagged, on a
                        // Wednesday, the result is next Monday at the alarm time.
                        if (alarm.repeatWeekly) {
                            for (int dayOfWeek = Calendar.SUNDAY; dayOfWeek <= Calendar.SATURDAY; dayOfWeek++) {
                                if (alarm.getRepeatingDay(dayOfWeek - 1)) {
                                    if (dayOfWeek <= nowDay) {
                                        if (alarm.repeatWeekly) {
                                            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                                            calendar.add(Calendar.WEEK_OF_YEAR, 1);
                                            alarm.date_for_alarm = calendar.getTime() ;
                                            calendarList.add(alarm);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (alarm.repeatMonthly) {
                        } else if (alarm.onDate) {
                            // Shift entry. A start time not behind now is used as it is; a start
                            // that has passed is stepped forward by shift units of the shift_type
                            // field.
                            if(alarm.isShift){
                                Calendar startTime = Calendar.getInstance();
                                startTime.setTimeZone(TimeZone.getDefault());
                                startTime.setTimeInMillis(alarm.getAlarmTime());
                                if( startTime.compareTo(now) < 0 ){
                                    int y;
                                    // OccurrenceNumber -1 takes a single step of one shift and
                                    // keeps the result only if it is not behind now, so a start
                                    // more than one shift in the past adds nothing.
                                    if(alarm.getOccurrenceNumber() == -1){
                                        Integer val = alarm.shift;
                                        switch (alarm.shift_type){
                                            case 0:
                                                startTime.add(Calendar.HOUR_OF_DAY, val );
                                                break;
                                            case 1:
                                                startTime.add(Calendar.DAY_OF_YEAR,val);
                                                break;
                                            case 2:
                                                startTime.add(Calendar.WEEK_OF_YEAR,val);
                                                break;
                                            case 3:
                                                startTime.add(Calendar.MONTH,val);
                                                break;
                                        }

                                        alarm.date_for_alarm = startTime.getTime() ;
                                        if(startTime.compareTo(now) >= 0){
                                            calendarList.add(alarm);
                                        }
                                    }else{
                                        // Pass y == 0 keeps the start and every later pass adds
                                        // one shift. So OccurrenceNumber 3 checks start, start +
                                        // shift and start + 2 × shift. A copy of the alarm, with
                                        // that point's date, is added for each point not behind
                                        // now.
                                        for ( y=0;y<alarm.getOccurrenceNumber();y++){
                                            Integer val = alarm.shift;
                                            if(!(y==0)){
                                                switch (alarm.shift_type){
                                                    case 0:
                                                        startTime.add(Calendar.HOUR_OF_DAY, val );
                                                        break;
                                                    case 1:
                                                        startTime.add(Calendar.DAY_OF_YEAR,val);
                                                        break;
                                                    case 2:
                                                        startTime.add(Calendar.WEEK_OF_YEAR,val);
                                                        break;
                                                    case 3:
                                                        startTime.add(Calendar.MONTH,val);
                                                        break;
                                                }
                                            }
                                            alarm.date_for_alarm = startTime.getTime() ;
                                            if(startTime.compareTo(now) >= 0){
                                                try {
                                                    calendarList.add((AlarmModel) alarm.clone());
                                                } catch (CloneNotSupportedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    alarm.date_for_alarm = startTime.getTime() ;
                                    calendarList.add(alarm);
                                }
                            }else{
                                // On-date entry without shift: the stored time is used even when
                                // it has passed.
                                final Calendar startTime = Calendar.getInstance();
                                startTime.setTimeInMillis(alarm.getAlarmTime());
                                alarm.date_for_alarm = startTime.getTime() ;
                                calendarList.add(alarm);
                            }
                        }
                    }
                }
            }
        }
        // Sorts ascending by date_for_alarm; every entry added above has that date set.
        Collections.sort(calendarList, new Comparator<AlarmModel>() {
            @Override
            public int compare(AlarmModel o1, AlarmModel o2) {
                return o1.date_for_alarm.compareTo(o2.date_for_alarm) ;
            }

        });
        return calendarList;
    }


    /**
     * Like getIncomingAlarmsForUser, across all users, with a deeper fallback. When nothing
     * upcoming is found, non-weekly rows from the reversed ordering are returned. If all of those
     * are weekly, every enabled row of the last rxId read is returned instead.
     */
    public ArrayList<AlarmModel> getIncomingAlarms(Integer limit, Integer hour, Integer minute){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());

        SQLiteDatabase db = this.getReadableDatabase();
        String select;
        if(hour == 0 && minute == 0){
            select = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ALARM_ENABLED + "=1  ORDER BY "+ COLUMN_ALARM_HOUR +"," + COLUMN_ALARM_MINUTE +" ASC LIMIT "+limit ;
        }else{
            select = "SELECT * FROM " + TABLE_NAME +
                    " WHERE " + KEY_ALARM_ENABLED + "=1  AND " + COLUMN_ALARM_HOUR +" >= "+ hour+
                    " ORDER BY "+ COLUMN_ALARM_HOUR +","+COLUMN_ALARM_MINUTE +" ASC LIMIT "+limit;

        }

        Cursor c = db.rawQuery(select, null);

        ArrayList<AlarmModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            Integer minute_temp = c.getInt(c.getColumnIndex(COLUMN_ALARM_MINUTE));
            Integer hour_temp = c.getInt(c.getColumnIndex(COLUMN_ALARM_HOUR));
            // Rows in the current hour pass only with a later minute, other hours pass at any
            // minute, and every passing row needs today's weekday flag, as in
            // getIncomingAlarmsForUser.
            if (hour_temp == cal.get(Calendar.HOUR_OF_DAY)) {
                if (minute_temp > cal.get(Calendar.MINUTE)) {
                    AlarmModel model = populateModel(c);
                    if(model.getRepeatingDay(cal.get(Calendar.DAY_OF_WEEK)-1)){ // проверява за деня FOR WEEK
                        alarmList.add(populateModel(c));
                    }
                }
            } else {
                AlarmModel model = populateModel(c);
                if(model.getRepeatingDay(cal.get(Calendar.DAY_OF_WEEK)-1)){ //проверяваме дали ден от седмицата е в модела
                    alarmList.add(populateModel(c));
                }
            }
        }
        if(!alarmList.isEmpty()) {
            c.close();
        }else{
            c.close();
            // Ascending hour, descending minute, limited, with no weekday filter.
            select = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ALARM_ENABLED + "=1 ORDER BY "+COLUMN_ALARM_HOUR+","+COLUMN_ALARM_MINUTE+" DESC LIMIT "+limit;
            c = db.rawQuery(select, null);
            ArrayList<AlarmModel> alarmList2 = new ArrayList<>();
            Integer rxIdweekly = 0;
            while (c.moveToNext()) {
                AlarmModel model = populateModel(c);
                if(!model.repeatWeekly){
                    alarmList2.add((populateModel(c)));
                }
                // Overwritten on every row, so it ends as the rxId of the last row read, cast to
                // int. It stays 0 when the fallback read no rows.
                rxIdweekly = (int) model.rx_id;
            }
            if(!alarmList2.isEmpty()) {
                c.close();
                return alarmList2;
            }else{
                c.close();
                // Every enabled row of that rxId, without a limit, ordered like the query above.
                select = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ALARM_ENABLED + "=1 AND "+
                        COLUMN_ALARM_RX_ID+"="+rxIdweekly+" ORDER BY "+ COLUMN_ALARM_HOUR +","+COLUMN_ALARM_MINUTE
                        +" DESC";
                c = db.rawQuery(select, null);
                ArrayList<AlarmModel> alarmList3 = new ArrayList<>();
                while (c.moveToNext()) {
                    AlarmModel model = populateModel(c);
                    alarmList3.add(populateModel(c));

                }
                if(!alarmList3.isEmpty()){
                    if(alarmList3.size()==1){
                        return alarmList3;
                    }else{
                        Integer today = cal.get(Calendar.DAY_OF_WEEK)-1;
                        AlarmModel tempalarm = new AlarmModel();
                        for(int i=0;i<alarmList3.size();i++){
                            for(int y=0; y<=6;y++){
                                if(alarmList3.get(i).getRepeatingDay(y) && y>= today){
                                    if(y!= today){
                                        if(y>today) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                c.close();
                db.close();
                return alarmList3;
            }
        }
        return alarmList;
    }

    /**
     * Same date rules and sort as getCalendarAlarms, for one user. Its source is
     * getAlarmsForUserId, so the recent-action filter of getAlarmsActiveOnly does not apply here.
     */
    public ArrayList<AlarmModel> getCalendarAlarmsForUser(String userId){
        Boolean alarmSet;
        ArrayList<AlarmModel> calendarList = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getDefault());
        now.setTimeInMillis(System.currentTimeMillis());
        List<AlarmModel> alarms = getAlarmsForUserId(userId);
        if(!ContainsAllNulls(alarms)){
            for (AlarmModel alarm: alarms) {
                if (alarm.isEnabled) {
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, alarm.timeHour);
                    calendar.set(Calendar.MINUTE, alarm.timeMinute);
                    calendar.set(Calendar.SECOND, 0);

                    int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);

                    alarmSet = false;
                    for (int dayOfWeek = Calendar.SUNDAY; dayOfWeek <= Calendar.SATURDAY; dayOfWeek++) {
                        if (alarm.getRepeatingDay(dayOfWeek - 1)) {
                            if (dayOfWeek < nowDay ||
                                    (dayOfWeek == nowDay && alarm.timeHour < nowHour) ||
                                    (dayOfWeek == nowDay && alarm.timeHour == nowHour && alarm.timeMinute <= nowMinute)) {
                                continue;
                            }
                            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                            if (calendar.compareTo(now) < 0) {
                                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                            }
                            alarm.date_for_alarm = calendar.getTime() ;
                            calendarList.add(alarm);
                            alarmSet = true;
                            break;
                        }
                    }
                    if (!alarmSet && alarm.isDaily && calendar.compareTo(now) < 0) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        alarm.date_for_alarm = calendar.getTime() ;
                        calendarList.add(alarm);
                        alarmSet = true;
                    }
                    if (!alarmSet) {
                        if (alarm.repeatWeekly) {
                            for (int dayOfWeek = Calendar.SUNDAY; dayOfWeek <= Calendar.SATURDAY; dayOfWeek++) {
                                if (alarm.getRepeatingDay(dayOfWeek - 1)) {
                                    if (dayOfWeek <= nowDay) {
                                        if (alarm.repeatWeekly) {
                                            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                                            calendar.add(Calendar.WEEK_OF_YEAR, 1);
                                            alarm.date_for_alarm = calendar.getTime() ;
                                            calendarList.add(alarm);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (alarm.repeatMonthly) {
                        } else if (alarm.onDate) {
                            if(alarm.isShift){
                                Calendar startTime = Calendar.getInstance();
                                startTime.setTimeInMillis(alarm.getAlarmTime());
                                if( startTime.compareTo(now) < 0 ){
                                    int y;
                                    if(alarm.getOccurrenceNumber() == -1){
                                        Integer val = alarm.shift;
                                        switch (alarm.shift_type){
                                            case 0:
                                                startTime.add(Calendar.HOUR_OF_DAY, val );
                                                break;
                                            case 1:
                                                startTime.add(Calendar.DAY_OF_YEAR,val);
                                                break;
                                            case 2:
                                                startTime.add(Calendar.WEEK_OF_YEAR,val);
                                                break;
                                            case 3:
                                                startTime.add(Calendar.MONTH,val);
                                                break;
                                        }

                                        alarm.date_for_alarm = startTime.getTime() ;
                                        if(startTime.compareTo(now) >= 0){
                                            calendarList.add(alarm);
                                        }
                                    }else{
                                        for ( y=0;y<alarm.getOccurrenceNumber();y++){
                                            Integer val = alarm.shift;
                                            if(!(y==0)){
                                                switch (alarm.shift_type){
                                                    case 0:
                                                        startTime.add(Calendar.HOUR_OF_DAY, val );
                                                        break;
                                                    case 1:
                                                        startTime.add(Calendar.DAY_OF_YEAR,val);
                                                        break;
                                                    case 2:
                                                        startTime.add(Calendar.WEEK_OF_YEAR,val);
                                                        break;
                                                    case 3:
                                                        startTime.add(Calendar.MONTH,val);
                                                        break;
                                                }
                                            }
                                            alarm.date_for_alarm = startTime.getTime() ;
                                            if(startTime.compareTo(now) >= 0){
                                                try {
                                                    calendarList.add((AlarmModel) alarm.clone());
                                                } catch (CloneNotSupportedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    alarm.date_for_alarm = startTime.getTime() ;
                                    calendarList.add(alarm);
                                }
                            }else{
                                final Calendar startTime = Calendar.getInstance();
                                startTime.setTimeInMillis(alarm.getAlarmTime());
                                alarm.date_for_alarm = startTime.getTime() ;
                                calendarList.add(alarm);
                            }
                        }
                    }
                }
            }
        }
        Collections.sort(calendarList, new Comparator<AlarmModel>() {
            @Override
            public int compare(AlarmModel o1, AlarmModel o2) {
                return o1.date_for_alarm.compareTo(o2.date_for_alarm) ;
            }

        });
        return calendarList;
    }

    /**
     * True when any drug row carries that DrugRemoteId, for any user.
     */
    public boolean userDrugExist(String DrugRemoteId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from " + TABLE_ALARM_DRUG + " where " + COLUMN_DRUG_DRUG_REMOTE_ID + " = ?";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(DrugRemoteId)});
        boolean z;
        if (cursor.getCount() <= 0) {
            cursor.close();
            db.close();
            z = false;
        } else {
            cursor.close();
            db.close();
            z = true;
        }
        return z;
    }

    /**
     * True when a row with the same type, substance and user is stored. addNewAllergySubstance
     * checks this before inserting.
     */
    public boolean userAllergyDataExist(String userId, int substanceType, int SubstanceId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from " + TABLE_ALLERGIE + " where " + COLUMN_ALLERGIE_ACTION+ " = " + substanceType+" AND "+
                COLUMN_SUBSTANCE+ " = " + SubstanceId+" AND "+COLUMN_ALLERGIE_USERID+" = ?";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(userId)});

        boolean z;
        if (cursor.getCount() <= 0) {
            cursor.close();
            z = false;
        } else {
            cursor.close();
            z = true;
        }
        return z;
    }

    /**
     * True when the user has a feel row under that day key. The key goes into the SQL text and the
     * user id is bound.
     */
    public boolean feelingActionExist(String userId,Integer date) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from " + TABLE_FEEL + " where " + COLUMN_USERID_FEEL + " = ?"+" AND "+COLUMN_DATE_FEEL+"="+date;
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(userId)});
        boolean z;
        if (cursor.getCount() <= 0) {
            cursor.close();
            db.close();
            z = false;
        } else {
            cursor.close();
            db.close();
            z = true;
        }
        return z;
    }

    /**
     * True when no appointment has that RemoteId; addNewAppointment inserts only in that case.
     */
    public boolean canAddApp(int remoteId) {
        boolean out = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from " + TABLE_APP + " where " + COLUMN_APP_REMOTE_ID + " = " + remoteId;
        Cursor cursor = db.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            out = true;
        }
        cursor.close();
        return out;
    }

    /**
     * True when a push with that RemoteId is already stored.
     */
    public boolean messageExist(String MessageRemoteId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from " + TABLE_PUSH_ALL + " where " + COLUMN_PUSH_REMOTE_ID + " = ?";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(MessageRemoteId)});
        boolean z;
        if (cursor.getCount() <= 0) {
            cursor.close();
            db.close();
            z = false;
        } else {
            cursor.close();
            db.close();
            z = true;
        }
        return z;
    }

    /**
     * True when any user row has that UserId.
     */
    public boolean userExist(String userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from " + TABLE_CARE_USERS + " where " + COLUMN_UserId + "=?";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(userId)});
        boolean z;
        if (cursor.getCount() <= 0) {
            cursor.close();
            z = false;
        } else {
            cursor.close();
            db.close();
            z = true;
        }
        return z;
    }

    /**
     * True when a dose record carries that remote taken id.
     */
    public boolean alarmTakenExists(Integer alarmTakenRemote) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from " + TABLE_ALARM_TAKENS + " where " + COLUMN_REMOTE_ID_ALARM_TAKEN + " = " + alarmTakenRemote;
        Cursor cursor = db.rawQuery(Query, null);
        boolean z;
        if (cursor.getCount() <= 0) {
            cursor.close();
            z = false;
        } else {
            cursor.close();
            db.close();
            z = true;
        }
        return z;
    }

    /**
     * True when the user has at least one enabled schedule row. DISTINCT still returns a row for a
     * NULL rxId, so such rows count too.
     */
    public boolean haveAlarms(String userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select DISTINCT("+COLUMN_ALARM_RX_ID+") from " + TABLE_NAME + " where " + COLUMN_ALARM_USER_ID + " = ?"+" AND "+
                KEY_ALARM_ENABLED+"=1";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(userId)});
        boolean z;
        if (cursor.getCount() != 0) {
            cursor.close();
            z = true;
        } else {
            cursor.close();
            db.close();
            z = false;
        }
        return z;
    }

    /**
     * True when any schedule row, enabled or not, has that remoteId.
     */
    public boolean alarmExists(Integer remoteRxId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from " + TABLE_NAME + " where " + COLUMN_ALARM_REMOTE_RX_ID + " = " + remoteRxId ;
        Cursor cursor = db.rawQuery(Query, null);
        boolean z;
        if (cursor.getCount() <= 0) {
            cursor.close();
            db.close();
            z = false;
        } else {
            cursor.close();
            db.close();
            z = true;
        }
        return z;
    }

    /**
     * True when a row of the rxId has the same hour, minute and exactly the same weekday text,
     * rebuilt here in the form populateContent and populateRemoteContent write. Disabled rows
     * match too.
     */
    public boolean weeklyExists(AlarmModel insertWeeklyModel) {
        Boolean out = true;
        SQLiteDatabase db = this.getReadableDatabase();
        String repeatingDays = "";
        for (int i = 0; i < 7; i++) {
            repeatingDays += insertWeeklyModel.getRepeatingDay(i) + ",";
        }
        String Query = "Select * from " + TABLE_NAME + " where " + COLUMN_ALARM_RX_ID + " = " + insertWeeklyModel.rx_id+" AND "+
                KEY_ALARM_DAYS +"='"+repeatingDays+"'"+" AND "+COLUMN_ALARM_HOUR+"="+
        insertWeeklyModel.timeHour+" AND "+COLUMN_ALARM_MINUTE+"="+insertWeeklyModel.timeMinute;
        Cursor cursor = db.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            out =  false;
        }
        db.close();
        cursor.close();
        return out;
    }

    /**
     * True when any row, enabled or not, carries the model's rxId; only rxId is compared.
     */
    public boolean shiftExists(AlarmModel insertWeeklyModel) {
        Boolean out = true;
        SQLiteDatabase db = this.getReadableDatabase();
        String repeatingDays = "";
        for (int i = 0; i < 7; i++) {
            repeatingDays += insertWeeklyModel.getRepeatingDay(i) + ",";
        }
        String Query = "Select * from " + TABLE_NAME + " where " + COLUMN_ALARM_RX_ID + " = " + insertWeeklyModel.rx_id;
        Cursor cursor = db.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            out =  false;
        }
        db.close();
        cursor.close();
        return out;
    }


    /**
     * Dose records whose rxId equals rx_id, joined where that rxId equals a schedule row's
     * remoteId for the given user, newest first by record _id. A record appears once for each
     * schedule row it joins. Returns null when none.
     */
    public ArrayList<DosageModel> getAlarmsTakensForUserIdRemoteRxId(String userId,Integer rx_id){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALARM_TAKENS +" INNER JOIN " +
                TABLE_NAME+ " ON "+ TABLE_ALARM_TAKENS+ "." +
                COLUMN_ALARM_RX_ID + "=" +
                TABLE_NAME+ "." +COLUMN_ALARM_REMOTE_RX_ID +" WHERE "
                +TABLE_NAME+ "." +COLUMN_ALARM_USER_ID+
                "=?"+" AND "+TABLE_ALARM_TAKENS+
                "."+COLUMN_ALARM_RX_ID+"="+rx_id+" ORDER BY "+ TABLE_ALARM_TAKENS + "." + KEY_ID + " DESC";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(userId)});
        ArrayList<DosageModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateAlarmTakensModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }

        return alarmList;
    }


    /**
     * Dose records by their rxId column, newest first by _id; null when none.
     */
    public ArrayList<DosageModel> getAlarmRxId(String rx_id){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALARM_TAKENS +
                " WHERE " + TABLE_ALARM_TAKENS + "." + COLUMN_ALARM_RX_ID + "=?" + " ORDER BY " + KEY_ID + " DESC";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(rx_id)});
        ArrayList<DosageModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateAlarmTakensModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Same filter as getAlarmRxId(String), ordered by action time instead; null when none.
     */
    public ArrayList<DosageModel> getAlarmsTakensForRemoteRxId(String rx_id){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALARM_TAKENS +
                " WHERE " + TABLE_ALARM_TAKENS + "." + COLUMN_ALARM_RX_ID + "=?" + " ORDER BY " + COLUMN_LOCAL_ALARM_ACTION_DATE + " DESC";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(rx_id)});
        ArrayList<DosageModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateAlarmTakensModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Adds up OccurrenceNumber over every row of the rxId, enabled or not. Rows with counts 4, 4
     * and -1 sum to 7, and no rows give 0. A NULL count reads as a null string, and
     * Integer.valueOf then throws NumberFormatException.
     */
    public Integer getYoloOccourenceFromRxId(String rx_id){
        SQLiteDatabase db = this.getReadableDatabase();
        Integer left = 0;
        String select = "SELECT "+COLUMN_ALARM_DOSAGE_COUNT + " FROM " + TABLE_NAME +
                " WHERE " + COLUMN_ALARM_RX_ID + "=?" + " ORDER BY " + COLUMN_ALARM_DOSAGE_COUNT + " DESC";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(rx_id)});
        while (c.moveToNext()) {
            String leftOccour = c.getString(c.getColumnIndex(COLUMN_ALARM_DOSAGE_COUNT));
            left = left + Integer.valueOf(leftOccour);
        }
        c.close();
        db.close();
        if(left == null){
            left = null;
        }
        return left;
    }

    /**
     * Deletes every dose record whose actionUserId matches; true when at least one was removed.
     */
    public boolean deleteAllTakens(String userId){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_ALARM_TAKENS, COLUMN_LOCAL_ALARM_ACTION_USERID+"=?",
                new String[]{String.valueOf(userId)}) > 0;
    }

    /**
     * Dose records joined to the user's schedule rows by remoteId, newest first by record _id. A
     * record appears once per schedule row sharing its remoteId. Returns null, not an empty list,
     * when none, which isEverythingOk relies on.
     */
    public ArrayList<DosageModel> getAlarmsTakensForUserId(String userId){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALARM_TAKENS +" INNER JOIN " +
                TABLE_NAME+ " ON "+ TABLE_ALARM_TAKENS+ "." +
                COLUMN_ALARM_REMOTE_RX_ID + "=" +
                TABLE_NAME+ "." +COLUMN_ALARM_REMOTE_RX_ID +" WHERE "
                +TABLE_NAME+ "." +COLUMN_ALARM_USER_ID+
                "=?"+
                " ORDER BY " + TABLE_ALARM_TAKENS + "." + KEY_ID + " DESC";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(userId)});
        ArrayList<DosageModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateAlarmTakensModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Same join with a LIMIT; isEverythingOk passes 1 to get only the newest record.
     */
    public ArrayList<DosageModel> getAlarmsTakensForUserIdLimit(String userId,int limit){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALARM_TAKENS +" INNER JOIN " +
                TABLE_NAME+ " ON "+ TABLE_ALARM_TAKENS+ "." +
                COLUMN_ALARM_REMOTE_RX_ID + "=" +
                TABLE_NAME+ "." +COLUMN_ALARM_REMOTE_RX_ID +" WHERE "
                +TABLE_NAME+ "." +COLUMN_ALARM_USER_ID+
                "=?"+
                " ORDER BY " + TABLE_ALARM_TAKENS + "." + KEY_ID + " DESC " +
                "LIMIT "+limit;
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(userId)});
        ArrayList<DosageModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateAlarmTakensModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }
    /**
     * All dose records, latest action time first; null when none.
     */
    public ArrayList<DosageModel> getAlarmsTakens(){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALARM_TAKENS +
                " ORDER BY " + COLUMN_LOCAL_ALARM_ACTION_DATE + " DESC";
        Cursor c = db.rawQuery(select, null);
        ArrayList<DosageModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateAlarmTakensModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Appointment by local _id, or a fresh blank model, never null, when absent.
     */
    public AppointmentModel getAppointmentsForUserById(int appId){
        SQLiteDatabase db = this.getReadableDatabase();
        AppointmentModel model = new AppointmentModel();
        String select = "SELECT * FROM " + TABLE_APP + " WHERE " +KEY_ID + "="+appId;
        Cursor c = db.rawQuery(select, null);
        ArrayList<DosageModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            model = populateAppointment(c);
        }
        c.close();
        db.close();
        return model;
    }

    /**
     * Appointments whose UserInvited equals the user, latest Date first; null when none.
     */
    public ArrayList<AppointmentModel> getAppointmentsForUser(int userId){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_APP + " WHERE " +COLUMN_APP_INVITED + "="+userId
        +" ORDER BY " + COLUMN_APP_DATE + " DESC";
        Cursor c = db.rawQuery(select, null);
        ArrayList<AppointmentModel> appointmentModels = new ArrayList<>();
        while (c.moveToNext()) {
            appointmentModels.add(populateAppointment(c));
        }
        if(appointmentModels.isEmpty()){
            c.close();
            db.close();
            appointmentModels = null;
        }
        return appointmentModels;
    }


    /**
     * Pending dose records (action -1), latest action time first; null when none.
     */
    public ArrayList<DosageModel> getAlarmsCreated(){
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_ALARM_TAKENS +
                " WHERE " +  COLUMN_ALARM_ACTION+"=-1"
                +" ORDER BY " + COLUMN_LOCAL_ALARM_ACTION_DATE + " DESC";
        Cursor c = db.rawQuery(select, null);
        ArrayList<DosageModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateAlarmTakensModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * One row per distinct name, rxId, weekday text and enabled flag among rows with an rxId.
     * SQLite fills the other columns of each group from one of its rows. Returns null when none.
     */
    public List<AlarmModel> getRx() {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "SELECT * FROM " + TABLE_NAME +" WHERE " + KEY_ALARM_RX_ID + " NOT NULL GROUP BY "+KEY_ALARM_NAME +","+KEY_ALARM_RX_ID+","+KEY_ALARM_DAYS
                +","+KEY_ALARM_ENABLED;
        Cursor c = db.rawQuery(select, null);
        List<AlarmModel> alarmList = new ArrayList<>();
        while (c.moveToNext()) {
            alarmList.add(populateRxModel(c));
        }
        if(alarmList.isEmpty()){
            c.close();
            db.close();
            alarmList = null;
        }
        return alarmList;
    }

    /**
     * Deletes the row with that local _id and returns 1 whether or not a row matched.
     */
    public int deleteAlarm(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_ALARM_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
        return 1;
    }

    /**
     * Deletes the allergy rows matching substance, type and user, and returns how many went.
     */
    public long deleteAllergy(int substanceId, int selectedType, String userId){
        SQLiteDatabase db = this.getWritableDatabase();
        long x = db.delete(TABLE_ALLERGIE, COLUMN_SUBSTANCE + "=? AND "+COLUMN_ALLERGIE_ACTION+"=? AND "+COLUMN_ALLERGIE_USERID+"=?",
                new String[] { String.valueOf(substanceId),String.valueOf(selectedType),userId });
        db.close();
        return x;
    }

    /**
     * Deletes every schedule row of the rxId, enabled or not.
     */
    public void deleteRx(long rx_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ALARM_RX_ID + " = ?",
                new String[]{String.valueOf(rx_id)});
        db.close();
    }
    /**
     * Deletes every schedule row sharing that remoteId.
     */
    public void deleteRemoteRxId(Integer remoteRxId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ALARM_REMOTE_RX_ID + " = ?",
                new String[]{String.valueOf(remoteRxId)});
        db.close();
    }

    /**
     * Deletes one dose record by local _id and returns the count, 0 or 1.
     */
    public int deletePendingDosage(int pendingLocalId) {
        return getWritableDatabase().delete(TABLE_ALARM_TAKENS, KEY_ID + " = ?",
                new String[]{String.valueOf(pendingLocalId)});
    }

    /**
     * Deletes appointments with that RemoteId and returns the count.
     */
    public int deleteAppointmentRemoteId(int remoteId) {
        return getWritableDatabase().delete(TABLE_APP, COLUMN_APP_REMOTE_ID + " = ?",
                new String[]{String.valueOf(remoteId)});
    }

    /**
     * Deletes the user rows with that UserId and returns the count.
     */
    public int deleteCareUser(int CareUserId){
        return getWritableDatabase().delete(TABLE_CARE_USERS, COLUMN_UserId +" = ?",
                new String[]{String.valueOf(CareUserId)});
    }

    /**
     * Deletes every schedule row of that user.
     */
    public int deleteCareUserRx(int CareUserId) {
        return getWritableDatabase().delete(TABLE_NAME, COLUMN_ALARM_USER_ID + " = ?",
                new String[]{String.valueOf(CareUserId)});
    }

    /**
     * Deletes every drug row of that user.
     */
    public int deleteCareUserDrugs(int CareUserId) {
        return getWritableDatabase().delete(TABLE_ALARM_DRUG, COLUMN_DRUG_USER_ID+ " = ?",
                new String[]{String.valueOf(CareUserId)});
    }

    /**
     * Removes the user row, the user's schedule rows, drugs, appointments (by UserInvited) and
     * allergies. Dose records stay; deleteAllTakens clears those by actionUserId.
     */
    public void deleteCareUserAndAlarms(int CareUserId){
        deleteCareUser(CareUserId);
        deleteCareUserRx(CareUserId);
        deleteCareUserDrugs(CareUserId);
        deleteAllAppointments(CareUserId);
        deleteAllAllergies(CareUserId);
    }

    /**
     * True only when the stored RoleId reads 2; unknown users and NULL roles give false.
     */
    public boolean isCareTakerByDatabase(String userId){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select "+COLUMN_RoleId +" from " + TABLE_CARE_USERS+" WHERE "+COLUMN_UserId+"=?",
                new String[]{String.valueOf(userId)});
        String role = null;
        Boolean care = false;
        if(cursor.getCount() != 0 ){
            cursor.moveToFirst();
            role = cursor.getString(cursor.getColumnIndex(COLUMN_RoleId));
        }
        if(role!=null){
            if (role.equalsIgnoreCase("2")){
                care = true;
            }
        }
        cursor.close();
        db.close();
        return care;
    }
    /**
     * True only when the stored RoleId reads 3; unknown users and NULL roles give false.
     */
    public boolean isDoctorByDatabase(String userId){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select "+COLUMN_RoleId +" from " + TABLE_CARE_USERS+" WHERE "+COLUMN_UserId+"=?",
                new String[]{String.valueOf(userId)});
        String role = null;
        Boolean care = false;
        if(cursor.getCount() != 0 ){
            cursor.moveToFirst();
            role = cursor.getString(cursor.getColumnIndex(COLUMN_RoleId));
        }
        if(role!=null){
            if (role.equalsIgnoreCase("3")){
                care = true;
            }
        }
        cursor.close();
        db.close();
        return care;
    }

    /**
     * Counts users other than localUser. COUNT(*) always yields one row, so the start value of -1
     * is always replaced, and 0 means no other user.
     */
    public Integer isCareTaker(String localUser){
        Integer count = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select COUNT(*) from " + TABLE_CARE_USERS+" WHERE "+COLUMN_UserId+"!=?",
                new String[]{String.valueOf(localUser)});
        if(cursor.getCount() != 0 ){
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Deletes appointments whose UserInvited equals the id and returns the count.
     */
    public int deleteAllAppointments(int userId){
        SQLiteDatabase db = this.getWritableDatabase();
        long x = db.delete(TABLE_APP, COLUMN_APP_INVITED + " = ?",
                new String[] { String.valueOf(userId) });
        db.close();
        return (int)x;
    }

    /**
     * The where clause is the bare column name, so SQLite deletes rows whose UserInvited is
     * non-zero, and rows holding 0 or NULL stay.
     */
    public int deleteAppointments(){
        SQLiteDatabase db = this.getWritableDatabase();
        long x = db.delete(TABLE_APP, COLUMN_APP_INVITED,
                null);
        db.close();
        return (int)x;
    }

}
