/*
 * Plain data holder for one user's drug schedule: user ids, drug details, interval flags, a
 * weekday array and its alarm times. Neither AlarmTimes nor repeatingDays is created here, so add,
 * isEmpty and the weekday methods need them assigned first. The UTF getters re-read UTF-8 bytes as
 * ISO-8859-1.
 */
package com.ixdebex.main.models;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UserModel {



    //UserId
    public Integer AddingUserId;
    public Integer ForUserId;


    //Drug data
    public Integer UserDrugId;
    public  String Name;
    public String Description;
    public boolean IsActive;
    public Boolean IsDaily, IsWeekly, IsMonthly,isShift;
    public Boolean IsOnDate;
    public boolean[] repeatingDays; // Tablica wybranych dni gdy pojedyncza lub wielokrotnie/tydzien
    public Integer OccurrenceNumber;//liczba wystąpień.



    public ArrayList<AlarmModel> AlarmTimes; // lista alarmow(moze byc wiele alarmow na jeden lek. Ilosc dlata sie ilisz ilosc razy w ktorych ma zostac wyswietlony alarm.

    /**
     * Index 0 to 6; throws if the array is null or too short.
     */
    public boolean getRepeatingDay(int dayNumber){  return repeatingDays[dayNumber];}


    public void add(AlarmModel alarm){AlarmTimes.add(alarm);}

    public boolean isEmpty(){ return AlarmTimes.isEmpty();}

    /**
     * Counts the true entries among indexes 0 to 6; for example, Sunday, Tuesday and Saturday set
     * gives 3.
     */
    public Integer getNumberOfRepeatingDays()
    {
        Integer size = 0;
        for(int x = 0; x < 7; x++)
        {
            if(getRepeatingDay(x)) size++;
        }
        return size;
    }



    /**
     * Encodes Name as UTF-8 and decodes those bytes as ISO-8859-1, one character per byte, so a
     * character needing two UTF-8 bytes becomes two characters. A null Name returns null, and so
     * does an encoding exception.
     */
    public String getNameUTF()
    {
       String str = null;

        if(Name!= null)
        try {
            str = new String(Name.getBytes("UTF-8"), "ISO-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("utf8", "conversion", e);
        }

        else
        {
            str = Name;
        }


        return str;
    }

    /**
     * Same conversion as getNameUTF, applied to Description.
     */
    public String getDescriptionUTF()
    {
        String str = null;

        if(Description != null)
            try {
            str = new String(Description.getBytes("UTF-8"), "ISO-8859-1");
            }
            catch (UnsupportedEncodingException e)
            {
                Log.e("utf8", "conversion", e);
            }

        else
        {
            str = Description;
        }

        return str;
    }


    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }
}
