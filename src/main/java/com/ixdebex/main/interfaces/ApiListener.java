/*
 * Callback pair: one method shows a dialog, the other receives a string result.
 */
package com.ixdebex.main.interfaces;

public interface ApiListener {
    void dialogShow();
    void apiResult(String result);
}
