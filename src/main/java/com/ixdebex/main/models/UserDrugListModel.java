/*
 * Loads one prescription's active alarms and turns them into display data for a drug list. The
 * model is filled by calling the method UserDrugListModel(context, rx_id), which is not a
 * constructor. That call reads the active alarms and distinct hour dosages from AlarmDBHelper,
 * then takes the name, description, interval flags, occurrence text, weekday flags, shift text,
 * nearest weekday and form image from the first alarm. The fields context, dbHelper and db are
 * only set by that call, so the helpers that use them only work after it. Inside it, occ and the
 * interval flags must be set before getOccurcence, and selecteddays must be filled before
 * getStringDays.
 */
package com.ixdebex.main.models;

import android.content.Context;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.session.SessionManager;
import com.ixdebex.main.settings.DrugCustomHelper;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class UserDrugListModel implements Serializable{

    /**
     * Both are copied from the first active alarm.
     */
    public String drugName,Description;
    public Integer pf_image_loc;

    /**
     * Holds the active alarms of one prescription; most derived values read index 0 and so need a
     * non-empty list.
     */
    public ArrayList<AlarmModel> drugModel = new ArrayList<>();
    public ArrayList<AlarmModel> distinctDosages = new ArrayList<>();
    /**
     * These three stay null until the UserDrugListModel(...) method has run.
     */
    Context context;
    AlarmDBHelper dbHelper;
    DrugDatabase db;

    public long id;
    public Integer shift, shift_value;
    public String  shifttxt,  shifttypetxt;
    public String userDrugId;
    public String nearest_day;
    /**
     * Filled only when the session reports IsNonPL and a userDrugId exists; null otherwise.
     */
    public VisualForm visualForm;
    /**
     * Starts empty, and getStringDays appends to it without resetting it.
     */
    public String days ="";
    /**
     * Default text kept when no substance lookup is done, as for the custom drug.
     */
    public String activeSubstances = "Brak informacji";
    public String getDays(){
        return  days;
    }
    /**
     * Image id for the pharmaceutical form, worked out from the first alarm's dosage string; needs
     * context and a non-empty drugModel.
     */
    public Integer getPharmaceuticalFormImage()
    {
        String pf = drugModel.get(0).getAlarmDosage();

        return drugModel.get(0).getImagePFType(context,pf);
    }

    public Integer getPfImageLocation()
    {
        return pf_image_loc;
    }

    /**
     * Appends one weekday shortcut string for each true entry of selecteddays, index 0 Sunday
     * through 6 Saturday, with no separator. For example, Monday and Friday set gives the Monday
     * shortcut followed directly by the Friday one. Needs selecteddays to have seven entries and
     * context to be set.
     */
    public void getStringDays()
    {
        for (int i = 0; i <= 6; i++){
            if(selecteddays[i] != false)
                switch (i)
                {
                    case 0:
                        days =  days+context.getString(R.string.poket_text_shortcut_sunday);
                        break;
                    case 1:
                        days=  days+context.getString(R.string.poket_text_shortcut_monday);
                        break;
                    case 2:
                        days=  days+context.getString(R.string.poket_text_shortcut_tuesday);
                        break;
                    case 3:
                        days=  days+context.getString(R.string.poket_text_shortcut_wednesday);
                        break;
                    case 4:
                        days=  days+context.getString(R.string.poket_text_shortcut_thursday);
                        break;
                    case 5:
                        days=  days+context.getString(R.string.poket_text_shortcut_friday);
                        break;
                    case 6:
                        days=  days+context.getString(R.string.poket_text_shortcut_saturday);
                        break;
                }
        }
    }
    /**
     * These flags are only ever switched on, by getTypeInterval and by the loader; nothing here
     * resets them.
     */
    public Boolean isDaily = false, isWeekly = false, isMonthly = false,isShift = false;
    public Boolean isOnDate = false;

    /**
     * Copies the interval flags from the first alarm only, setting a flag true but never false.
     */
    public void getTypeInterval()
    {
        if(drugModel.get(0).isDaily)
            isDaily = true;
        if(drugModel.get(0).repeatWeekly)
            isWeekly = true;
        if(drugModel.get(0).repeatMonthly)
            isMonthly = true;
        if(drugModel.get(0).isShift)
            isShift = true;
    }

    /**
     * occ is the first alarm's occurrence number, where -1 on a daily drug means it runs with no
     * end; biggestOcc is the largest occurrence number found over all alarms.
     */
    public Integer occ = 0, biggestOcc = 0,perm_dosage = -1;
    public String occurence = "";

    public String getOccurence(){
        return occurence;
    }
     /**
      * Gathers the occurrence number of every alarm, sorts them ascending and takes the last one,
      * or 0 when there are none. For example, 3, 7 and 5 give 7. It then builds the text from the
      * "left" prefix, that number and the days suffix. It reads the occ field, so occ must be set
      * first.
      */
     public Integer getOccurcence(){
         List<Integer> occurence_list_check = new ArrayList<Integer>();

         for(AlarmModel am:drugModel)
         {
             occurence_list_check.add(am.getOccurrenceNumber());
         }

         if(occurence_list_check.size() >0)

         {  Collections.sort(occurence_list_check);
            biggestOcc = occurence_list_check.get(occurence_list_check.size()-1);
         }
         else
             biggestOcc = 0;


         if(isDaily)
         {
             // A daily drug with no end shows the long-term text instead, and biggestOcc becomes
             // -1.
             if(occ == -1)
             {
                 occurence = context.getResources().getString(R.string.poket_drug_times_long_time_drug);
                 biggestOcc = -1;

             }
             else
                 occurence = context.getResources().getString(R.string.poket_edit_drug_left)+biggestOcc+context.getString(R.string.poket_edit_drug_days_left_whole_international);
         }
         else
         {
             occurence = context.getResources().getString(R.string.poket_edit_drug_left)+biggestOcc+context.getString(R.string.poket_edit_drug_days_left_whole_international);
         }


            return biggestOcc;
    }



    public String getDrugName(){
        return drugName;
    }
    public String getDescription (){   return Description;}
    public String getActiveSubstances(){return activeSubstances;}

    public ArrayList<AlarmModel> getDistinctDosages(){ return distinctDosages;}
    /**
     * Replaces the default substance text with the database value; needs db set by the loader.
     */
    public void getActiveSubstancesFromDb(Integer userDrugId){
        activeSubstances = db.getSubstances(userDrugId);
    }
    /**
     * Returns null when the lookup throws NullPointerException.
     */
    public VisualForm getVisualFormByUserDrugId (Integer userDrugId){
        VisualForm visualForm = null;
                      try {
                           visualForm = db.getVisualFormByUserDrugId(userDrugId) ;
                          }
                  catch (NullPointerException ex){}
        return visualForm;}

    /**
     * One flag per weekday, index 0 Sunday to 6 Saturday.
     */
    public boolean[] selecteddays;

    /**
     * Combines the weekday flags of all alarms into a new array. A daily alarm sets all seven
     * days; any other alarm sets out[j] for each j where getRepeatingDay(j) is true. For example,
     * one alarm on Monday and another on Monday and Thursday give true at 1 and 4. An empty
     * drugModel gives all false.
     */
    public boolean[] getSelecteddays()
    {
        boolean[] out = {false, false, false, false, false, false, false};
        for(int i =0; i < drugModel.size() ; i ++) {
            if (!drugModel.get(i).isDaily)
            {
                for (int j = 0; j < 7; j++) {
                    if (drugModel.get(i).getRepeatingDay(j))
                        switch (j) {
                            case 0:
                                out[0] = true;
                                break;
                            case 1:
                                out[1] = true;
                                break;
                            case 2:
                                out[2] = true;
                                break;
                            case 3:
                                out[3] = true;
                                break;
                            case 4:
                                out[4] = true;
                                break;
                            case 5:
                                out[5] = true;
                                break;
                            case 6:
                                out[6] = true;
                                break;
                        }
                }
            } else if (drugModel.get(i).isDaily)
            {

                out[0] = true;
                out[1] = true;
                out[2] = true;
                out[3] = true;
                out[4] = true;
                out[5] = true;
                out[6] = true;

            } else if (!drugModel.get(i).repeatWeekly && !drugModel.get(i).repeatWeekly) {

             }
        }
        return out;
    }

    public String getShifttxt() {
        return shifttxt;
    }

    public void setShifttxt(String shifttxt) {
        this.shifttxt = shifttxt;
    }

    /**
     * Turns shift type 0 to 3 into an hours, days, weeks or months label. For example, type 1 with
     * value 3 gives "Co 3 dni". Any other type returns null, and a null shift throws when the
     * switch unboxes it.
     */
    public String shifttxtVoid()
    {

     String tmp = null;

        switch (shift) {
            case 0:
                tmp = "Co "+shift_value+" h";
                break;
            case 1:
                tmp = "Co "+shift_value+" dni";
                break;
            case 2:
                tmp =  "Co "+shift_value+" tyg";
                break;
            case 3:
                tmp = "Co "+shift_value+" mies";
                break;
        }
        return tmp;
    }


    /**
     * Returns this so the call can be chained. When no active alarms are found, every derived
     * field keeps its default.
     */
    public UserDrugListModel UserDrugListModel( Context context,long rx_id) {

        this.dbHelper =  new AlarmDBHelper(context);
        this.context = context;
        SessionManager sesman = new SessionManager(context);
        this.db = new DrugDatabase(context, sesman.databaseSelector());
        // Only active alarms are loaded, so an inactive prescription yields an empty list.
        drugModel = dbHelper.getAlarmsRxActiveOnly(rx_id); //Get all alarms for the selected drug
        distinctDosages = dbHelper.getDistinctHourDosages(rx_id);

        if (drugModel.size() != 0 && drugModel != null) {
            this.drugName = drugModel.get(0).getName();
            this.Description = drugModel.get(0).getDescription();
            this.userDrugId = drugModel.get(0).getUserDrugId(); //Get userdrugId needed to get the visual form from the db
            // The custom drug (PLDrug) keeps the default "Brak informacji".
            if (this.userDrugId != null && Integer.valueOf(this.userDrugId) != DrugCustomHelper.PLDrug) {getActiveSubstancesFromDb(Integer.valueOf(this.userDrugId));}

        // Must come before getOccurcence, which reads isDaily.
        getTypeInterval(); // Get type of interval at which it occurs, and set the booleans appropriately

        // Must be set before getOccurcence, which checks occ == -1.
        occ  = drugModel.get(0).getOccurrenceNumber(); // Get occurence for alarm if shift, dayly will display forever
        biggestOcc = getOccurcence();


         // Computed before the shift block, which may mark one more day, and before getStringDays
         // turns the flags into text.
         this.selecteddays = getSelecteddays();
         this.isOnDate = drugModel.get(0).onDate;
         this.isShift = drugModel.get(0).isShift;
         if(this.isShift)
         {
            // shift gets the alarm's shift_type and shift_value gets its shift count, which is the
            // pairing shifttxtVoid expects.
            this.shift =  drugModel.get(0).shift_type;
            this.shift_value = drugModel.get(0).shift;
             this.shifttxt =  shifttxtVoid();
             // The current time in the default zone, used to decide whether the stored alarm time
             // is past or future.
             Calendar  _currentCalendar = Calendar.getInstance();
             _currentCalendar.setTimeZone(TimeZone.getDefault());
             _currentCalendar.setTimeInMillis(System.currentTimeMillis());

             Calendar  _currentCalendar_next = Calendar.getInstance();
             _currentCalendar_next.setTimeZone(TimeZone.getDefault());

             // The next-day logic uses the alarm found by the first alarm's remoteRxId, narrowed
             // to int.
             AlarmModel modeltimer  = dbHelper.getAlarmByRemoteId((int)(long)drugModel.get(0).remoteRxId);

             if(modeltimer.getAlarmTime() != null)
             {
                 _currentCalendar_next.setTimeInMillis(modeltimer.getAlarmTime());
                 // A past alarm time without a shift type marks its own weekday as is, without moving it forward.
                 if(_currentCalendar_next.compareTo(_currentCalendar) < 0 && modeltimer.shift_type == null)
                 {
                     // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives
                     // the selecteddays index. For example, Wednesday is 4, which gives index 3.
                     int _selectday = _currentCalendar_next.get(Calendar.DAY_OF_WEEK);
                     int _selectday2 = _selectday-1;
                     this.selecteddays[_selectday2] = true;
                 }
                 else if(modeltimer.shift_type != null)
                 {
                     // An alarm still in the future marks its own weekday.
                     if(_currentCalendar_next.compareTo(_currentCalendar) > 0)
                     {
                         int _selectday = _currentCalendar_next.get(Calendar.DAY_OF_WEEK);
                         int _selectday2 = _selectday-1;
                         this.selecteddays[_selectday2] = true;
                     }
                     else {
                         // Move the next alarm forward by one shift interval
                         switch (modeltimer.shift_type) {
                             // Adds one interval of the unit given by the shift type. For example,
                             // type 1 with shift 2 moves a Monday alarm to Wednesday. A type
                             // outside 0 to 3 leaves the time unchanged.
                             case 0:
                                 _currentCalendar_next.add(Calendar.HOUR_OF_DAY,modeltimer.shift);
                                 break;
                             case 1:
                                 _currentCalendar_next.add(Calendar.DAY_OF_YEAR,modeltimer.shift);
                                 break;
                             case 2:
                                 _currentCalendar_next.add(Calendar.WEEK_OF_YEAR,modeltimer.shift);
                                 break;
                             case 3:
                                 _currentCalendar_next.add(Calendar.MONTH,modeltimer.shift);
                                 break;
                         }

                         int _selectday = _currentCalendar_next.get(Calendar.DAY_OF_WEEK);
                         int _selectday2 = _selectday-1;
                         this.selecteddays[_selectday2] = true;
                     }
                 }
                 if(_currentCalendar_next.getTime() !=null)
                 {
                 String daytxt;
                 // "EEEE" gives the full weekday name in the default locale. It is stored as
                 // nearest_day whenever the alarm has a time.
                 Format formatter = new SimpleDateFormat("EEEE");
                 daytxt = formatter.format(_currentCalendar_next.getTime());
                 this.nearest_day = daytxt;
                 }
             }
         }

       // Runs after the shift block so that any day marked there is included in the text.
       getStringDays();

        // The visual form is only looked up when the session reports IsNonPL and userDrugId is set.
        // Integer.valueOf throws NumberFormatException if userDrugId is not numeric.
        if(sesman.IsNonPL() && this.userDrugId != null)
        this.visualForm = getVisualFormByUserDrugId(Integer.valueOf(this.userDrugId));

            // Cached from the first alarm's dosage form.
            this.pf_image_loc = getPharmaceuticalFormImage();
    }

    return this;
    }
}
