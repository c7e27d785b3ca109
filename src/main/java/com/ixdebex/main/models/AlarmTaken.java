/*
 * Plain data holder whose boxed fields all start as null.
 */
package com.ixdebex.main.models;

public class AlarmTaken{
	
	public Long TakenRemoteId;
	public Long Date;
	public String Time;
	public String AlarmTakenDelay;
	public Integer ConfirmingUserId;
	public Integer Status;
	
}
