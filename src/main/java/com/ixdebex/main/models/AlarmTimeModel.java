/*
 * Holds one alarm time entry in boxed fields, each null until set. The getters and setters read
 * and write the same public fields, so both paths see the same values. None of the setters checks
 * or converts its value.
 */
package com.ixdebex.main.models;

public class AlarmTimeModel {
	
	
    public String AT_Time;
    public String AT_Dosage;
    public Long AT_StopDate;
    public Integer AT_Id;
    public Boolean AT_IsActive;
    public Integer AT_OccurrenceNumber;
    public String AT_WeeklyId;


    public String getAT_Dosage() {
        return AT_Dosage;
    }

    public void setAT_Dosage(String AT_Dosage) {
        this.AT_Dosage = AT_Dosage;
    }

    public Integer getAT_Id() {
        return AT_Id;
    }

    public void setAT_Id(Integer AT_Id) {
        this.AT_Id = AT_Id;
    }

    public Boolean getAT_IsActive() {
        return AT_IsActive;
    }

    public void setAT_IsActive(Boolean AT_IsActive) {
        this.AT_IsActive = AT_IsActive;
    }

    public Integer getAT_OccurrenceNumber() {
        return AT_OccurrenceNumber;
    }

    /**
     * Stores the argument unchanged; no range or null check is made.
     */
    public void setAT_OccurrenceNumber(Integer AT_OccurrenceNumber_preOccurenceNumber) {
        this.AT_OccurrenceNumber = AT_OccurrenceNumber_preOccurenceNumber;
    }

    public void setAT_WeeklyId(String weeklyId) {
        AT_WeeklyId = weeklyId;
    }
    
    /**
     * Returns whatever setAT_WeeklyId last stored, or null.
     */
    public String getAT_WeeklyId() { return AT_WeeklyId; }

    public Long getAT_StopDate() {
        return AT_StopDate;
    }

    public void setAT_StopDate(Long AT_StopDate) {
        this.AT_StopDate = AT_StopDate;
    }

    public String getAT_Time() {
        return AT_Time;
    }

    public void setAT_Time(String AT_Time) {
        this.AT_Time = AT_Time;
    }
}
