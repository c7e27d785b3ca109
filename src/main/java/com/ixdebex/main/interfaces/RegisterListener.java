/*
 * Callback that delivers a registration result string, plus a hook for showing a dialog.
 */
package com.ixdebex.main.interfaces;

public interface RegisterListener {
    void registerResult(String result);
    void showDialog();

}
