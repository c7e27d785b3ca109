/*
 * Empty marker interface that declares no methods.
 */
package com.ixdebex.main.interfaces;

public interface UpdaterMainInterface {
}
