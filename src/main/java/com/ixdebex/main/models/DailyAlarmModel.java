/*
 * Package-private holder of a start date and an id, both stored as strings.
 */
package com.ixdebex.main.models;

class DailyAlarmModel {
    
    public String DAM_StartDate;

    public String DAM_Id;
}
