/*
 * Schedules one delayed dosage check per start command. onStartCommand reads a long from the
 * intent and swaps in a fresh Timer that fires after 40 seconds and then every 10 minutes, and
 * each tick is posted to a main-thread Handler. The shared first flag makes the first tick only
 * arm the check. The second tick, about 10 minutes 40 seconds after the start, cancels the timer
 * and runs the caregiver check.
 */
package com.ixdebex.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixdebex.main.R;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.SendMessageForCaregiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimerService extends Service{
	private Handler mHandler = new Handler();
	Timer mTimer = null;
    public static final long NOTIFY_INTERVAL = 10 * 60 * 1000; // 10 minutes
    public static final long START_NOTIFY = 40000; //40 seconds
    private Boolean first = true;
    String userid;
    Long alarmDosageDate;
    AlarmDBHelper dbHelper;
    Intent intent;
	  

	public IBinder onBind(Intent intent) {
	this.intent = intent;
	return null;
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
		
	  
	public int onStartCommand(Intent intent, int flags, int startId) {
		dbHelper = new AlarmDBHelper(getApplicationContext());
		
		try{
			// A null intent, as on a sticky restart, or missing extras throws here and is
			// swallowed, which leaves alarmDosageDate unchanged.
			alarmDosageDate = intent.getExtras().getLong("DRUG_NAME", 0);
		}catch(NullPointerException e){
			
		}
		
       if(alarmDosageDate != null){
	    	 if(mTimer != null) {
					mTimer.cancel();
				}else {
					// recreate new
					mTimer = new Timer();
					first = true;
				}
				// A cancelled Timer rejects new tasks with IllegalStateException, so the catch
				// below builds a new Timer whenever the old one was cancelled above.
				try{
				mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), START_NOTIFY, NOTIFY_INTERVAL);				
				}catch(IllegalStateException e){
					// recreate new
					mTimer = new Timer();
					first = true;
				mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), START_NOTIFY, NOTIFY_INTERVAL);
				}
       }
       
	    //service would be restarted when it is killed 
	    return START_STICKY;
	}


	  private void stopTimer(){
		  if (first == false){
		   //stop the timer after its first run
		   mTimer.cancel();
		   
		  }
	  }
	  
	  private void checkUser(){
		  if (first == false){
			 if(dbHelper.wasActonForDrug(alarmDosageDate)){
				 ExecutorService executor = Executors.newSingleThreadExecutor();
				 new SendMessageForCaregiver(getApplicationContext(), 
						 getString(R.string.poket_drug_action_on_time_no_action)).executeOnExecutor(executor);
				 executor.shutdown();
			 }
			 first = true;
		  }
	  }
		 class TimeDisplayTimerTask extends TimerTask {
		  
		  @Override
		  public void run() {
		   // run on the handler's thread
		   mHandler.post(new Runnable() {
		 
		    @Override
		    public void run() { 
		    	// Order matters: both calls read first before it is cleared here, so they act only
		    	// from the second tick on.
		    	stopTimer();
		    	checkUser();
		    	first =false;
		    }
		   });
		  }
		 
		  private String getDateTime() {
		   // get date time in custom format
		   SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd - HH:mm:ss]");
		   return sdf.format(new Date());
		  }
		 }

	
}
