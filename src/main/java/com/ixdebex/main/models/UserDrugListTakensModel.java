/*
 * Summarises the recorded doses ("takens") of one prescription for display. The method
 * UserDrugListTakensModel(context, drugTaken), not a constructor, loads the prescription's edit
 * record for the black form image. It then calls getAllTakensForRemoteId, which counts the takens
 * and sets alert, and reads the remaining occurrence count to choose the label and, for limited
 * schedules, a percentage. totalcount is incremented and never reset, so each extra call to
 * getAllTakensForRemoteId adds to it again.
 */
package com.ixdebex.main.models;

import android.content.Context;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class UserDrugListTakensModel implements Serializable{



    public String  Name = "";

    /**
     * counr is the occurrence count from the database, with null meaning none; totalcount counts
     * takens whose action is neither 0 nor 2; percent is set only for limited schedules.
     */
    public  Integer counr =0, totalcount = 0, percent,pform;

    public long id;

        /**
         * Set true by getAllTakensForRemoteId when any taken has action 0 or 2.
         */
        public Boolean alert = false;

    public Boolean getAlert()
    {

         return  alert;
    }

      public String drugCount;

    public ArrayList<DosageModel> dm;

    public String getName(){ return Name; }

    public AlarmDBHelper dbHelper;

    public UserDrugListTakensModel UserDrugListTakensModel(Context context, AlarmModel drugTaken) {
       dbHelper =  new AlarmDBHelper(context);
        AlarmModel temp = dbHelper.getRxEdit(drugTaken.rx_id);
        // Must run before the label branches, because it fills totalcount.
        dm = getAllTakensForRemoteId(drugTaken.rx_id);
        Name = drugTaken.getName();
         pform = drugTaken.getImagePFTypeBlack(context,temp.getAlarmDosage());
        counr = dbHelper.getYoloOccourenceFromRxId(String.valueOf(drugTaken.rx_id));


        if(counr != null)
        {
            // A count of -1 or less marks an unlimited schedule, so only the taken count is shown.
            if(counr.intValue() <= -1)
            {
                this.drugCount = context.getString(R.string.poket_alarm_taken_taken_dosages)+this.totalcount;   //Taken for drug

            }
            else if(drugTaken.shift != -1)
            {
                // The total is taken plus remaining; for example, 3 taken and 7 remaining show "3
                // z 10" with percent 3*100/10 = 30. The division is float, so a sum of 0 gives
                // NaN, which casts to 0.
                Integer countr = new Integer(totalcount.intValue());
                Integer ouccr = new Integer(counr.intValue());
                Integer sum =  countr.intValue()+ouccr.intValue();
                if(this.totalcount.intValue() == 1)
                    this.drugCount = context.getString(R.string.poket_alarm_taken_taken_dosages)+totalcount+" z "+sum;    //Taken for drug once out of the total
                else
                    this.drugCount = context.getString(R.string.poket_alarm_taken_taken_dosages)+totalcount+" z "+sum;   //Taken for drug
                this.percent = (int)(totalcount.intValue()*100.0F/sum.intValue());
            }
            else
            {   if(this.totalcount.intValue() == 1)
                    this.drugCount = context.getString(R.string.poket_alarm_taken_taken_single);    //Taken for drug once
                 else
                    this.drugCount = context.getString(R.string.poket_alarm_taken_taken_dosages)+this.totalcount; //Taken for drug multiple times
            }
        }
        else
        {
            // A null occurrence count shows the no-dosages text.
            this.drugCount = context.getString(R.string.poket_alarm_taken_no_dosages) ;
        }

        return this;
    }

    /**
     * Returns a new false every time, whatever the alert field holds.
     */
    public Boolean doAlert()
    {
         Boolean alert = false;

        return alert;
    }

    /**
     * Loads the takens for the prescription id. Entries with action 0 or 2 set alert, and every
     * other entry adds one to totalcount. A null or empty result is returned as is and leaves the
     * counts untouched.
     */
    public ArrayList<DosageModel> getAllTakensForRemoteId(long getRemoteRxId)
    {
        ArrayList<DosageModel> dm = dbHelper.getAlarmsTakensForRemoteRxId(String.valueOf(getRemoteRxId));

        if(dm == null || dm.size() == 0)
        {

        }
        else
        {
            for(int i =0; i< dm.size();i++)
            {
                if(dm.get(i).getAlarm_action() == 0 || dm.get(i).getAlarm_action() == 2)
                {
                    alert = true;
                }

                else
                    this.totalcount++;

            }
        }


        return dm;
    }





}
