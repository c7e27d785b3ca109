/*
 * Package-private holder for an identifier and a start date, both kept as raw strings.
 */
package com.ixdebex.main.models;

class MonthlyAlarmModel {
    public String MAM_Id;
    public String MAM_StartDate;
}
