/*
 * Serializable holder; its boxed fields start as null and go through default serialization.
 */
package com.ixdebex.main.models;

import java.io.Serializable;

public class AlarmTakensModel implements Serializable {

    public Integer Id;
    public Integer RemoteAlarmId;
    public Long Date;
    public String Time;
    public Integer Status;
    public Integer ConfirmingUserId;

}
