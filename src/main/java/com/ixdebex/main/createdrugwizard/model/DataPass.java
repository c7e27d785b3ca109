/*
 * Empty marker interface; implementing it adds no required methods.
 */
package com.ixdebex.main.createdrugwizard.model;

public interface DataPass {
}
