package com.ixdebex.main.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatterHelper {

    public TimeFormatterHelper()
    {
    }

    //Convert 24hr time format to 12hr format
    public String From24to12(String time){
        // Returns null when the text does not parse.
        String formattedTime = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            Date dateObj = sdf.parse(time);
            // h is the hour from 1 to 12, so "12:30" becomes "12:30 PM" and "0:15" becomes "12:15
            // AM". The marker text follows the default locale.
            formattedTime = new SimpleDateFormat("h:mm a").format(dateObj);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return(formattedTime);
    }

    //Convert 24hr time Based on the hour and minute format to 12hr format
    public String From24UsingHourAndMinuteFromString(String Hour, String Minute){
        // Hour "7" and minute "05" join to "7:05". Returns null on a parse failure.
        String formattedTime = null;
        String time = Hour+":"+Minute;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            Date dateObj = sdf.parse(time);
            formattedTime = new SimpleDateFormat("h:mm a").format(dateObj);
            // Only exact noon and midnight are renamed; "12:30" gives "12:30 PM".
            if(formattedTime.equalsIgnoreCase("12:00 PM"))
                formattedTime = "12:00 Noon";
            if(formattedTime.equalsIgnoreCase("12:00 AM"))
                formattedTime = "12:00 Midnight";


        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return(formattedTime);
    }


    //Convert 24hr time Based on the hour and minute format to 12hr format
    public String From24UsingHourAndMinuteFromOneString(String HourMinute){
        String formattedTime = null;
        String time = HourMinute;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            Date dateObj = sdf.parse(time);
            formattedTime = new SimpleDateFormat("h:mm a").format(dateObj);
            if(formattedTime.equalsIgnoreCase("12:00 PM"))
                formattedTime = "12:00 Noon";
            if(formattedTime.equalsIgnoreCase("12:00 AM"))
                formattedTime = "12:00 Midnight";


        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return(formattedTime);
    }

    public String From24To12UsingHour(int Hour, int Minute){
        String formattedTime = null;
        // Hour 13 and minute 5 give "13:5", which still parses. The result is "1:05", with no
        // AM/PM marker.
        String time = String.valueOf(Hour)+":"+String.valueOf(Minute);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            Date dateObj = sdf.parse(time);
            formattedTime = new SimpleDateFormat("h:mm").format(dateObj);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return(formattedTime);
    }

}
