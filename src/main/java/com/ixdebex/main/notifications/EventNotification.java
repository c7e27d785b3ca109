/*
 * Alerts the user with vibration and sound, chosen first by the device ringer mode and then by the
 * user's notification setting from SessionManager. The constructor stores the vibrator and default
 * shared preferences in static fields and acts at once: silent mode does nothing, vibrate mode
 * vibrates, and normal mode calls startNotification. The static play methods share one static
 * MediaPlayer. Each calls stop first, so any earlier player is released before a new one is made,
 * and a looping alarm keeps sounding until stop is called.
 */
package com.ixdebex.main.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixdebex.main.session.SessionManager;

import java.io.IOException;

/** 
 * 	Buzzing and beeping event.
 */
public class EventNotification
{
	SessionManager sm;
	private Context context;

	public EventNotification(Context context)
	{
		this.context = context;
		
		sm = new SessionManager(context);
		// The static vibrator and sharedPrefs are assigned here, so the static vibrate and
		// getAlarmUri rely on an instance having been constructed first.
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		switch (audioManager.getRingerMode())
		{
		case 0: // silence

			break;
		case 1: // vibrate

			vibrate();
			break;
		case 2: // normal

			startNotification();
			break;
		}
	}
	/** 
	 * 	Simple vibrate method
	 */
	public static void vibrate() {
		
		if (vibrator.hasVibrator()) {

			// The pattern is in milliseconds and alternates wait and buzz: no delay, 500 on, 300
			// off, 500 on, 300 off, giving two buzzes over 1.6 seconds.
			long[] vibrationPattern = { 0, 500, 300, 500, 300 };
			vibrator.vibrate(vibrationPattern, -1 /* no repeat */);

		} else {

			Log.v("Can Vibrate", "NO");
		
		}
	}

	/**
	 * Any setting other than "1", "2" or "3" produces no alert at all.
	 */
	public void startNotification()
	{

		/*
		 *  App setting:
		 *  1 - vibrate
		 *  2 - vibrate and sound
		 *  3 - vibrate and looping alarm sound
		 */
		if (sm.getUserNotificationType().equalsIgnoreCase("1"))
		{
			vibrate();
		} else if (sm.getUserNotificationType().equalsIgnoreCase("2"))
		{
			vibrate();
			try
			{
				play(context);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} else if (sm.getUserNotificationType().equalsIgnoreCase("3"))
		{
			vibrate();
			try
			{
				play_long(context);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	// sound
	public static MediaPlayer mPlayer;

	// vibrator
	public static Vibrator vibrator;
	public static SharedPreferences sharedPrefs;

	public static Uri getAlarmUri()
	{
		Uri dzwiek_alarmu = null;
		boolean dzwiek_systemowy = false;

		// A missing preference reads as "NULL", and in that case the default notification sound is
		// used instead of a chosen one.
		String dzwiekalarm = sharedPrefs.getString("prefAlarmSound", "NULL");

		if (dzwiekalarm != "NULL")
		{
			dzwiek_alarmu = Uri.parse(dzwiekalarm);
		} else if (dzwiek_systemowy == false)
		{
			// open default notification sound ...
			dzwiek_alarmu = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			if (dzwiek_alarmu == null)
			{
				dzwiek_alarmu = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}
		return dzwiek_alarmu;
	}

	public static void play(Context context) throws IOException
	{
		// Stopping first releases the player from any earlier call before the shared field is
		// replaced.
		stop(context);
		
		Uri notification = getAlarmUri();

		if (notification == null)
		{
			notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		Uri.parse("file:///android_asset/beep.wav");

		mPlayer = new MediaPlayer();
		if (notification != null)
		{
			try
			{
				if (!notification.equals(""))
				{
					mPlayer.setDataSource(context, notification);
					mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mPlayer.setLooping(false);
					mPlayer.prepare();
					mPlayer.start();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				// On failure the same player is reset and tried once more with the default
				// notification sound; a second failure is only logged.
				try
				{
					mPlayer.reset();
					mPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mPlayer.setLooping(false);
					mPlayer.prepare();
					mPlayer.start();
				} catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
		}

	}

	public static void play_long(Context context) throws IOException
	{
		stop(context);
		
		// Uses the default alarm ringtone and loops it, so it keeps playing until stop is called.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		mPlayer = new MediaPlayer();
		if (notification != null)
		{
			try
			{
				if (!notification.equals(""))
				{
					mPlayer.setDataSource(context, notification);
					mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mPlayer.setLooping(true);
					mPlayer.prepare();
					mPlayer.start();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	public static void stop(Context context)
	{
		if (mPlayer != null)
		{
			mPlayer.stop();
			mPlayer.release();
			// Setting the field to null after release tells later calls there is no active player
			// and keeps release from running twice on the same object.
			mPlayer = null;
		}
	}
}
