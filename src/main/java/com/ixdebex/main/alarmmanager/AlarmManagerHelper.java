/*
 * Schedules the stored alarms with the system AlarmManager. A broadcast reaching onReceive runs
 * setAlarms, which cancels the enabled alarms, reads them again from AlarmDBHelper, and picks a
 * next trigger for each enabled one. That trigger is a selected day later this week, else the
 * first selected day in the next week, or a one-off date that may be moved by a shift. setAlarm
 * arms the trigger with RTC_WAKEUP. Each alarm's PendingIntent uses the alarm id as its request
 * code, so cancelling, re-arming and snoozing all act on the same slot. checkAlarms runs similar
 * day logic without arming anything; it only records and reports one-off dated alarms whose time
 * has passed.
 */
package com.ixdebex.main.alarmmanager;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.crashlytics.android.answers.ContentViewEvent;
import com.ixdebex.main.broadcastreceiver.AlarmReceiver;
import com.ixdebex.main.broadcastreceiver.SampleBootReceiver;
import com.ixdebex.main.communication.Logger;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.http.DrugActionOnTime;
import com.ixdebex.main.models.AlarmModel;
import com.ixdebex.main.service.AlarmService;
import com.ixdebex.main.session.SessionManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class AlarmManagerHelper extends WakefulBroadcastReceiver {
	/*===========================================================================================*/
	/* Attributes: Pending Intent, Alarm Manager and Constant Data */
	/*===========================================================================================*/
	private PendingIntent alarmIntent;
	/**
	 * Used only by setNewAlarm; the static methods look up the system service themselves.
	 */
	private android.app.AlarmManager alarmMgr;

	/**
	 * Extra keys under which createPendingIntent stores an alarm's fields; any reader of these
	 * extras must use the same names.
	 */
	public static final String ALARM_ID = "id";
	public static final String ALARM_REMOTE_ID = "remoteId";
	public static final String ALARM_OCCURRENCE_NUMBER = "OccurrenceNumber";
	public static final String ALARM_NAME = "name";
	public static final String ALARM_TIME_HOUR = "timeHour";
	public static final String ALARM_TIME_MINUTE = "timeMinute";
	public static final String ALARM_TONE = "alarmTone";
	public static final String ALARM_DOSAGE = "alarmDosage";
	public static final String ALARM_DRUG_DESCRIPTION = "alarmDescription";
	public static final String ALARM_RX_ID = "rx_id";
	public static final String ALARM_DRUG_ID = "userDrugId";
	public static final String ALARM_USER_ID = "alarmUserId";
	public static final String AlARM_FOR_USER_ID = "alarmForUserId";
	public static final String ALARM_ON_DATE = "onDate";
	public static final String ALARM_ON_DATE_SHIFT = "onDateShift";
	public static final String ALARM_ON_DATE_SHIFT_VALUE = "ShiftValue";
	public static final String ALARM_ON_DATE_SHIFT_TYPE = "ShiftType";
	public static final String ALARM_STOP_DATE = "stopDate";

	/*===========================================================================================*/
	/* Class Logic */
	/*===========================================================================================*/

	/*
	 * Method to set the alarm
	 */
	public void setNewAlarm(Context context) {
		// Arms one inexact daily repeating broadcast to AlarmReceiver, starting today at 08:30
		// with the current seconds kept. Request code 0 and flags 0 reuse the same PendingIntent
		// on a later call, so a second call replaces this repeating alarm instead of adding one.
		this.alarmMgr = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 30);
		alarmMgr.setInexactRepeating(android.app.AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), android.app.AlarmManager.INTERVAL_DAY,
				alarmIntent);
		// Enable the boot receiver
		ComponentName receiver = new ComponentName(context,
				SampleBootReceiver.class);
		PackageManager pm = context.getPackageManager();
		// DONT_KILL_APP keeps the running app alive while the component state changes.
		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SessionManager sm;
		// A NullPointerException while building the session or logger is swallowed so that the
		// rescheduling below still runs.
		try {
			sm = new SessionManager(context);
			Logger logger = new Logger(new ContentViewEvent(), sm.getUserId(), "AlarmHelper onReceive");
		}catch(NullPointerException e){

		}
		// Every broadcast rebuilds the whole alarm set from the database.
		setAlarms(context);
	} // onReceive ends

	/**
	 * Nothing is armed here. The only lasting effects are date_for_alarm on daily alarms and, for
	 * past one-off dated alarms, the model fields, the report and updateAlarmShiftTime.
	 */
	public static void checkAlarms(Context context) {
		final AlarmDBHelper alarmDataBaseHelper = new AlarmDBHelper(context);

		List<AlarmModel> arrayList;
		arrayList = alarmDataBaseHelper.getAlarms();

		// Skips the loop for a null list, an empty list or a list holding only nulls.
		if (!ContainsAllNulls(arrayList)) {
			for (AlarmModel alarmHelperClass : arrayList) {
				boolean isWeeklyAlarm = false;

				Calendar mCurrentCal = Calendar.getInstance();
				mCurrentCal.setTimeInMillis(System.currentTimeMillis());
				Calendar alarmTime = Calendar.getInstance();
				alarmTime.set(Calendar.HOUR_OF_DAY, alarmHelperClass.timeHour);
				alarmTime.set(Calendar.MINUTE, alarmHelperClass.timeMinute);
				alarmTime.set(Calendar.SECOND, 0);

				int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

				//*** weekly
				for (int i = 2; i <= 7; i++) {
					// getRepeatingDay takes a zero-based index, so Calendar.DAY_OF_WEEK i maps to
					// i - 1; this loop starts at Monday (2).
					if (alarmHelperClass.getRepeatingDay(i - 1) && i >= currentDay) {
						// Today counts only if its time is still ahead; an equal minute counts as
						// passed, so an alarm at 09:15 checked at 09:15 is skipped.
						if (i == currentDay && alarmHelperClass.timeHour < currentHour) continue;
						if (i == currentDay && alarmHelperClass.timeHour == currentHour
							&& alarmHelperClass.timeMinute <= currentMinute) continue;

						alarmTime.set(Calendar.DAY_OF_WEEK, i);

						if (alarmHelperClass.isEnabled) {
						}
						isWeeklyAlarm = true;
						break;
					}
				}
				//*****

				//**** daily
				if (!isWeeklyAlarm && alarmHelperClass.isDaily) {
					if (alarmTime.compareTo(mCurrentCal) < 0) {
						alarmTime.add(Calendar.DAY_OF_YEAR, 1);
						alarmHelperClass.date_for_alarm = alarmTime.getTime();
						isWeeklyAlarm = true;
					}
				}
				//****

				//weekly
				if (!isWeeklyAlarm) {
					if (alarmHelperClass.repeatWeekly) {
						for (int i = 1; i <= 7; i++) {
							if (alarmHelperClass.getRepeatingDay(i - 1) && i <= currentDay) {
								if (!alarmHelperClass.repeatWeekly) continue;
								alarmTime.set(Calendar.DAY_OF_WEEK, i);
								alarmTime.add(Calendar.WEEK_OF_YEAR, 1);
								break;
							}
						}
					} else if (!alarmHelperClass.repeatMonthly && alarmHelperClass.onDate) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeZone(TimeZone.getDefault());
						calendar.setTimeInMillis(alarmHelperClass.getAlarmTime());
						// A one-off dated alarm whose stored instant is already past is recorded
						// with action 2 and with that instant as both its dosage date and its
						// action date.
						if (calendar.compareTo(mCurrentCal) < 0) {
							alarmHelperClass.alarmDosageDate = alarmHelperClass.getAlarmTime();
							alarmHelperClass.alarmAction = 2;
							alarmHelperClass.alarmActionDate = alarmHelperClass.alarmDosageDate;
							if (alarmHelperClass.isShift) {
								// shift != -1 gates only the report; updateAlarmShiftTime still
								// runs for every shifted alarm.
								if (alarmHelperClass.shift != -1) {
									DrugActionOnTime dae = new DrugActionOnTime(context, alarmHelperClass, 2, false);
									// Each report runs on the shared AsyncTask thread pool.
									dae.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								alarmDataBaseHelper.updateAlarmShiftTime(alarmHelperClass.remoteRxId);
								if (alarmHelperClass.shift_type != null) {
									// shift_type 0 to 3 adds shift in hours, days, weeks or
									// months; any other value leaves alarmTime unchanged.
									switch (alarmHelperClass.shift_type) {
										case 0:
											alarmTime.add(Calendar.HOUR_OF_DAY, alarmHelperClass.shift);
											break;
										case 1:
											alarmTime.add(Calendar.DAY_OF_YEAR, alarmHelperClass.shift);
											break;
										case 2:
											alarmTime.add(Calendar.WEEK_OF_YEAR, alarmHelperClass.shift);
											break;
										case 3:
											alarmTime.add(Calendar.MONTH, alarmHelperClass.shift);
											break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Snoozes the alarm: it fires again time minutes from now, at 09:40 with time 10 at 09:50,
	 * whatever the alarm's own hour. time must not be null.
	 */
	public static void setRepeatAlarm(Context context, AlarmModel alarmData,
									  Integer time) {
		// get a Calendar object with current time
		PendingIntent pIintent = createPendingIntent(context, alarmData);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
		calendar.add(Calendar.MINUTE, time);
		// Seconds are zeroed after the minutes are added. At 09:40:30 with time 10 this gives
		// 09:50:00; with time 0 it gives 09:40:00, which setAlarm drops because it is past.
		calendar.set(Calendar.SECOND, 0);
		// Interval true arms without touching the boot receiver. The request code is the alarm's
		// own, so the snooze replaces that alarm's pending trigger until setAlarms runs again.
		setAlarm(context, calendar, pIintent, true);
	}

	/*
	 * helper method to get the alarms list from data base and set them Using
	 * Alarm Manager
	 */
	@SuppressWarnings("deprecation")
	public static void setAlarms(Context context) {
		Calendar mCurrentCal = Calendar.getInstance();
		mCurrentCal.setTimeZone(TimeZone.getDefault());
		mCurrentCal.setTimeInMillis(System.currentTimeMillis());
		// Cancelling first means an enabled alarm for which no future time is found ends this pass
		// unarmed instead of keeping an old trigger.
		cancelAlarms(context);
		final AlarmDBHelper alarmDataBaseHelper = new AlarmDBHelper(context);
		List<AlarmModel> arrayList = alarmDataBaseHelper.getAlarms();

		if (!ContainsAllNulls(arrayList)) {
			for (AlarmModel alarmHelperClass : arrayList) {
				boolean isWeeklyAlarm = false;

				// Disabled alarms are neither armed here nor cancelled by cancelAlarms.
				if (alarmHelperClass.isEnabled) {
					PendingIntent pIintent = createPendingIntent(context, alarmHelperClass);
					Calendar alarmTime = Calendar.getInstance();
					// The day loops below take the week as Sunday (1) to Saturday (7), in every locale.
					alarmTime.setFirstDayOfWeek(Calendar.SUNDAY);

					// alarmTime starts as today at the alarm's hour and minute with seconds
					// zeroed; milliseconds keep their current value.
					alarmTime.setTimeInMillis(System.currentTimeMillis());
					alarmTime.set(Calendar.HOUR_OF_DAY, alarmHelperClass.timeHour);
					alarmTime.set(Calendar.MINUTE, alarmHelperClass.timeMinute);
					alarmTime.set(Calendar.SECOND, 0);

					int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
					int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

					//***daily
					for (int i = 1; i <= 7; i++) {
						// Picks the first selected day from today onward. Example: on Tuesday (3)
						// at 10:00, an alarm at 09:00 on Tuesday and Thursday skips Tuesday and is
						// set for Thursday (5) at 09:00.
						if (alarmHelperClass.getRepeatingDay(i - 1) && i >= currentDay) {
							if (i == currentDay && alarmHelperClass.timeHour < currentHour) continue;
							if (i == currentDay && alarmHelperClass.timeHour == currentHour
									&& alarmHelperClass.timeMinute <= currentMinute) continue;

							alarmTime.set(Calendar.DAY_OF_WEEK, i);

							// If the prescription was taken on another device, nothing is armed
							// and isWeeklyAlarm stays false. The loop still breaks, so the later
							// branches are tried.
							if (!alarmDataBaseHelper.wasTakenFromOtherDevice(alarmHelperClass.remoteRxId)) {
								setAlarm(context, alarmTime, pIintent, false);
								isWeeklyAlarm = true;
							}
							break;
						}
					}
					//****

					if (!isWeeklyAlarm) {
						//**** weekly, and a daily alarm whose next day is in the next week (Saturday
						//**** after its time: tomorrow's Sunday)
						if (alarmHelperClass.repeatWeekly || alarmHelperClass.isDaily) {
							// Example: on Thursday (5) at 12:00, a weekly alarm for Monday (2) at
							// 08:00 fails the first loop, then here is set to this week's Monday
							// plus one week, which is next Monday at 08:00.
							for (int i = 1; i <= 7; i++) {
								if (alarmHelperClass.getRepeatingDay(i - 1) && i <= currentDay) {
									alarmTime.set(Calendar.DAY_OF_WEEK, i);
									alarmTime.add(Calendar.WEEK_OF_YEAR, 1);

									// Only the first matching day is tried; if it was taken
									// elsewhere, nothing is armed this pass.
									if (!alarmDataBaseHelper.wasTakenFromOtherDevice(alarmHelperClass.remoteRxId))
										setAlarm(context, alarmTime, pIintent, false);
									break;
								}
							}
						}
						//****onDate
						else if (!alarmHelperClass.repeatMonthly && alarmHelperClass.onDate) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeZone(TimeZone.getDefault());
							// calendar holds the alarm's stored instant, compared against the
							// current time taken at the start of setAlarms.
							calendar.setTimeInMillis(alarmHelperClass.getAlarmTime());
							if (calendar.compareTo(mCurrentCal) < 0) {
								alarmHelperClass.alarmDosageDate = alarmHelperClass.getAlarmTime();
								alarmHelperClass.alarmActionDate = alarmHelperClass.alarmDosageDate;
								// These fields are set on the in-memory model that is passed to
								// DrugActionOnTime below.
								alarmHelperClass.alarmAction = 2;

								if (alarmHelperClass.isShift && alarmHelperClass.shift != -1) {
									// The report runs asynchronously on the shared thread pool;
									// the loop does not wait for it.
									DrugActionOnTime dae = new DrugActionOnTime(context, alarmHelperClass, 2, false);
									dae.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									alarmDataBaseHelper.updateAlarmShiftTime(alarmHelperClass.remoteRxId);
									if (alarmHelperClass.shift_type != null) {
										// alarmTime is today at the alarm's hour and minute plus
										// the shift. At 10:00, an alarm at 08:00 with shift 2 and
										// type 1 moves to 08:00 two days later; with shift 3 and
										// type 0 it moves to 11:00 today.
										switch (alarmHelperClass.shift_type) {
											case 0:
												alarmTime.add(Calendar.HOUR_OF_DAY, alarmHelperClass.shift);
												break;
											case 1:
												alarmTime.add(Calendar.DAY_OF_YEAR, alarmHelperClass.shift);
												break;
											case 2:
												alarmTime.add(Calendar.WEEK_OF_YEAR, alarmHelperClass.shift);
												break;
											case 3:
												alarmTime.add(Calendar.MONTH, alarmHelperClass.shift);
												break;
										}
									}
								}
								// Without a shift, alarmTime is still today at the alarm's time;
								// at 10:00 an alarm at 08:00 is past, so setAlarm arms nothing.
								if (!alarmDataBaseHelper.wasTakenFromOtherDevice(alarmHelperClass.remoteRxId))
									setAlarm(context, alarmTime, pIintent, false);
							} else {

							// The date is still ahead: the alarm is set for that date and time.
							if (!alarmDataBaseHelper.wasTakenFromOtherDevice(alarmHelperClass.remoteRxId))
								setAlarm(context, calendar, pIintent, false);
							}
						}
					}
				}
			}
		}
	}

	/*
	 * Helper method to Enable the alarm, this method just sets next future date
	 * for
	 * an alarm and uses that method.
	 */
	@SuppressLint("NewApi")
	private static void setAlarm(Context context, Calendar calendar,
								 PendingIntent pendingIntent, Boolean Interval) {
		// Interval is unboxed below, so it must not be null.
		android.app.AlarmManager alarmManager = (android.app.AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		calendar.setTimeZone(TimeZone.getDefault());
		Calendar mCurrentCal = Calendar.getInstance();
		mCurrentCal.setTimeZone(TimeZone.getDefault());
		mCurrentCal.setTimeInMillis(System.currentTimeMillis());
		// Only strictly future times are armed; a time at or before now is dropped with no error.
		if (calendar.compareTo(mCurrentCal) > 0) {
			// Both branches arm the alarm the same way; only the non-Interval branch also enables
			// the boot receiver.
			if (Interval) {
				// From KitKat on, set may be delivered inexactly, so setExact keeps the chosen
				// time.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(
							android.app.AlarmManager.RTC_WAKEUP,
							calendar.getTimeInMillis(), pendingIntent);

				} else {
					alarmManager.set(android.app.AlarmManager.RTC_WAKEUP,
							calendar.getTimeInMillis(), pendingIntent);
				}
			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(
							android.app.AlarmManager.RTC_WAKEUP,
							calendar.getTimeInMillis(), pendingIntent);
				} else {
					alarmManager.set(android.app.AlarmManager.RTC_WAKEUP,
							calendar.getTimeInMillis(), pendingIntent);
				}

				ComponentName receiver = new ComponentName(context,
						SampleBootReceiver.class);
				PackageManager pm = context.getPackageManager();

				// Enables SampleBootReceiver whenever a regular alarm is armed.
				pm.setComponentEnabledSetting(receiver,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
			}
		}
	}

	/*
	 * Helper method to cancel the all active alarms.
	 */
	public static void cancelAlarms(Context context) {
		// Rebuilds each enabled alarm's PendingIntent with the same request code and target.
		AlarmDBHelper alarmDataBaseHelper = new AlarmDBHelper(context);
		List<AlarmModel> arrayList = alarmDataBaseHelper.getAlarms();
		if (arrayList != null) {
			for (AlarmModel alarmHelperClass : arrayList) {
				if (alarmHelperClass.isEnabled) {
					PendingIntent pIintent = createPendingIntent(context,
							alarmHelperClass);
					android.app.AlarmManager alarmManager = (android.app.AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					// PendingIntent matching ignores extras, so this cancels the alarm armed
					// earlier even if its fields have changed.
					alarmManager.cancel(pIintent);
				}
			}
		}
	}

	/*
	 * Helper method to create Pending Intent for each Alarm, this Pending
	 * Intent contains all values of alarm model class,
	 * each value is added separately in pending intent.
	 */
	private static PendingIntent createPendingIntent(Context context,
													 AlarmModel alarmData) {
		// Targets AlarmService, so a fired alarm starts that service with these extras.
		Intent intent = new Intent(context, AlarmService.class);
		intent.putExtra(ALARM_ID, alarmData.id);
		intent.putExtra(ALARM_REMOTE_ID, alarmData.remoteRxId);
		intent.putExtra(ALARM_OCCURRENCE_NUMBER, alarmData.OccurrenceNumber);
		intent.putExtra(ALARM_NAME, alarmData.name);
		intent.putExtra(ALARM_TIME_HOUR, alarmData.timeHour);
		intent.putExtra(ALARM_TIME_MINUTE, alarmData.timeMinute);
		// alarmTone and alarmDosage must not be null, because toString is called on them.
		intent.putExtra(ALARM_TONE, alarmData.alarmTone.toString());
		intent.putExtra(ALARM_DOSAGE, alarmData.alarmDosage.toString());
		intent.putExtra(ALARM_DRUG_DESCRIPTION, alarmData.rDescription);
		intent.putExtra(ALARM_RX_ID, alarmData.rx_id);
		intent.putExtra(ALARM_DRUG_ID, alarmData.rUserDrugId);
		intent.putExtra(AlARM_FOR_USER_ID, alarmData.alarmForUserId);
		intent.putExtra(ALARM_ON_DATE, alarmData.onDate);
		intent.putExtra(ALARM_ON_DATE_SHIFT, alarmData.isShift);
		intent.putExtra(ALARM_ON_DATE_SHIFT_VALUE, alarmData.shift);
		intent.putExtra(ALARM_ON_DATE_SHIFT_TYPE, alarmData.shift_type);

		// The alarm id is the request code, one PendingIntent per alarm; ids outside int range are
		// narrowed and can collide. FLAG_ONE_SHOT makes the intent usable only once;
		// FLAG_UPDATE_CURRENT gives a re-armed alarm the alarm's current data.
		PendingIntent pIintent = PendingIntent.getService(context,
				(int) alarmData.id, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		return pIintent;
	}


	/**
	 * Returns true for a null list, an empty list or a list of only nulls; returns false at the
	 * first non-null element, so [null, a] gives false.
	 */
	public static Boolean ContainsAllNulls(List<AlarmModel> arrList) {
		if (arrList != null) {
			for (AlarmModel o : arrList) {
				if (o != null) {
					return false;
				}
			}
		}else
			return true;
		return true;
	}


}
