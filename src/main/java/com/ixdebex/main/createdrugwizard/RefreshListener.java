/*
 * Single-method callback that hands a dosage string to whoever implements onRefreshPform.
 */
package com.ixdebex.main.createdrugwizard;

public interface RefreshListener {
    public void onRefreshPform(String dosage);
}
