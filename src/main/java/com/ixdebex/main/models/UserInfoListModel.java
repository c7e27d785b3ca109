/*
 * Plain holder pairing a local user with alarms, two ids and a type.
 */
package com.ixdebex.main.models;

import java.util.List;

public class UserInfoListModel {

    public List<AlarmModel> alarmModels;
    public LocalUserModel localUserModel;
    public long id;
    public Integer Id;
    public Integer type = 0;

}
