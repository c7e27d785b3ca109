/*
 * Holds one weekday entry of a weekly alarm: an id that alarm times refer to, a day-of-week number
 * and a start date string.
 */
package com.ixdebex.main.models;

public class WeeklyAlarmModel {
    public String WAM_Id;
    public Integer WAM_DayOfWeek;
    public String WAM_StartDate;

    public String getWAM_Id() {return WAM_Id;}
    public void setWAM_Id(String WAM_Id) {this.WAM_Id = WAM_Id;}

    public Integer getWAM_DayOfWeek() {   return WAM_DayOfWeek;  }
    public void setWAM_DayOfWeek(Integer WAM_DayOfWeek) {    this.WAM_DayOfWeek = WAM_DayOfWeek;}

    public String getWAM_StartDate() {    return WAM_StartDate;}
    public void setWAM_StartDate(String WAM_StartDate) {    this.WAM_StartDate = WAM_StartDate;}

}
