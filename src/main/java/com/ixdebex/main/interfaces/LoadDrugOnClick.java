/*
 * Single callback that receives an int id through onProgresListener.
 */
package com.ixdebex.main.interfaces;

public interface LoadDrugOnClick {
    void onProgresListener(int spid);
}
