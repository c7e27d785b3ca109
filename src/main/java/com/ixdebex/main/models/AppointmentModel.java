/*
 * Appointment record; Date starts at 0 and the text fields start as null.
 */
package com.ixdebex.main.models;

public class AppointmentModel {

    public int Id;
    public int RemoteId;
    public int UserCallendar;
    public int UserInvited;
    public long Date = 0;
    public String Location = null, Title = null, Description = null, DocName = null;
    public boolean IsActive;
    public boolean IsSync;

    public AppointmentModel(){
    }

    /**
     * Sets every field except Id, DocName and IsSync, which keep their defaults of 0, null and
     * false.
     */
    public AppointmentModel(int RemoteId, int UserCallendar, int UserInvited, long Date, String Location , String Title, String Description, boolean IsActive){
        this.RemoteId = RemoteId;
        this.UserCallendar = UserCallendar;
        this.UserInvited = UserInvited;
        this.Date = Date;
        this.Location = Location;
        this.Title = Title;
        this.Description = Description;
        this.IsActive = IsActive;
    }
}
