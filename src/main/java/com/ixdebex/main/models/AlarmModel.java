/*
 * Carries the data for one medication alarm: time of day, repeat days, dates, dosage and sync
 * values, mostly as public fields that other code reads and writes directly. Repeat days live in a
 * seven-slot boolean array indexed by the SUNDAY..SATURDAY constants, and every day helper reads
 * or writes that array. Java serialization writes the default fields and then the tone Uri as a
 * string, and readObject must read them back in the same order. The other helpers derive display
 * values: padded time text, Polish day labels, icons chosen from a pharmaceutical form string,
 * re-encoded text and a rounded user photo.
 */
package com.ixdebex.main.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ixdebex.main.R;
import com.heinrichreimersoftware.materialdrawer.drawable.RoundedAvatarDrawable;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AlarmModel implements Serializable, Cloneable {

    // Daily Alarm ID
    public long DailyAlarmId;

    public Long DateAlarmId;

    public Integer OccurrenceNumber;

    public Integer DayOfWeek;

    // Alarm Tone
    public transient Uri alarmTone;

    // Alarm time
    public int timeHour;

    // Alarm time
    public int timeMinute;

    public Date date_for_alarm;

    // Is the alarm set
    public boolean isEnabled;

    // Is daily
    public boolean isDaily;

    /**
     * The four TIME_OF_DAY flags are boxed but start as false rather than null.
     */
    public Boolean TIME_OF_DAY_0 = false;

    public Boolean TIME_OF_DAY_1 = false;

    public Boolean TIME_OF_DAY_2 = false;

    public Boolean TIME_OF_DAY_3 = false;

    /**
     * Starts as an empty string, so it is not null before it is first set.
     */
    public String Time = "";

    // is repeating
    public boolean[] repeatingDays;

    // Medicine Name
    public String name;

    // long rx_id
    public long rx_id = -1;

    // id
    public long id = -1;

    public String DateString;

    //User Alarm for User ID
    public String alarmForUserId;

    public String rName;

    public String rDescription;

    public Integer rDrugFormId;

    public String rUserDrugId;

    public Calendar calStart;

    public Calendar calStop;

    public VisualForm visualForm;

    public Integer alarmAction;

    public Long alarmActionDate;

    public Integer alarmStartDate;

    public Integer alarmStopDate;

    public String alarmDosage;

    public Long alarmDosageDate;

    public Long alarmTime;

    public Integer alarmDays;

    public Integer remoteRxId;

    public boolean repeatWeekly = false;

    public boolean repeatMonthly = false;

    public Integer remoteDayOfWeekId;

    public boolean isShift = false;

    public boolean isVibra = true;

    public Integer preRemoteRxId;

    public Integer remoteTakenId;

    public boolean onDate = false;

    public Integer onDateTimeInMillis;

    public Integer shift;

    public Integer shift_type;

    /**
     * Boxed but starts at 0 rather than null.
     */
    public Integer isSync = 0;

    /**
     * Object.clone copies fields shallowly, so the copy shares repeatingDays, alarmIntervalDates,
     * the Calendar fields and visualForm with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * alarmTone is transient because android.net.Uri is not Serializable, so after the default
     * fields it is written by hand as its string form, or null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(alarmTone != null ? alarmTone.toString() : null);
    }

    /**
     * Reads in the same order writeObject wrote: default fields first, then the tone string, which
     * is parsed back into a Uri when it is not null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String tone = (String) in.readObject();
        alarmTone = tone != null ? Uri.parse(tone) : null;
    }

    /**
     * Maps an action date key to a map of dosage entries; putting an existing key replaces its
     * inner map.
     */
    public HashMap<Integer, HashMap<Integer,String>> alarmIntervalDates = new HashMap<>();

    /**
     * alarmTime must be set before this call, because the multiplication unboxes it; a stored 90
     * returns 90000.
     */
    public Long getAlarmTime() {
        return alarmTime * 1000L;
    }

    /**
     * Index values into repeatingDays, starting with Sunday at 0.
     */
    public static final int SUNDAY = 0;
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;

    // Create a new alarmModel
    public AlarmModel() {
        // One slot per day constant, all false until set.
        repeatingDays = new boolean[7];
    }

    public void setAlarmTime(Long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmForUserId(){
        return this.alarmForUserId;
    }

    public String getUserDrugId(){
        return this.rUserDrugId;
    }
    public Integer getAlarmStopDate(){
        return this.alarmStopDate;
    }

    /**
     * Returns the live array, so writes through it change this model.
     */
    public boolean[] getRepeatingDays() {
        return repeatingDays;
    }

    public Integer getOccurrenceNumber() {
        return this.OccurrenceNumber;
    }

    public String getDescription() {
        return this.rDescription;
    }

    /**
     * rDescription must be non-null. Its UTF-8 bytes are read back as ISO-8859-1, one char per
     * byte, so "é" (bytes C3 A9) becomes "Ã©". On an encoding exception the error is logged and
     * null is returned, but Java requires every platform to support both charsets.
     */
    public String getDescriptionUTF() {
        String out = null;
        try {
            out = new String(this.rDescription.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            Log.e("utf8", "conversion rDescription", e);
        }
        return out;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Each check lowercases pftype and tests whether it contains a form string from resources.
     * Matches overwrite one another in order, so the last match wins: text holding both the tablet
     * and capsule words gets the capsule icon, med_other. A null or empty pftype, a null context,
     * or no match falls back to med_other.
     */
    public Integer getImagePFType(Context context, String pftype) {
        Integer image = null;

        if (pftype != null && pftype.length() > 0 && context != null) {

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_suspension)))
                image = R.drawable.med_bottle_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_suspension)))
                image = R.drawable.med_bottle_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_syrup)))
                image = R.drawable.med_bottle_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_tablet)))
                image = R.drawable.med_tablet_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_drops)))
                image = R.drawable.med_droplet_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_aerosol)))
                image = R.drawable.med_spray_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_granule)))
                image = R.drawable.med_sachet_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_capsule)))
                image = R.drawable.med_other_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_pastille)))
                image = R.drawable.med_tablet_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_powder)))
                image = R.drawable.med_sachet_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_liquid)))
                image = R.drawable.med_bottle_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_bottle)) ||
                    pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_liter)) ||
                    pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_ointment)))
                image = R.drawable.med_bottle_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_amp)))
                image = R.drawable.med_ampoule_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_inhalant)))
                image = R.drawable.med_other_white_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_patch)))
                image = R.drawable.med_sachet_white_24dp;

            // Reached with null only when no form string matched.
            if (image == null)
                image = R.drawable.med_other_white_24dp;
        } else
            image = R.drawable.med_other_white_24dp;

        return image;
    }

    /**
     * Uses the same lookup order and last-match-wins rule as getImagePFType, with black icons.
     * Only pftype is checked for null, so context must be non-null whenever pftype is.
     */
    public Integer getImagePFTypeBlack(Context context, String pftype) {
        Integer image = null;

        if (pftype != null) {

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_suspension)))
                image = R.drawable.med_bottle_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_suspension)))
                image = R.drawable.med_bottle_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_syrup)))
                image = R.drawable.med_bottle_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_tablet)))
                image = R.drawable.med_tablet_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_drops)))
                image = R.drawable.med_droplet_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_aerosol)))
                image = R.drawable.med_spray_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_granule)))
                image = R.drawable.med_sachet_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_capsule)))
                image = R.drawable.med_other_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_pastille)))
                image = R.drawable.med_tablet_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_powder)))
                image = R.drawable.med_sachet_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_liquid)))
                image = R.drawable.med_bottle_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_bottle)) ||
                    pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_liter)) ||
                    pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_ointment)))
                image = R.drawable.med_bottle_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_amp)))
                image = R.drawable.med_ampoule_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_inhalant)))
                image = R.drawable.med_other_black_24dp;

            if (pftype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_patch)))
                image = R.drawable.med_sachet_black_24dp;

            if (image == null)
                image = R.drawable.med_other_black_24dp;
        } else
            image = R.drawable.med_other_black_24dp;

        return image;
    }

    public int getTimeHour() {
        return this.timeHour;
    }

    /**
     * Pads to two digits: 7 gives "07" and 14 gives "14". getCorrectedTimeMinute pads minutes the
     * same way.
     */
    public String getCorrectedTimeHour() {
        String th;
        if (this.timeHour < 10) {
            th = "0" + String.valueOf(this.timeHour);
        } else {
            th = String.valueOf(this.timeHour);
        }
        return th;
    }

    public String getCorrectedTimeMinute() {
        String th;
        if (this.timeMinute < 10) {
            th = "0" + String.valueOf(this.timeMinute);
        } else {
            th = String.valueOf(this.timeMinute);
        }
        return th;
    }

    public int getTimeMinute() {
        return this.timeMinute;
    }

    /**
     * day must be 0..6, as given by the day constants, or the array write throws.
     */
    public void setRepeatingDay(int day, boolean repeating) {
        repeatingDays[day] = repeating;
    }

    /**
     * The given dosage map is stored as it is, keyed by alarmActionDate.
     */
    public void setAlarmIntervalDates(Integer alarmActionDate, HashMap<Integer, String> dosageMap){
        alarmIntervalDates.put(alarmActionDate, dosageMap);
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Integer, HashMap<Integer,String>>  getAlarmIntervalDates(){
        return alarmIntervalDates;
    }

    public boolean getRepeatingDay(int day) {
        // Any day above 6 reads the Saturday slot, so 9 returns repeatingDays[6]; a negative day
        // still throws.
        return (day <= 6 ? repeatingDays[day] : repeatingDays[6]);
    }

    /**
     * Counts the true slots: Monday, Wednesday and Friday set gives 3.
     */
    public Integer numberOfDaysRepeat() {
        Integer x = 0;
        for (boolean isDay : repeatingDays) {
            if (isDay)
                x = x + 1;
        }
        return x;
    }

    /**
     * True only when all seven slots are true; one false slot makes it false.
     */
    public boolean checkIfDaily() {
        boolean returnVal = true;
        Integer result = 0;
        for (int i = 0; i < repeatingDays.length; i++) {
            Boolean isDay = repeatingDays[i];
            if (!(boolean) isDay)
                result = 1;
        }
        if (result == 1)
            returnVal = false;

        return returnVal;
    }

    /**
     * Returns the opposite of checkIfDaily: true when at least one slot is false, which includes
     * the case where no day is set.
     */
    public boolean checkIfWeekly() {
        boolean returnVal = true;
        Integer result = 0;
        for (boolean isDay : repeatingDays) {
            if (!isDay)
                result = 1;
        }
        if (result == 1)
            returnVal = true;
        else
            returnVal = false;

        return returnVal;
    }

    /**
     * True when at least one day is set, false when all seven are false.
     */
    public boolean checkDaysChecked() {

        boolean returnVal = true;
        Integer result = 0;

        for (int i = 0; i < repeatingDays.length; i++) {
            Boolean isDay = repeatingDays[i];
            if ((boolean) isDay)
                result = 1;
        }

        if (result == 0)
            returnVal = false;

        return returnVal;
    }

    /**
     * Sets all seven slots true, after which checkIfDaily returns true.
     */
    public void setAllDaysRepeat() {
        this.setRepeatingDay(SUNDAY, true);
        this.setRepeatingDay(MONDAY, true);
        this.setRepeatingDay(TUESDAY, true);
        this.setRepeatingDay(WEDNESDAY, true);
        this.setRepeatingDay(THURSDAY, true);
        this.setRepeatingDay(FRIDAY, true);
        this.setRepeatingDay(SATURDAY, true);
    }

    /**
     * Clears all seven slots, after which checkDaysChecked returns false.
     */
    public void flushDays() {
        this.setRepeatingDay(SUNDAY, false);
        this.setRepeatingDay(MONDAY, false);
        this.setRepeatingDay(TUESDAY, false);
        this.setRepeatingDay(WEDNESDAY, false);
        this.setRepeatingDay(THURSDAY, false);
        this.setRepeatingDay(FRIDAY, false);
        this.setRepeatingDay(SATURDAY, false);
    }

    public String getAlarmDosage() {
        return this.alarmDosage;
    }

    /**
     * Appends a Polish short name, wrapped in spaces, for each set day from Sunday to Saturday;
     * Monday and Friday give " pon.  pt. ", with two spaces between the labels.
     */
    public String getStringDays() {

        String days = "";

        for (int i = 0; i <= 6; i++) {
            if (repeatingDays[i])
                switch (i) {

                    case 0: {
                        days += " nd. ";
                        break;
                    }

                    case 1: {
                        days += " pon. ";
                        break;
                    }

                    case 2: {
                        days += " wt. ";
                        break;
                    }

                    case 3: {
                        days += " śr. ";
                        break;
                    }

                    case 4: {
                        days += " czw. ";
                        break;
                    }

                    case 5: {
                        days += " pt. ";
                        break;
                    }

                    case 6: {
                        days += " sb. ";
                        break;
                    }
                }
        }
        return days;
    }

    /**
     * The photo file is used only when external storage is emulated and the file exists. It is
     * decoded, scaled to 128x128 without filtering and rounded; otherwise the white account icon
     * is rounded and returned.
     */
    public Bitmap getUserPhotoDrawable(Context context, String UserId) {

        Bitmap draw;

        if (Environment.isExternalStorageEmulated()) {

            // The file path is built from the external storage root, the ixdeBex folder and the
            // user id with a .jpeg extension.
            String file = Environment.getExternalStorageDirectory().getPath() + "/ixdeBex/" + UserId + ".jpeg";
            File f = new File(file);
            if (f.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap b1 = BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptions);
                Bitmap b2 = Bitmap.createScaledBitmap(b1, 128, 128, false);
                draw = new RoundedAvatarDrawable(b2).getBitmap();
            } else {
                BitmapDrawable drawe = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_account_circle_white_24dp));
                draw = new RoundedAvatarDrawable(drawe.getBitmap()).getBitmap();
            }
        } else {
            BitmapDrawable drawe = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_account_circle_white_24dp));
            draw = new RoundedAvatarDrawable(drawe.getBitmap()).getBitmap();
        }

        return draw;
    }

    /**
     * Follows the same path and file rules as getUserPhotoDrawable, but the fallback icon is the
     * grey one.
     */
    public Bitmap getUserPhotoDrawableGray(Context context, String UserId) {

        Bitmap draw;

        if (Environment.isExternalStorageEmulated()) {

            String file = Environment.getExternalStorageDirectory().getPath() + "/ixdeBex/" + UserId + ".jpeg";
            File f = new File(file);
            if (f.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap b1 = BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptions);
                Bitmap b2 = Bitmap.createScaledBitmap(b1, 128, 128, false);
                draw = new RoundedAvatarDrawable(b2).getBitmap();
            } else {
                BitmapDrawable drawe = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_account_circle_grey600_24dp));
                draw = new RoundedAvatarDrawable(drawe.getBitmap()).getBitmap();
            }
        } else {
            BitmapDrawable drawe = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_account_circle_grey600_24dp));
            draw = new RoundedAvatarDrawable(drawe.getBitmap()).getBitmap();
        }

        return draw;
    }

    /**
     * alarmDosage must be non-null; it gets the same UTF-8 to ISO-8859-1 byte re-reading as
     * getDescriptionUTF.
     */
    public String getAlarmDosageUTF() {
        String out = null;
        try {
            out = new String(this.alarmDosage.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            Log.e("utf8", "conversion", e);
        }
        return out;
    }

    public String getName() {
        return this.name;
    }

    public long getRx_id() {
        return this.rx_id;
    }
}
