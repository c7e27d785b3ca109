/*
 * Callback interface that delivers one response string to its implementer through onResponse.
 */
package com.ixdebex.main.createdrugwizard.model;

public interface InteractionCheck {
    public void onResponse(String response);
}
