/*
 * Keeps one set of static fields shared by all code in the process, not one set per instance.
 */
package com.ixdebex.main.models;

public class DrugActionModel
{

    public static String DateAction;

    public static Integer UserAction;

    public static Integer actionUserId;

    public static long AlarmRemoteId;
}
