/*
 * Holds one scheduled dose: the prescription it belongs to, the hour and minute of its alarm, the
 * dose date, text and name, and the last action taken with its time and the user who took it. It
 * implements Serializable, so it can go through Java serialization as long as its field types can.
 */
package com.ixdebex.main.models;

import java.io.Serializable;

public class DosageModel implements Serializable
{
	public long id;
    /**
     * Local prescription id as a primitive, so it is 0 when unset. The remote id below is boxed
     * and is null when unset.
     */
    public long alarm_rx_id;
    public Integer remoteRxId;
	@SuppressWarnings("unused")
	public long alarm_rx;
	@SuppressWarnings("unused")
	public int alarmTimeHour;
	@SuppressWarnings("unused")
	public int alarmTimeMinute;
	@SuppressWarnings("unused")
	public Long alarmDosageDate;
	@SuppressWarnings("unused")
	public String alarmDosage;
	@SuppressWarnings("unused")
	public String description;
	@SuppressWarnings("unused")
	public String name;
	@SuppressWarnings("unused")
	public Integer alarm_action;
	@SuppressWarnings("unused")
	public long alarm_action_time;
	@SuppressWarnings("unused")
	public int alarm_action_user_id;
	/**
	 * New instances start enabled unless a caller clears this flag.
	 */
	@SuppressWarnings("unused")
	public boolean isEnabled = true;

    public Integer getRemoteRxId(){return remoteRxId;}

    public long getAlarm_rx_id(){return alarm_rx_id;}

	public int getAlarmTimeHour(){return alarmTimeHour;}
	public int getAlarmTimeMinute(){return  alarmTimeMinute;}
	public Long getAlarmDosageDate(){return  alarmDosageDate;}
	public String getAlarmDosage(){return  alarmDosage;}
	public String getDescription(){return  description;}
	public String getName(){return  name;}
	public Integer getAlarm_action(){return  alarm_action;}
	@SuppressWarnings("unused")
    public long getAlarm_action_time(){return  alarm_action_time;}


}
