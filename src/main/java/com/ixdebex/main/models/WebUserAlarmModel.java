/*
 * Holds one medication alarm as it arrives from a web source: its drug, owner, name, description,
 * schedule flags and shift settings, plus a list of alarm times and a list of weekday entries.
 * Weekly entries and alarm times are linked by id. updateAlarmsId fills in a weekly id on alarm
 * times still set to "0", and getDayFromWeeklyId turns an alarm time's weekly id back into a day
 * number. generateAlarmModelArray then expands the model into one AlarmModel per alarm time,
 * copying the shared fields onto each and parsing the hour and minute from the time string.
 */
package com.ixdebex.main.models;

import java.util.ArrayList;

public class WebUserAlarmModel {
    public String AddingUserId;
    public Integer UserDrugId;
    public String Name;
    public Boolean IsActive;
    public Integer Id;
    public String Description;

    /**
     * Shift value and type reach a generated AlarmModel only when both OnDate and IsShift are
     * true.
     */
    public Integer shift_value;
    public Integer shift_type;

    /**
     * One entry per time of day; each becomes its own AlarmModel in generateAlarmModelArray.
     */
    public ArrayList<AlarmTimeModel> AlarmTimes = new ArrayList<AlarmTimeModel>();
    public String ForUserId;

    /**
     * Weekday entries that getDayFromWeeklyId searches by WAM_Id.
     */
    public ArrayList<WeeklyAlarmModel> WeeklyTimes = new ArrayList<WeeklyAlarmModel>();

    /**
     * The schedule flags start false, so the unboxing checks in generateAlarmModelArray get a
     * value unless a setter stores null.
     */
    public Boolean OnDate = false;
    public Boolean IsDaily = false;
    public Boolean IsWeekly = false;
    public Boolean IsShift = false;

    public Boolean IsMonthly = false;
    public String DateAlarm;

    public WeeklyAlarmModel WeeklyAlarms;
    public MonthlyAlarmModel MonthlyAlarms;
    public DailyAlarmModel DailyAlarm;





    /**
     * Builds a detached weekly entry; it is not part of WeeklyTimes until it is passed to
     * addWeeklyAlarmModel.
     */
    public WeeklyAlarmModel createWeeklyAlarm(String WAM_Id, Integer WAM_DayOfWeek, String WAM_StartDate){
        WeeklyAlarmModel am = new WeeklyAlarmModel();
        am.setWAM_Id(WAM_Id);
        am.setWAM_DayOfWeek(WAM_DayOfWeek);
        am.setWAM_StartDate(WAM_StartDate);
        return  am;
    }

    public void addWeeklyAlarmModel(WeeklyAlarmModel weeklyAlarmModel){
        this.WeeklyTimes.add(weeklyAlarmModel);
    }

    /**
     * Scans WeeklyTimes in order and returns the day of the first entry whose WAM_Id matches,
     * ignoring case, or -1 when none does. For example, entries "a1"/day 3 and "b2"/day 5 give 5
     * for "B2".
     */
    public Integer getDayFromWeeklyId(String weeklyId){
        for(int i=0;i<this.WeeklyTimes.size();i++){
            if(this.WeeklyTimes.get(i).getWAM_Id().equalsIgnoreCase(weeklyId)){
                return this.WeeklyTimes.get(i).getWAM_DayOfWeek();
            }
        }
        return -1;
    }


    /**
     * Sets the given id on every alarm time whose weekly id is "0" and leaves times linked to
     * other ids unchanged; a null list is skipped.
     */
    public void updateAlarmsId(String Id){
        if(this.AlarmTimes!=null) {
            for (int i = 0; i < this.AlarmTimes.size(); i++) {
                if (this.AlarmTimes.get(i).getAT_WeeklyId().equalsIgnoreCase("0")) {
                    this.AlarmTimes.get(i).setAT_WeeklyId(Id);
                }
            }
        }
    }

    public void setAlarmTimes(ArrayList<AlarmTimeModel> alarmTimes) {   AlarmTimes = alarmTimes; }
    public ArrayList<AlarmTimeModel> getAlarmTimes() { return AlarmTimes; }

    public void setWeeklyTimes(ArrayList<WeeklyAlarmModel> weeklyTimes) {   WeeklyTimes = weeklyTimes; }
    public ArrayList<WeeklyAlarmModel> getWeeklyTimes() { return WeeklyTimes; }


    public static AlarmModel generateAlarmModel(WebUserAlarmModel webUserAlarmModel){
        AlarmModel am = new AlarmModel();
        return am;
    }

    /**
     * Produces one AlarmModel per alarm time, in list order; a null or empty list gives an empty
     * list rather than null.
     */
    public static ArrayList<AlarmModel> generateAlarmModelArray(WebUserAlarmModel webUserAlarmModel){
        ArrayList<AlarmModel> am = new ArrayList<AlarmModel>();
        if(webUserAlarmModel.getAlarmTimes()!= null && webUserAlarmModel.getAlarmTimes().size()!= 0){
            for(int i=0;i<webUserAlarmModel.getAlarmTimes().size();i++){
                AlarmModel alarmModel = new AlarmModel();
                alarmModel.rName = webUserAlarmModel.getName();
                // Hour and minute come from the same AT_Time string, e.g. "07:45" gives 7 and 45.
                alarmModel.timeHour = getTimeHour(webUserAlarmModel.AlarmTimes.get(i).AT_Time);
                alarmModel.timeMinute = getTimeMinute(webUserAlarmModel.AlarmTimes.get(i).AT_Time);

                if(webUserAlarmModel.isDaily()){alarmModel.setAllDaysRepeat(); alarmModel.isDaily = true;}

                if(webUserAlarmModel.isWeekly()){
                    alarmModel.repeatWeekly = true;
                    // The weekday comes from this time's weekly id through getDayFromWeeklyId; an
                    // id with no matching weekly entry passes -1.
                    alarmModel.setRepeatingDay(webUserAlarmModel.getDayFromWeeklyId(webUserAlarmModel.getAlarmTimes().get(i).getAT_WeeklyId()), true);
                }

                // Copied after the daily and weekly steps so the field holds the days those steps
                // set.
                alarmModel.repeatingDays = alarmModel.getRepeatingDays();

                if(webUserAlarmModel.isMonthly()){
                    alarmModel.repeatMonthly = true;
                }

                if(webUserAlarmModel.isOnDate()){
                    alarmModel.onDate = true;
                    // Shift settings are copied only inside the on-date branch, so IsShift alone
                    // changes nothing here.
                    if(webUserAlarmModel.getIsShift()){
                        alarmModel.isShift = true;
                        alarmModel.shift_type = webUserAlarmModel.getShift_type();
                        alarmModel.shift = webUserAlarmModel.getShift_value();
                    }
                }

                // rx_id is the parent alarm's Id and is the same on every generated model, while
                // remoteRxId is the alarm time's own AT_Id.
                alarmModel.rx_id = webUserAlarmModel.getId();
                alarmModel.remoteRxId = webUserAlarmModel.AlarmTimes.get(i).getAT_Id();
                // String.valueOf turns a null UserDrugId into the text "null".
                alarmModel.rUserDrugId = String.valueOf(webUserAlarmModel.getUserDrugId());
                alarmModel.rDescription = webUserAlarmModel.getDescription();
                alarmModel.alarmDosage = webUserAlarmModel.AlarmTimes.get(i).getAT_Dosage();
                alarmModel.OccurrenceNumber = webUserAlarmModel.AlarmTimes.get(i).getAT_OccurrenceNumber();
                alarmModel.alarmTime = webUserAlarmModel.AlarmTimes.get(i).getAT_StopDate();
                alarmModel.alarmTone = null;
                alarmModel.alarmForUserId = webUserAlarmModel.getForUserId();
                alarmModel.isEnabled = webUserAlarmModel.AlarmTimes.get(i).getAT_IsActive();
                alarmModel.isVibra = true;
                alarmModel.isSync = 1;

                am.add(alarmModel);
            }
        }
        return am;
    }



    /**
     * Returns the alarm time at index i, whatever the name says; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public AlarmTimeModel getAlarmTimeMinute(Integer i){
        return AlarmTimes.get(i);
    }


    /**
     * Returns the part after the first colon as an integer: null input gives null, an empty string
     * gives 0, and "9:05" or "09:05:00" gives 5; a non-numeric part throws NumberFormatException.
     */
    public static Integer getTimeMinute(String tme){
        if(tme != null) {
            if (tme.equalsIgnoreCase("")) {
                return 0;
            } else {
                String alarmDates[] = tme.split(":");
                if (alarmDates.length != 0) {
                    if (alarmDates[1].length() != 0) {
                        return Integer.valueOf(alarmDates[1]);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the part before the first colon: "14:20" gives 14, an empty string gives 0, null
     * gives null, and ":20" gives null because the hour part is empty.
     */
    public static Integer getTimeHour(String time){
        if(time!=null){
            if(time.equalsIgnoreCase("")){
                return  0;
            }else{
                String alarmDates[] = time.split(":");
                if(alarmDates.length!=0){
                    if(alarmDates[0].length() != 0) {
                        return  Integer.valueOf(alarmDates[0]);
                    }
                }
            }
        }
        return null;
    }

    public String getAddingUserId() {   return AddingUserId; }
    public void setAddingUserId(String addingUserId) {   AddingUserId = addingUserId; }

    public Integer getUserDrugId() {   return UserDrugId; }
    public void setUserDrugId(Integer userDrugId) {    UserDrugId = userDrugId; }

    public String getName() {   return Name; }
    public void setName(String name) {    Name = name; }

    public Boolean getIsActive() {   return IsActive; }
    public void setIsActive(Boolean isActive) {    IsActive = isActive; }

    public Integer getId() {    return Id; }
    public void setId(Integer id) {    Id = id;   }

    public String getDescription() {    return Description;  }
    public void setDescription(String description) {    Description = description; }

    /**
     * Appends without checking for duplicates, so adding the same time twice yields two
     * AlarmModels.
     */
    public void addAlarmTime(AlarmTimeModel alarmTimeModel){this.AlarmTimes.add(alarmTimeModel);}

    public String getForUserId() {
        return ForUserId;
    }

    public void setForUserId(String forUserId) {
        ForUserId = forUserId;
    }

    public Integer getShift_value() {
        return shift_value;
    }

    public void setShift_value(Integer shift_value) {
        this.shift_value = shift_value;
    }

    public Integer getShift_type() {
        return shift_type;
    }

    public void setShift_type(Integer shift_type) {
        this.shift_type = shift_type;
    }

    public Boolean getIsShift() {
        return IsShift;
    }

    public void setIsShift(Boolean isShift) {
        IsShift = isShift;
    }

    public Boolean isOnDate() {
        return OnDate;
    }

    public void setOnDate(Boolean onDate) {
        OnDate = onDate;
    }

    public Boolean isDaily() {
        return IsDaily;
    }

    public void setIsDaily(Boolean isDaily) {
        IsDaily = isDaily;
    }

    public Boolean isWeekly() {
        return IsWeekly;
    }

    public void setIsWeekly(Boolean isWeekly) {
        IsWeekly = isWeekly;
    }

    public Boolean isMonthly() {
        return IsMonthly;
    }

    public void setIsMonthly(Boolean isMonthly) {
        IsMonthly = isMonthly;
    }

}
