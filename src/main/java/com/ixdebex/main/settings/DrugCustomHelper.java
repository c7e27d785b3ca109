/*
 * Holds two public, non-final static int values shared application-wide.
 */
package com.ixdebex.main.settings;

public class DrugCustomHelper {
    public static int USDrug = -1;
    public static int PLDrug = 6432;

}
