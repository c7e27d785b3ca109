/*
 * Callback with one demand-result notification and one hook for showing a dialog.
 */
package com.ixdebex.main.interfaces;

public interface DemandResult {
    void onDemandResult();
    void dialogShow();
}
